/*
 * Declares the loading side of the app's data: it builds themes from their definitions, reads
 * settings and playlists from streams, and produces the default playlist and the album, artist and
 * genre playlists.
 */
package ch.zenmetec.canora.storage;

import androidx.collection.SparseArrayCompat;

import ch.zenmetec.canora.model.PlaylistCollection;
import ch.zenmetec.canora.model.theme.Playlist;
import ch.zenmetec.canora.settings.SettingsMap;
import ch.zenmetec.canora.themes.Theme;
import ch.zenmetec.canora.themes.ThemeDefinition;

import java.io.InputStream;

public interface DataStore {

  SparseArrayCompat<Theme> buildThemes(final SparseArrayCompat<ThemeDefinition> definitions);

  Playlist createDefaultPlaylist();

  SettingsMap readSettings(final InputStream inputStream);

  PlaylistCollection readPlaylists(final InputStream inputStream);

  Playlist[] loadAlbums();

  Playlist[] loadArtists();

  Playlist[] loadGenres();

}
