/*
 * Walks MainActivity's navigation buttons. For artists, albums and genres it opens the grid, taps
 * an entry to see its tracks, then presses back twice: once to the grid and once to the track
 * list. Last, it checks that back with the drawer open shows no dialog.
 */
package ch.zenmetec.canora;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNull;

public class BrowseTest extends MainUiTestBase {

    @Test
    public void navButtonsShowEachKindAndBackWalksFromAnEntryToItsGridAndTracks() throws Exception {
        open();
        click(R.id.nav_button_playlists);
        shows("Playlists [No playlists found]");
        click(R.id.nav_button_tracks);
        final String tracks = "Tracks [Morning Light, Night Drive, River Song]";
        shows(tracks);
        // Each row holds the nav button, the expected grid, the grid position to tap and the
        // expected tracks of that entry. For example, position 1 among Albums is Water.
        final Object[][] kinds = {
                {R.id.nav_button_artists, "Artists [Alder, Birch]", 0, "Alder [Morning Light, River Song]"},
                {R.id.nav_button_albums, "Albums [First Steps, Water]", 1, "Water [Night Drive, River Song]"},
                {R.id.nav_button_genres, "Genres [Ambient, Folk]", 0, "Ambient [Morning Light, Night Drive]"}};
        for (final Object[] kind : kinds) {
            click((int) kind[0]);
            shows((String) kind[1]);
            tap(grid, (int) kind[2]);
            shows((String) kind[3]);
            // The first back leaves the entry for its grid, and the second returns to the full
            // track list.
            main.onBackPressed();
            shows((String) kind[1]);
            main.onBackPressed();
            shows(tracks);
        }
        // An open drawer is the first link of the chain: back only closes it.
        final DrawerLayout drawer = main.findViewById(R.id.root);
        // Opening without animation puts the drawer in its open state at once, with no frames to
        // wait for.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
