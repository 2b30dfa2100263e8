/*
 * A track backed by a plain file, whose File takes part in equality.
 */
package ch.zenmetec.canora.data.model.audio;

import ch.zenmetec.canora.data.model.MediaItem;

import java.io.File;
import java.util.List;

/**
 * A track played straight from a file.
 */
public class FileAudio extends MediaItem {
    public final File file;

    public FileAudio(final int id, final File file, final String title, final String artist,
                     final String album, final List<String> genres, final long duration) {
        super(id, title, artist, album, genres, duration);
        this.file = file;
    }

    @Override
    public boolean equals(final Object o) {
        // The cast cannot fail, because super.equals returns false unless o has exactly this class
        // and && stops before the cast. The inherited hashCode ignores the file, so equal items
        // still hash alike.
        return super.equals(o) && file.equals(((FileAudio) o).file);
    }
}
