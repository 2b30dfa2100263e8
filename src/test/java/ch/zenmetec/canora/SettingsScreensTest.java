/*
 * Walks from MainActivity's navigation drawer through the settings list into the display, audio
 * and system screens, and checks what each control saves or shows. The helper open reads each
 * recorded launch from MainActivity and builds the next screen from that intent, so the screens
 * run one after another, not through a real back stack. Values are read back from the DataProvider
 * by key, and for volume also from the player service through the settings view model. Each test
 * starts the app fresh through startApp.
 */
package ch.zenmetec.canora;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import ch.zenmetec.canora.application.MainApplication;
import ch.zenmetec.canora.library.DataProvider;
import ch.zenmetec.canora.service.MediaPlayerService;
import ch.zenmetec.canora.ui.activities.MainActivity;
import ch.zenmetec.canora.ui.activities.settings.AudioSettingsActivity;
import ch.zenmetec.canora.ui.activities.settings.DisplaySettingsActivity;
import ch.zenmetec.canora.ui.activities.settings.SettingsActivity;
import ch.zenmetec.canora.ui.activities.settings.SystemSettingsActivity;
import ch.zenmetec.canora.ui.viewmodel.SettingsViewModel;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SettingsScreensTest extends AppTestBase {
    private static DataProvider store() {
        return MainApplication.getInstance().themeStore;
    }

    /** MainActivity's nav drawer -> settings list -> the screen at position. */
    private static <T extends AppCompatActivity> T open(final MainActivity main, final Class<T> screen, final int position) {
        main.findViewById(R.id.nav_button_settings).performClick();
        // SettingsActivity is launched from MainActivity, and the item click below is also read
        // from MainActivity's launches, so both screens record their starts in the same place.
        final Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        final ListView list = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get()
                .findViewById(R.id.settingsListView);
        // List positions 0, 1 and 2 open the display, audio and system screens, as each caller's
        // expected class asserts.
        list.performItemClick(null, position, 0);
        final Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static MediaPlayerService service(final AppCompatActivity screen) {
        // Builds the SettingsViewModel with the Android view model factory for this screen and
        // gets the player service through it, so the test sees the same service instance whose
        // state the screen changes.
        return new ViewModelProvider(screen, new ViewModelProvider.AndroidViewModelFactory(screen.getApplication()))
                .get(SettingsViewModel.class).getPlayerService();
    }

    @Test
    public void displaySavesThemeAnimationsAndDarkLight() throws Exception {
        final Activity display = open(startApp(), DisplaySettingsActivity.class, 0);
        // The theme grid gets its adapter after setup, so the test waits for it before clicking.
        waitFor(() -> ((GridView) display.findViewById(R.id.themeGridViewSelection)).getAdapter() != null);
        final GridView grid = display.findViewById(R.id.themeGridViewSelection);
        grid.performItemClick(null, 2, 2);
        // Clicking theme position 2 saves 2 under key 5 and makes it the application's selected
        // theme.
        assertEquals(2, (int) store().getSettings().getIntSetting(5).getInt());
        assertEquals(2, MainApplication.getInstance().getSelectedTheme().position);

        final boolean before = store().getSettings().getBooleanSetting(10).getBoolean();
        display.findViewById(R.id.useanimationCheckbox).performClick();
        // The checkbox flips key 10 from whatever it held, so the test compares with the value
        // before, not a fixed value.
        assertEquals(!before, store().getSettings().getBooleanSetting(10).getBoolean());

        ((Spinner) display.findViewById(R.id.systemThemeSpinner)).setSelection(1);
        // Spinner selection reaches its listener through the main looper, so key 11 is awaited
        // instead of read at once.
        waitFor(() -> store().getSettings().getIntSetting(11).getInt() == 1);
    }

    @Test
    public void audioSavesVolumeAndOffersTheEqualizerPresets() throws Exception {
        final AudioSettingsActivity audio = open(startApp(), AudioSettingsActivity.class, 1);
        waitFor(() -> ((Spinner) audio.findViewById(R.id.equalizerSpinner)).getAdapter() != null);
        final SeekBar volume = audio.findViewById(R.id.volBar);
        // The bar shows the stored volume times 100, so the default 0.7 gives 70.
        assertEquals(70, volume.getProgress());
        volume.setProgress(30);
        // Progress 30 is saved as 30 / 100 = 0.3 and passed on to the running service's playback
        // state.
        assertEquals(0.3f, store().getSettings().getFloatSetting().getFloat(), 1e-6f);
        assertEquals(0.3f, service(audio).getPlaybackState().volume, 1e-6f);
        // Robolectric's Equalizer has no presets: the spinner lists none and setting 6 stays put.
        assertEquals(0, ((Spinner) audio.findViewById(R.id.equalizerSpinner)).getAdapter().getCount());
        assertEquals(0, (int) store().getSettings().getIntSetting(6).getInt());
    }

    @Test
    public void systemShowsFileSizesAndSwitchesTabs() throws Exception {
        final MainActivity main = startApp();
        try (RandomAccessFile playlists = new RandomAccessFile(MainApplication.getInstance().playlistFile, "rw")) {
            // Sizes the playlist file to exactly 1,500,000 bytes, which the screen shows as 1.50
            // MB, so a megabyte here is 1,000,000 bytes.
            playlists.setLength(1500000);
        }
        final Activity system = open(main, SystemSettingsActivity.class, 2);
        assertEquals("Playlists: 1.50 MB", ((TextView) system.findViewById(R.id.logPlaylistText)).getText().toString());
        // The settings file is small enough to round to 0.00 MB at two decimals.
        assertEquals("Settings: 0.00 MB", ((TextView) system.findViewById(R.id.logSettingsText)).getText().toString());
        final TabLayout tabs = system.findViewById(R.id.tabLayout);
        // Each tab shows its own panel and hides the others: tab 2 shows the log panel and tab 1
        // shows the media store panel.
        tabs.getTabAt(2).select();
        assertEquals(View.GONE, system.findViewById(R.id.tabGeneral).getVisibility());
        assertEquals(View.VISIBLE, system.findViewById(R.id.tabLog).getVisibility());
        tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, system.findViewById(R.id.tabMediastore).getVisibility());
        assertEquals(View.GONE, system.findViewById(R.id.tabLog).getVisibility());
    }
}
