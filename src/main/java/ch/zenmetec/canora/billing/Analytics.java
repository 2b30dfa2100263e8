/*
 * Declares the app store billing operations: connecting, querying which products are bought,
 * reading cached purchases, listing the store's items and starting a purchase. connect and
 * queryPurchases return nothing, so their results arrive through listener callbacks. A purchase
 * outcome reaches the TransactionCallback carried by the PurchaseRequest.
 */
package ch.zenmetec.canora.billing;

import android.app.Activity;

import ch.zenmetec.canora.billing.exception.BillingException;
import ch.zenmetec.canora.billing.exceptions.BillingConnectionException;
import ch.zenmetec.canora.billing.exceptions.PurchaseCacheException;
import ch.zenmetec.canora.billing.exceptions.PurchaseQueryException;
import ch.zenmetec.canora.store.error.StoreQueryException;
import ch.zenmetec.canora.store.error.StoreUnavailableException;

import java.util.List;

/**
 * The app store's billing: connection, purchase queries and the purchase flow.
 */
public interface Analytics {
    void connect(ConnectionListener listener) throws BillingConnectionException;

    /**
     * Each failure kind has its own checked exception, and a query can also fail for lack of a
     * connection.
     */
    void queryPurchases(QueryListener listener, List<Item> products) throws PurchaseQueryException, BillingConnectionException;

    List<Item> getCachedPurchases() throws PurchaseCacheException;

    List<Item> getItems() throws StoreUnavailableException, StoreQueryException;

    void launchPurchaseFlow(Activity activity, PurchaseRequest request) throws BillingException;
}
