/*
 * Groups tracks into playlists by names that a caller-supplied function gives for each track. A
 * sorted map collects the groups first, and then each group becomes a Playlist whose id is its
 * position in the result.
 */
package ch.zenmetec.canora.util.media;

import ch.zenmetec.canora.data.model.MediaItem;
import ch.zenmetec.canora.model.theme.Playlist;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * Arranges tracks into group playlists, ordered by name; each playlist's id is its index.
 */
public final class Scheduler {

    /**
     * A track goes into the playlist of each group name it has, in the order of the tracks.
     */
    public Playlist[] arrange(final List<MediaItem> tracks, final Function<MediaItem, List<String>> groups) {
        // TreeMap keeps the group names in natural String order, which is case-sensitive, so "Zed"
        // sorts before "ambient".
        final Map<String, List<MediaItem>> byName = new TreeMap<>();
        for (final MediaItem track : tracks) {
            // A track with no group names goes into no playlist. A name listed twice for one track
            // adds that track twice to the group.
            for (final String name : groups.apply(track)) {
                byName.computeIfAbsent(name, key -> new ArrayList<>()).add(track);
            }
        }

        final Playlist[] playlists = new Playlist[byName.size()];
        int id = 0;
        // Example: A with [Folk, Ambient] and B with [Ambient] gives Ambient [A, B] with id 0 and
        // Folk [A] with id 1.
        for (final Map.Entry<String, List<MediaItem>> group : byName.entrySet()) {
            final Playlist playlist = new Playlist();
            playlist.id = id;
            playlist.name = group.getKey();
            playlist.setTracks(group.getValue());
            playlists[id++] = playlist;
        }
        return playlists;
    }
}
