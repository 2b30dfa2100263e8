/*
 * Changes settings and playlists through one DataProvider, then calls the application's onCreate
 * again so a new provider reads them back from storage. The test then checks that playlist names,
 * ids, track counts and an int setting survived the restart.
 */
package ch.zenmetec.canora;

import ch.zenmetec.canora.application.MainApplication;
import ch.zenmetec.canora.library.DataProvider;
import ch.zenmetec.canora.library.LoadCallback;
import ch.zenmetec.canora.model.theme.Playlist;
import ch.zenmetec.canora.settings.types.IntSetting;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;

public class PersistenceTest extends AppTestBase {

    @Test
    public void settingsAndPlaylistsWrittenByOneStartAreReadBackByTheNext() throws Exception {
        startApp();
        final DataProvider first = MainApplication.getInstance().themeStore;
        final Playlist mix = new Playlist();
        mix.name = "Mix";
        // Mix takes the first two tracks of the playlist returned by getPlaylist(0, -1).
        mix.setTracks(first.getPlaylist(0, -1).tracks.subList(0, 2));
        final Playlist gone = new Playlist();
        gone.name = "Gone";
        first.createPlaylist(gone);
        final int mixId = first.createPlaylist(mix).id;
        final Playlist solo = new Playlist();
        solo.name = "Solo";
        final int soloId = first.createPlaylist(solo).id;
        // Removes one of the three created playlists, which leaves the two asserted below.
        first.deletePlaylist(0);
        first.saveSetting(new IntSetting(1, 1));

        // Running onCreate again replaces themeStore with a new provider, as a fresh app start
        // would.
        MainApplication.getInstance().onCreate();
        final DataProvider next = MainApplication.getInstance().themeStore;
        // load() runs before reloadLibrary; the test follows this order of calls.
        next.load();
        final AtomicBoolean done = new AtomicBoolean();
        // Only onDone matters here; waitFor polls the flag it sets.
        next.reloadLibrary(new LoadCallback() {
            @Override public void onDone() { done.set(true); }
            @Override public void onProgress(int progress) { }
            @Override public void onMessage(String message) { }
        });
        waitFor(done::get);

        assertEquals(1, (int) next.getSettings().getIntSetting(1).getInt());
        // After the restart, 2 playlists are expected and each keeps the id it was given when
        // created.
        assertEquals(2, next.getPlaylists(1).size());
        assertEquals("Mix", next.getPlaylist(1, mixId).name);
        assertEquals(mixId, next.getPlaylist(1, mixId).id);
        assertEquals(2, next.getPlaylist(1, mixId).tracks.size());
        assertEquals("Solo", next.getPlaylist(1, soloId).name);
        assertEquals(soloId, next.getPlaylist(1, soloId).id);
    }
}
