package ch.zenmetec.canora.ui.viewmodel;

import ch.zenmetec.canora.application.MainApplication;
import ch.zenmetec.canora.data.model.MediaItem;

public class ParcelHolder extends SettingsViewModel{

    public static void setParcel(MediaItem p) {
        MainApplication.getInstance().extra = p;
    }

    public static MediaItem getParcel() {
        // A null extra, before any setParcel or after a null one, is returned as null.
        if (MainApplication.getInstance().extra != null && !(MediaItem.class.isAssignableFrom(
                MainApplication.getInstance().extra.getClass())))
            throw new RuntimeException("PARCEL ERROR.");
        return (MediaItem) MainApplication.getInstance().extra;
    }
}
