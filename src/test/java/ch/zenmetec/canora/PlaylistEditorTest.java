/*
 * Drives the playlist editor screen through MainActivity under Robolectric, checking that saving a
 * new name and deleting a playlist both reach the DataProvider and the visible grid and title. The
 * private edit helper plays out the whole round trip: it takes the editor launch that MainActivity
 * recorded, runs EditorPlaylistActivity on its own, presses one toolbar action, and hands the
 * result back in lifecycle order. The tests must call it only after the step that launches the
 * editor, because it reads the next recorded launch-for-result. The second test also confirms that
 * deleting the playlist being played leaves back navigation pointing at the playlist list.
 */
package ch.zenmetec.canora;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import ch.zenmetec.canora.application.MainApplication;
import ch.zenmetec.canora.library.DataProvider;
import ch.zenmetec.canora.model.theme.Playlist;
import ch.zenmetec.canora.ui.activities.MainActivity;
import ch.zenmetec.canora.ui.activities.editors.EditorPlaylistActivity;
import ch.zenmetec.canora.ui.viewmodel.MainViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaylistEditorTest extends AppTestBase {

    /** Runs the editor MainActivity started, presses its menu item at index, hands the result back. */
    private void edit(final MainActivity main, final String name, final int index) throws Exception {
        // Robolectric returns and consumes the next recorded startActivityForResult, so this
        // assumes the context menu or edit action has just launched the editor and that no older
        // launch is still queued.
        final ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(44, started.requestCode);
        // Pausing and stopping main before building the editor mimics a real screen switch, in
        // which MainActivity drops to the background while the editor is in front.
        mainController.pause().stop();
        final Activity editor = Robolectric.buildActivity(EditorPlaylistActivity.class, started.intent).setup().get();
        if (name != null) ((EditText) editor.findViewById(R.id.plname)).setText(name);
        final Toolbar toolbar = editor.findViewById(R.id.toolbar);
        // The toolbar menu can fill in after setup, so the code waits until an item exists at
        // index before it reads the item's id; the tests press index 1 to save and index 0 to
        // delete.
        waitFor(() -> toolbar.getMenu().size() > index);
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(index).getItemId(), 0);
        // Each toolbar action has to end the editor; otherwise there would be no result code or
        // intent to pass back.
        assertTrue(editor.isFinishing());
        // The result is delivered between restart and resume, the same order Android uses for
        // onActivityResult, so MainActivity handles it before it becomes active again.
        mainController.restart();
        shadowOf(main).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        mainController.resume();
    }

    @Test
    public void editorRenamesAndDeletesThePlaylist() throws Exception {
        final MainActivity main = startApp();
        final DataProvider store = MainApplication.getInstance().themeStore;
        final Playlist road = new Playlist();
        road.name = "Road";
        // Copies the library's tracks, three as the size check below asserts, into a new playlist
        // that has not been saved yet.
        road.tracks.addAll(store.getPlaylist(0, -1).tracks);
        while (shadowOf(main).getNextStartedActivityForResult() != null) ;
        final int id = store.createPlaylist(road).id;
        main.findViewById(R.id.nav_button_playlists).performClick();
        final GridView grid = main.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);

        main.openContextMenu(grid.getChildAt(0));
        // The second context-menu entry opens the editor, which records the launch that edit
        // consumes.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        edit(main, "Trip", 1);
        // Reading back by id shows the rename was saved in place: the id stays the same and all
        // three tracks are still there.
        assertEquals("Trip", store.getPlaylist(1, id).name);
        assertEquals(3, store.getPlaylist(1, id).tracks.size());
        waitFor(() -> grid.getAdapter().getCount() == 1 && "Trip".equals(((Playlist) grid.getAdapter().getItem(0)).name));

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        final TextView title = main.findViewById(R.id.toolbar_title);
        waitFor(() -> "Trip".equals(title.getText().toString()));
        // From inside the open playlist, the edit action opens the same editor; index 0 then
        // deletes the playlist, and the title falls back to the playlists heading.
        main.onMenuItemClick(new RoboMenuItem(R.id.action_edit));
        edit(main, null, 0);
        assertTrue(store.getPlaylists(1).isEmpty());
        waitFor(() -> main.getString(R.string.misc_playlists).equals(title.getText().toString()));
    }

    @Test
    public void deletingThePlayingPlaylistFromTheListTakesBackOffIt() throws Exception {
        ShadowChoreographer.setPaused(true); // a playing song's animator, see ServiceTest
        final MainActivity main = startApp();
        final DataProvider store = MainApplication.getInstance().themeStore;
        final Playlist road = new Playlist();
        road.name = "Road";
        road.tracks.addAll(store.getPlaylist(0, -1).tracks);
        store.createPlaylist(road);
        final MainViewModel vm = new ViewModelProvider(main).get(MainViewModel.class);
        // Waits for the player service to bind, because tapping a track below needs it to start
        // playback.
        waitFor(() -> vm.playerService.getValue() != null);
        main.findViewById(R.id.nav_button_playlists).performClick();
        final GridView grid = main.findViewById(R.id.gridView);
        final TextView title = main.findViewById(R.id.toolbar_title);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        waitFor(() -> "Road".equals(title.getText().toString()));
        ((ListView) main.findViewById(R.id.listView)).performItemClick(null, 0, 0);

        main.findViewById(R.id.nav_button_playlists).performClick();
        waitFor(() -> main.getString(R.string.misc_playlists).equals(title.getText().toString()) && grid.getChildCount() == 1);
        while (shadowOf(main).getNextStartedActivityForResult() != null) ;
        main.openContextMenu(grid.getChildAt(0));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        edit(main, null, 0);
        assertTrue(store.getPlaylists(1).isEmpty());
        // After the playing playlist is deleted, back goes straight to the exit dialog and the
        // title stays on the playlists heading instead of reopening the deleted playlist.
        main.onBackPressed();
        assertEquals("Exit", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        assertEquals(main.getString(R.string.misc_playlists), title.getText().toString());
    }
}
