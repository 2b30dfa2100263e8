/*
 * Setting subclass holding a Boolean value, read back through getBoolean, with equality by key and
 * value.
 */
package ch.zenmetec.canora.settings.types;

import java.util.Objects;

public class BooleanSetting extends Setting{

    public BooleanSetting(){

    }

    public BooleanSetting(final BooleanSetting oldSetting){
        super.key = oldSetting.key;
        super.value = oldSetting.value;

    }

    /**
     * Always assigns key 10, whose default in SettingDefaults is true, whatever value is passed.
     */
    public BooleanSetting(final Boolean value){
        this.key = 10;
        super.value = value;
    }

    public Boolean getBoolean(){
        return (Boolean)super.value;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof BooleanSetting)) return false;
        final BooleanSetting that = (BooleanSetting) o;
        return key == that.key &&
                Objects.equals(value, that.value);
    }
}
