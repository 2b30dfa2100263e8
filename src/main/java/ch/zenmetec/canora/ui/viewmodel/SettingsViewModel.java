package ch.zenmetec.canora.ui.viewmodel;

import androidx.lifecycle.MutableLiveData;

import ch.zenmetec.canora.application.MainApplication;
import ch.zenmetec.canora.data.model.equalizer.EqualizerPreset;
import ch.zenmetec.canora.settings.SettingsMap;
import ch.zenmetec.canora.settings.types.BooleanSetting;
import ch.zenmetec.canora.settings.types.IntSetting;
import ch.zenmetec.canora.themes.Theme;
import ch.zenmetec.canora.service.MediaPlayerService;

import java.util.List;

/**
 * settings has no value until saveSettings loads it from the store.
 */
public class SettingsViewModel extends ThemeUtils {
    private final String tag;
    private final MutableLiveData<SettingsMap> settings;
    public final MutableLiveData<MediaPlayerService> playerService;
    public final MutableLiveData<Theme> selectedItem;

    public SettingsViewModel() {
        tag = "SETTINGSVIEWMODEL";
        settings = new MutableLiveData<>();
        playerService = new MutableLiveData<>();
        selectedItem = new MutableLiveData<>();
    }

    public static List<Theme> getAllItems() {
        return MainApplication.getInstance().themeStore.getThemes();
    }

    public static float getVolume() {
        return MainApplication.getInstance().themeStore.getSettings().getFloatSetting().getFloat();
    }

    public static EqualizerPreset createDefaultMetadata() {
        return new EqualizerPreset("UNKNOWN", MainApplication.getInstance().themeStore.getSettings().getIntSetting(6).getInt());
    }

    public static boolean isSettingEnabled() {
        return MainApplication.getInstance().themeStore.getSettings().getBooleanSetting(10).getBoolean();
    }

    /**
     * Reads setting 11, which selectItem writes.
     */
    public static int getIntSetting() {
        return MainApplication.getInstance().themeStore.getSettings().getIntSetting(11).getInt();
    }

    /**
     * Bytes divided by 1,000,000, so 2,500,000 bytes gives 2.5.
     */
    public static float getCacheSizeMb() {
        return MainApplication.getInstance().playlistFile.length() / 1000000f;
    }

    public static float getDownloadSizeMb() {
        return MainApplication.getInstance().settingsFile.length() / 1000000f;
    }

    /**
     * The index is saved as setting 11 before the comparison, so the store is written even when
     * the theme is unchanged. selectedItem is only set when nothing was held or the new theme
     * differs.
     */
    public final void selectItem(int index) {
        MainApplication.getInstance().themeStore.saveSetting(new IntSetting(11, index));
        Theme t1 = selectedItem.getValue();
        Theme t2 = createTheme(index);
        if (t1 != null && t1.equals(t2))
            return;
        selectedItem.postValue(t2);
    }

    public final Boolean saveSettings() {
        // Reloads from the store. Returns false only when the store returned null.
        settings.setValue(MainApplication.getInstance().themeStore.getSettings());
        boolean success = false;
        if (settings.getValue() != null) {
            settings.getValue().copySettings();
            success = true;
        }
        return success;
    }

    public final MediaPlayerService getPlayerService() {
        MediaPlayerService service = playerService.getValue();
        if (service == null)
            throw new NullPointerException("SERVICE NULL");
        return service;
    }

    public static void saveBooleanSetting(boolean value) {
        MainApplication.getInstance().themeStore.saveSetting(new BooleanSetting(value));
    }
}
