/*
 * Shows the display settings screen, with a grid of purchased themes, an animation checkbox and a
 * dark or light system theme spinner, split across Themes and Other tabs. onStart gates, themes
 * and inflates the layout, and builds only the toolbar. onPlayerConnected stores the bound service
 * in the SettingsViewModel and builds the rest. It also registers a systemTheme observer, and each
 * value that observer receives rebuilds the screen through applyTheme while keeping the selected
 * tab. The themes field holds the filtered theme list shared between setupThemeGrid and
 * onItemClick. Clicking a theme stores setting 5 and gives the service a new ServiceConfig built
 * from that theme's color.
 */
package ch.zenmetec.canora.ui.activities.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import ch.zenmetec.canora.R;
import ch.zenmetec.canora.util.ThemeUtils;
import ch.zenmetec.canora.library.DataProvider;
import ch.zenmetec.canora.application.MainApplication;
import ch.zenmetec.canora.service.MediaPlayerService;
import ch.zenmetec.canora.service.ServiceConfig;
import ch.zenmetec.canora.settings.types.IntSetting;
import ch.zenmetec.canora.themes.Theme;
import ch.zenmetec.canora.ui.activities.service.ServiceBoundActivity;
import ch.zenmetec.canora.ui.adapters.ThemeAdapter;
import ch.zenmetec.canora.ui.viewmodel.SettingsViewModel;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class DisplaySettingsActivity extends ServiceBoundActivity implements AdapterView.OnItemClickListener {

    /**
     * These are the purchased themes in grid order. onItemClick indexes this list by grid
     * position, so it is rebuilt together with the grid.
     */
    private List<Theme> themes;
    /**
     * This stays unset while no theme is purchased. onItemClick, which uses it, is only registered
     * when it has been set.
     */
    private ThemeAdapter themeAdapter;

    //ACTIVITY LIFECYCLE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        SettingsViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(this.getApplication())).get(SettingsViewModel.class);
        // When either gate fails, finish is called and no layout is inflated, and
        // onPlayerConnected then checks isFinishing() and skips the build.
        if(!SettingsViewModel.isCustomSettings()) {
            finish();
            return;
        }
        if(!viewModel.loadSettings()) {
            finish();
            return;
        }
        // The theme must be set before setContentView so the inflated views pick up its
        // attributes.
        this.setTheme(SettingsViewModel.getCurrentTheme().color);
        SettingsViewModel.applyWindowStyle(this);
        setContentView(R.layout.settings_display);

        // Only the toolbar is built here. The grid, the options and the tabs follow in
        // onPlayerConnected.
        setupToolbar();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //OPTIONS
    @Override
    public void onBackPressed() {
        finish();
    }

    //////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////VIEW//////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////

    private void applyTheme(SettingsViewModel viewModel, Theme theme) {
        // The tab index is read before setContentView replaces the TabLayout, so that the user
        // stays on the same tab after the rebuild. For example, a user on Other (index 1) gets tab
        // 1 selected again.
        int index = ((TabLayout)findViewById(R.id.tabLayout)).getSelectedTabPosition();
        // Unlike onStart, this uses the theme that was emitted rather than getCurrentTheme().
        setTheme(theme.color);
        SettingsViewModel.applyWindowStyle(this);
        setContentView(R.layout.settings_display);

        setupToolbar();
        setupThemeGrid();
        setupDisplayOptions();
        setupTabs();
        // This lookup works because setupTabs always adds the same two tabs in the same order.
        TabLayout.Tab tab = ((TabLayout)findViewById(R.id.tabLayout)).getTabAt(index);
        // getTabAt returns null for an index out of range, which includes the -1 that
        // getSelectedTabPosition reports when no tab is selected.
        if(tab == null)
            throw new NullPointerException();
        // When the tab is not already selected, this fires the listener from setupTabs, which
        // shows the matching content container.
        tab.select();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null)
            throw new RuntimeException("ACTIONBAR NOT INITIALIZED");

        actionBar.setElevation(0.0f);
        actionBar.setDisplayHomeAsUpEnabled(true);
        final Drawable backDrawable = this.getDrawable(R.drawable.icon_back);
        if (backDrawable != null) {
            // The back icon takes the theme's colorText, which is the same colour used for the
            // title below.
            backDrawable.setTint(ThemeUtils.resolveColor(R.attr.colorText, this));
            actionBar.setHomeAsUpIndicator(backDrawable);
        }

        toolbar.setTitleTextColor(ThemeUtils.resolveColor(R.attr.colorText, this));
        actionBar.setTitle(getString(R.string.settingstitle_display));
    }

    /**
     * Only purchased themes are listed. Grid positions therefore index this.themes, not the full
     * list from getThemes.
     */
    private void setupThemeGrid() {
        GridView gridView = findViewById(R.id.themeGridViewSelection);
        // The list is replaced rather than cleared, so each rebuild starts from a fresh filter of
        // getThemes().
        this.themes = new ArrayList<>();
        List<Theme> allThemes = SettingsViewModel.getThemes();
        for(Theme t : allThemes) {
            if(t.purchased) {
                this.themes.add(t);
            }
        }
        // With no purchased themes, a one-column grid shows a single message item and clicks are
        // switched off, so onItemClick never indexes the empty list.
        if(themes.size() == 0) {
            List<String> dat = new ArrayList<>();
            dat.add(getString(R.string.settings_themeselection_nothemes));
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item_settings_notfound, dat);
            gridView.setNumColumns(1);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(null);
        } else {
            this.themeAdapter = new ThemeAdapter(this, themes);
            // The highlight uses the selected theme's position field as the grid index, which
            // matches only when that position equals the theme's index in the filtered list.
            this.themeAdapter.setSelectedPosition(MainApplication.getInstance().getSelectedTheme().position);
            gridView.setNumColumns(2);
            gridView.setAdapter(themeAdapter);
            gridView.setOnItemClickListener(this);
        }
    }

    private void setupDisplayOptions() {
        SettingsViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(this.getApplication())).get(SettingsViewModel.class);

        CheckBox animationCheckbox = findViewById(R.id.useanimationCheckbox);
        // The listener is attached before setChecked, so restoring a stored value that differs
        // from the layout default fires it and saves that same value again.
        animationCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
            saveAnimationSetting(viewModel, compoundButton, b);
        });
        animationCheckbox.setChecked(SettingsViewModel.isAnimationEnabled());

        Spinner spinner = findViewById(R.id.systemThemeSpinner);
        // The spinner position is the stored int read by getSystemThemeIndex: 0 for dark, 1 for light.
        // Reordering this list changes what a stored value means.
        List<String> nameList = new ArrayList<>();
        nameList.add(getString(R.string.dark));
        nameList.add(getString(R.string.light));
        ArrayAdapter<String> systemThemeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, nameList);
        systemThemeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(systemThemeAdapter);
        // The stored index restores the spinner and must stay 0 or 1 to fit the two entries above.
        spinner.setSelection(SettingsViewModel.getSystemThemeIndex());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each selection passes the position to selectSystemTheme, and the systemTheme
                // observer registered in onPlayerConnected then rebuilds the screen through
                // applyTheme.
                viewModel.selectSystemTheme(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setupTabs() {
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        TabLayout.Tab tab1 = tabLayout.newTab();
        tab1.setText(getString(R.string.settingstitle_themes));
        // Tags identify the tabs in the listener below, so each one must match a case label there.
        tab1.setTag("tabThemes");
        tabLayout.addTab(tab1);
        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setText(getString(R.string.other));
        tab2.setTag("tabOther");
        tabLayout.addTab(tab2);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getTag() == null)
                    throw new NullPointerException("TAB TAG IS NULL");
                String tag = (String)tab.getTag();
                switch (tag) {
                    case "tabThemes":
                        findViewById(R.id.tabTheme).setVisibility(View.VISIBLE);
                        findViewById(R.id.tabMisc).setVisibility(View.GONE);
                        break;
                    case "tabOther":
                        findViewById(R.id.tabTheme).setVisibility(View.GONE);
                        findViewById(R.id.tabMisc).setVisibility(View.VISIBLE);
                        break;
                    default:
                }
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////EVENTS/////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////

    private void saveAnimationSetting(SettingsViewModel viewModel, CompoundButton button, boolean b) {
        // Only the checked state is used. It is stored through SettingsViewModel as soon as the
        // box changes.
        SettingsViewModel.setAnimationEnabled(b);
    }

    //HANDLE TOOLBAR EVENTS
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow closes this screen, just as the back button does.
        finish();
        return true;
    }

    //HANDLE SERVICE BIND EVENTS
    @Override
    public void onPlayerConnected() {
        SettingsViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(this.getApplication())).get(SettingsViewModel.class);
        // The service is stored first because onItemClick later reads it through
        // viewModel.getPlayerService().
        viewModel.playerService.setValue(getPlayerService());
        // onStart may already have called finish(), and in that case the screen is left unbuilt.
        if(!isFinishing()) {
            setupThemeGrid();
            setupDisplayOptions();
            setupTabs();
            // Each theme the observer receives rebuilds the whole screen with that theme's color,
            // and the selected tab is kept.
            viewModel.systemTheme.observe(this, theme -> {
                applyTheme(viewModel, theme);
            });
            viewModel.selectSystemTheme(SettingsViewModel.getSystemThemeIndex());
        }
    }

    @Override
    public void onPlayerDisconnected() {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        SettingsViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(this.getApplication())).get(SettingsViewModel.class);
        // The position indexes the filtered purchased list, not the full list from getThemes.
        Theme selectedTheme = themes.get(i);
        if(selectedTheme.purchased) {
            MediaPlayerService service = viewModel.getPlayerService();
            DataProvider dataProvider = MainApplication.getInstance().themeStore;
            // setting id 5 stores the current theme
            IntSetting themeSetting = dataProvider.getSettings().getIntSetting(5);
            // The theme's position field is stored, which is the value setupThemeGrid reads back
            // through getSelectedTheme().position.
            themeSetting.setInt(selectedTheme.position);
            dataProvider.saveSetting(themeSetting);
            ServiceConfig newConfig = new ServiceConfig(selectedTheme.color);
            // The service gets a new ServiceConfig carrying the chosen theme's color.
            service.setNotificationFactory(newConfig);
        }
        // The highlight is read back from the application's selected theme rather than taken from
        // the clicked position.
        themeAdapter.setSelectedPosition(MainApplication.getInstance().getSelectedTheme().position);
        themeAdapter.notifyDataSetChanged();
    }
}
