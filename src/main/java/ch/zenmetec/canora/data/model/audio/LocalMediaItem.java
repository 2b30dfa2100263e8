/*
 * A MediaStore track that keeps its content uri as a string for playback and tagging.
 */
package ch.zenmetec.canora.data.model.audio;

import ch.zenmetec.canora.data.model.MediaItem;

import java.util.List;

/**
 * A track of the device's MediaStore, played and tagged through its content uri.
 */
public class LocalMediaItem extends MediaItem {
    /**
     * Kept as a String because android.net.Uri is not Serializable.
     */
    public final String uri;

    public LocalMediaItem(final int id, final String uri, final String title, final String artist,
                          final String album, final List<String> genres, final long duration) {
        super(id, title, artist, album, genres, duration);
        this.uri = uri;
    }

    @Override
    public boolean equals(final Object o) {
        // As in FileAudio, the class check in super.equals guards the cast, and the inherited
        // hashCode ignores the uri.
        return super.equals(o) && uri.equals(((LocalMediaItem) o).uri);
    }
}
