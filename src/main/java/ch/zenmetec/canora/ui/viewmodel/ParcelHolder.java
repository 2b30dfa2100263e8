package ch.zenmetec.canora.ui.viewmodel;

import ch.zenmetec.canora.application.MainApplication;
import ch.zenmetec.canora.data.model.MediaItem;

public class ParcelHolder extends SettingsViewModel{

    public static void setCachedSong(MediaItem song) {
        MainApplication.getInstance().extra = song;
    }

    public static MediaItem getCachedSong() {
        // A null extra, before any setCachedSong or after a null one, is returned as null.
        if (MainApplication.getInstance().extra != null && !(MediaItem.class.isAssignableFrom(
                MainApplication.getInstance().extra.getClass())))
            throw new RuntimeException("PARCEL ERROR.");
        return (MediaItem) MainApplication.getInstance().extra;
    }
}
