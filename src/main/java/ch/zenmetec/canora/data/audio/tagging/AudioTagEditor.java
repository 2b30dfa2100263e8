/*
 * Writes title, artist and album tags into an audio file that is reachable only through a content
 * uri. write copies the file into a temporary file, lets jaudiotagger edit that copy, and then
 * streams the result back over the original. extension detects the format from the file's first
 * bytes so that jaudiotagger reads the right container. open is a separate check that the uri can
 * be opened for reading and writing.
 */
package ch.zenmetec.canora.data.audio.tagging;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import ch.zenmetec.canora.data.model.MediaItem;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Tags with jaudiotagger on a copy in tmpDir, then writes the copy back through the resolver.
 * jaudiotagger picks its reader by extension; here it is taken from the file's header.
 */
public class AudioTagEditor implements TagEditor {

    @Override
    public boolean open(final ContentResolver resolver, final Uri uri) {
        // The descriptor is opened only to test access and is closed again by try-with-resources;
        // any exception, such as a missing file or no write permission, yields false.
        try (ParcelFileDescriptor fd = resolver.openFileDescriptor(uri, "rw")) {
            return fd != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void write(final File tmpDir, final ContentResolver resolver, final Uri uri, final MediaItem item) throws Exception {
        // The scratch file is created in tmpDir and is deleted in the finally block, whether
        // tagging succeeds or throws.
        final File tmp = File.createTempFile("tag", null, tmpDir);
        try {
            // The streams are closed before jaudiotagger opens the copy.
            try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(tmp)) {
                copy(in, out);
            }
            // createTempFile with a null suffix names the copy with .tmp, so the format must be
            // passed explicitly.
            final AudioFile audioFile = AudioFileIO.readAs(tmp, extension(tmp));
            // A file without a tag gets jaudiotagger's default tag type for its format, so
            // setField always has a tag to write to.
            final Tag tag = audioFile.getTagOrCreateAndSetDefault();
            tag.setField(FieldKey.TITLE, item.getTitle());
            tag.setField(FieldKey.ARTIST, item.getArtist());
            tag.setField(FieldKey.ALBUM, item.getAlbum());
            // commit changes only the temporary copy; the original stays untouched until the copy
            // is streamed back below.
            audioFile.commit();
            // Mode "wt" truncates the target, so the tagged copy replaces the whole file even when
            // it is shorter than the original.
            try (InputStream in = new FileInputStream(tmp); OutputStream out = resolver.openOutputStream(uri, "wt")) {
                copy(in, out);
            }
        } finally {
            tmp.delete();
        }
    }

    /**
     * The jaudiotagger extension of the format the file's first bytes name; mp3 for the rest
     * (ID3 tag or frame sync).
     */
    private static String extension(final File file) throws IOException {
        // Twelve bytes are enough for every check; the furthest check reads offsets 4 to 7.
        final byte[] head = new byte[12];
        try (InputStream in = new FileInputStream(file)) {
            in.read(head);
        }
        // ISO-8859-1 maps each byte to exactly one char, so string offsets equal byte offsets.
        final String h = new String(head, StandardCharsets.ISO_8859_1);
        if (h.startsWith("fLaC")) return "flac";
        if (h.startsWith("OggS")) return "ogg";
        if (h.startsWith("RIFF")) return "wav";
        if (h.startsWith("FORM")) return "aif";
        // MP4 files begin with a four-byte box size followed by "ftyp", so this check starts at
        // offset 4.
        if (h.startsWith("ftyp", 4)) return "m4a";
        return "mp3";
    }

    private static void copy(final InputStream in, final OutputStream out) throws IOException {
        // Copies in 8 KiB chunks until the end of the stream and neither flushes nor closes; the
        // callers' try blocks close both streams.
        final byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
