/*
 * Stores the constructor's argument as name; sku is left null and purchasedByDefault false.
 */
package ch.zenmetec.canora.themes;

public final class ThemeDefinition {
    public final String name;
    public final String sku;
    public final Boolean purchasedByDefault;

    public ThemeDefinition(final String sku) {
        this.name = sku;
        this.sku = null;
        this.purchasedByDefault = false;
    }
}
