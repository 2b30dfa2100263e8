/*
 * Serves the in-memory library to the app and keeps playlists and settings persisted: reads go
 * through DataStore on streams from Storage, writes through DataWriter, and the Analytics handler
 * supplies theme purchases. Public methods synchronize on the provider, while initialize and
 * reloadLibrary hand their work to one background thread. initialize builds the themes and asks
 * billing for purchases, falling back to catalog defaults; reloadLibrary rebuilds the playlists.
 * The busy flag covers a reload, and the playlist methods reject calls with CanoraException while
 * it is set; the settings and theme methods don't check it. load must be called to fill the
 * settings.
 */
package ch.zenmetec.canora.library;

import ch.zenmetec.canora.billing.Analytics;
import ch.zenmetec.canora.billing.ConnectionListener;
import ch.zenmetec.canora.billing.Item;
import ch.zenmetec.canora.billing.QueryListener;
import ch.zenmetec.canora.billing.exceptions.BillingConnectionException;
import ch.zenmetec.canora.billing.exceptions.PurchaseCacheException;
import ch.zenmetec.canora.billing.exceptions.PurchaseQueryException;
import ch.zenmetec.canora.error.CanoraException;
import ch.zenmetec.canora.storage.DataStore;
import ch.zenmetec.canora.writer.DataWriter;
import ch.zenmetec.canora.data.model.MediaItem;
import ch.zenmetec.canora.data.model.MediaItemLoader;
import ch.zenmetec.canora.model.PlaylistCollection;
import ch.zenmetec.canora.model.theme.Playlist;
import ch.zenmetec.canora.settings.SettingFactory;
import ch.zenmetec.canora.settings.SettingsMap;
import ch.zenmetec.canora.settings.defaults.SettingDefaults;
import ch.zenmetec.canora.settings.defaults.SettingDefinition;
import ch.zenmetec.canora.settings.types.Setting;
import ch.zenmetec.canora.themes.Theme;
import ch.zenmetec.canora.themes.ThemeCatalog;
import ch.zenmetec.canora.util.ValueHolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This is the DataProvider for the app to access the library from.
 * It runs a separate thread to not block the execution thread, but also doesn't load any data by itself.
 * It has to be instantiated and loaded manually.
 */
public final class MusicDataProvider implements DataProvider, Serializable {

    private final String dataProviderName = "DATAPROVIDER";

    /**
     * The one LibraryData every method reads and changes; getLibraryData hands out this same
     * instance.
     */
    private final LibraryData data;
    private final DataStore dataFactory;
    private final DataWriter serializer;
    private final Storage storage;
    private final Analytics iapHandler;

    /**
     * A single worker thread, so billing setup and library reloads run one after another in
     * submission order, never at the same time.
     */
    private final ExecutorService executor;
    /**
     * Shared between the caller thread, which sets it in reloadLibrary, and the worker, which
     * clears it; the playlist methods test it before touching data.
     */
    private final ValueHolder<Boolean> busy;

    /**
     * data is not null-checked here; the public constructor always passes a new, empty
     * LibraryData.
     */
    private MusicDataProvider(LibraryData data,
                             DataStore dataFactory,
                             DataWriter serializer,
                             Analytics iapHandler, Storage storage) {
        if(dataFactory == null || serializer == null || iapHandler == null || storage == null) throw new IllegalArgumentException();

        this.data = data;
        this.dataFactory = dataFactory;
        this.serializer = serializer;
        this.iapHandler = iapHandler;
        this.storage = storage;

        executor = Executors.newSingleThreadExecutor();
        busy = new ValueHolder<>(false);
    }

    public MusicDataProvider(DataStore dataFactory,
                              DataWriter serializer,
                              Analytics iapHandler, Storage storage) {
        this(new LibraryData(), dataFactory, serializer, iapHandler, storage);
    }

