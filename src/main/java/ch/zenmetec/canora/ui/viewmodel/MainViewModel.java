/*
 * Keeps the main screen's state in LiveData fields and carries out playlist edits against the
 * application's themeStore, using selection and selectedIds to decide which playlists or tracks an
 * action touches. The edit and lookup methods read selection, and most also read selectedIds,
 * throwing NullPointerException when a value they read is null, so those values must be set before
 * they run. Static helpers reach the same themeStore and a single cache slot on MainApplication
 * that PlaylistViewModel and StoreViewModel also write. writeToParcel and the Parcel constructor
 * must stay in step: four ints, a string, then three flag ints.
 */
package ch.zenmetec.canora.ui.viewmodel;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import ch.zenmetec.canora.R;
import ch.zenmetec.canora.data.model.MediaItem;
import ch.zenmetec.canora.data.model.audio.LocalMediaItem;
import ch.zenmetec.canora.data.audio.tagging.AudioTagEditor;
import ch.zenmetec.canora.data.audio.tagging.TagEditor;
import ch.zenmetec.canora.model.theme.Playlist;
import ch.zenmetec.canora.library.DataProvider;
import ch.zenmetec.canora.settings.SettingsMap;
import ch.zenmetec.canora.application.MainApplication;
import ch.zenmetec.canora.service.MediaPlayerService;
import ch.zenmetec.canora.ui.state.SelectionState;
import ch.zenmetec.canora.util.message.MessageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds main-screen state. Only the selection, search query and the search, player and selection
 * flags go into a Parcel; every other field starts from defaults after a restore.
 */
public class MainViewModel extends ThemeUtils implements Parcelable {
    /**
     * Names what the edit methods act on: kind and id pick a playlist through getPlaylist, and
     * isTypeOnly switches them to whole playlists of that kind.
     */
    public MutableLiveData<SelectionState> selection;
    public MutableLiveData<List<Playlist>> playlists;
    /**
     * Ids whose meaning follows selection: playlist ids when isTypeOnly is true, otherwise track
     * ids compared with getId. An empty list leaves tracks untouched, but the edit methods still
     * write to the store and show a message.
     */
    public MutableLiveData<List<Integer>> selectedIds;
    public MutableLiveData<SettingsMap> settings;
    public MutableLiveData<MediaItem> currentSong;
    public MutableLiveData<String> searchQuery;
    public MutableLiveData<Boolean> isPlayerExpanded;
    public MutableLiveData<Boolean> selectionMode;
    public MutableLiveData<Boolean> isSearchActive;
    public MutableLiveData<Boolean> isLoading;
    /**
     * Null until a service is set from outside; getPlayerService throws until then.
     */
    public MutableLiveData<MediaPlayerService> playerService;
    public List<MediaItem> songs;
    public SelectionState lastSelection;

    /**
     * Gives each LiveData a starting value; currentSong is left unset and playerService is set to
     * null, so only those two read as null at first.
     */
    public MainViewModel() {
        selection = new MutableLiveData<>();
        selection.setValue(new SelectionState());
        playlists = new MutableLiveData<>();
        playlists.setValue(new ArrayList<Playlist>());
        selectedIds = new MutableLiveData<>();
        selectedIds.setValue(new ArrayList<Integer>());
        settings = new MutableLiveData<>();
        settings.setValue(new SettingsMap());
        currentSong = new MutableLiveData<>();
        searchQuery = new MutableLiveData<>();
        searchQuery.setValue("");
        isPlayerExpanded = new MutableLiveData<>();
        isPlayerExpanded.setValue(false);
        selectionMode = new MutableLiveData<>();
        selectionMode.setValue(false);
        isSearchActive = new MutableLiveData<>();
        isSearchActive.setValue(false);
        isLoading = new MutableLiveData<>();
        isLoading.setValue(false);
        playerService = new MutableLiveData<>();
        playerService.setValue(null);
        songs = new ArrayList<>();
        lastSelection = null;
    }

