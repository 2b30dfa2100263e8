/*
 * Setting subclass holding a Float value, with equality by key and value.
 */
package ch.zenmetec.canora.settings.types;

import java.util.Objects;

public class FloatSetting extends Setting {

    public FloatSetting(){

    }

    public FloatSetting(final FloatSetting oldSetting){
        super.key = oldSetting.key;
        super.value = oldSetting.value;

    }

    /**
     * The key is fixed to 4, the only float entry in SettingDefaults and the one
     * SettingsMap.getFloatSetting reads.
     */
    public FloatSetting(final Float value){
        this.key = 4;
        super.value = value;
    }

    public Float getFloat(){
        return (Float) super.value;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof FloatSetting)) return false;
        final FloatSetting that = (FloatSetting) o;
        return key == that.key &&
                Objects.equals(value, that.value);
    }
}
