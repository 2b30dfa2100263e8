/*
 * Drives playback through the player fragment's small and full views and checks the service's
 * playback state after each step. The checks cover the current track, play and pause, seeking,
 * shuffle, repeat, volume, and the settings those buttons save. A second test counts the
 * RenderScript contexts created while redrawing a cover and checks that each one was destroyed.
 */
package ch.zenmetec.canora;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.RenderScript;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import ch.zenmetec.canora.application.MainApplication;
import ch.zenmetec.canora.service.MediaPlayerService;
import ch.zenmetec.canora.settings.SettingsMap;
import ch.zenmetec.canora.ui.activities.MainActivity;
import ch.zenmetec.canora.ui.viewmodel.MainViewModel;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowRenderScript;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayTest extends AppTestBase {
    /**
     * The view of the fragment tagged "CONTENTCONTROL", which holds every player button these
     * tests press.
     */
    private View root;
    /**
     * Taken from MainViewModel after it binds; every assertion reads the playback state from it.
     */
    private MediaPlayerService player;

    @Test
    public void tapPlaysTheTrackAndThePlayerViewsDriveTheService() throws Exception {
        // A paused ShadowChoreographer holds frame callbacks instead of running them as the looper
        // clock advances.
        ShadowChoreographer.setPaused(true); // see ServiceTest
        final MainActivity main = startApp();
        final MainViewModel vm = new ViewModelProvider(main).get(MainViewModel.class);
        // The service reference appears in the view model only after binding completes.
        waitFor(() -> vm.playerService.getValue() != null);
        player = vm.getPlayerService();
        root = main.getSupportFragmentManager().findFragmentByTag("CONTENTCONTROL").requireView();
        final ListView list = main.findViewById(R.id.listView);

        // Rows follow title order, so position 1 is Night Drive and position 2 is River Song.
        list.performItemClick(null, 1, 1);
        assertPlaying("Night Drive", true);
        assertMarked(list, 1);
        // Next moves from Night Drive to River Song and marks row 2.
        click(R.id.buttonNex);
        assertPlaying("River Song", true);
        assertMarked(list, 2);
        click(R.id.buttonPrev);
        assertPlaying("Night Drive", true);
        // buttonPlay toggles play and pause for the current track.
        click(R.id.buttonPlay);
        assertPlaying("Night Drive", false);
        click(R.id.buttonPlay);
        assertPlaying("Night Drive", true);

        click(R.id.btnMax);
        assertEquals(View.VISIBLE, root.findViewById(R.id.audiofull).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.small).getVisibility());
        assertTrue(((TextView) root.findViewById(R.id.songtext)).getText().toString().contains("Night Drive"));
        // The full view's buttons act on the same service: next goes to River Song, previous
        // returns to Night Drive, and play pauses it.
        click(R.id.buttonNextFull);
        assertPlaying("River Song", true);
        click(R.id.buttonPrevFull);
        click(R.id.buttonPlayFull);
        assertPlaying("Night Drive", false);
        click(R.id.buttonPlayFull);
        final SeekBar seek = root.findViewById(R.id.seekbarDraggable);
        // The listener is called directly with fromUser set to true, as a drag would; a
        // setProgress call would not look like user input.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 500, true);
        ServiceTest.settle();
        // Expects 2000 ms, give or take 100.
        assertEquals(2000, player.getPlaybackState().position, 100);

        click(R.id.btnShuffleFull);
        click(R.id.btnRepeatFull);
        SettingsMap saved = MainApplication.getInstance().themeStore.getSettings();
        // Shuffle is stored in boolean setting 7 and repeat in setting 8; each must also be on in
        // the playback state.
        assertTrue(saved.getBooleanSetting(7).getBoolean() && player.getPlaybackState().shuffle);
        assertTrue(saved.getBooleanSetting(8).getBoolean() && player.getPlaybackState().repeat);
        click(R.id.btnShuffleFull);
        assertFalse(MainApplication.getInstance().themeStore.getSettings().getBooleanSetting(7).getBoolean());

        click(R.id.btnVol);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.volBar)).setProgress(40);
        // Volume bar progress 40 becomes 0.4 both in the saved float setting and in the player.
        assertEquals(0.4f, MainApplication.getInstance().themeStore.getSettings().getFloatSetting().getFloat(), 1e-6);
        assertEquals(0.4f, player.getPlaybackState().volume, 1e-6);

        // Minimising returns to the small view.
        click(R.id.btnMin);
        assertEquals(View.GONE, root.findViewById(R.id.audiofull).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.small).getVisibility());
    }

    /** Robolectric's RenderScript, noting each context the player views create. */
    @Implements(RenderScript.class)
    public static class NotedRenderScript extends ShadowRenderScript {
        /**
         * Static, so entries outlive one test; the test clears it first.
         */
        static final List<RenderScript> created = new ArrayList<>();

        @Implementation
        protected static RenderScript internalCreate(final Context context, final int sdk, final RenderScript.ContextType type, final int flags) {
            // Robolectric's own shadow creates the context; this method only records it.
            final RenderScript rs = ShadowRenderScript.internalCreate(context, sdk, type, flags);
            created.add(rs);
            return rs;
        }
    }

    @Test
    @Config(shadows = NotedRenderScript.class)
    public void coverBlurIsReleasedOnEachRedraw() throws Exception {
        // Stopping frame callbacks keeps them from running while the looper advances.
        ShadowChoreographer.setPaused(true);
        NotedRenderScript.created.clear();
        final MainActivity main = startApp();
        final MainViewModel vm = new ViewModelProvider(main).get(MainViewModel.class);
        waitFor(() -> vm.playerService.getValue() != null);
        player = vm.getPlayerService();
        root = main.getSupportFragmentManager().findFragmentByTag("CONTENTCONTROL").requireView();
        ((ListView) main.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ServiceTest.settle();
        // The cover the track's embedded picture gives on a device.
        player.getPlaybackState().song.setCover(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        click(R.id.buttonPlay);
        click(R.id.buttonPlay);
        // The two play clicks must have created exactly two contexts, and every one of them must
        // be destroyed.
        assertEquals(2, NotedRenderScript.created.size());
        for (final RenderScript rs : NotedRenderScript.created) {
            assertTrue(((ShadowRenderScript) Shadow.extract(rs)).isDestroyed());
        }
    }

    private void click(final int id) {
        // Each click is followed by ServiceTest.settle() before the next check.
        root.findViewById(id).performClick();
        ServiceTest.settle();
    }

    /**
     * Checks the service's current title and playing flag, the title view, and the play button
     * icon: the pause image while playing, the play image while paused.
     */
    private void assertPlaying(final String title, final boolean playing) {
        ServiceTest.settle();
        assertEquals(title, player.getPlaybackState().song.getTitle());
        assertEquals(playing, player.getPlaybackState().isPlaying);
        assertEquals(title, ((TextView) root.findViewById(R.id.title)).getText().toString());
        final ImageButton play = root.findViewById(R.id.buttonPlay);
        assertEquals(playing ? R.drawable.main_btnpause : R.drawable.main_btnplay,
                shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    private static void assertMarked(final ListView list, final int position) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, so the
            // check does not depend on recycled rows.
            final View row = list.getAdapter().getView(i, null, list);
            // Only the given row shows its background image; every other row has it GONE.
            assertEquals(i == position ? View.VISIBLE : View.GONE, row.findViewById(R.id.backgroundImage).getVisibility());
        }
    }
}
