/*
 * Callback for queryPurchases that receives either the products or a failure signal carrying no
 * details.
 */
package ch.zenmetec.canora.billing;

import java.util.List;

/**
 * Receives the queried products with their purchase state, or the failure of the query.
 */
public interface QueryListener {
    void onQueryFailed();

    void onProductsLoaded(List<Item> products);
}
