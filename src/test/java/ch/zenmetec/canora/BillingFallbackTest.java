/*
 * Starts the launcher three times with an Analytics whose answers depend on the failure field.
 * Each run checks the error dialog's text and the theme count, then presses No and expects
 * MainActivity to open anyway. themeStore is replaced before the loop, so every launch uses this
 * Analytics.
 */
package ch.zenmetec.canora;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ch.zenmetec.canora.application.MainApplication;
import ch.zenmetec.canora.billing.Analytics;
import ch.zenmetec.canora.billing.ConnectionListener;
import ch.zenmetec.canora.billing.Item;
import ch.zenmetec.canora.billing.PurchaseRequest;
import ch.zenmetec.canora.billing.QueryListener;
import ch.zenmetec.canora.billing.exceptions.PurchaseCacheException;
import ch.zenmetec.canora.data.library.billing.BillingClient;
import ch.zenmetec.canora.library.FileStorage;
import ch.zenmetec.canora.library.MusicDataProvider;
import ch.zenmetec.canora.storage.DataStoreImpl;
import ch.zenmetec.canora.theme.AndroidThemeProvider;
import ch.zenmetec.canora.themes.Theme;
import ch.zenmetec.canora.ui.activities.LoadingActivity;
import ch.zenmetec.canora.ui.activities.MainActivity;
import ch.zenmetec.canora.util.ClientCache;
import ch.zenmetec.canora.util.concurrent.Executor;
import ch.zenmetec.canora.util.media.Clock;
import ch.zenmetec.canora.util.media.ContentGateway;
import ch.zenmetec.canora.util.media.Scheduler;
import ch.zenmetec.canora.writer.DataWriterImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Billing's fallbacks as LoadingActivity meets them, with a test double for the app store. */
public class BillingFallbackTest extends AppTestBase {
    /** 0: connection fails; 1: query fails, cache answers; 2: query and cache fail. */
    private int failure;

    /**
     * connect fails only when failure is 0. queryPurchases always fails. The cache throws when
     * failure is 2 and otherwise returns one Theme, "Camo".
     */
    private final Analytics billing = new Analytics() {
        @Override public void connect(final ConnectionListener listener) {
            if (failure == 0) listener.onConnectionFailed(); else listener.onConnected();
        }
        @Override public void queryPurchases(final QueryListener listener, final List<Item> products) {
            listener.onQueryFailed();
        }
        @Override public List<Item> getCachedPurchases() throws PurchaseCacheException {
            if (failure == 2) throw new PurchaseCacheException();
            return Collections.singletonList(new Theme("Camo"));
        }
        @Override public List<Item> getItems() { return new ArrayList<>(); }
        @Override public void launchPurchaseFlow(final Activity activity, final PurchaseRequest request) { }
    };

    @Test
    public void failedConnectionOrQueryShowsItsErrorAndLoadingGoesOnAfterNo() throws Exception {
        // The provider is built from the app's own storage, writer and library classes, with only
        // billing swapped in. It is set on the application before any launcher in the loop is
        // built.
        final MainApplication a = MainApplication.getInstance();
        final Executor serializer = new Executor();
        a.themeStore = new MusicDataProvider(new DataStoreImpl(serializer, new BillingClient(a, new ClientCache(),
                new ContentGateway(a.getContentResolver()), new Clock(), new Scheduler()), new AndroidThemeProvider(a)),
                new DataWriterImpl(serializer), billing, new FileStorage(a.settingsFile, a.playlistFile));
        // Indexed by failure. A failed connection and a failed query with a failing cache show the
        // same message; a failed query with a working cache shows the network message.
        final int[] messages = {R.string.error_iapconnection, R.string.error_networkconnection, R.string.error_iapconnection};
        // The loop variable is the field itself, so the anonymous Analytics sees the current
        // round's value.
        for (failure = 0; failure < 3; failure++) {
            // Clearing Robolectric's dialog record means the dialog found below belongs to this
            // round.
            ShadowDialog.reset();
            Robolectric.buildActivity(LoadingActivity.class).setup();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(a.getString(messages[failure]),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // Three themes are expected in every round, whether or not the cache answered.
            assertEquals(3, a.themeStore.getThemes().size());
            // The negative button declines, and loading then carries on to MainActivity.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
            // get consumes the started intent, so the next round's peek waits for a new start.
            assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
