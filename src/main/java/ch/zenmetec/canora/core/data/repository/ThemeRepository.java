/*
 * Loads the music library in two steps: loadTracks reads every track, and the three grouping
 * methods turn a given track list into playlists, one per album, artist or genre. Grouping works
 * on whatever list the caller hands in, for example the result of loadTracks.
 */
package ch.zenmetec.canora.core.data.repository;

import ch.zenmetec.canora.data.model.MediaItem;
import ch.zenmetec.canora.model.theme.Playlist;

import java.util.List;

/**
 * The music library: every track, and the tracks grouped by album, artist and genre. A group's
 * playlist is named after it and its id is its index in the returned array.
 */
public interface ThemeRepository {
    MediaItem[] loadTracks();

    /**
     * One playlist per album.
     */
    Playlist[] loadAlbums(List<MediaItem> tracks);

    /**
     * One playlist per artist.
     */
    Playlist[] loadArtists(List<MediaItem> tracks);

    /**
     * One playlist per genre.
     */
    Playlist[] loadGenres(List<MediaItem> tracks);
}
