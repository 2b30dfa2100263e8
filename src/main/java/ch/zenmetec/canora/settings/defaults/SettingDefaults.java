/*
 * Defines the table of known setting keys, each paired with the Setting subclass that holds it and
 * its default value. SettingFactory and SettingsMap accept a key only if it appears here.
 * MainApplication reads key 5's default as the fallback theme index.
 */
package ch.zenmetec.canora.settings.defaults;

import androidx.collection.SparseArrayCompat;

import ch.zenmetec.canora.settings.types.BooleanSetting;
import ch.zenmetec.canora.settings.types.FloatSetting;
import ch.zenmetec.canora.settings.types.IntSetting;

public abstract class SettingDefaults {
    /**
     * Filled by an instance initializer of an anonymous SparseArrayCompat subclass; the keys run
     * from 0 to 11 with no gaps.
     */
    public static final SparseArrayCompat<SettingDefinition> DEFAULTS = new SparseArrayCompat<SettingDefinition>(){{
        put(0, new SettingDefinition(0,
                IntSetting.class, 0));
        put(1, new SettingDefinition(1, IntSetting.class, 0));

        put(2, new SettingDefinition(2, IntSetting.class, 1));

        put(3, new SettingDefinition(3, IntSetting.class, 0));

        put(4, new SettingDefinition(4, FloatSetting.class, 0.7f));

        put(5, new SettingDefinition(5, IntSetting.class, 0));

        put(6, new SettingDefinition(6, IntSetting.class, 0));

        put(7, new SettingDefinition(7, BooleanSetting.class, false));

        put(8, new SettingDefinition(8, BooleanSetting.class, false));

        put(9, new SettingDefinition(9, BooleanSetting.class, false));

        put(10, new SettingDefinition(10, BooleanSetting.class, true));

        put(11, new SettingDefinition(11, IntSetting.class, 0));
    }};
}
