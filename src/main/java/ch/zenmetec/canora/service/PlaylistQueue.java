/*
 * Queue state that service code reads and writes directly through package-private fields; only
 * repeat and shuffle have setters. Nothing here keeps songs, current and index in step, so callers
 * must update them together.
 */
package ch.zenmetec.canora.service;

import ch.zenmetec.canora.data.model.MediaItem;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * The service's queue: the songs, the current one and its index, the songs stepped back over
 * (upcoming), the songs played before (history) and the songs left in the shuffle round.
 */
final class PlaylistQueue {
    List<MediaItem> songs;
    MediaItem current;
    int index;
    final Deque<MediaItem> upcoming = new ArrayDeque<>();
    final Deque<MediaItem> history = new ArrayDeque<>();
    boolean shuffle;
    boolean repeat;
    List<MediaItem> shufflePool;

    void setRepeat(final boolean repeat) {
        this.repeat = repeat;
    }

    void setShuffle(final boolean shuffle) {
        this.shuffle = shuffle;
    }

    /**
     * The position in songs of the first song with this id, or -1.
     */
    int findIndex(final int id) {
        // A linear scan from the start, so with duplicate ids the earliest match wins; songs must
        // be set before this is called.
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }
}
