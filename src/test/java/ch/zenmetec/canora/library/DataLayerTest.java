/*
 * Tests the library layer without any screen. A DataStore whose default-playlist step blocks on a
 * latch lets a test hold MusicDataProvider in mid-load, and a billing that fails at once keeps
 * themes out of the way. The tests check that a loading provider refuses reloads and playlist
 * calls, that getPlaylist checks its bounds, that a failed load frees the provider, and that a
 * billing answer waits for the provider's monitor. They also cover LibraryData equality,
 * PlaylistCollection ids, and FileStorage file handling.
 */
package ch.zenmetec.canora.library;

import androidx.collection.SparseArrayCompat;

import ch.zenmetec.canora.billing.Analytics;
import ch.zenmetec.canora.billing.ConnectionListener;
import ch.zenmetec.canora.billing.Item;
import ch.zenmetec.canora.billing.PurchaseRequest;
import ch.zenmetec.canora.billing.QueryListener;
import ch.zenmetec.canora.error.CanoraException;
import ch.zenmetec.canora.model.PlaylistCollection;
import ch.zenmetec.canora.model.theme.Playlist;
import ch.zenmetec.canora.settings.SettingsMap;
import ch.zenmetec.canora.storage.DataStore;
import ch.zenmetec.canora.themes.Theme;
import ch.zenmetec.canora.themes.ThemeDefinition;
import ch.zenmetec.canora.util.concurrent.Executor;
import ch.zenmetec.canora.writer.DataWriterImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class DataLayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * While this latch is closed, createDefaultPlaylist blocks, so the load stays in progress
     * until the test opens it.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Counted down when the load reaches createDefaultPlaylist, so the test knows the provider is
     * busy before it checks the refusals.
     */
    private final CountDownLatch loading = new CountDownLatch(1);
    /**
     * This field is not final so a test can swap in other artists before a reload; null makes
     * loadArtists return no result.
     */
    private Playlist[] artists = {new Playlist(), new Playlist()};

    /** A library of two artists, whose track load waits for the test. */
    private final DataStore library = new DataStore() {
        public SparseArrayCompat<Theme> buildThemes(SparseArrayCompat<ThemeDefinition> d) { return new SparseArrayCompat<>(); }
        // It signals first and then blocks; an interrupt is rethrown unchecked on the loading
        // thread rather than swallowed.
        public Playlist createDefaultPlaylist() {
            loading.countDown();
            try { release.await(); } catch (InterruptedException e) { throw new IllegalStateException(e); }
            return new Playlist();
        }
        public SettingsMap readSettings(InputStream in) { return new SettingsMap(); }
        public PlaylistCollection readPlaylists(InputStream in) { return new PlaylistCollection(); }
        public Playlist[] loadAlbums() { return new Playlist[0]; }
        public Playlist[] loadArtists() { return artists; }
        public Playlist[] loadGenres() { return new Playlist[0]; }
    };

    /**
     * Both connect and queryPurchases fail at once, so no billing answer ever changes the themes
     * in tests that use this.
     */
    private final Analytics billing = new Analytics() {
        public void connect(ConnectionListener l) { l.onConnectionFailed(); }
        public void queryPurchases(QueryListener l, List<Item> p) { l.onQueryFailed(); }
        public List<Item> getCachedPurchases() { return Collections.emptyList(); }
        public List<Item> getItems() { return Collections.emptyList(); }
        public void launchPurchaseFlow(android.app.Activity a, PurchaseRequest r) { }
    };

    @Test
    public void providerRefusesPlaylistWorkWhileLoadingAndChecksBounds() throws Exception {
        // The settings and playlist files are fresh and empty.
        final MusicDataProvider provider = new MusicDataProvider(library, new DataWriterImpl(new Executor()), billing,
                new FileStorage(tmp.newFile("settings"), tmp.newFile("playlists")));
        final CountDownLatch done = new CountDownLatch(1);
        provider.reloadLibrary(new LoadCallback() {
            public void onDone() { done.countDown(); }
            public void onProgress(int progress) { }
            public void onMessage(String message) { }
        });
        // From here until release is opened, the reload is known to be running.
        loading.await();
        // While loading, a second reload, a playlist read and a playlist creation all throw
        // CanoraException rather than waiting.
        assertThrows(CanoraException.class, () -> provider.reloadLibrary(null));
        assertThrows(CanoraException.class, () -> provider.getPlaylists(1));
        assertThrows(CanoraException.class, () -> provider.createPlaylist(new Playlist()));
        release.countDown();
        done.await();

        // Category 2 holds the two playlists that loadArtists returned; albums and genres return
        // none.
        assertEquals(2, provider.getPlaylists(2).size());
        // Index 1 is the last valid index among 2 playlists, so this returns without throwing.
        provider.getPlaylist(2, 1);
        // Index 2 is one past the end of 2 playlists; category 5 has no list; category 1 is empty,
        // so even index 0 is out of range.
        assertThrows(IllegalArgumentException.class, () -> provider.getPlaylist(2, 2));
        assertThrows(IllegalArgumentException.class, () -> provider.getPlaylist(5, 0));
        assertThrows(IllegalArgumentException.class, () -> provider.getPlaylist(1, 0));
    }

    /**
     * Each call uses new unnamed temp files, so providers in different tests share no stored
     * state.
     */
    private MusicDataProvider provider(final Analytics analytics) throws IOException {
        return new MusicDataProvider(library, new DataWriterImpl(new Executor()), analytics,
                new FileStorage(tmp.newFile(), tmp.newFile()));
    }

    /** Counts down done on onDone and progress on onProgress, which LoaderCallback shows as a failed load. */
    private static LoadCallback callback(final CountDownLatch done, final CountDownLatch progress) {
        return new LoadCallback() {
            public void onDone() { done.countDown(); }
            public void onProgress(int percent) { progress.countDown(); }
            public void onMessage(String message) { }
        };
    }

    @Test
    public void aLoaderWithoutResultFailsTheReloadAndFreesTheProvider() throws Exception {
        // The latch is opened first so this load never blocks; setting artists to null makes the
        // loader give no result.
        release.countDown();
        artists = null;
        final MusicDataProvider provider = provider(billing);
        final CountDownLatch failed = new CountDownLatch(1);
        provider.reloadLibrary(callback(new CountDownLatch(1), failed));
        // The failure arrives through onProgress, as the callback's doc describes; the 5-second
        // bound turns a hang into a test failure.
        assertTrue(failed.await(5, TimeUnit.SECONDS));
        // After a failed load the provider accepts calls again and holds no playlists.
        assertEquals(0, provider.getPlaylists(1).size());

        // A second reload, now with one artist, completes normally, showing the failure left the
        // provider reusable.
        artists = new Playlist[]{new Playlist()};
        final CountDownLatch done = new CountDownLatch(1);
        provider.reloadLibrary(callback(done, new CountDownLatch(1)));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(1, provider.getPlaylists(2).size());
    }

    @Test
    public void billingReplacesThemesOnlyWhileNoReaderHoldsTheProvider() throws Exception {
        // queryPurchases records its own thread and blocks on answer, so the test decides when the
        // billing products arrive.
        final CountDownLatch queried = new CountDownLatch(1), answer = new CountDownLatch(1);
        final Thread[] worker = new Thread[1];
        final MusicDataProvider provider = provider(new Analytics() {
            public void connect(ConnectionListener l) { l.onConnected(); }
            public void queryPurchases(QueryListener l, List<Item> p) {
                worker[0] = Thread.currentThread();
                queried.countDown();
                try { answer.await(); } catch (InterruptedException e) { throw new IllegalStateException(e); }
                l.onProductsLoaded(Collections.singletonList(new Theme("blue")));
            }
            public List<Item> getCachedPurchases() { return Collections.emptyList(); }
            public List<Item> getItems() { return Collections.emptyList(); }
            public void launchPurchaseFlow(android.app.Activity a, PurchaseRequest r) { }
        });
        final CountDownLatch done = new CountDownLatch(1);
        // Here connect succeeds, so initialize goes on to query purchases on the worker thread.
        provider.initialize(callback(done, new CountDownLatch(1)));
        queried.await();
        // The test holds the provider's monitor the way a reader would; the worker must not
        // replace the themes until it is let in.
        synchronized (provider) { // as getThemes holds it while it reads
            answer.countDown();
            while (done.getCount() > 0 && worker[0].getState() != Thread.State.BLOCKED) Thread.sleep(1);
            // While the monitor is held, the load is not done and no theme has been added.
            assertEquals(1, done.getCount());
            assertTrue(provider.getThemes().isEmpty());
        }
        // Once released, the worker takes the monitor, stores billing's one theme, and reports
        // done.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("blue", provider.getThemes().get(0).name);
    }

    @Test
    public void libraryDataDiffersInAThemeKeyOrValue() {
        final Theme blue = new Theme("blue");
        final LibraryData one = new LibraryData(), other = new LibraryData();
        one.themes.put(0, blue);
        other.themes.put(0, new Theme("red"));
        // The same key with a theme of another name makes the two unequal.
        assertNotEquals(one, other);
        other.themes.clear();
        other.themes.put(1, blue);
        // The same theme under key 1 instead of key 0 also makes them unequal.
        assertNotEquals(one, other);
        other.themes.clear();
        other.themes.put(0, new Theme(blue));
        // A copy of blue under the same key makes them equal, so themes compare by value, not by
        // identity.
        assertEquals(one, other);
    }

    @Test
    public void nextIdFollowsTheHighestIdAndRemoveRefusesUnknownIds() {
        final PlaylistCollection playlists = new PlaylistCollection();
        // An empty collection starts ids at 0.
        assertEquals(0, playlists.nextId());
        for (final int id : new int[]{0, 3, 7}) {
            final Playlist p = new Playlist();
            p.id = id;
            playlists.add(p);
        }
        // With ids 0, 3 and 7, nextId is the highest id plus one: 8.
        assertEquals(8, playlists.nextId());
        playlists.remove(7);
        // Removing 7 leaves 3 as the highest, so nextId drops back to 4 rather than staying at 8.
        assertEquals(4, playlists.nextId());
        // Removing an id that is no longer present throws instead of doing nothing.
        assertThrows(IllegalArgumentException.class, () -> playlists.remove(7));
    }

    @Test
    public void fileStorageReplacesAnEmptyDirectoryAndFailsWhereItCannotCreate() throws Exception {
        final File dir = tmp.newFolder("settings_main");
        final FileStorage storage = new FileStorage(dir, new File(tmp.getRoot(), "missing/playlists"));
        // Opening settings for reading where an empty directory stands replaces it with a file.
        storage.openSettingsForReading().close();
        assertTrue(dir.isFile());
        // The playlists path sits under a folder that does not exist, so opening it for writing
        // fails with an IOException.
        final IOException error = assertThrows(IOException.class, storage::openPlaylistsForWriting);
        assertEquals("Fatal error creating settings input stream.", error.getMessage());
    }
}
