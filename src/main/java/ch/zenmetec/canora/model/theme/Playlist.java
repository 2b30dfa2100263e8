/*
 * Holds one playlist: an id, a name, a track list, a raw byte payload with its storage mode, and a
 * preview bitmap. The bitmap is transient, so serialization leaves it out, and equals ignores it
 * too. The copy constructor builds a new track list from per-item copies, while equals compares
 * the id, the name, the byte contents, the tracks and the mode.
 */
package ch.zenmetec.canora.model.theme;

import android.graphics.Bitmap;

import ch.zenmetec.canora.data.model.MediaItem;
import ch.zenmetec.canora.data.model.MediaItemLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class Playlist implements Serializable {
  public int id;
  public String name;
  public final List<MediaItem> tracks;
  public byte[] data;
  public transient Bitmap preview;
  public StorageMode mode;

  public Playlist() {
    this.name = null;
    this.mode = null;
    this.tracks = new ArrayList<MediaItem>();
  }

  /**
   * The data array and the preview are shared with the source and not copied. Each track is copied
   * and prepared. A track whose copy or preparation throws is printed and skipped, so the new list
   * can be shorter than the source.
   */
  public Playlist(final Playlist playlist) {
    if (playlist == null) {
      throw new IllegalArgumentException();
    }
    this.id = playlist.id;
    this.name = playlist.name;
    this.data = playlist.data;
    this.preview = playlist.preview;
    this.tracks = new ArrayList<MediaItem>();

    if (playlist.tracks != null) {
      for (final MediaItem item : playlist.tracks) {
        try {
          final MediaItem copy = MediaItemLoader.copy(item);
          copy.prepare();
          this.tracks.add(copy);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
    this.mode = playlist.mode;
  }


  /**
   * The list is final, so it is cleared and refilled in place. Holders of the list see the new
   * tracks.
   */
  public void setTracks(final List<MediaItem> tracks) {
    this.tracks.clear();
    this.tracks.addAll(tracks);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Playlist)) {
      return false;
    }
    Playlist playlist = (Playlist) obj;
    return (this.id == playlist.id)
            && Objects.equals(this.name, playlist.name)
            && Arrays.equals(this.data, playlist.data)
            && Objects.equals(this.tracks, playlist.tracks)
            && Objects.equals(this.mode, playlist.mode);
  }

}
