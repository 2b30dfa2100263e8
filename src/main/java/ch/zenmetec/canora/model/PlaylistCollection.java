package ch.zenmetec.canora.model;

import ch.zenmetec.canora.model.theme.Playlist;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A map of <i>Playlist</i> objects by their id and methods to manipulate them.
 */
public final class PlaylistCollection implements Serializable {

  /**
   * The playlists
   */
  public Map<Integer, Playlist> items = new HashMap<Integer, Playlist>();

  /**
   * Gets the next available playlist ID.
   *
   * @return The next available playlist id.
   */
  public final int nextId() {
    // Starting at -1 makes an empty map yield 0. Keys {0, 3, 7} yield 8, and gaps are not reused.
    // A key of Integer.MAX_VALUE wraps the result negative.
    int max = -1;
    for (final Integer key : items.keySet()) {
      if (key.intValue() > max) {
        max = key;
      }
    }
    max++;
    return max;
  }

  /**
   * Removes a playlist based on its unique ID.
   *
   * @param id The playlist unique id.
   */
  public final void remove(final int id) {
    // Unknown ids throw instead of passing silently.
    if (!items.containsKey(id)) {
      throw new IllegalArgumentException("Key not found");
    }
    items.remove(id);
  }

  /**
   * Adds a playlist by its unique id.
   *
   * @param t the playlist to add.
   */
  public final void add(final Playlist t) {
    // Any playlist already stored under the same id is replaced.
    items.put(t.id, t);
  }

  /**
   * Gets a playlist by its unique id.
   *
   * @param id The unique id.
   * @return The playlist.
   */
  public final Playlist get(final int id) {
    if (!items.containsKey(id)) {
      throw new IllegalArgumentException("Key not found");
    }
    return items.get(id);
  }

  @Override
  public final boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof PlaylistCollection)) {
      return false;
    }
    PlaylistCollection list = (PlaylistCollection) obj;
    // Equal when both maps hold equal playlists under the same ids.
    return Objects.equals(items, list.items);
  }

}
