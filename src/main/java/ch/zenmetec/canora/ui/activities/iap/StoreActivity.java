/*
 * Runs a two-tab theme store: an "available" grid of themes not yet purchased and a "purchased"
 * grid. Each onStart builds the whole screen, ties setLoading to the view model's isLoading, then
 * calls loadStore. loadStore asks StoreViewModel to run a transaction. On success it moves to the
 * UI thread and splits getPlayableItems by the purchased flag into the two grids. On failure it
 * shows a dialog chosen by error code. Tapping an available theme caches it in StoreViewModel and
 * opens ThemeDetailsActivity for a result with request code 0.
 */
package ch.zenmetec.canora.ui.activities.iap;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import ch.zenmetec.canora.R;
import ch.zenmetec.canora.util.ThemeUtils;
import ch.zenmetec.canora.themes.Theme;
import ch.zenmetec.canora.ui.adapters.ThemeAdapter;
import ch.zenmetec.canora.ui.adapters.ThemeStoreAdapter;
import ch.zenmetec.canora.ui.viewmodel.StoreViewModel;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the click listener for both grids, and onItemClick works out which list a
 * position belongs to from the selected tab's tag, not from the parent view.
 */
public class StoreActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private final String tag = "STORE";
    private final int defaultValue = 0;
    private final StoreActivity self = this;
    /**
     * Holds the full list from the last populateGrids. onItemClick filters it again, and grid
     * clicks are only enabled after populateGrids has set it.
     */
    private List<Theme> themes;
    private ThemeStoreAdapter storeAdapter;
    private ThemeAdapter purchasesAdapter;

    /**
     * Negative button of the store-connection error dialog (code 0): it leaves the store.
     */
    private void onCancelDialog(final DialogInterface dialogInterface, final int which) {
        finish();
    }

    private void onReloadClicked(final View view) {
        loadStore();
    }

    private static void showDialog(final AlertDialog.Builder builder) {
        builder.create().show();
    }

    /**
     * Runs from runTransaction's success callback. The grid work, including LiveData.setValue,
     * must run on the main thread, so it is posted there.
     */
    private void onStoreReady(final StoreViewModel storeViewModel) {
        runOnUiThread(() -> populateGrids(storeViewModel));
    }

    /**
     * Negative button of the network error dialog (code 1). The store grid is replaced by the
     * reload button, and the purchases grid is filled from getItemsInStore instead of the playable
     * list.
     */
    private void showNoThemes(final StoreViewModel viewModel, final DialogInterface dialogInterface, final int which) {
        final GridView purchasesGridView = findViewById(R.id.themeGridViewPurchases);
        final GridView storeGridView = findViewById(R.id.themeGridViewStore);
        final ImageButton reloadButton = findViewById(R.id.reloadButton);

        storeGridView.setVisibility(View.GONE);
        reloadButton.setVisibility(View.VISIBLE);
        // Reload runs loadStore again, which sets isLoading back to true and shows the loading
        // bar.
        reloadButton.setOnClickListener(view -> onReloadClicked(view));

        final List<String> emptyList = new ArrayList<>();
        emptyList.add(getString(R.string.shop_nothemesavailable));
        {
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(self, R.layout.list_item_settings_notfound, emptyList);
            // One column for the single message row. The null listener means tapping the message
            // never reaches onItemClick with a position that has no theme.
            storeGridView.setNumColumns(1);
            storeGridView.setAdapter(arrayAdapter);
            storeGridView.setOnItemClickListener(null);
        }

        final List<Theme> allThemes = StoreViewModel.getItemsInStore();
        if (allThemes.size() == 0) {
            final List<String> emptyList2 = new ArrayList<>();
            emptyList2.add(getString(R.string.shop_nothemesbought));
            final ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<>(self, R.layout.list_item_settings_notfound, emptyList2);
            purchasesGridView.setNumColumns(1);
            purchasesGridView.setAdapter(arrayAdapter2);
            purchasesGridView.setOnItemClickListener(null);
        } else {
            purchasesAdapter = new ThemeAdapter(self, allThemes);
            purchasesGridView.setNumColumns(2);
            purchasesGridView.setAdapter(purchasesAdapter);
            purchasesGridView.setOnItemClickListener(self);
        }

        // This runs from a dialog button, so it is already on the UI thread. Clearing isLoading
        // makes the observer show the content again.
        viewModel.isLoading.setValue(false);
    }

    /**
     * Code 0 offers a retry that recreates the activity, or leaves. Code 1 offers a retry, or
     * falls back to showNoThemes. For any other code the builder gets no title, message or buttons
     * but is still shown.
     */
    private void showError(final StoreViewModel viewModel, final Integer exceptionCode) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(self);
        switch (exceptionCode) {
            case 0:
                builder.setTitle(getString(R.string.misc_errorgeneric));
                builder.setMessage(getString(R.string.error_iapconnection));
                builder.setPositiveButton(getString(R.string.misc_yes), (dialog, which) -> {
                    onErrorRetry(dialog, which);
                });
                builder.setNegativeButton(getString(R.string.misc_no), (dialog, which) -> {
                    onCancelDialog(dialog, which);
                });

                break;
            case 1:
                builder.setTitle(getString(R.string.misc_errorgeneric));
                builder.setMessage(getString(R.string.error_networkconnection));
                builder.setPositiveButton(getString(R.string.misc_yes), (dialog, which) -> {
                    onNetworkRetry(dialog, which);
                });
                builder.setNegativeButton(getString(R.string.misc_no), (dialog, which) -> {
                    showNoThemes(viewModel, dialog, which);
                });

                break;
            default:
                break;
        }

        // The error callback's thread is not known here, so the dialog is created and shown on the
        // UI thread.
        runOnUiThread(() -> showDialog(builder));
    }

    /**
     * Observer of isLoading: it shows either the store content or the loading bar, never both.
     */
    private void setLoading(final Boolean isLoading) {
        if (isLoading) {
            ((ViewGroup) findViewById(R.id.storeContent)).setVisibility(View.GONE);
            ((ViewGroup) findViewById(R.id.storeLoadingBar)).setVisibility(View.VISIBLE);
        } else {
            ((ViewGroup) findViewById(R.id.storeContent)).setVisibility(View.VISIBLE);
            ((ViewGroup) findViewById(R.id.storeLoadingBar)).setVisibility(View.GONE);
        }
    }

    private void onErrorRetry(final DialogInterface dialogInterface, final int which) {
        // recreate rebuilds the activity, so onStart inflates the layout and calls loadStore
        // again.
        recreate();
    }

    private void populateGrids(final StoreViewModel storeViewModel) {
        // Loading is cleared first, so the content becomes visible even when both grids end up as
        // placeholders.
        storeViewModel.isLoading.setValue(false);
        final GridView storeGridView = findViewById(R.id.themeGridViewStore);
        final GridView purchasesGridView = findViewById(R.id.themeGridViewPurchases);
        ((ImageButton) findViewById(R.id.reloadButton)).setVisibility(View.GONE);
        storeGridView.setVisibility(View.VISIBLE);
        themes = StoreViewModel.getPlayableItems();

        // With no playable themes at all, both grids get a one-row message and no click handling.
        if (themes.size() == 0) {
            final List<String> emptyList = new ArrayList<>();
            emptyList.add(getString(R.string.shop_nothemesavailable));
            {
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(self, R.layout.list_item_settings_notfound, emptyList);
                storeGridView.setNumColumns(1);
                storeGridView.setAdapter(arrayAdapter);
                storeGridView.setOnItemClickListener(null);
            }

            final List<String> emptyList2 = new ArrayList<>();
            emptyList2.add(getString(R.string.shop_nothemesbought));
            final ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<>(self, R.layout.list_item_settings_notfound, emptyList2);
            purchasesGridView.setNumColumns(1);
            purchasesGridView.setAdapter(arrayAdapter2);
            purchasesGridView.setOnItemClickListener(null);
        } else {
            /* SEPARATE LISTS */
            final List<Theme> themesInMarket = new ArrayList<>();
            final List<Theme> themesBought = new ArrayList<>();

            // Order is kept in both lists. Example: themes [A bought, B, C] gives market [B, C]
            // and bought [A], so store position 1 is C, the same index onItemClick computes.
            for (final Theme arbitrary : themes) {
                if (arbitrary.purchased) themesBought.add(arbitrary);
                else themesInMarket.add(arbitrary);
            }

            if (themesInMarket.size() == 0) {
                final List<String> emptyList = new ArrayList<>();
                emptyList.add(getString(R.string.shop_nothemesavailable));
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(self, R.layout.list_item_settings_notfound, emptyList);
                storeGridView.setNumColumns(1);
                storeGridView.setAdapter(arrayAdapter);
                storeGridView.setOnItemClickListener(null);
            } else {
                storeAdapter = new ThemeStoreAdapter(self, themesInMarket);
                storeGridView.setNumColumns(2);
                storeGridView.setAdapter(storeAdapter);
                storeGridView.setOnItemClickListener(self);
            }

            // The purchases grid also gets this activity as its listener, but onItemClick only
            // acts while the store tab is selected.
            if (themesBought.size() == 0) {
                final List<String> emptyList = new ArrayList<>();
                emptyList.add(getString(R.string.shop_nothemesbought));
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(self, R.layout.list_item_settings_notfound, emptyList);
                purchasesGridView.setNumColumns(1);
                purchasesGridView.setAdapter(arrayAdapter);
                purchasesGridView.setOnItemClickListener(null);
            } else {
                purchasesAdapter = new ThemeAdapter(self, themesBought);
                purchasesGridView.setNumColumns(2);
                purchasesGridView.setAdapter(purchasesAdapter);
                purchasesGridView.setOnItemClickListener(self);
            }
        }
    }

    private void onNetworkRetry(final DialogInterface dialogInterface, final int which) {
        recreate();
    }

    private void loadStore() {
        // With this activity as owner, ViewModelProvider returns the same StoreViewModel each
        // time, so every method here shares one isLoading.
        final StoreViewModel viewModel = new ViewModelProvider(self, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(StoreViewModel.class);
        // Setting true before the transaction starts hides the content until populateGrids or
        // showNoThemes clears it.
        viewModel.isLoading.setValue(true);
        viewModel.runTransaction(() -> {
            onStoreReady(viewModel);
        }, (errorCode) -> {
            showError(viewModel, errorCode);
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final StoreViewModel viewModel = new ViewModelProvider(self, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(StoreViewModel.class);

        if (requestCode == 0) {
            switch (resultCode) {
                case 1:
                    final Theme cachedItem = StoreViewModel.getCachedItem();

                    if (cachedItem != null) {
                        new StringBuilder("USER HAS BOUGHT THEME: ").append(cachedItem.description);
                    }

                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final TabLayout tabLayout = findViewById(R.id.tabLayout);

        if (tabLayout == null) {
            throw new NullPointerException("NO TAB LAYOUT FOUND");
        }

        final TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
        if (tab == null || tab.getTag() == null) {
            throw new NullPointerException("TAB NULL OR MISSING TAG");
        }

        final String currentTag = (String) tab.getTag();

        switch (currentTag) {
            case "tabStore":
                // The store grid only lists themes that have not been purchased yet
                final List<Theme> themesInMarket = new ArrayList<>();
                for (final Theme arbitrary : themes) {
                    if (!arbitrary.purchased) themesInMarket.add(arbitrary);
                }
                // The position indexes the same unpurchased order populateGrids gave storeAdapter.
                // This holds only while themes is unchanged since that call.
                final Theme clickedItem = themesInMarket.get(position);
                final StoreViewModel viewModel = new ViewModelProvider(self, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(StoreViewModel.class);
                // The theme is handed over through StoreViewModel's static cache, not as an intent
                // extra. ThemeDetailsActivity reads it back in onStart.
                StoreViewModel.setCachedItem(clickedItem);
                // Request code 0 is the only one onActivityResult checks.
                startActivityForResult(new Intent(this, ThemeDetailsActivity.class), 0);

                break;
            case "tabPurchases":
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final StoreViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(StoreViewModel.class);

        // Without custom settings the store closes before any layout is inflated.
        if (!StoreViewModel.isCustomSettings()) {
            finish();
            return;
        }

        // The theme must be set before setContentView, so the inflated views and the colorText
        // lookups below use its attributes.
        setTheme(StoreViewModel.getCurrentTheme().color);
        StoreViewModel.applyWindowStyle(this);
        setContentView(R.layout.store);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final androidx.appcompat.app.ActionBar actionBar = getDelegate().getSupportActionBar();

        if (actionBar == null) {
            throw new RuntimeException("ACTIONBAR INITIALIZATION FAILED");
        }

        actionBar.setElevation(0.0F);
        actionBar.setDisplayHomeAsUpEnabled(true);

        final Drawable icon = getDrawable(R.drawable.icon_back);

        if (icon != null) {
            icon.setTint(ThemeUtils.resolveColor(R.attr.colorText, this));
            actionBar.setHomeAsUpIndicator(icon);
        }

        toolbar.setTitleTextColor(ThemeUtils.resolveColor(R.attr.colorText, this));
        actionBar.setTitle(getString(R.string.store));

        final TabLayout tabLayout = findViewById(R.id.tabLayout);
        final TabLayout.Tab tab1 = tabLayout.newTab();
        tab1.setText(getString(R.string.available));
        // These tag strings must match the switches in onTabSelected and onItemClick.
        tab1.setTag("tabStore");
        tabLayout.addTab(tab1);

        final TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setText(getString(R.string.purchased));
        tab2.setTag("tabPurchases");
        tabLayout.addTab(tab2);

        // Added after both tabs, so the automatic selection of the first added tab does not call
        // it. The starting visibility of the two sections comes from the layout.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                if (tab.getTag() == null) {
                    throw new NullPointerException("TAB TAG IS NULL");
                }

                final String newTag = (String) tab.getTag();

                switch (newTag) {
                    case "tabStore":
                        findViewById(R.id.tabStore).setVisibility(View.VISIBLE);
                        findViewById(R.id.tabPurchases).setVisibility(View.GONE);
                        break;
                    case "tabPurchases":
                        findViewById(R.id.tabStore).setVisibility(View.GONE);
                        findViewById(R.id.tabPurchases).setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Bound to this lifecycle and removed in onStop, so registering again on each onStart does
        // not pile up observers.
        viewModel.isLoading.observe(this, (isLoading) -> {
            setLoading(isLoading);
        });

        loadStore();
    }

    @Override
    public void onStop() {
        super.onStop();
        final StoreViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(StoreViewModel.class);
        viewModel.isLoading.removeObservers(this);
    }
}
