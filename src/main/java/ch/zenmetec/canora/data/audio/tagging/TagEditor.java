/*
 * Contract for tag writing: open reports whether the uri can be opened for reading and writing,
 * and write stores the item's title, artist and album, using tmpDir for scratch files.
 */
package ch.zenmetec.canora.data.audio.tagging;

import android.content.ContentResolver;
import android.net.Uri;

import ch.zenmetec.canora.data.model.MediaItem;

import java.io.File;

/**
 * Writes title, artist and album into the audio file behind a content uri.
 */
public interface TagEditor {

    /**
     * Whether the file behind the uri can be opened for reading and writing.
     */
    boolean open(ContentResolver resolver, Uri uri);

    void write(File tmpDir, ContentResolver resolver, Uri uri, MediaItem item) throws Exception;
}
