package ch.zenmetec.canora.settings.defaults;

import ch.zenmetec.canora.settings.types.Setting;

public final class SettingDefinition {
    /**
     * Contains a more human readable definition of the Setting;
     * tells us the value class and the default value
     */
    private int key;
    public Class type;
    public Object defaultValue;

    public SettingDefinition(final int key, final Class type, final Object defaultValue) {
        // Any type that does not extend Setting is refused. A null type makes isAssignableFrom
        // throw NullPointerException. defaultValue is not checked against the type.
        if (Setting.class.isAssignableFrom(type)) {
            this.key = key;
            this.type = type;
            this.defaultValue = defaultValue;
        }else{
            throw new RuntimeException("FATAL ERROR: INVALID SETTINGS CLASS ASSIGNED");
        }
    }
}
