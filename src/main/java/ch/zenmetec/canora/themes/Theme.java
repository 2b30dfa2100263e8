/*
 * Represents a default or purchasable app theme as a billing Item. It holds a name used as its
 * identifier, purchase state and details (token, order id, signature), and display data such as
 * position, description, color and icon. Three constructors cover the default theme (no name,
 * purchased), a copy, and a named theme that starts unpurchased. Every setter refuses changes once
 * committed is true, so fields must be filled in before the flag is set, though the public fields
 * themselves are not guarded. equals compares only the display fields and the name.
 */
package ch.zenmetec.canora.themes;

import android.graphics.drawable.Drawable;

import ch.zenmetec.canora.billing.Item;

import java.util.Objects;

public final class Theme implements Item {
    public final String name;
    public Boolean purchased;
    public int position;
    public String description;
    public int color;
    public Drawable icon;
    public String token;
    private String orderId;
    private String signature;
    /**
     * Once true, every setter throws IllegalStateException; nothing in this class sets it back to
     * false.
     */
    public boolean committed = false;

    //used to generate the default theme
    public Theme() {
        // A null name marks the default theme, which MainApplication.getSelectedTheme uses to tell
        // default from purchased.
        this.purchased = true;
        this.name = null;
        this.token = null;
        this.orderId = null;
        this.signature = null;
    }

    //copy constructor
    public Theme(final Theme oldTheme){
        // committed is not copied, so a copy of a committed theme starts out editable; all fields
        // are copied as references.
        this.position = oldTheme.position;
        this.description = oldTheme.description;
        this.color = oldTheme.color;
        this.icon = oldTheme.icon;
        this.name = oldTheme.name;

        this.token = oldTheme.token;
        this.orderId = oldTheme.orderId;
        this.signature = oldTheme.signature;
        this.purchased = oldTheme.purchased;
    }

    //used to generate themes based on name/sku
    public Theme(final String name) {
        this.name = name;
        // Named themes stay unpurchased until setPurchased is called.
        this.purchased = false;

        this.token = null;
        this.orderId = null;
        this.signature = null;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getToken() {
        return this.token;
    }

    @Override
    public String getOrderId() {
        return this.orderId;
    }

    public void setPosition(final int position) {
        if(this.committed){
            throw new IllegalStateException("Trying to modify committed data");
        }
        this.position = position;
    }

    public void setColor(final int color){
        if(this.committed){
            throw new IllegalStateException("Trying to modify committed data");
        }
        this.color = color;
    }

    public void setIcon(final Drawable icon){
        if(this.committed){
            throw new IllegalStateException("Trying to modify committed data");
        }
        this.icon = icon;
    }

    public void setDescription(String description){
        if(this.committed){
            throw new IllegalStateException("Trying to modify committed data");
        }
        this.description = description;
    }

    @Override
    public void setToken(String token) {
        if(this.committed){
            throw new IllegalStateException("Trying to modify committed data");
        }
        this.token = token;
    }

    @Override
    public void setPurchased(final Boolean purchased) {
        if(this.committed){
            throw new IllegalStateException("Trying to modify committed data");
        }
        this.purchased = purchased;
    }

    @Override
    public void setOrderId(String orderId) {
        if(this.committed){
            throw new IllegalStateException("Trying to modify committed data");
        }
        this.orderId = orderId;
    }

    @Override
    public void setSignature(String signature) {
        if(this.committed){
            throw new IllegalStateException("Trying to modify committed data");
        }
        this.signature = signature;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof Theme)) return false;
        final Theme theme = (Theme) o;
        // Purchase state, token, order id, signature and committed are ignored, so a purchased and
        // an unpurchased theme with the same name and display data compare equal.
        return position == theme.position &&
                Objects.equals(description, theme.description) &&
                color == theme.color &&
                Objects.equals(icon, theme.icon) &&
                Objects.equals(name, theme.name);
    }
}
