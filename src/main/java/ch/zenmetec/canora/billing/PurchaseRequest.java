/*
 * Immutable pair handed to launchPurchaseFlow: the theme to buy and the callback that receives the
 * TransactionResult.
 */
package ch.zenmetec.canora.billing;

import ch.zenmetec.canora.store.TransactionCallback;
import ch.zenmetec.canora.themes.Theme;

/**
 * One purchase: the theme to buy and the callback the result goes to.
 */
public final class PurchaseRequest {
    public final Theme theme;
    public final TransactionCallback callback;

    /**
     * Neither argument is checked for null.
     */
    public PurchaseRequest(final Theme theme, final TransactionCallback callback) {
        this.theme = theme;
        this.callback = callback;
    }
}
