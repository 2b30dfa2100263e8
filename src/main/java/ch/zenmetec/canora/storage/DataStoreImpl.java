/*
 * Builds Theme objects from definitions through a ThemeProvider. It reads settings and playlists
 * by draining a stream into bytes and deserializing them with an ObjectSerializer. It also derives
 * track-based playlists through a ThemeRepository. I/O and class-lookup failures while reading are
 * printed and replaced: settings fall back to a new map filled with SettingDefaults.DEFAULTS, and
 * playlists fall back to an empty collection. createDefaultPlaylist loads the tracks and caches
 * them. The album, artist and genre loaders reuse that cache once it is set; before that they load
 * the tracks again on every call.
 */
package ch.zenmetec.canora.storage;

import android.graphics.drawable.Drawable;

import androidx.collection.SparseArrayCompat;

import ch.zenmetec.canora.core.data.repository.ThemeRepository;
import ch.zenmetec.canora.theme.ThemeProvider;
import ch.zenmetec.canora.data.model.MediaItem;
import ch.zenmetec.canora.model.PlaylistCollection;
import ch.zenmetec.canora.model.theme.Playlist;
import ch.zenmetec.canora.settings.SettingsMap;
import ch.zenmetec.canora.settings.defaults.SettingDefaults;
import ch.zenmetec.canora.themes.Theme;
import ch.zenmetec.canora.themes.ThemeDefinition;
import ch.zenmetec.canora.util.serialization.ObjectSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * This class is responsible for reading the <b>App Settings</b> and the <b>Playlists</b>
 * from Input Streams and for building the <b>Themes</b> and the track playlists.
 */
public final class DataStoreImpl implements DataStore {

  /**
   * Turns stored bytes back into a SettingsMap or a PlaylistCollection.
   */
  private final ObjectSerializer serializer;

  /**
   * Supplies the tracks and groups them into album, artist and genre playlists.
   */
  private final ThemeRepository themeRepository;

  /**
   * Filled by createDefaultPlaylist. Until then every load method reads the tracks again and does not
   * keep them.
   */
  private List<MediaItem> cachedTracks = null;

  /**
   * Maps theme names to style ids and preview drawables, and supplies the name of the default
   * playlist.
   */
  private final ThemeProvider themeProvider;

  /**
   * CTOR.
   */
  public DataStoreImpl(final ObjectSerializer serializer,
                       final ThemeRepository themeRepository,
                       final ThemeProvider themeProvider) {
    this.serializer = serializer;
    this.themeRepository = themeRepository;
    this.themeProvider = themeProvider;
  }

  /**
   * Reads from the data stream into a byte[].
   *
   * @param inputStream The stream to read from.
   * @return The bytes.
   * @throws IOException If the reading fails.
   */
  private static byte[] readBytes(final InputStream inputStream) throws IOException {
    // this dynamically extends to take the bytes you read
    final ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

    //this is storage OVERWRITTEN each time we read
    final int b_size = 0x4000;
    // Each read fills at most 0x4000 (16384) bytes of this reused buffer. Only the first bytesRead
    // bytes are copied out, because a short read leaves bytes from the previous pass in the rest
    // of the buffer.
    final byte[] buffer = new byte[b_size];
    int bytesRead = 0;

    // The loop ends only when read returns -1 at end of stream. An empty stream therefore gives a
    // zero-length array, which both readers treat as nothing stored.
    while ((bytesRead = inputStream.read(buffer, 0, b_size)) != -1) {
      byteBuffer.write(buffer, 0, bytesRead);
    }

    return byteBuffer.toByteArray();
  }


  @Override
  public final SparseArrayCompat<Theme> buildThemes(final SparseArrayCompat<ThemeDefinition> definitions) {
    // A null map is rejected. An empty map gives an empty result without touching the provider.
    if (definitions == null) {
      throw new IllegalArgumentException();
    }
    SparseArrayCompat<Theme> results = new SparseArrayCompat<>();

    if (definitions.size() == 0) {
      return results;
    }

    // The index walks the entries in key order. Each key becomes both the theme position and its
    // key in the result: a definition stored under key 3 yields a theme at position 3, stored
    // under 3.
    for (int i = 0; i < definitions.size(); i++) {
      final int key = definitions.keyAt(i);
      final ThemeDefinition def = definitions.valueAt(i);
      final Theme theme;

      // The branches differ only in the constructor, since themes purchased by default carry their
      // sku. A color of 0 means no style named "AppTheme." plus the definition name was found, and
      // the whole build then stops with a RuntimeException.
      if (def.purchasedByDefault) {
        theme = new Theme(def.sku);
        theme.setPosition(key);
        theme.setDescription(def.name);
        theme.setColor(themeProvider.getStyleId(def.name));
        if (theme.color == 0) {
          throw new RuntimeException("THEME: " + theme.description + " SET IN THEME CONSTANTS BUT NOT DEFINED IN RESOURCES.");
        }
      } else {
        theme = new Theme();
        theme.setPosition(key);
        theme.setDescription(def.name);
        theme.setColor(themeProvider.getStyleId(def.name));
        if (theme.color == 0) {
          throw new RuntimeException("THEME: " + theme.description + " SET IN THEME CONSTANTS BUT NOT DEFINED IN RESOURCES.");
        }
      }

      // This runs only after the zero check, so the preview is always resolved from a found style
      // id.
      final Drawable preview = themeProvider.getThemePreview(theme.color);
      theme.setIcon(preview);
      // Every theme built here is marked committed.
      theme.committed = true;
      results.put(theme.position, theme);
    }

    return results;
  }

