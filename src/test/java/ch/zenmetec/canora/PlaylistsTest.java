/*
 * Tests playlist handling from the main screen through the helpers of MainUiTestBase: making a
 * playlist from selected tracks, adding to it from the artists view, removing tracks, and deleting
 * one, several, or the playing playlist. The helper stored reads the saved state straight from the
 * DataProvider, and the test compares it with the on-screen list from shows. Checking both shows
 * that each dialog action reached the store and refreshed the view. Each test builds its playlists
 * directly through createPlaylist before or after open, so it starts from a known store.
 */
package ch.zenmetec.canora;

import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import ch.zenmetec.canora.application.MainApplication;
import ch.zenmetec.canora.data.model.MediaItem;
import ch.zenmetec.canora.library.DataProvider;
import ch.zenmetec.canora.model.theme.Playlist;
import ch.zenmetec.canora.ui.viewmodel.MainViewModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

public class PlaylistsTest extends MainUiTestBase {
    /**
     * Taken from the application once per test instance and used both to build playlists and to
     * read them back.
     */
    private final DataProvider store = MainApplication.getInstance().themeStore;

    /** The saved playlists with their tracks, e.g. "[Mix [Morning Light, River Song]]". */
    private String stored() {
        // Playlists are joined in store order and their tracks in stored order, not display order,
        // which is why the view and this string can list tracks differently.
        return store.getPlaylists(1).stream().map(p -> p.name + " " + p.tracks.stream()
                .map(MediaItem::getTitle).collect(Collectors.toList())).collect(Collectors.toList()).toString();
    }

    private static String text(final int id) {
        // Reads a TextView from the dialog opened most recently, so it must be called while the
        // dialog it checks is still the latest one.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void createFromSelectionAddThroughTheSubmenuAndRemoveSelectedTracks() throws Exception {
        open();
        menu(R.id.action_select);
        tap(list, 0);
        // Picks rows 0 and 2, Morning Light and River Song, which become the two tracks of the new
        // playlist.
        tap(list, 2);
        menu(R.id.action_createplaylist);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.plname)).setText("Mix");
        press(R.id.btnPos);
        assertEquals("Created playlist Mix with 2 tracks", ShadowToast.getTextOfLatestToast());
        assertEquals("[Mix [Morning Light, River Song]]", stored());

        click(R.id.nav_button_artists);
        shows("Artists [Alder, Birch]");
        menu(R.id.action_select);
        // Selects the second artist, Birch, whose single track, Night Drive, is the one track
        // added to Mix.
        tap(grid, 1);
        menu(0); // "Add to" lists the playlists with their index as item id
        assertEquals("Added 1 tracks to Mix", ShadowToast.getTextOfLatestToast());
        assertEquals("[Mix [Morning Light, River Song, Night Drive]]", stored());

        click(R.id.nav_button_playlists);
        tap(grid, 0);
        // The view lists Night Drive in the middle, while the store above has it last, because the
        // screen sorts its tracks and the store keeps them in the order they were added.
        shows("Mix [Morning Light, Night Drive, River Song]");
        menu(R.id.action_select);
        // Row 1 in the sorted view is Night Drive, so the selection maps the display position to a
        // track and not to its stored index, as the store check below confirms.
        tap(list, 1);
        menu(R.id.action_delete);
        press(R.id.btnPos);
        assertEquals("Removed 1 tracks from Mix", ShadowToast.getTextOfLatestToast());
        assertEquals("[Mix [Morning Light, River Song]]", stored());
        shows("Mix [Morning Light, River Song]");
    }

    @Test
    public void deleteTheOpenPlaylistThenSeveral() throws Exception {
        for (final String name : new String[]{"A", "B", "C"}) {
            final Playlist p = new Playlist();
            p.name = name;
            store.createPlaylist(p);
        }
        open();
        click(R.id.nav_button_playlists);
        shows("Playlists [A, B, C]");
        tap(grid, 1);
        shows("B [No tracks found]");
        // With no selection inside an open playlist, delete targets that playlist, and its name
        // appears in the confirmation dialog.
        menu(R.id.action_delete);
        assertEquals("B", text(R.id.playlisttext));
        press(R.id.btnPos);
        assertEquals("[A [], C []]", stored());
        shows("Playlists [A, C]");

        menu(R.id.action_select);
        menu(R.id.action_select_all);
        menu(R.id.action_delete);
        // With a selection in the playlist list, the dialog counts the playlists instead of naming
        // one.
        assertEquals("Delete 2 playlists?", text(R.id.ayss));
        press(R.id.btnPos);
        assertEquals("[]", stored());
        shows("Playlists [No playlists found]");
    }

    @Test
    public void deletingThePlayingPlaylistTakesBackOffIt() throws Exception {
        ShadowChoreographer.setPaused(true); // a playing song's animator, see ServiceTest
        open();
        for (final String name : new String[]{"A", "B"}) {
            final Playlist p = new Playlist();
            p.name = name;
            p.tracks.addAll(store.getPlaylist(0, -1).tracks);
            store.createPlaylist(p);
        }
        final MainViewModel vm = new ViewModelProvider(main).get(MainViewModel.class);
        // Playback needs the bound player service, so the test waits for it before tapping a
        // track.
        waitFor(() -> vm.playerService.getValue() != null);
        click(R.id.nav_button_playlists);
        shows("Playlists [A, B]");
        tap(grid, 0);
        shows("A [Morning Light, Night Drive, River Song]");
        // Starts playing A, so the delete below removes the playlist that is playing.
        tap(list, 0);
        menu(R.id.action_delete);
        press(R.id.btnPos);
        shows("Playlists [B]");
        // Back must lead to the exit dialog instead of the deleted playlist; btnNeg then cancels
        // it, so the test can carry on.
        main.onBackPressed();
        assertEquals("Exit", text(R.id.title));
        press(R.id.btnNeg);

        tap(grid, 0);
        shows("B [Morning Light, Night Drive, River Song]");
        tap(list, 0);
        // This time the playing playlist B is left before it is deleted, so the deletion comes
        // from the list by select all instead of from inside the playlist.
        click(R.id.nav_button_playlists);
        shows("Playlists [B]");
        menu(R.id.action_select);
        menu(R.id.action_select_all);
        menu(R.id.action_delete);
        press(R.id.btnPos);
        shows("Playlists [No playlists found]");
        main.onBackPressed();
        assertEquals("Exit", text(R.id.title));
    }
}