    /**
     * Writes the whole collection each time, not only the change. An IOException is only printed,
     * so the in-memory change stays even when the file was not updated.
     */
    private void savePlaylists(PlaylistCollection collection) {
        if(collection == null) throw new IllegalArgumentException();

        try (OutputStream out = storage.openPlaylistsForWriting()) {
            serializer.write(out, collection);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same pattern as savePlaylists: a full rewrite, an IOException printed and swallowed, and the
     * stream closed by try-with-resources.
     */
    private void writeSettings(SettingsMap settings) {
        if(settings == null) throw new IllegalArgumentException();

        try (OutputStream out = storage.openSettingsForWriting()) {
            serializer.write(out, settings);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread without holding the provider's lock. The steps go playlists,
     * tracks, artists, albums, genres, each announced by onMessage first; the busy reset and
     * onDone happen only if every step finishes.
     */
    private void loadLibrary(final LoadCallback callback) {
        busy.set(true);

        callback.onMessage("Loading Playlists...");

        /* load playlists */
        try (InputStream in = storage.openPlaylistsForReading()) {
            data.setPlaylistStore(dataFactory.readPlaylists(in));
        } catch (IOException ex) {
            ex.printStackTrace();
            // A missing or unreadable playlist file is not fatal: the library carries on with no
            // user playlists.
            data.setPlaylistStore(new PlaylistCollection()); // set store to empty store
        }

        /* get tracks */
        callback.onMessage("Loading Tracks...");
        data.defaultPlaylist = dataFactory.createDefaultPlaylist();

        /* get artists */
        callback.onMessage("Loading Artists...");
        Playlist[] artists = dataFactory.loadArtists();
        // A null array throws here; reloadLibrary catches it, clears busy and calls onProgress(0)
        // instead of onDone.
        if(artists == null) throw new IllegalArgumentException();
        // Fields assigned in earlier steps keep their new values if a later step throws, so a
        // failed reload leaves a mix of new and old data.
        data.artistPlaylists = artists;

        /* get albums */
        callback.onMessage("Loading Albums...");
        Playlist[] albums = dataFactory.loadAlbums();
        if(albums == null) throw new IllegalArgumentException();
        data.albumPlaylists = albums;

        /* get Genres */
        callback.onMessage("Loading Genres...");
        Playlist[] genres = dataFactory.loadGenres();
        if(genres == null) throw new IllegalArgumentException();
        data.genrePlaylists = genres;

        busy.set(false);
        callback.onDone();
    }

    /**
     * Runs on the worker thread. It rebuilds the themes from the catalog, then asks the billing
     * handler for purchases; every failure path ends in loadDefaults, and the other paths end in
     * onDone or onProgress(1).
     */
    private void connectBilling(final LoadCallback callback) {
        /* populate the themes/products */
        synchronized (this) {
            // Done under the lock because synchronized readers such as getThemes iterate the same
            // array.
            data.setThemes(dataFactory.buildThemes(ThemeCatalog.THEMES));
        }

        /* create products list */
        final List<Item> products = new ArrayList<>();
        final List<Theme> free = new ArrayList<>();

        /* split paid themes from free ones */
        for(int i = 0; i < data.themes.size(); i++) {
            Theme theme = new Theme(data.themes.valueAt(i));
            if(theme.name != null) {
                // Theme is usable as a billing Item, which is what lets it travel in the product
                // list.
                products.add(theme);
            } else {
                free.add(theme);
                theme.committed = true;
            }
        }

        /* abort billing and use the default themes */
        final Runnable loadDefaults = () -> loadDefaults(callback);

        callback.onMessage("Connecting to IAP Handler...");
        try {
            iapHandler.connect(new ConnectionListener() {
                @Override
                public void onConnected() {
                    /* get purchases */
                    callback.onMessage("Requesting Purchase Data...");
                    try {
                        iapHandler.queryPurchases(new QueryListener() {
                            @Override
                            public void onQueryFailed() {
                                // When the live query fails, cached purchases are applied on top
                                // of the catalog themes, and the callback gets onProgress(1)
                                // instead of onDone.
                                try {
                                    List<Item> cached = iapHandler.getCachedPurchases();
                                    new StringBuilder("CACHED PURCHASES: ").append(cached.size());
                                    // For each cached item only the first theme whose name equals
                                    // the item's name is marked; an item with no matching theme
                                    // changes nothing.
                                    for(Item item : cached) {
                                        for (int i = 0; i < data.themes.size(); i++) {
                                            data.themes.keyAt(i);
                                            Theme theme = new Theme(data.themes.valueAt(i));
                                            if (theme.name != null && theme.name.equals(item.getName())) {
                                                new StringBuilder("SETTING ").append(theme.description).append(" AS PURCHASED");
                                                theme.setPurchased(Boolean.TRUE);
                                                theme.committed = true;
                                                synchronized (MusicDataProvider.this) {
                                                    // The marked copy replaces whatever is stored under
                                                    // its position key.
                                                    data.themes.put(theme.position, theme);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    callback.onProgress(1);
                                } catch (PurchaseCacheException cacheEx) {
                                    cacheEx.printStackTrace();
                                    // loadDefaults rebuilds the whole theme array, so any copies
                                    // put above are replaced as well.
                                    loadDefaults.run();
                                }
                            }

                            @Override
                            public void onProductsLoaded(List<Item> products) {
                                // The returned items replace the whole theme set; each is cast to
                                // Theme, so an item of another class throws ClassCastException
                                // here.
                                synchronized (MusicDataProvider.this) {
                                    data.themes.clear();
                                    // add all themes
                                    for (Item obj : products) {
                                        Theme theme = (Theme) obj;
                                        theme.committed = true;
                                        new StringBuilder("THEME ").append(theme.description).append(" COSTS ").append(theme.token)
                                                .append(" ISBOUGHT: ").append(theme.purchased);
                                        data.themes.put(theme.position, theme);
                                    }

                                    // add all free themes, if they couldn't be added
                                    for (Theme theme : free) {
                                        new StringBuilder("THEME: ").append(theme.description).append(" IS DEFAULT.");
                                        // IS DEFAULT THEME //
                                        if (data.themes.indexOfKey(theme.position) < 0) {
                                            data.themes.put(theme.position, theme);
                                        }
                                    }
                                }

                                // Called after the synchronized block ends, so the callback
                                // doesn't run while holding the provider's lock.
                                callback.onDone();
                            }
                        }, products);
                        // Returns once the query is issued and leaves the outcome to the listener;
                        // the fallback below runs only when queryPurchases throws.
                        return;
                    } catch (PurchaseQueryException ex) {
                        ex.printStackTrace();
                    } catch (BillingConnectionException iapEx) {
                        iapEx.printStackTrace();
                    }
                    loadDefaults.run();
                }

                @Override
                public void onConnectionFailed() {
                    loadDefaults.run();
                }
            });
        } catch (BillingConnectionException dEx) {
            // connect itself may throw before any listener is called; that also ends in the
            // defaults.
            dEx.printStackTrace();
            loadDefaults.run();
        }
    }

    /**
     * Rebuilds the themes straight from the catalog without applying any purchase data, then
     * signals onProgress(0).
     */
    private void loadDefaults(LoadCallback callback) {
        /* populate the themes/products */
        synchronized (this) {
            data.setThemes(dataFactory.buildThemes(ThemeCatalog.THEMES)); // add defaults
        }

        callback.onProgress(0);
    }

    /**
     * selector picks the source: 0 ignores id and returns the default playlist, 1 looks id up in
     * the user store, and 2 to 4 use id as an array index. For example, with 3 artist playlists,
     * selector 2 with id 2 returns the third one and id 3 throws 'Invalid ID'.
     */
    @Override
    public synchronized Playlist getPlaylist(int selector, int id) {
        if(busy.get()) throw new CanoraException();
        Playlist playlist;

        switch(selector) {
            case 0: // default playlist
                playlist = data.defaultPlaylist;
                break;

            case 1: // user playlists
                playlist = data.playlistStore.get(id);
                break;

            case 2: // artists
                // Only the upper bound is checked; a negative id reaches the array and throws
                // ArrayIndexOutOfBoundsException.
                if(data.artistPlaylists.length > id) {
                    playlist = data.artistPlaylists[id];
                } else throw new IllegalArgumentException("Invalid ID");
                break;

            case 3: // albums
                if(data.albumPlaylists.length > id) {
                    playlist = data.albumPlaylists[id];
                } else throw new IllegalArgumentException("Invalid ID");
                break;

            case 4: // genres
                if(data.genrePlaylists.length > id) {
                    playlist = data.genrePlaylists[id];
                } else throw new IllegalArgumentException("Invalid ID");
                break;

            default:
                throw new IllegalArgumentException("Invalid Selector");
        }
        return new Playlist(playlist); // copy playlist and tracks
    }

    /**
     * The caller's playlist is copied and given the store's next id, so any id it carried is
     * ignored. The store is persisted before returning, and the return value is a second copy,
     * detached from the stored one.
     */
    @Override
    public synchronized Playlist createPlaylist(Playlist playlist) {
        /* Check if busy */
        if(busy.get()) throw new CanoraException();

        Playlist newPlaylist = new Playlist(playlist);
        newPlaylist.id = data.playlistStore.nextId();

        data.playlistStore.add(newPlaylist);
        savePlaylists(data.playlistStore);

        return new Playlist(newPlaylist);
    }

    @Override
    public synchronized List<Playlist> getPlaylists(int selector) {
        /* Check if busy */
        if(busy.get()) throw new CanoraException();

        /* create list for playlists to return */
        List<Playlist> orgPlaylists = new ArrayList<>(); // playlists are ORIGINALS
        List<Playlist> newPlaylists = new ArrayList<>(); // playlists are COPIES

        switch(selector) {
            case 0: // default playlist
                orgPlaylists.add(data.defaultPlaylist);
                break;

            case 1: // user playlists
                // Copies the values view into a list first; the order is whatever the store's map
                // yields.
                List<Playlist> userPlaylists = new ArrayList<>(data.playlistStore.items.values());
                orgPlaylists.addAll(userPlaylists);
                break;

            case 2: // artists
                List<Playlist> artistPlaylists = Arrays.asList(data.artistPlaylists); // not copied because we create a new array-list
                orgPlaylists.addAll(artistPlaylists);
                break;

            case 3: // albums
                List<Playlist> albumPlaylists = Arrays.asList(data.albumPlaylists); // not copied because we create a new array-list
                orgPlaylists.addAll(albumPlaylists);
                break;

            case 4: // genres
                List<Playlist> genrePlaylists = Arrays.asList(data.genrePlaylists); // not copied because we create a new array-list
                orgPlaylists.addAll(genrePlaylists);
                break;

            default:
                throw new IllegalArgumentException("Invalid Selector");
        }

        // Each element goes through the Playlist copy constructor before it is returned.
        for(Playlist ready : orgPlaylists) newPlaylists.add(new Playlist(ready));

        return newPlaylists;
    }

    /**
     * Not guarded by busy. After reading, it walks every default key: a stored value survives only
     * when present and of exactly the default's class, otherwise the default is written. For
     * example, a stored Integer where the default is a Boolean is replaced by the default Boolean.
     * A failed read falls back to a map holding only the defaults.
     */
    @Override
    public synchronized void load() {
        /* read settings */
        try (InputStream in = storage.openSettingsForReading()) {
            data.setSettings(dataFactory.readSettings(in));

            /* fill up missing or mistyped settings with defaults */
            for(int i = 0; i < SettingDefaults.DEFAULTS.size(); i++) {
                int key = SettingDefaults.DEFAULTS.keyAt(i);
                SettingDefinition setting = SettingDefaults.DEFAULTS.valueAt(i);

                if(data.settings.settings.containsKey(key)) {
                    SettingsMap settings = data.settings;
                    if(!settings.settings.containsKey(key)) throw new IllegalArgumentException("Key " + key + " not found in settings_main");
                    // The class must match exactly, so a subclass of the default value's class
                    // counts as a mismatch.
                    if(settings.settings.get(key).getValue().getClass() == setting.defaultValue.getClass()) continue;
                }
                data.settings.setValue(key, setting.defaultValue);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            data.setSettings(new SettingsMap());
            data.settings.setAll(SettingDefaults.DEFAULTS); // add all default settings
        }
    }

    /**
     * Copies the stored playlist, keeps its id, takes name, data, mode and preview from newData by
     * reference, and rebuilds the tracks from copies of newData's tracks. The result goes to the
     * store's add and the whole store is written.
     */
    @Override
    public synchronized void updatePlaylist(int playlistId, Playlist newData) {
        if(newData == null) throw new IllegalArgumentException();
        if(busy.get()) throw new CanoraException();

        Playlist playlist = new Playlist(data.playlistStore.get(playlistId));
        playlist.name = newData.name;
        playlist.data = newData.data;
        playlist.mode = newData.mode;
        playlist.preview = newData.preview;

        List<MediaItem> tracks = new ArrayList<>();
        // Indexes are renumbered from 0 in list order, so tracks a, b, c get 0, 1, 2 whatever
        // indexes they had before.
        for(int i = 0; i < newData.tracks.size(); i++) {
            MediaItem item = MediaItemLoader.copy(newData.tracks.get(i));
            item.setIndex(i);
            item.prepare();
            tracks.add(item);
        }

        playlist.setTracks(tracks);

        data.playlistStore.add(playlist);
        savePlaylists(data.playlistStore);
    }

    /**
     * Returns at once; the billing work and every callback happen on the worker thread.
     */
    @Override
    public synchronized void initialize(final LoadCallback callback) {
        executor.execute(() -> connectBilling(callback));
    }

    /**
     * Not guarded by busy. The key must exist in the defaults and the value's class must equal the
     * default value's class; otherwise a RuntimeException is thrown and nothing is stored. A valid
     * setting is copied in and all settings are rewritten.
     */
    @Override
    public synchronized void saveSetting(Setting setting) {
        if(setting == null) throw new IllegalArgumentException();

        if(SettingDefaults.DEFAULTS.indexOfKey(setting.getKey()) < 0) {
            throw new RuntimeException("TRYING TO SAVE SETTING WITH INVALID KEY");
        }
        Object defaultValue = SettingDefaults.DEFAULTS.get(setting.getKey(), null).defaultValue; // default value of the key
        if(defaultValue.getClass().equals(setting.getValue().getClass())) {
            data.settings.put(SettingFactory.copy(setting));
            writeSettings(data.settings);
        } else {
            throw new RuntimeException("TRYING TO SAVE SETTING WITH INVALID TYPE"); // type mismatching, throw RuntimeException
        }
    }

    /**
     * Validates every entry before changing anything, so one bad key or type rejects the whole map
     * and leaves the stored settings as they were.
     */
    @Override
    public synchronized void saveSettings(SettingsMap settings) {
        if(settings == null) throw new IllegalArgumentException();

        /* check if all settings are right, first */
        for(Map.Entry<Integer, Setting> settingEntry : settings.copySettings().entrySet()) {
            if(SettingDefaults.DEFAULTS.indexOfKey(settingEntry.getKey()) < 0) {
                throw new RuntimeException("TRYING TO SAVE SETTING WITH INVALID KEY");
            }

            Object defaultValue = SettingDefaults.DEFAULTS.get(settingEntry.getValue().getKey(), null).defaultValue; // default value of the key

            if(!settingEntry.getValue().getValue().getClass().equals(defaultValue.getClass())) {
                throw new RuntimeException("TRYING TO SAVE SETTING WITH INVALID TYPE"); // type mismatching, throw RuntimeException
            }
        }

        /* if so, write everything */
        data.setSettings(new SettingsMap(settings)); // store a copy, not the caller's instance
        // The passed map replaces the stored one entirely, so keys missing from it are no longer
        // held until load fills them with defaults.
        writeSettings(data.settings);
    }

    /**
     * Removes every id first and writes the store once at the end.
     */
    @Override
    public synchronized void deletePlaylists(List<Integer> ids) {
        if(ids == null) throw new IllegalArgumentException();
        /* Check if busy */
        if(busy.get()) throw new CanoraException();

        /* remove playlists from store */
        for(Integer playlistToDelete : ids) {
            data.playlistStore.remove(playlistToDelete.intValue());
        }
        savePlaylists(data.playlistStore);
    }

    @Override
    public synchronized SettingsMap getSettings() {
        return new SettingsMap(data.settings);
    }

    /**
     * Same as deletePlaylists for one id, including the busy check and the full rewrite.
     */
    @Override
    public synchronized void deletePlaylist(int id) {
        /* Check if busy */
        if(busy.get()) throw new CanoraException();

        /* remove playlist from store */
        data.playlistStore.remove(id);
        savePlaylists(data.playlistStore);
    }

    /**
     * busy is set here, on the caller's thread, before the task is queued, so a second call made
     * before the worker starts is already rejected. Only IllegalArgumentException from loadLibrary
     * is caught; it clears busy and reports onProgress(0) in place of onDone.
     */
    @Override
    public synchronized void reloadLibrary(final LoadCallback callback) {
        if(busy.get()) throw new CanoraException(); // check if library is already in a loading process

        busy.set(true); // we're busy.
        executor.execute(() -> {
            try {
                loadLibrary(callback);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                busy.set(false);
                callback.onProgress(0);
            }
        });
    }

    @Override
    public synchronized Theme getTheme(int id) {
        // An unknown id throws IllegalArgumentException; a found theme is returned as a copy.
        Theme theme = data.themes.get(id, null);
        if(theme == null) throw new IllegalArgumentException();
        return new Theme(theme);
    }

    @Override
    public synchronized List<Theme> getThemes() {
        List<Theme> themesList = new ArrayList<>();
        // Copies come out in ascending key order, the order SparseArrayCompat keeps.
        for(int i = 0; i < data.themes.size(); i++) {
            themesList.add(new Theme(data.themes.valueAt(i)));
        }
        return themesList;
    }


    /**
     * Neither synchronized nor copied: changes made through the returned object skip the lock, the
     * busy check and persistence.
     */
    @Override
    public LibraryData getLibraryData() {
        return data;
    }
}
