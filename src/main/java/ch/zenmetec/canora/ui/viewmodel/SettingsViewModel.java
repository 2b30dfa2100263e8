/*
 * Reads and writes app settings through MainApplication's themeStore, mostly with static methods
 * that query the store on every call. The instance keeps a private settings LiveData filled only
 * by loadSettings, a playerService that getPlayerService requires to be set, and a systemTheme
 * that selectSystemTheme updates.
 */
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
 * settings has no value until loadSettings loads it from the store.
 */
public class SettingsViewModel extends ThemeUtils {
    private final MutableLiveData<SettingsMap> settings;
    public final MutableLiveData<MediaPlayerService> playerService;
    public final MutableLiveData<Theme> systemTheme;

    public SettingsViewModel() {
        settings = new MutableLiveData<>();
        playerService = new MutableLiveData<>();
        systemTheme = new MutableLiveData<>();
    }

    public static List<Theme> getThemes() {
        return MainApplication.getInstance().themeStore.getThemes();
    }

    public static float getVolume() {
        return MainApplication.getInstance().themeStore.getSettings().getFloatSetting().getFloat();
    }

    public static EqualizerPreset getEqualizerPreset() {
        // Builds a new preset on each call, with a fixed name and the int from setting 6.
        return new EqualizerPreset("UNKNOWN", MainApplication.getInstance().themeStore.getSettings().getIntSetting(6).getInt());
    }

    public static boolean isAnimationEnabled() {
        return MainApplication.getInstance().themeStore.getSettings().getBooleanSetting(10).getBoolean();
    }

    /**
     * Reads setting 11, which selectSystemTheme writes.
     */
    public static int getSystemThemeIndex() {
        return MainApplication.getInstance().themeStore.getSettings().getIntSetting(11).getInt();
    }

    public static float getPlaylistsSizeMb() {
        // Divides the byte count by 1,000,000 as a float, so 2,500,000 bytes gives 2.5;
        // File.length gives 0 for a missing file.
        return MainApplication.getInstance().playlistFile.length() / 1000000f;
    }

    public static float getSettingsSizeMb() {
        return MainApplication.getInstance().settingsFile.length() / 1000000f;
    }

    /**
     * The index is saved as setting 11 before the comparison, so the store is written even when
     * the theme is unchanged. systemTheme is only set when nothing was held or the new theme
     * differs.
     */
    public final void selectSystemTheme(int index) {
        MainApplication.getInstance().themeStore.saveSetting(new IntSetting(11, index));
        Theme t1 = systemTheme.getValue();
        Theme t2 = createTheme(index);
        if (t1 != null && t1.equals(t2))
            return;
        // postValue hands the theme to the main thread later, so a getValue right after this call
        // may still return the old theme, and quick repeated posts deliver only the last one.
        systemTheme.postValue(t2);
    }

    /**
     * Same steps as MainViewModel.loadSettings, but fills this class's own map; false means the
     * store returned null.
     */
    public final Boolean loadSettings() {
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

    public static void setAnimationEnabled(boolean value) {
        // Writes straight to the store without touching the settings LiveData.
        MainApplication.getInstance().themeStore.saveSetting(new BooleanSetting(value));
    }
}
