package ch.zenmetec.canora.library;

import ch.zenmetec.canora.model.theme.Playlist;
import ch.zenmetec.canora.settings.SettingsMap;
import ch.zenmetec.canora.settings.types.Setting;
import ch.zenmetec.canora.themes.Theme;

import java.util.List;

/**
 * This works by default Synchronized
 * and has to be accessed from another Thread than the UI-Thread to not
 * Lock it.
 */
public interface DataProvider {

    /**
     * Loads the playlist containing the tracks of the default playlist, a user playlist, an artist, an album or a genre
     * @param type the type of the playlist (0 default, 1 user playlist, 2 artist, 3 album, 4 genre)
     * @param id the id of the playlist
     * @return    a copy of the playlist
     */
    Playlist getPlaylist(int type, int id);

    /**
     * Saves a new playlist to the Playlist-DB
     * @param playlist the playlist to save
     * @return       a copy of the saved playlist
     */
    Playlist createPlaylist(Playlist playlist);

    /**
     * Loads all playlists of a certain type
     * @param type the type of playlist you want
     * @return copies of all playlists
     */
    List<Playlist> getPlaylists(int type);

    /**
     * Loads all needed settings
     */
    void load();

    /**
     * Updates a playlist in the Playlist-Database
     * @param id    the id of the playlist to change
     * @param playlist the new data of the playlist
     */
    void updatePlaylist(int id, Playlist playlist);

    /**
     * Connects the Billing to the app and loads the purchased themes
     */
    void initialize(LoadCallback callback);

    /**
     * Adds and commits the setting to the Storage-Database for external stored settings
     * @param setting the setting to add/override
     */
    void saveSetting(Setting setting);

    /**
     * Adds and commits all settings to the Storage-Database for external stored settings
     * @param settings the settings to add/override
     */
    void saveSettings(SettingsMap settings);

    /**
     * Removes all playlists with the given ids from the Playlist-Database
     * @param ids the ids of the playlists to remove
     */
    void deletePlaylists(List<Integer> ids);

    /**
     * Returns a copy of all settings as a SettingsMap
     * @return the SettingsMap with all settings
     */
    SettingsMap getSettings();

    /**
     * Deletes a playlist from the Playlist-Database
     * @param id the id of the playlist to remove
     */
    void deletePlaylist(int id);

    /**
     * Reloads all playlists, music, artists, genres and albums
     */
    void reloadLibrary(LoadCallback callback);

    /**
     * Gets the Theme with the specified id
     * @param id the theme
     * @return the theme
     */
    Theme getTheme(int id);

    /**
     * Gets a list with all themes
     * @return a list with all themes
     */
    List<Theme> getThemes();

    /**
     * Returns the library data itself, not a copy
     * @return the library data
     */
    LibraryData getLibraryData();
}
