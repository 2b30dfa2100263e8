/*
 * Opens the store from the main screen's store button and checks that, with no themes for sale or
 * bought, each grid shows only its placeholder text and the Purchased tab hides the Available
 * panel. It then opens the theme details screen once with a DENIED and once with an OK billing
 * answer, and checks that the buy button finishes the screen with the matching result code and
 * leaves the cached theme in place.
 */
package ch.zenmetec.canora;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import ch.zenmetec.canora.application.MainApplication;
import ch.zenmetec.canora.billing.TransactionResult;
import ch.zenmetec.canora.services.client.AnalyticsClient;
import ch.zenmetec.canora.themes.Theme;
import ch.zenmetec.canora.ui.activities.MainActivity;
import ch.zenmetec.canora.ui.activities.iap.StoreActivity;
import ch.zenmetec.canora.ui.activities.iap.ThemeDetailsActivity;
import ch.zenmetec.canora.ui.viewmodel.StoreViewModel;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreTest extends AppTestBase {

    @Test
    public void storeListsBillingAnswerAndPurchaseIsDeniedUnlessStoreSaysOk() throws Exception {
        final MainActivity main = startApp();
        main.findViewById(R.id.nav_button_store).performClick();
        // The click only records the intent main asked for, so that intent is built into a
        // StoreActivity by hand; this passes on whatever main put in it.
        final StoreActivity store = Robolectric.buildActivity(StoreActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // The grids are checked only after the store content becomes visible, so they are not read
        // before the store has filled them.
        waitFor(() -> store.findViewById(R.id.storeContent).getVisibility() == View.VISIBLE);
        assertNull(ShadowDialog.getLatestDialog());
        // The catalog's themes carry no product name, so billing has nothing to sell or report bought.
        final GridView market = store.findViewById(R.id.themeGridViewStore);
        final GridView bought = store.findViewById(R.id.themeGridViewPurchases);
        // With nothing to list, the adapter holds one item, the placeholder string, rather than an
        // empty list, so the count is 1, not 0.
        assertEquals(1, market.getAdapter().getCount());
        assertEquals(store.getString(R.string.shop_nothemesavailable), market.getAdapter().getItem(0));
        assertEquals(store.getString(R.string.shop_nothemesbought), bought.getAdapter().getItem(0));
        final TabLayout tabs = store.findViewById(R.id.tabLayout);
        // Joining both labels checks their texts and their order in one assertion.
        assertEquals("Available Purchased", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        tabs.getTabAt(1).select();
        assertEquals(View.GONE, store.findViewById(R.id.tabStore).getVisibility());
        assertEquals(View.VISIBLE, store.findViewById(R.id.tabPurchases).getVisibility());

        // The details screen takes the theme the store caches on an item click.
        for (final TransactionResult answer : new TransactionResult[]{TransactionResult.DENIED, TransactionResult.OK}) {
            ((AnalyticsClient) MainApplication.getInstance().settings).answerPurchases(answer);
            // The answer was set on the billing stub just above, before the buy click reads it;
            // theme index 1 is the one the title assertion below expects to be Camo.
            final Theme theme = MainApplication.getInstance().themeStore.getThemes().get(1);
            StoreViewModel.setCachedItem(theme);
            final ThemeDetailsActivity details = Robolectric.buildActivity(ThemeDetailsActivity.class).setup().get();
            assertEquals("Camo", details.getSupportActionBar().getTitle());
            details.findViewById(R.id.buyButton).performClick();
            assertTrue(details.isFinishing());
            // OK must give RESULT_OK; DENIED must give RESULT_CANCELED, even though the screen
            // finishes in both cases.
            assertEquals(answer == TransactionResult.OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                    shadowOf(details).getResultCode());
            // Finishing the details screen does not clear or swap the cached theme: the same
            // instance is still there.
            assertSame(theme, StoreViewModel.getCachedItem());
        }
    }
}
