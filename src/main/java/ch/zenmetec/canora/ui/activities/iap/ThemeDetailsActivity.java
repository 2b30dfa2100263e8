/*
 * Shows one theme taken from StoreViewModel's cache, with its description, icon and a buy button
 * labelled with its token, and starts the purchase flow for it. onStart reads the cached theme and
 * closes if there is none. The buy click passes a PurchaseRequest wrapping a TransactionListener
 * to the application's settings object. The listener's result callback decides how the screen
 * ends: OK marks the theme purchased, caches it again and returns RESULT_OK. DENIED and CANCELED
 * return RESULT_CANCELED.
 */
package ch.zenmetec.canora.ui.activities.iap;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import ch.zenmetec.canora.R;
import ch.zenmetec.canora.application.MainApplication;
import ch.zenmetec.canora.billing.PurchaseRequest;
import ch.zenmetec.canora.billing.TransactionResult;
import ch.zenmetec.canora.billing.exception.BillingException;
import ch.zenmetec.canora.util.ThemeUtils;
import ch.zenmetec.canora.themes.Theme;
import ch.zenmetec.canora.ui.viewmodel.StoreViewModel;
import ch.zenmetec.canora.ui.viewmodel.TransactionListener;

public class ThemeDetailsActivity extends AppCompatActivity {
    private final String tag = "THEMEDETAILS";
    /**
     * Set in onCreate. It is the Activity passed to launchPurchaseFlow.
     */
    private Activity activity;
    private Theme theme;

    /**
     * If launching throws BillingException, the stack trace is printed and the screen stays open.
     */
    private void onBuyClicked(final StoreViewModel storeViewModel, final View view) {
        try {
            MainApplication.getInstance().settings.launchPurchaseFlow(activity, new PurchaseRequest(theme, new TransactionListener(storeViewModel, theme, () -> {
                onPurchaseComplete();
            }, (result) -> {
                onTransactionResult(storeViewModel, (TransactionResult) result);
            })));
        } catch (final BillingException exception) {
            exception.printStackTrace();
        }
    }

    private void onPurchaseComplete() {

    }

    /**
     * Results other than OK, DENIED and CANCELED match no case and leave the screen open.
     */
    private void onTransactionResult(final StoreViewModel viewModel, final TransactionResult transactionResult) {
        new StringBuilder("TRANSACTION RESULT: ").append(transactionResult);

        switch (transactionResult) {
            case OK:
                theme.setPurchased(Boolean.TRUE);
                // Caching the now-purchased theme again lets StoreActivity read it back with
                // getCachedItem in onActivityResult.
                StoreViewModel.setCachedItem(theme);
                setResult(AppCompatActivity.RESULT_OK);
                finish();
                break;
            case DENIED:
            case CANCELED:
                setResult(AppCompatActivity.RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // The cached-theme and settings checks both close the screen before any layout is
        // inflated. The theme check comes first because everything below reads theme.
        super.onStart();
        final StoreViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(StoreViewModel.class);
        theme = StoreViewModel.getCachedItem();

        if (theme == null) {
            finish();
            return;
        }

        if (!StoreViewModel.isCustomSettings()) {
            finish();
            return;
        }

        // The theme is applied before inflating so the views and colorText lookups use its
        // attributes.
        setTheme(StoreViewModel.getCurrentTheme().color);
        StoreViewModel.applyWindowStyle(this);
        setContentView(R.layout.store_themedetails);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final androidx.appcompat.app.ActionBar actionBar = getDelegate().getSupportActionBar();

        if (actionBar == null) {
            throw new RuntimeException("ACTIONBAR NOT INITIALIZED");
        }

        actionBar.setElevation(0.0F);
        actionBar.setDisplayHomeAsUpEnabled(true);

        final Drawable icon = getDrawable(R.drawable.icon_back);

        if (icon != null) {
            icon.setTint(ThemeUtils.resolveColor(R.attr.colorText, this));
            actionBar.setHomeAsUpIndicator(icon);
        }

        toolbar.setTitleTextColor(ThemeUtils.resolveColor(R.attr.colorText, this));
        actionBar.setTitle(theme.description);

        final TextView themeTitleTextView = findViewById(R.id.themeTitle);
        final ImageView themePreviewImageView = findViewById(R.id.themePreview);
        final Button buyButton = findViewById(R.id.buyButton);

        themeTitleTextView.setText(theme.description);
        themePreviewImageView.setImageDrawable(theme.icon);
        // theme.token fills the argument of the shop_buynow format string.
        buyButton.setText(getString(R.string.shop_buynow, theme.token));

        // The view model obtained in this onStart is captured and passed on to the
        // TransactionListener when the button is pressed.
        buyButton.setOnClickListener((view) -> {
            onBuyClicked(viewModel, view);
        });
    }
}
