/*
 * A track whose audio comes from a MediaDataSource held in a public field.
 */
package ch.zenmetec.canora.data.model.audio;

import android.media.MediaDataSource;

import ch.zenmetec.canora.data.model.MediaItem;

import java.util.List;

/**
 * A track played from a MediaDataSource. The source is not serialized, and its tags are not
 * editable.
 */
public class DataSourceAudio extends MediaItem {
    /**
     * Being transient, the source is null on an item read back from serialization, and copy shares
     * the same source object with the original.
     */
    public transient MediaDataSource dataSource;

    public DataSourceAudio(final int id, final MediaDataSource dataSource, final String title,
                           final String artist, final String album, final List<String> genres,
                           final long duration) {
        super(id, title, artist, album, genres, duration);
        this.dataSource = dataSource;
    }
}
