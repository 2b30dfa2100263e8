/*
 * Public entry to MediaItem's package-private copy: it rejects null with IllegalArgumentException
 * and otherwise returns a clone with its own genre list.
 */
package ch.zenmetec.canora.data.model;

/**
 * Copies media items, so playlists handed out never share tracks with the library.
 */
public final class MediaItemLoader {

    private MediaItemLoader() {
    }

    public static MediaItem copy(final MediaItem item) {
        if (item == null) throw new IllegalArgumentException();
        return item.copy();
    }
}
