/*
 * Tests the search box, its options dialog, the sort dialog, and multi-select checkboxes on the
 * main screen. The dialogs are driven through their spinners and OK button, then both the stored
 * settings and the content shown afterwards are checked. The helper ticks rebuilds every adapter
 * row so that checkbox state can be read for rows whether or not they are on screen. Settings are
 * read by their integer keys through the DataProvider, the same way the dialogs save them.
 */
package ch.zenmetec.canora;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import ch.zenmetec.canora.application.MainApplication;
import ch.zenmetec.canora.model.theme.Playlist;
import ch.zenmetec.canora.settings.SettingsMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchSortSelectTest extends MainUiTestBase {

    private static void choose(final Dialog dialog, final int spinner, final int position) throws InterruptedException {
        ((Spinner) dialog.findViewById(spinner)).setSelection(position);
        waitFor(() -> true);
    }

    @Test
    public void searchBoxFiltersByTheFieldTheOptionsDialogStores() throws Exception {
        open();
        final View box = main.findViewById(R.id.searchContainer);
        final EditText query = main.findViewById(R.id.searchbox);
        click(R.id.searchButton);
        assertEquals(View.VISIBLE, box.getVisibility());
        query.setText("NIGHT");
        // Matching ignores case: "NIGHT" finds Night Drive.
        shows("Tracks [Night Drive]");
        query.setText("alder");
        // The default search field is matched against track titles, so an artist name finds no
        // tracks.
        shows("Tracks [\"alder\" not found in Tracks]");
        click(R.id.searchoptions);
        choose(ShadowDialog.getLatestDialog(), R.id.spinnersearchby, 1);
        press(R.id.okbtn);
        // Spinner position 1 is stored as setting key 0 with value 1; after that, "alder" matches
        // the two tracks whose field holds it.
        assertEquals(1, (int) MainApplication.getInstance().themeStore.getSettings().getIntSetting(0).getInt());
        shows("Tracks [Morning Light, River Song]");
        click(R.id.nav_button_artists);
        // The same query and field stay active in the artists tab, so only Alder is left.
        shows("Artists [Alder]");
        click(R.id.searchButton);
        // The box hides after a fade animation, so the clock moves forward a second before
        // visibility is checked, and closing the box also clears the filter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the fade-out
        assertEquals(View.GONE, box.getVisibility());
        shows("Artists [Alder, Birch]");
    }

    @Test
    public void sortDialogStoresFieldDirectionAndTechniqueAndTheContentResorts() throws Exception {
        open();
        menu(R.id.action_sortoptions);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        choose(dialog, R.id.spinnerSortby, 1);
        choose(dialog, R.id.spinnerSortdir, 1);
        choose(dialog, R.id.spinnerSorttech, 1);
        press(R.id.okbtn);
        final SettingsMap s = MainApplication.getInstance().themeStore.getSettings();
        // The direction spinner at position 1 stores 0, while the other two store 1, so the stored
        // value is not always the spinner position: the three spinners set to 1 give "1 0 1".
        assertEquals("1 0 1", s.getIntSetting(1).getInt() + " " + s.getIntSetting(2).getInt() + " " + s.getIntSetting(3).getInt());
        shows("Tracks [Night Drive, Morning Light, River Song]");
        click(R.id.nav_button_artists);
        shows("Artists [Birch, Alder]");
    }

    /** Each row's checkbox: null while hidden, else whether it is ticked. */
    private static String ticks(final AdapterView<?> view) {
        final List<Boolean> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Asks the adapter for a new view of each row (convertView is null) instead of reading
            // child views, so rows that are not laid out are still checked.
            final CheckBox box = view.getAdapter().getView(i, null, view).findViewById(R.id.checkbox);
            // Hidden checkboxes give null, which tells the "not in select mode" state apart from
            // unticked.
            rows.add(box.getVisibility() == View.VISIBLE ? box.isChecked() : null);
        }
        return rows.toString();
    }

    @Test
    public void selectSelectAllAndCancelShowInTheCheckboxesOfSongsAndPlaylists() throws Exception {
        open();
        menu(R.id.action_select);
        tap(list, 1);
        assertEquals("[false, true, false]", ticks(list));
        menu(R.id.action_select_all);
        assertEquals("[true, true, true]", ticks(list));
        menu(R.id.action_cancelselection);
        assertEquals("[null, null, null]", ticks(list));
        click(R.id.nav_button_artists);
        shows("Artists [Alder, Birch]");
        menu(R.id.action_select);
        tap(grid, 1);
        assertEquals("[false, true]", ticks(grid));
        menu(R.id.action_select_all);
        assertEquals("[true, true]", ticks(grid));
        menu(R.id.action_cancelselection);
        assertEquals("[null, null]", ticks(grid));

        // A track that is twice in a playlist is still ticked twice by select all.
        final Playlist twice = new Playlist();
        twice.name = "Twice";
        twice.tracks.add(MainApplication.getInstance().themeStore.getPlaylist(0, -1).tracks.get(0));
        // Adds the first track a second time ahead of all three, so Morning Light appears twice in
        // the playlist.
        twice.tracks.addAll(MainApplication.getInstance().themeStore.getPlaylist(0, -1).tracks);
        MainApplication.getInstance().themeStore.createPlaylist(twice);
        click(R.id.nav_button_playlists);
        tap(grid, 0);
        shows("Twice [Morning Light, Morning Light, Night Drive, River Song]");
        menu(R.id.action_select);
        tap(list, 2);
        menu(R.id.action_select_all);
        // Select all ticks all four rows, including both copies of the repeated track, so rows are
        // selected by position and not by track identity.
        assertEquals("[true, true, true, true]", ticks(list));
    }
}
