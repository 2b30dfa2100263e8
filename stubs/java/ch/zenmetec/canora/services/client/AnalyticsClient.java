package ch.zenmetec.canora.services.client;

import android.app.Activity;
import android.content.Context;

import ch.zenmetec.canora.billing.Analytics;
import ch.zenmetec.canora.billing.ConnectionListener;
import ch.zenmetec.canora.billing.Item;
import ch.zenmetec.canora.billing.PurchaseRequest;
import ch.zenmetec.canora.billing.QueryListener;
import ch.zenmetec.canora.billing.TransactionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app store (the app store can't be had here). It answers unpaid: it connects,
 * hands every queried product back unpurchased, holds no cached purchases, lists the products it
 * was last queried with, and ends every purchase flow DENIED. Only a test's own call to
 * answerPurchases changes the purchase flow's result.
 */
public final class AnalyticsClient implements Analytics {
    private List<Item> items = new ArrayList<>();
    private TransactionResult purchaseResult = TransactionResult.DENIED;

    public AnalyticsClient(final Context context) {
    }

    /**
     * For tests: the result every later purchase flow ends with.
     */
    public void answerPurchases(final TransactionResult result) {
        purchaseResult = result;
    }

    @Override
    public void connect(final ConnectionListener listener) {
        listener.onConnected();
    }

    @Override
    public void queryPurchases(final QueryListener listener, final List<Item> products) {
        items = new ArrayList<>(products);
        for (final Item item : items) {
            item.setPurchased(false);
        }
        listener.onProductsLoaded(items);
    }

    @Override
    public List<Item> getCachedPurchases() {
        return new ArrayList<>();
    }

    @Override
    public List<Item> getItems() {
        return new ArrayList<>(items);
    }

    @Override
    public void launchPurchaseFlow(final Activity activity, final PurchaseRequest request) {
        request.callback.onResult(purchaseResult);
    }
}
