/*
 * Adds a new audio file after the app is running and expects MainActivity to offer a reload.
 * Accepting it closes MainActivity and starts the launcher again. The reloaded MainActivity must
 * then list the three sample tracks plus the new one.
 */
package ch.zenmetec.canora;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ch.zenmetec.canora.ui.activities.LoadingActivity;
import ch.zenmetec.canora.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MediaChangeTest extends AppTestBase {

    @Test
    public void newFileAsksToReloadAndReloadListsIt() throws Exception {
        final MainActivity main = startApp();
        // The folder AppTestBase copied the samples into.
        final File media = new File(tmp.getRoot(), "media");
        final File copy = new File(media, "four.wav");
        Files.copy(new File(media, "one.wav").toPath(), copy.toPath());
        // Registering the copy with the MediaStore provider is what makes the app see a change and
        // show the reload dialog.
        mediaStore.addFile(copy);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title is read through AppCompat's alertTitle view id because the dialog is an
        // AppCompat AlertDialog.
        assertEquals(main.getString(R.string.updatecontent_title),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(main::isFinishing);
        // MainActivity started the launcher just before it finished.
        final Intent loading = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        Robolectric.buildActivity(LoadingActivity.class, loading).setup();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        final MainActivity reloaded = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        final ListView list = reloaded.findViewById(R.id.listView);
        // Four rows: the three samples plus four.wav.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
    }
}
