/*
 * Follows one edit of a track's tags from start to end. It opens the first track's context menu,
 * picks its second entry, and builds the editor from the intent main started. It then types a new
 * title, artist and album, takes the editor through a stop and restart, confirms, and hands the
 * result back to main. Finally it checks the MediaStore row and the tags inside the file, accepts
 * the dialog main then shows, and expects a LoadingActivity start after which the reloaded list
 * shows the new title.
 */
package ch.zenmetec.canora;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import ch.zenmetec.canora.data.model.MediaItem;
import ch.zenmetec.canora.data.model.audio.LocalMediaItem;
import ch.zenmetec.canora.ui.activities.LoadingActivity;
import ch.zenmetec.canora.ui.activities.MainActivity;
import ch.zenmetec.canora.ui.activities.editors.EditorAudioActivity;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrackEditorTest extends AppTestBase {

    @Test
    public void editedTagsReachTheFileTheMediaStoreAndTheReloadedList() throws Exception {
        // The loop after this drains what main started during startup, so the next recorded start
        // is the one the context menu causes.
        MainActivity main = startApp();
        while (shadowOf(main).getNextStartedActivityForResult() != null) ;
        final ListView list = main.findViewById(R.id.listView);
        // openContextMenu needs a laid-out row view, so the test waits until the list has drawn at
        // least one child.
        waitFor(() -> list.getChildCount() > 0);
        final LocalMediaItem song = (LocalMediaItem) list.getAdapter().getItem(0);
        main.openContextMenu(list.getChildAt(0));
        // Index 1 in the context menu dialog is the entry that starts the editor, as the request
        // code and activity that follow confirm.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        final ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // receiveResult below answers this request, so the editor must be started for a result
        // with this code.
        assertEquals(43, started.requestCode);
        // Main is paused and stopped as it would be behind the editor, so the restart and resume
        // below run its return path.
        mainController.pause().stop();

        final ActivityController<EditorAudioActivity> editing = Robolectric.buildActivity(EditorAudioActivity.class, started.intent).setup();
        final Activity editor = editing.get();
        final EditText title = editor.findViewById(R.id.title);
        assertTrue(title.isEnabled());
        assertEquals(song.getTitle(), title.getText().toString());
        title.setText("Dawn");
        ((EditText) editor.findViewById(R.id.artist)).setText("Cedar");
        ((EditText) editor.findViewById(R.id.album)).setText("Roots");
        // This round trip through the lifecycle fails the next assertion if the editor reloads its
        // fields on restart and loses what was typed.
        editing.pause().stop().restart().start().resume(); // the user leaves briefly and comes back
        assertEquals("Dawn", ((EditText) editor.findViewById(R.id.title)).getText().toString());
        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_ok, 0);
        assertTrue(editor.isFinishing());
        // Robolectric does not pass results between activities, so the editor's result code and
        // data are fed to main by hand.
        shadowOf(main).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        mainController.restart().resume();

        // The row is read back through the content resolver, which checks that the edit reached
        // the media index, not only the screen.
        try (Cursor row = app.getContentResolver().query(Uri.parse(song.uri),
                new String[]{Media.TITLE, Media.ARTIST, Media.ALBUM, Media.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Dawn Cedar Roots", row.getString(0) + " " + row.getString(1) + " " + row.getString(2));
            final File file = new File(row.getString(3));
            // The file is still in the media folder under the temp root, so the tags were written
            // in place and the row points at the same file.
            assertEquals(new File(tmp.getRoot(), "media"), file.getParentFile());
            // Reading the tags straight from the file checks that the file itself was rewritten,
            // not only the row.
            final Tag tag = AudioFileIO.read(file).getTag();
            assertEquals("Dawn Cedar Roots", tag.getFirst(FieldKey.TITLE) + " " + tag.getFirst(FieldKey.ARTIST) + " " + tag.getFirst(FieldKey.ALBUM));
        }

        // Main shows an AppCompat dialog after the edit. Starts recorded before its positive
        // button is pressed are drained so the start checked next comes from that click.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        while (shadowOf(app).getNextStartedActivity() != null) ;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Accepting the dialog must restart through LoadingActivity, which the app records as an
        // ordinary start.
        assertEquals(LoadingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A fresh start has to read the edited title from the stored data, not from the old list.
        main = startApp();
        assertEquals("Dawn", ((MediaItem) ((ListView) main.findViewById(R.id.listView)).getAdapter().getItem(0)).getTitle());
    }
}
