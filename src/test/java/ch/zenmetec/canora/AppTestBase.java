/*
 * Base for the Robolectric app tests. Before each test it copies the sample media into a temporary
 * folder and registers them with the MediaStore provider. startApp then runs the launcher until it
 * starts MainActivity and waits for MainActivity's track list to fill. waitFor moves the main
 * looper forward in small steps while real worker threads catch up.
 */
package ch.zenmetec.canora;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import ch.zenmetec.canora.ui.activities.LoadingActivity;
import ch.zenmetec.canora.ui.activities.MainActivity;

import device.Device;
import device.mediastore.MediaStoreProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts Canora as the device would: the sample files of stubs/media (copied, so edits stay in the
 * test) in the MediaStore stand-in, then the launcher and MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestBase {
    /**
     * JUnit deletes this folder after each test, along with any files a test added to it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected Application app;
    /**
     * Returned by Device.setUp; tests add files to the library through it.
     */
    protected MediaStoreProvider mediaStore;
    protected ActivityController<MainActivity> mainController;

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        final File media = tmp.newFolder("media");
        // The path is relative to the working directory. listFiles returns null if stubs/media is
        // missing there.
        for (final File file : new File("stubs/media").listFiles()) {
            Files.copy(file.toPath(), new File(media, file.getName()).toPath());
        }
        mediaStore = Device.setUp(media);
    }

    /** Runs the launcher until it opens MainActivity, then shows MainActivity with its tracks. */
    protected MainActivity startApp() throws InterruptedException {
        // setup() takes the launcher through create, start and resume.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // peek leaves the intent queued; the get below takes it, so later checks only see
        // activities started after this one.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        final Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        // MainActivity is built with the launcher's intent, so it receives whatever extras the
        // launcher put in it.
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        final ListView list = mainController.get().findViewById(R.id.listView);
        // The list has an adapter before its rows arrive, so the count has to be above zero as
        // well.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return mainController.get();
    }

    /**
     * Lets the main looper and the app's worker threads run until the condition holds. The looper
     * runs a millisecond at a time: while a song plays, its progress animator never lets it idle.
     */
    public static void waitFor(final BooleanSupplier condition) throws InterruptedException {
        // The limit is 20 seconds of real time, not looper time.
        final long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Advances the paused main-looper clock by 1 ms and runs what became due. A full idle
            // would never return while an animator keeps posting frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // The real sleep gives the app's background threads time to make progress between
            // looper steps.
            Thread.sleep(10);
        }
    }
}
