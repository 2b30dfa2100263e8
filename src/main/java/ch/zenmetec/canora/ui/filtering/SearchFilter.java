/*
 * Case-insensitive substring search over playlists or tracks; each method returns a new list that
 * keeps the input order.
 */
package ch.zenmetec.canora.ui.filtering;

import ch.zenmetec.canora.data.model.MediaItem;
import ch.zenmetec.canora.model.theme.Playlist;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the playlists or tracks whose text contains the query, ignoring case.
 */
public final class SearchFilter {

    private static boolean contains(final String text, final String query) {
        // Lower-casing with Locale.ROOT makes matching independent of the device language. A null
        // text never matches, an empty query matches every non-null text, and the query itself
        // must not be null.
        return text != null && text.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    /**
     * Playlists are matched by name.
     */
    public static List<Playlist> filterPlaylists(final List<Playlist> playlists, final SearchSettings settings) {
        final List<Playlist> result = new ArrayList<>();
        for (final Playlist p : playlists) {
            if (contains(p.name, settings.query)) result.add(p);
        }
        return result;
    }

    /**
     * Tracks are matched on the field searchField names.
     */
    public static List<MediaItem> filterTracks(final List<MediaItem> tracks, final SearchSettings settings) {
        final List<MediaItem> result = new ArrayList<>();
        final String q = settings.query;
        for (final MediaItem s : tracks) {
            // Title and artist are tested for every track up front, because every case uses at
            // least one of them.
            final boolean title = contains(s.getTitle(), q);
            final boolean artist = contains(s.getArtist(), q);
            boolean match;
            switch (settings.searchField) {
                case 0:
                    match = title;
                    break;
                case 1:
                    match = artist;
                    break;
                case 5:
                    match = title || artist;
                    break;
                default:
                    // Any code other than 0, 1 and 5, including 6, searches all fields. Genres are
                    // joined with spaces, so the query "rock pop" matches a track with genres Rock
                    // and Pop.
                    match = title || artist || contains(s.getAlbum(), q) || contains(String.join(" ", s.getGenres()), q);
            }
            if (match) result.add(s);
        }
        return result;
    }
}
