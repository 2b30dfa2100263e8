/*
 * Holds the tracks from the last library load so they can be returned when the MediaStore can't be
 * read. The array starts empty, and put replaces it.
 */
package ch.zenmetec.canora.util;

import ch.zenmetec.canora.data.model.MediaItem;

/**
 * Keeps the tracks of the last library load, to answer with when the MediaStore can't be read.
 */
public final class ClientCache {
    /**
     * Starts as an empty array, so a get before any put returns no tracks instead of null.
     */
    private MediaItem[] tracks = new MediaItem[0];

    public MediaItem[] get() {
        // Returns the stored array itself, not a copy.
        return tracks;
    }

    public void put(final MediaItem[] tracks) {
        this.tracks = tracks;
    }
}
