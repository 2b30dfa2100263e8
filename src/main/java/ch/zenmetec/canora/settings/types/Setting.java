/*
 * Base of all setting types: a key into SettingDefaults plus an untyped value. Subclasses add
 * typed getters and copy constructors; it is Serializable, as SettingsMap, which stores these, is.
 */
package ch.zenmetec.canora.settings.types;

import java.io.Serializable;

public abstract class Setting implements Serializable {

    protected int key;
    protected Object value;

    public final void setKey(final int key) {
        this.key = key;
    }

    public final void setValueObject(final Object value) {
        this.value = value;
    }

    public int getKey(){
        return this.key;
    }

    public final Object getValue() {
        return this.value;
    }
}
