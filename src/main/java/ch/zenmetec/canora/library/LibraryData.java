/*
 * Holds the in-memory library: the default playlist, the user playlist store, artist, album and
 * genre playlists, the settings, and the themes keyed by an int. Fields are package-private, so
 * the provider in this package reads and replaces them directly; the three setters only add a null
 * check. The constructor fills every field with an empty value, so a fresh instance offers empty
 * arrays and collections instead of null. equals compares every part by content, and hashCode uses
 * only parts that equal instances share.
 */
package ch.zenmetec.canora.library;

import androidx.collection.SparseArrayCompat;

import ch.zenmetec.canora.model.PlaylistCollection;
import ch.zenmetec.canora.model.theme.Playlist;
import ch.zenmetec.canora.settings.SettingsMap;
import ch.zenmetec.canora.themes.Theme;

import java.util.Arrays;
import java.util.Objects;

public final class LibraryData {
    Playlist defaultPlaylist;
    PlaylistCollection playlistStore; // includes all user playlists
    Playlist[] artistPlaylists; // includes all artist playlists
    Playlist[] albumPlaylists; // includes all album playlists
    Playlist[] genrePlaylists; // includes all genre playlists
    SettingsMap settings;

    SparseArrayCompat<Theme> themes;

    public LibraryData() {
        defaultPlaylist = new Playlist();
        playlistStore = new PlaylistCollection();
        artistPlaylists = new Playlist[0];
        albumPlaylists = new Playlist[0];
        genrePlaylists = new Playlist[0];
        settings = new SettingsMap();

        themes = new SparseArrayCompat<>();
    }

    public void setThemes(SparseArrayCompat<Theme> themes) {
        if(themes == null) throw new IllegalArgumentException();
        this.themes = themes;
    }

    public void setPlaylistStore(PlaylistCollection playlistStore) {
        if(playlistStore == null) throw new IllegalArgumentException();
        this.playlistStore = playlistStore;
    }

    public void setSettings(SettingsMap settings) {
        if(settings == null) throw new IllegalArgumentException();
        this.settings = settings;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        LibraryData that = (LibraryData) o;
        // Arrays.equals needs equal lengths and then compares element by element with each
        // Playlist's equals.
        if(!(defaultPlaylist.equals(that.defaultPlaylist) &&
                playlistStore.equals(that.playlistStore) &&
                Arrays.equals(artistPlaylists, that.artistPlaylists) &&
                Arrays.equals(albumPlaylists, that.albumPlaylists) &&
                Arrays.equals(genrePlaylists, that.genrePlaylists) &&
                settings.equals(that.settings))) return false;

        /* compare the themes entry by entry */
        if(themes == null || that.themes == null) return themes == that.themes;
        // SparseArrayCompat keeps its keys in ascending order, so two arrays with the same
        // mappings line up index by index and a pairwise keyAt and valueAt comparison is enough.
        if(themes.size() != that.themes.size()) return false;
        for(int i = 0; i < themes.size(); i++) {
            if(themes.keyAt(i) != that.themes.keyAt(i) || !Objects.equals(themes.valueAt(i), that.themes.valueAt(i))) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Playlist, PlaylistCollection, SettingsMap, Theme and the sparse array hash by identity, so
        // only parts that equal objects share are hashed: tracks, ids, setting keys and sizes.
        int result = Objects.hash(defaultPlaylist.tracks, playlistStore.items.keySet(), settings.settings.keySet(), themes.size());
        // Mixing in the array lengths keeps the hash contract, since arrays equal under
        // Arrays.equals always have equal lengths; for example 3 artist, 2 album and 0 genre
        // playlists fold in 3, 2 and 0 in that order.
        result = 31 * result + artistPlaylists.length;
        result = 31 * result + albumPlaylists.length;
        result = 31 * result + genrePlaylists.length;
        return result;
    }
}
