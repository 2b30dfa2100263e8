/*
 * Receives OK, DENIED or CANCELED when a requested purchase flow ends.
 */
package ch.zenmetec.canora.store;

import ch.zenmetec.canora.billing.TransactionResult;

/**
 * Receives the result of a purchase flow.
 */
public interface TransactionCallback {
    void onResult(TransactionResult result);
}
