/*
 * Runs the app under Robolectric on a 360 by 640 dp screen: Device prepares the media,
 * LoadingActivity runs until it starts another activity, and that intent then builds MainActivity;
 * once its list has rows, they are printed and the screen is saved as a PNG.
 */
package start;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import ch.zenmetec.canora.R;
import ch.zenmetec.canora.data.model.MediaItem;
import ch.zenmetec.canora.ui.activities.LoadingActivity;
import ch.zenmetec.canora.ui.activities.MainActivity;
import ch.zenmetec.canora.ui.viewmodel.LoaderViewModel;

import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric hosts Canora as a phone would. The device's part (MediaStore over a folder
 * of audio files, player media info, storage permissions, service binding) comes from Device; then
 * the launcher, LoadingActivity, loads the library and hands over to MainActivity. Prints what each
 * screen shows and saves the main screen as target/canora-main.png.
 * Run: mvn -q test -Dtest=CanoraStart -Dsurefire.failIfNoSpecifiedTests=false [-Dcanora.media=DIR]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CanoraStart {

    @Test
    public void start() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Device.setUp(new File(System.getProperty("canora.media", "stubs/media")));

        final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        System.out.println("== Loading screen");
        new ViewModelProvider(loading).get(LoaderViewModel.class).messageData
                .observeForever(message -> System.out.println("  " + message));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        final Intent next = shadowOf(app).getNextStartedActivity();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final ListView list = main.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        System.out.println("== Main screen: " + ((TextView) main.findViewById(R.id.toolbar_title)).getText());
        final ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            final MediaItem song = (MediaItem) rows.getItem(i);
            System.out.println("  " + song.getTitle() + " - " + song.getArtist() + " (" + song.getAlbum() + ")");
        }

        final View screen = main.getWindow().getDecorView();
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        final File png = new File("target/canora-main.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Saved " + png.getAbsolutePath());
    }

    /** Lets the main looper and the app's worker threads run until the condition holds. */
    private static void waitFor(final BooleanSupplier condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // The main looper does not advance by itself here, so idle() runs the queued
            // main-thread tasks, including results posted from worker threads, between polls.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