    public MainViewModel(Parcel p) {
        // Values are read in the order writeToParcel writes them
        try {
            selection = new MutableLiveData<>();
            SelectionState selState = new SelectionState();
            // The four ints come in the order sourceId, id, sourceKind, kind. Reordering either side
            // shifts every later value.
            selState.sourceId = p.readInt();
            selState.id = p.readInt();
            selState.sourceKind = p.readInt();
            selState.kind = p.readInt();
            selection.setValue(selState);
            searchQuery = new MutableLiveData<>();
            searchQuery.setValue(p.readString());
            isSearchActive = new MutableLiveData<>();
            // Any nonzero int counts as true; writeToParcel writes only 0 or 1.
            if (p.readInt() == 0) {
                isSearchActive.setValue(false);
            } else {
                isSearchActive.setValue(true);
            }
            isPlayerExpanded = new MutableLiveData<>();
            if (p.readInt() == 0) {
                isPlayerExpanded.setValue(false);
            } else {
                isPlayerExpanded.setValue(true);
            }
            selectionMode = new MutableLiveData<>();
            if (p.readInt() == 0) {
                selectionMode.setValue(false);
            } else {
                selectionMode.setValue(true);
            }
        } catch (Exception e) {
            // If any read fails, all five parceled values fall back to defaults, including the
            // ones read before the failure, so saved and default state are never mixed.
            e.printStackTrace();
            selection = new MutableLiveData<>();
            selection.setValue(new SelectionState());
            searchQuery = new MutableLiveData<>();
            searchQuery.setValue("");
            isSearchActive = new MutableLiveData<>();
            isSearchActive.setValue(false);
            isPlayerExpanded = new MutableLiveData<>();
            isPlayerExpanded.setValue(false);
            selectionMode = new MutableLiveData<>();
            selectionMode.setValue(false);
        }
        // Set after the try so they get values whether or not the Parcel read succeeded.
        settings = new MutableLiveData<>();
        settings.setValue(new SettingsMap());
        playlists = new MutableLiveData<>();
        playlists.setValue(new ArrayList<Playlist>());
        selectedIds = new MutableLiveData<>();
        selectedIds.setValue(new ArrayList<Integer>());
        isLoading = new MutableLiveData<>();
        isLoading.setValue(false);
        currentSong = new MutableLiveData<>();
        playerService = new MutableLiveData<>();
        playerService.setValue(null);
        songs = new ArrayList<>();
        lastSelection = null;
    }

    /**
     * In type-only mode, deletes the playlists with the selected ids and reports
     * selectedIds.size() as the count. Otherwise, for each selected id, removes the first track
     * with that id from the selected playlist and saves it; a track id selected twice removes two
     * copies if the playlist holds them. Example: ids [3, 7, 9] against tracks 3, 5, 9 removes two
     * tracks and reports 2. Unlike addSelectedSongs, this leaves selection mode as it is.
     */
    public final void removeSelectedSongs(Context context) {
        SelectionState state = selection.getValue();
        if (state == null)
            throw new NullPointerException("SELECTION INDICATORS ARE NULL");
        List<Integer> selectedIds = this.selectedIds.getValue();
        if (selectedIds == null)
            throw new NullPointerException("SELECTED CONTENT NULL");
        DataProvider db = MainApplication.getInstance().themeStore;
        String msg;
        if (state.isTypeOnly()) {
            db.deletePlaylists(selectedIds);
            msg = context.getString(R.string.removedPlaylists, selectedIds.size());
        } else {
            Playlist playlist = db.getPlaylist(state.kind, state.id);
            int count = 0;
            for (Integer id : selectedIds) {
                for (MediaItem s : playlist.tracks) {
                    if (id == s.getId()) {
                        // Leaving the inner loop right after the removal means the for-each never
                        // steps on through a list it has just changed.
                        playlist.tracks.remove(s);
                        count++;
                        break;
                    }
                }
            }
            db.updatePlaylist(playlist.id, playlist);
            msg = context.getString(R.string.removedFromPlaylist, count, playlist.name);
        }
        MessageHelper.show(context, msg);
    }

