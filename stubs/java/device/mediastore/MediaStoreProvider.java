package device.mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the device's MediaStore (authority "media"), which the host does not have. Like a
 * device's media scanner it indexes the audio files it is given (addFile, scanFolder), reading
 * title, artist, album, genre and duration from their tags with jaudiotagger. It answers queries
 * on the audio table (MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) and its rows (.../media/ID),
 * updates a row, opens a row's file for reading or writing ("w" does not truncate, "wt" does, as
 * on the device), and notifies changes on each file it indexes and each update. Registered as the
 * device has it:
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
public final class MediaStoreProvider extends ContentProvider {
    private static final Uri TABLE = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private static final List<String> COLUMNS = Arrays.asList(MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.GENRE, MediaStore.Audio.Media.DURATION);
    // Held so the level stays set: jaudiotagger logs every file it reads.
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    /** The audio table; the row with id N is at index N - 1. */
    private final List<Object[]> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        TAGGER_LOG.setLevel(Level.OFF);
        return true;
    }

    /**
     * Indexes every file of the folder, in name order.
     */
    public void scanFolder(final File folder) throws Exception {
        final File[] files = folder.listFiles();
        Arrays.sort(files);
        for (final File file : files) {
            addFile(file);
        }
    }

    /**
     * Indexes one audio file as a new row and returns the row's uri.
     */
    public synchronized Uri addFile(final File file) throws Exception {
        final AudioFile audio = AudioFileIO.read(file);
        final Tag tag = audio.getTag();
        final String name = file.getName();
        final long id = rows.size() + 1;
        rows.add(new Object[]{id, file.getAbsolutePath(),
                tagOr(tag, FieldKey.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name),
                tagOr(tag, FieldKey.ARTIST, MediaStore.UNKNOWN_STRING),
                tagOr(tag, FieldKey.ALBUM, MediaStore.UNKNOWN_STRING),
                tagOr(tag, FieldKey.GENRE, null),
                Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000)});
        final Uri uri = ContentUris.withAppendedId(TABLE, id);
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    private static String tagOr(final Tag tag, final FieldKey key, final String fallback) {
        final String value = tag == null ? "" : tag.getFirst(key);
        return value.isEmpty() ? fallback : value;
    }

    /**
     * The row a row uri (.../media/ID) names, or null.
     */
    private Object[] row(final Uri uri) {
        final long id = ContentUris.parseId(uri);
        return id > 0 && id <= rows.size() ? rows.get((int) id - 1) : null;
    }

    /**
     * This stub ignores selection, selectionArgs and sortOrder and returns every row in insertion
     * order, whereas Android's MediaStore filters and sorts by them.
     */
    @Override
    public synchronized Cursor query(final Uri uri, final String[] projection, final String selection,
                                     final String[] selectionArgs, final String sortOrder) {
        final String[] columns = projection == null ? COLUMNS.toArray(new String[0]) : projection;
        final MatrixCursor cursor = new MatrixCursor(columns);
        final List<Object[]> found = new ArrayList<>();
        if (uri.equals(TABLE)) {
            found.addAll(rows);
        } else if (row(uri) != null) {
            found.add(row(uri));
        }
        for (final Object[] row : found) {
            final Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row[COLUMNS.indexOf(columns[i])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized int update(final Uri uri, final ContentValues values, final String selection,
                                   final String[] selectionArgs) {
        final Object[] row = row(uri);
        if (row == null) {
            return 0;
        }
        for (final String column : values.keySet()) {
            row[COLUMNS.indexOf(column)] = values.get(column);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
        final Object[] row = row(uri);
        if (row == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File((String) row[1]), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(final Uri uri) {
        // Gives null for every uri in this stub, whereas Android's MediaStore reports a MIME type
        // for its audio uris.
        return null;
    }

    /**
     * Files come in through addFile and scanFolder, as a device's media scanner adds them.
     */
    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        // This stub throws, whereas Android's MediaStore accepts inserts of new audio rows.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        // This stub throws, whereas Android's MediaStore deletes audio rows the caller may remove.
        throw new UnsupportedOperationException();
    }
}
