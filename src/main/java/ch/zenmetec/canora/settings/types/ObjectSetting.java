/*
 * Setting subclass for values of any type. SettingFactory.create never produces it, because no key
 * in SettingDefaults uses it, but SettingFactory.copy can copy it.
 */
package ch.zenmetec.canora.settings.types;

import java.util.Objects;

public final class ObjectSetting extends Setting {
    public ObjectSetting(){

    }

    public ObjectSetting(final ObjectSetting oldSetting){
        super.key = oldSetting.key;
        super.value = oldSetting.value;

    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof ObjectSetting)) return false;
        final ObjectSetting that = (ObjectSetting) o;
        return key == that.key &&
                Objects.equals(value, that.value);
    }
}