    /**
     * Appends tracks to the kind 1 playlist with id playlistId, after its existing tracks, without
     * checking for tracks already there. In type-only mode the sources are the playlists of
     * state.kind whose ids are selected: ids [2, 5] naming playlists of 4 and 3 tracks append 7
     * tracks and report 7, and an id selected twice adds that playlist's tracks twice. Otherwise
     * the sources are the selected playlist's tracks matching each id, in selectedIds order, and
     * ids with no match are skipped. Both branches end selection mode.
     */
    public final void addSelectedSongs(Context context, int playlistId) {
        SelectionState state = selection.getValue();
        if (state == null)
            throw new NullPointerException("SELECTION INDICATORS ARE NULL");
        List<Integer> selectedIds = this.selectedIds.getValue();
        if (selectedIds == null)
            throw new NullPointerException("SELECTED CONTENT NULL");

        DataProvider db = MainApplication.getInstance().themeStore;

        String msg;
        if (state.isTypeOnly()) {
            List<Playlist> selected = db.getPlaylists(state.kind);
            List<Playlist> playlists = new ArrayList<>();
            int songs = 0;
            for (Integer id : selectedIds)
                for (Playlist p : selected) {
                    if (id == p.id) {
                        songs += p.tracks.size();
                        playlists.add(p);
                        break;
                    }
                }
            Playlist playlist = db.getPlaylist(1, playlistId);
            for (Playlist p : playlists) {
                playlist.tracks.addAll(p.tracks);
            }
            db.updatePlaylist(playlist.id, playlist);
            // Setting the same SelectionState again makes LiveData dispatch it to active
            // observers, so views bound to selection refresh; setValue has to run on the main
            // thread.
            selection.setValue(state);
            // Leaves selection mode once the target has been saved.
            selectionMode.setValue(false);
            msg = context.getString(R.string.addedToPlaylist, songs, playlist.name);
        } else {
            List<MediaItem> selectedSongs = new ArrayList<>();
            Playlist playlist = db.getPlaylist(state.kind, state.id);
            List<MediaItem> songs = playlist.tracks;
            for (Integer id : selectedIds) {
                for (MediaItem s : songs) {
                    if (id == s.getId()) {
                        selectedSongs.add(s);
                        break;
                    }
                }
            }
            playlist = db.getPlaylist(1, playlistId);
            playlist.tracks.addAll(selectedSongs);
            db.updatePlaylist(playlist.id, playlist);
            selection.setValue(state);
            selectionMode.setValue(false);
            msg = context.getString(R.string.addedToPlaylist, selectedSongs.size(), playlist.name);
        }
        MessageHelper.show(context, msg);
    }


    /**
     * Detaches the owner's observers from each of the eleven LiveData fields; any new LiveData
     * field needs its own line here.
     */
    public final void removeObservers(LifecycleOwner lifecycle) {
        selection.removeObservers(lifecycle);
        playlists.removeObservers(lifecycle);
        selectedIds.removeObservers(lifecycle);
        settings.removeObservers(lifecycle);
        currentSong.removeObservers(lifecycle);
        searchQuery.removeObservers(lifecycle);
        isPlayerExpanded.removeObservers(lifecycle);
        selectionMode.removeObservers(lifecycle);
        isSearchActive.removeObservers(lifecycle);
        isLoading.removeObservers(lifecycle);
        playerService.removeObservers(lifecycle);
    }

    /**
     * Lists the playlists of kind 1, the kind that addSelectedSongs and deletePlaylist use for
     * their target.
     */
    public static List<Playlist> getPlaylists() {
        return MainApplication.getInstance().themeStore.getPlaylists(1);
    }

    public final Playlist getSelectedPlaylist() {
        SelectionState state = selection.getValue();
        if (state == null)
            throw new NullPointerException("SELECTION INDICATORS ARE NULL");
        return MainApplication.getInstance().themeStore.getPlaylist(state.kind, state.id);
    }

    /**
     * Looks only at the first selected id: an empty selectedIds fails on get(0), and the method
     * returns null when no track in the selected playlist has that id.
     */
    public final MediaItem getSelectedSong() {
        SelectionState state = selection.getValue();
        if (state == null)
            throw new NullPointerException("SELECTION INDICATORS ARE NULL");

        List<Integer> selectedIds = this.selectedIds.getValue();
        if (selectedIds == null)
            throw new NullPointerException("SELECTED CONTENT NULL");

        Playlist playlist = MainApplication.getInstance().themeStore.getPlaylist(state.kind, state.id);
        for (MediaItem s : playlist.tracks) {
            if (selectedIds.get(0) == s.getId())
                return s;
        }
        return null;
    }