  /**
   * Creates the default playlist holding all tracks of the repository.
   *
   * @return A copy of the default playlist.
   */
  @Override
  public final Playlist createDefaultPlaylist() {
    // The list is replaced on each call, so calling again reloads the tracks. Arrays.asList gives
    // a fixed-size view of the returned array.
    cachedTracks = Arrays.asList(themeRepository.loadTracks());
    //Create the playlist with all tracks.
    Playlist defaultPlaylist = new Playlist();
    defaultPlaylist.name = themeProvider.getTracksLabel();
    defaultPlaylist.setTracks(cachedTracks);
    // nextId starts from -1 and adds one, so it never hands out -1. This id therefore cannot clash
    // with a stored playlist.
    defaultPlaylist.id = -1;
    // The caller gets a copy whose tracks are per-item copies. Any track that fails to copy is
    // dropped, and the mode stays null.
    return new Playlist(defaultPlaylist);
  }

  @Override
  public final SettingsMap readSettings(final InputStream inputStream) {
    if (inputStream == null) {
      throw new IllegalArgumentException();
    }
    SettingsMap result = new SettingsMap();
    byte[] bytes = null;

    // If reading fails, the result is a fresh map holding the defaults.
    try {
      bytes = readBytes(inputStream);
    } catch (IOException e) {
      e.printStackTrace();
      result = new SettingsMap();
      result.setAll(SettingDefaults.DEFAULTS);
      return result;
    }

    // An empty stream yields the defaults instead of a deserialization error.
    if (bytes.length == 0) {
      result.setAll(SettingDefaults.DEFAULTS);
      return result;
    }

    // A successful read returns the stored map as it is, without the defaults merged in.
    try {
      return (SettingsMap) serializer.deserialize(bytes);
    } catch (IOException e) {
      e.printStackTrace();
      result = new SettingsMap();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      result = new SettingsMap();
    }
    // Reached only when deserialization failed; the map built in the catch is filled with the
    // defaults.
    result.setAll(SettingDefaults.DEFAULTS);
    return result;
  }

  @Override
  public final PlaylistCollection readPlaylists(final InputStream inputStream) {
    if (inputStream == null) {
      throw new IllegalArgumentException();
    }
    // Mirrors readSettings, but every fallback here is an empty collection with no defaults.
    byte[] bytes = null;
    PlaylistCollection collection = new PlaylistCollection();
    try {
      bytes = readBytes(inputStream);
    } catch (IOException e) {
      e.printStackTrace();
      return collection;
    }

    //Nothing stored yet: return the empty collection.
    if (bytes.length == 0) {
      return collection;
    }

    // On either failure the collection is reset to a new empty one, so the caller never receives
    // null from this path.
    try {
      collection = (PlaylistCollection) serializer.deserialize(bytes);
    } catch (IOException e) {
      e.printStackTrace();
      collection = new PlaylistCollection();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      collection = new PlaylistCollection();
    }
    return collection;
  }

  @Override
  public final Playlist[] loadAlbums() {
    // Reuses the tracks cached by createDefaultPlaylist when present.
    if (cachedTracks != null) {
      return themeRepository.loadAlbums(cachedTracks);
    } else {
      // Without the cache, each call loads all tracks again and keeps nothing.
      List<MediaItem> fileItems = Arrays.asList(themeRepository.loadTracks());
      return themeRepository.loadAlbums(fileItems);
    }
  }

  @Override
  public final Playlist[] loadArtists() {
    // Same cache rule as loadAlbums.
    if (cachedTracks != null) {
      return themeRepository.loadArtists(cachedTracks);
    } else {
      List<MediaItem> fileItems = Arrays.asList(themeRepository.loadTracks());
      return themeRepository.loadArtists(fileItems);
    }
  }

  @Override
  public final Playlist[] loadGenres() {
    // Same cache rule as loadAlbums.
    if (cachedTracks != null) {
      return themeRepository.loadGenres(cachedTracks);
    } else {
      List<MediaItem> fileItems = Arrays.asList(themeRepository.loadTracks());
      return themeRepository.loadGenres(fileItems);
    }
  }

}
