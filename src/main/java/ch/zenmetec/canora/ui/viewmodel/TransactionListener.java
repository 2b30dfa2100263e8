/*
 * Receives a purchase result and passes it unchanged to the stored callback; only theme and
 * callback are read when the result arrives.
 */
package ch.zenmetec.canora.ui.viewmodel;

import ch.zenmetec.canora.themes.Theme;
import ch.zenmetec.canora.store.TransactionCallback;
import ch.zenmetec.canora.billing.TransactionResult;
import ch.zenmetec.canora.util.ValueCallback;

public final class TransactionListener implements TransactionCallback {

    final StoreViewModel store;
    final Theme theme;
    final Runnable runnable;
    final ValueCallback callback;

    public TransactionListener(StoreViewModel store, Theme theme, Runnable runnable, ValueCallback callback) {
        this.store = store;
        this.theme = theme;
        this.runnable = runnable;
        this.callback = callback;
    }

    @Override
    public void onResult(TransactionResult result) {
        // The message is built but never logged
        new StringBuilder("TRANSACTION SUCCESS: ").append(theme.description).append(" RESULT: ").append(result);
        // theme.description is read first, so a null theme throws before the callback runs.
        callback.run(result);
    }
}
