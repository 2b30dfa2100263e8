/*
 * Backs the settings and playlist streams with two files fixed at construction. Each of the four
 * open methods first makes sure its path names a regular file: a missing file is created empty,
 * and a directory at that path is deleted and replaced by an empty file. Any failure in those
 * steps or in opening the stream is printed and turned into an IOException with a fixed message,
 * so callers only ever see IOException.
 */
package ch.zenmetec.canora.library;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds only the two paths and no open streams; each call returns a new stream that the caller
 * owns and must close.
 */
public final class FileStorage implements Storage {
    private File settingsFile;
    private File playlistFile;

    public FileStorage(File settingsFile, File playlistFile) {
        // Both paths are required, so a null one fails at construction rather than at the first
        // open.
        if(settingsFile == null || playlistFile == null) throw new IllegalArgumentException();
        this.settingsFile = settingsFile;
        this.playlistFile = playlistFile;
    }

    @Override
    public InputStream openSettingsForReading() throws IOException {
        // The catch below takes every Exception, including FileNotFoundException from the stream
        // constructor, and rethrows a plain IOException; the original is only printed, not
        // attached as the cause.
        try {
            if(!settingsFile.exists()) {
                if(!settingsFile.createNewFile()) throw new Exception(); // throw exception because of complete failure
            } else {
                // File.delete removes a directory only when it is empty, so a non-empty directory
                // at this path makes the open fail with IOException.
                if(settingsFile.isDirectory()) {
                    if(!settingsFile.delete()) throw new Exception(); // throw exception because of failure
                    if(!settingsFile.createNewFile()) throw new Exception(); // throw exception because of failed creation
                }
            }

            return new FileInputStream(settingsFile);
        } catch(Exception ex) {
            ex.printStackTrace();
            throw new IOException("Fatal error creating settings input stream.");
        }
    }

    /**
     * Same preparation as reading; FileOutputStream truncates an existing file, so each write
     * replaces the whole settings content.
     */
    @Override
    public OutputStream openSettingsForWriting() throws IOException {
        try {
            if(!settingsFile.exists()) {
                if(!settingsFile.createNewFile()) throw new Exception(); // throw exception because of complete failure
            } else {
                if(settingsFile.isDirectory()) {
                    if(!settingsFile.delete()) throw new Exception(); // throw exception because of failure
                    if(!settingsFile.createNewFile()) throw new Exception(); // throw exception because of failed creation
                }
            }

            return new FileOutputStream(settingsFile);
        } catch(Exception ex) {
            ex.printStackTrace();
            throw new IOException("Fatal error creating settings input stream.");
        }
    }

    /**
     * A freshly created playlist file is empty, so the first read hands the reader a stream with
     * no bytes.
     */
    @Override
    public InputStream openPlaylistsForReading() throws IOException {
        try {
            if(!playlistFile.exists()) {
                if(!playlistFile.createNewFile()) throw new Exception(); // throw exception because of complete failure
            } else {
                if(playlistFile.isDirectory()) {
                    if(!playlistFile.delete()) throw new Exception(); // throw exception because of failure
                    if(!playlistFile.createNewFile()) throw new Exception(); // throw exception because of failed creation
                }
            }

            return new FileInputStream(playlistFile);
        } catch(Exception ex) {
            ex.printStackTrace();
            throw new IOException("Fatal error creating settings input stream.");
        }
    }

    /**
     * Opening truncates the existing playlist file, so the caller must write the full collection
     * each time.
     */
    @Override
    public OutputStream openPlaylistsForWriting() throws IOException {
        try {
            if(!playlistFile.exists()) {
                if(!playlistFile.createNewFile()) throw new Exception(); // throw exception because of complete failure
            } else {
                if(playlistFile.isDirectory()) {
                    if(!playlistFile.delete()) throw new Exception(); // throw exception because of failure
                    if(!playlistFile.createNewFile()) throw new Exception(); // throw exception because of failed creation
                }
            }

            return new FileOutputStream(playlistFile);
        } catch(Exception ex) {
            ex.printStackTrace();
            throw new IOException("Fatal error creating settings input stream.");
        }
    }
}
