/*
 * Supplies the four streams the provider uses to read and write serialized settings and playlists;
 * FileStorage backs them with two files.
 */
package ch.zenmetec.canora.library;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Storage {
    InputStream openSettingsForReading() throws IOException;
    OutputStream openSettingsForWriting() throws IOException;
    InputStream openPlaylistsForReading() throws IOException;
    OutputStream openPlaylistsForWriting() throws IOException;
}
