/*
 * Setting subclass holding an Integer, the type used by most keys in SettingDefaults; getInt and
 * setInt read and write it, and equality compares key and value.
 */
package ch.zenmetec.canora.settings.types;

import java.util.Objects;

public class IntSetting extends Setting {

    /**
     * SettingFactory.create instantiates setting types reflectively through this no-argument
     * constructor.
     */
    public IntSetting(){

    }

    public IntSetting(final int key, final Integer value){
        this.key = key;
        super.value = value;
    }

    public IntSetting(final IntSetting oldSetting){
        super.key = oldSetting.key;
        super.value = oldSetting.value;

    }

    /**
     * Casts the stored Object, so a value of another type stored through setValueObject throws
     * ClassCastException here.
     */
    public Integer getInt(){
        return (Integer) super.value;
    }

    public void setInt(final Integer value) {
        super.value = value;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof IntSetting)) return false;
        final IntSetting that = (IntSetting) o;
        return key == that.key &&
                Objects.equals(value, that.value);
    }
}
