/*
 * Base class for a library track. It holds a fixed id and duration, editable title, artist and
 * album, a genre list, a position index and a transient cover bitmap; subclasses add the audio
 * source. copy, reached through MediaItemLoader, clones an item and gives the clone its own genre
 * list. prepare resets state that a clone or deserialization leaves in place.
 */
package ch.zenmetec.canora.data.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One audio track of the library. Playlists are saved with Java serialization, so everything but
 * the cover is serialized.
 */
public abstract class MediaItem implements Serializable, Cloneable {
    private final int id;
    private String title;
    private String artist;
    private String album;
    private List<String> genres;
    private final long duration;
    /**
     * Set from outside through setIndex; it has no getter but takes part in equals.
     */
    private int index;
    /**
     * Being transient, the cover is null after deserialization, and copy shares the same Bitmap
     * object with the original.
     */
    private transient Bitmap cover;

    protected MediaItem(final int id, final String title, final String artist, final String album,
                        final List<String> genres, final long duration) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        // The list is always copied, so later changes to the caller's list don't reach the item,
        // and null becomes an empty list.
        this.genres = genres == null ? new ArrayList<>() : new ArrayList<>(genres);
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(final String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(final String album) {
        this.album = album;
    }

    public List<String> getGenres() {
        return genres;
    }

    /**
     * The length in milliseconds.
     */
    public long getDuration() {
        return duration;
    }

    public Bitmap getCover() {
        return cover;
    }

    public void setCover(final Bitmap cover) {
        this.cover = cover;
    }

    public void setIndex(final int index) {
        this.index = index;
    }

    /**
     * Makes the item ready for use after a copy or after deserialization: the genre list is
     * never null and the cover is read again when the service loads the track.
     */
    public void prepare() {
        // Deserialization bypasses the constructor's null check, so the check is repeated here;
        // the cover is dropped even when the item still holds one.
        if (genres == null) genres = new ArrayList<>();
        cover = null;
    }

    /**
     * A copy of this item with its own genre list; see MediaItemLoader.
     */
    MediaItem copy() {
        try {
            // super.clone copies every field shallowly, including the cover reference; MediaItem
            // implements Cloneable, so the catch is not reached for its subclasses.
            final MediaItem copy = (MediaItem) super.clone();
            // Only the genre list is replaced, so changing genres on a copy leaves the original's
            // list alone; the Strings need no copy because they are immutable.
            copy.genres = genres == null ? new ArrayList<>() : new ArrayList<>(genres);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final MediaItem that = (MediaItem) o;
        // The getClass test keeps a FileAudio from ever equalling a LocalMediaItem, and two items
        // with the same id but a different index are not equal.
        return id == that.id && duration == that.duration && index == that.index
                && Objects.equals(title, that.title) && Objects.equals(artist, that.artist)
                && Objects.equals(album, that.album) && Objects.equals(genres, that.genres);
    }

    @Override
    public int hashCode() {
        // Hashes only id, title, artist and album, a subset of what equals compares, so equal
        // items always share a hash. A title edit changes the hash, so an item must not be edited
        // while it sits in a hash-based collection.
        return Objects.hash(id, title, artist, album);
    }
}
