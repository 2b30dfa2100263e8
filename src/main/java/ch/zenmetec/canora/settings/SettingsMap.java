/*
 * Holds the current settings as a key-to-Setting map and exposes typed accessors. A map is
 * normally filled with setAll from the defaults table, and single entries are then replaced
 * through setValue or put. The copy constructor and copySettings build new Setting objects through
 * SettingFactory.copy, so a snapshot can be edited without touching the original entries. Typed
 * getters throw IllegalArgumentException both when a key is absent and when the stored Setting has
 * another type.
 */
package ch.zenmetec.canora.settings;

import android.annotation.SuppressLint;

import androidx.collection.SparseArrayCompat;

import ch.zenmetec.canora.settings.defaults.SettingDefinition;
import ch.zenmetec.canora.settings.types.BooleanSetting;
import ch.zenmetec.canora.settings.types.FloatSetting;
import ch.zenmetec.canora.settings.types.IntSetting;
import ch.zenmetec.canora.settings.types.Setting;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

@SuppressLint("UseSparseArrays")
public final class SettingsMap implements Serializable {
    /**
     * Public and mutable; equals compares these maps by content, which relies on each Setting
     * subclass's equals.
     */
    public final Map<Integer, Setting> settings;

    public SettingsMap(){
        this.settings = new HashMap<>();
    }

    /**
     * Each entry is re-keyed by its Setting's own key, not by the map key it was stored under.
     */
    public SettingsMap(final SettingsMap oldMap){
        if(oldMap==null){
            throw new NullPointerException();
        }
        this.settings = new HashMap<>();
        for(final Setting s : oldMap.settings.values()){
            this.settings.put(s.getKey(), SettingFactory.copy(s));
        }
    }

    @SuppressWarnings("SameParameterValue")
    public IntSetting getIntSetting(final int key) throws IllegalArgumentException{
        if(this.settings.containsKey(key)) {
            if (this.settings.get(key) instanceof IntSetting) {
                return (IntSetting) this.settings.get(key);
            } else {
                throw new IllegalArgumentException("Setting " + key + " type mismatch");
            }
        }else{
            throw new IllegalArgumentException("Key "+key+" not found in settings_main");
        }
    }

    /**
     * Fixed to key 4, the only FloatSetting entry in SettingDefaults (default 0.7).
     */
    public FloatSetting getFloatSetting() throws IllegalArgumentException{
        if(this.settings.containsKey(4)) {
            if (this.settings.get(4) instanceof FloatSetting) {
                return (FloatSetting) this.settings.get(4);
            } else {
                throw new IllegalArgumentException("Setting 4 type mismatch");
            }
        }else{
            throw new IllegalArgumentException("Key 4 not found in settings_main");
        }
    }

    public BooleanSetting getBooleanSetting(final int key) throws IllegalArgumentException{
        if(this.settings.containsKey(key)){
            if(this.settings.get(key) instanceof BooleanSetting){
                return (BooleanSetting)this.settings.get(key);
            }else{
                throw new IllegalArgumentException("Setting "+key+" type mismatch");
            }
        }else{
            throw new IllegalArgumentException("Key "+key+" not found in settings_main");
        }

    }

    /**
     * Negative keys and null values are rejected before create runs, and create then throws for
     * keys missing from the defaults. Callers must pass a value of the type recorded for the key,
     * because setValueObject does not check it.
     */
    public void setValue(final int key, final Object object) throws IllegalArgumentException{
        if(key<0 || object==null){
            throw new IllegalArgumentException();
        }
        final Setting s = SettingFactory.create(key);
        s.setValueObject(object);
        this.put(s);
    }

    /**
     * Adds or replaces every key found in defaults and leaves other entries as they were. create
     * already sets the SettingDefaults default, and the next line overrides it with the value from
     * the passed table.
     */
    public void setAll(final SparseArrayCompat<SettingDefinition> defaults) throws IllegalArgumentException{
        if(defaults==null){
            throw new IllegalArgumentException();
        }

        for(int i = 0; i<defaults.size(); i++){
            final int key = defaults.keyAt(i);
            final SettingDefinition def = defaults.valueAt(i);
            Setting s = SettingFactory.create(key);
            s.setValueObject(def.defaultValue);
            this.settings.put(key, s);
        }
    }

    /**
     * Overwrites any existing entry with the same key, with no check that the key appears in the
     * defaults.
     */
    public void put(final Setting setting) throws IllegalArgumentException{
        if(setting==null){
            throw new IllegalArgumentException();
        }
        this.settings.put(setting.getKey(), setting);
    }

    /**
     * Returns a plain map of copied Setting objects rather than a new SettingsMap.
     */
    public Map<Integer, Setting> copySettings(){
        final Map<Integer, Setting> newSettings = new HashMap<>();

        for(final Map.Entry<Integer, Setting> oldSet : this.settings.entrySet()){
            newSettings.put(oldSet.getKey(), SettingFactory.copy(oldSet.getValue()));
        }

        return newSettings;
    }


    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof SettingsMap)) return false;
        final SettingsMap that = (SettingsMap) o;
        return Objects.equals(settings, that.settings);
    }
}
