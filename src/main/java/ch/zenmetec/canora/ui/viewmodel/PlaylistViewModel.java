/*
 * Adds a playlist field to the settings view model, plus a helper that writes a playlist into
 * MainApplication's shared cache slot.
 */
package ch.zenmetec.canora.ui.viewmodel;

import ch.zenmetec.canora.application.MainApplication;
import ch.zenmetec.canora.model.theme.Playlist;

public class PlaylistViewModel extends SettingsViewModel {

    public Playlist playlist = null;

    public static void setCachedPlaylist(Playlist playlist) {
        MainApplication.getInstance().extra = playlist;
    }
}
