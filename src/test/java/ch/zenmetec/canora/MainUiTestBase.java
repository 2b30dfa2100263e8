/*
 * Shared steps for tests that drive MainActivity. open starts the app and finds the list and grid
 * views. shown describes what the user sees as a title plus row names. The click, menu, press and
 * tap helpers perform one action and then let the main looper run once.
 */
package ch.zenmetec.canora;

import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import ch.zenmetec.canora.data.model.MediaItem;
import ch.zenmetec.canora.model.theme.Playlist;
import ch.zenmetec.canora.ui.activities.MainActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's views and the user's steps that the main-screen tests share. */
public abstract class MainUiTestBase extends AppTestBase {
    /**
     * Set by open(); null until it has been called.
     */
    protected MainActivity main;
    protected ListView list;
    protected GridView grid;

    protected void open() throws InterruptedException {
        main = startApp();
        list = main.findViewById(R.id.listView);
        grid = main.findViewById(R.id.gridView);
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    /** The title and the rows of the list or grid shown, e.g. "Artists [Alder, Birch]". */
    protected String shown() {
        // Whichever of grid and list is visible is read, with the grid taking priority.
        final AdapterView<?> v = grid.getVisibility() == View.VISIBLE ? grid : list;
        // "loading" never equals an expected text, so shows() keeps waiting while no view is
        // ready.
        if (v.getVisibility() != View.VISIBLE || v.getAdapter() == null) return "loading";
        final List<String> rows = new ArrayList<>();
        for (int i = 0; i < v.getAdapter().getCount(); i++) {
            final Object o = v.getAdapter().getItem(i);
            // Playlists show their name and tracks their title; any other row uses toString.
            rows.add(o instanceof Playlist ? ((Playlist) o).name : o instanceof MediaItem ? ((MediaItem) o).getTitle() : o.toString());
        }
        // The rows print in List.toString form, so the result looks like "Albums [First Steps,
        // Water]".
        return ((TextView) main.findViewById(R.id.toolbar_title)).getText() + " " + rows;
    }

    protected void shows(final String expected) throws InterruptedException {
        try {
            // On timeout, the assertEquals below replaces waitFor's bare "timed out" with the
            // expected and actual text.
            waitFor(() -> expected.equals(shown()));
        } catch (AssertionError timedOut) {
            assertEquals(expected, shown());
        }
    }

    protected void click(final int id) throws InterruptedException {
        main.findViewById(id).performClick();
        // A condition that is always true makes waitFor run exactly one 1 ms looper step and then
        // return.
        waitFor(() -> true);
    }

    /** Picks a shown item of the toolbar's popup menu or of its "Add to" submenu. */
    protected void menu(final int id) throws InterruptedException {
        click(R.id.menuButton);
        // The latest popup is the one the menu button just opened.
        final Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // The test fails here if the item is hidden, so tests only pick items a user could see.
        assertTrue(menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
        waitFor(() -> true);
    }

    /** Presses a button of the dialog on top. */
    protected void press(final int id) throws InterruptedException {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        waitFor(() -> true);
    }

    protected void tap(final AdapterView<?> view, final int position) throws InterruptedException {
        // No row view is passed, and the position doubles as the row id.
        view.performItemClick(null, position, position);
        waitFor(() -> true);
    }
}
