/*
 * Builds Setting objects from the SettingDefaults table and makes typed copies of existing ones.
 * create looks up the key, instantiates the recorded Setting subclass through its no-argument
 * constructor, and fills in the key and default value. SettingsMap uses create for both setValue
 * and setAll. copy dispatches on the runtime subclass to the matching copy constructor.
 */
package ch.zenmetec.canora.settings;

import ch.zenmetec.canora.settings.defaults.SettingDefaults;
import ch.zenmetec.canora.settings.types.BooleanSetting;
import ch.zenmetec.canora.settings.types.FloatSetting;
import ch.zenmetec.canora.settings.types.IntSetting;
import ch.zenmetec.canora.settings.types.ObjectSetting;
import ch.zenmetec.canora.settings.types.Setting;

public final class SettingFactory {

    /**
     * Throws IllegalArgumentException for a key absent from DEFAULTS, for example 12. Any
     * reflection failure has its trace printed and is rethrown as a RuntimeException.
     */
    public static Setting create(final int key) throws RuntimeException{
        if(SettingDefaults.DEFAULTS.indexOfKey(key)>=0) {

            final Setting value;
            try {
                Class<? extends Setting> set = SettingDefaults.DEFAULTS.get(key, null).type;
                value = set.newInstance();
                value.setKey(key);
                value.setValueObject(SettingDefaults.DEFAULTS.get(key, null).defaultValue);
            } catch (final Exception ex) {
                ex.printStackTrace();
                throw new RuntimeException("FATAL ERROR GETTING SETTING INSTANCE");
            }
            return value;
        }else{
            //the key has no entry in the defaults
            throw new IllegalArgumentException("KEY "+key+" NOT SET IN STATICS");
        }

    }

    //accepts an instance of Setting and will return a copy of a setting, providing type safety
    public static Setting copy(final Setting original){
        // Each copy constructor assigns the same value reference, so the copy is a new Setting
        // object but its value is shared, not duplicated.
        if(original instanceof BooleanSetting){
            return new BooleanSetting((BooleanSetting) original);
        }else if(original instanceof FloatSetting){
            return new FloatSetting((FloatSetting) original);
        }else if(original instanceof IntSetting){
            return new IntSetting((IntSetting) original);
        }else if(original instanceof ObjectSetting){
            return new ObjectSetting((ObjectSetting) original);
        }else{
            throw new RuntimeException("Unrecognized setting type.");
        }
    }

}