    /**
     * Throws RuntimeException for anything but a LocalMediaItem. For a local item, writes the tags
     * through AudioTagEditor, then updates the title, artist and album columns at the item's
     * content URI so the resolver's record matches the file. Returns true only when both steps
     * finish; any exception from either is printed and yields false.
     */
    public final boolean writeTags(File file, ContentResolver resolver, MediaItem song) {
        SelectionState state = selection.getValue();
        if (state == null)
            throw new NullPointerException("SELECTION INDICATORS ARE NULL");
        if (song instanceof LocalMediaItem) {
            TagEditor tagEditor = new AudioTagEditor();
            try {
                tagEditor.write(file, resolver, Uri.parse(((LocalMediaItem) song).uri), song);
                Uri uri = Uri.parse(((LocalMediaItem) song).uri);
                ContentValues values = new ContentValues();
                values.put("title", song.getTitle());
                values.put("artist", song.getArtist());
                values.put("album", song.getAlbum());
                resolver.update(uri, values, null, null);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            throw new RuntimeException("Unrecognized audio file type.");
        }
        return false;
    }

    /**
     * One shared slot on MainApplication: PlaylistViewModel.setCachedPlaylist and
     * StoreViewModel.setCachedItem write the same field, so the last setter wins, whatever the
     * type.
     */
    public static void setCachedObject(Object value) {
        MainApplication.getInstance().extra = value;
    }

    /**
     * Returns whatever any of those setters stored last, so callers must check the type.
     */
    public static Object getCachedObject() {
        return MainApplication.getInstance().extra;
    }

    public static void savePlaylist(Playlist playlist) {
        MainApplication.getInstance().themeStore.updatePlaylist(playlist.id, playlist);
    }

    /**
     * Looks up the kind 1 playlist only to get its name for the message, then deletes by that
     * playlist's id.
     */
    public static void deletePlaylist(Context context, int id) {
        Playlist playlist = MainApplication.getInstance().themeStore.getPlaylist(1, id);
        MainApplication.getInstance().themeStore.deletePlaylist(playlist.id);
        MessageHelper.show(context, context.getString(R.string.removedPlaylist, playlist.name));
    }

    /**
     * Reads setting 10 from the map held here, not from the store the way
     * SettingsViewModel.isAnimationEnabled does.
     */
    public final boolean isAnimationEnabled() {
        // Reads whatever map is held, which is a fresh SettingsMap until loadSettings replaces it.
        SettingsMap tempMap = settings.getValue();
        if (tempMap == null)
            throw new NullPointerException("SETTINGS NULL");
        return tempMap.getBooleanSetting(10).getBoolean();
    }

    public final MediaPlayerService getPlayerService() {
        MediaPlayerService service = playerService.getValue();
        if (service == null)
            throw new NullPointerException("SERVICE NULL");
        return service;
    }

    /**
     * Replaces the held map with the store's settings and calls copySettings on it. Returns false
     * only when the store gives null; the LiveData then holds null and isAnimationEnabled throws.
     */
    public final Boolean loadSettings() {
        settings.setValue(MainApplication.getInstance().themeStore.getSettings());
        boolean success = false;
        if (settings.getValue() != null) {
            settings.getValue().copySettings();
            success = true;
        }
        return success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Throws if the selection or any of the three flags is null. A null searchQuery is written and
        // read back as null.
        SelectionState state = selection.getValue();
        if (state == null)
            throw new NullPointerException("SELECTION INDICATORS NULL");
        dest.writeInt(state.sourceId);
        dest.writeInt(state.id);
        dest.writeInt(state.sourceKind);
        dest.writeInt(state.kind);
        dest.writeString(searchQuery.getValue());
        Boolean searchActive = isSearchActive.getValue();
        if (searchActive == null)
            throw new NullPointerException("BOOLEAN NULL");
        if (searchActive)
            dest.writeInt(1);
        else
            dest.writeInt(0);
        Boolean playerExpanded = isPlayerExpanded.getValue();
        if (playerExpanded == null)
            throw new NullPointerException("BOOLEAN NULL");
        if (playerExpanded)
            dest.writeInt(1);
        else
            dest.writeInt(0);
        Boolean selecting = selectionMode.getValue();
        if (selecting == null)
            throw new NullPointerException("BOOLEAN NULL");
        if (selecting)
            dest.writeInt(1);
        else
            dest.writeInt(0);
    }

    /**
     * Raw Creator whose createFromParcel hands off to the Parcel constructor, so a Parcel that
     * fails to read still yields an object with default values.
     */
    public static final Creator<MainViewModel> CREATOR = new Creator() {
        public MainViewModel createFromParcel(Parcel in) {
            return new MainViewModel(in);
        }

        public MainViewModel[] newArray(int size) {
            return new MainViewModel[size];
        }
    };

}
