/*
 * Shows the audio settings screen, with a volume seek bar and an equalizer preset spinner split
 * across General and Equalizer tabs. onStart closes the screen unless custom settings are on and
 * the settings load. Otherwise it applies the stored theme, inflates the layout and builds only
 * the toolbar. The controls that call viewModel.getPlayerService() are built in onPlayerConnected,
 * which first stores the bound service in the SettingsViewModel. From then on, each systemTheme
 * value the view model emits rebuilds the whole screen through applyTheme. Volume and preset
 * changes go both to the player service and to the application's themeStore.
 */
package ch.zenmetec.canora.ui.activities.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import ch.zenmetec.canora.R;
import ch.zenmetec.canora.data.model.equalizer.EqualizerPreset;
import ch.zenmetec.canora.application.MainApplication;
import ch.zenmetec.canora.util.ThemeUtils;
import ch.zenmetec.canora.settings.types.FloatSetting;
import ch.zenmetec.canora.settings.types.IntSetting;
import ch.zenmetec.canora.themes.Theme;
import ch.zenmetec.canora.ui.activities.service.ServiceBoundActivity;
import ch.zenmetec.canora.ui.viewmodel.SettingsViewModel;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class AudioSettingsActivity extends ServiceBoundActivity {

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
        // Asking ViewModelProvider with this activity as owner returns the same SettingsViewModel
        // instance every time, so each method here that repeats this call shares the playerService
        // set in onPlayerConnected.
        SettingsViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(this.getApplication())).get(SettingsViewModel.class);
        // Both gates call finish and return before any layout is set, and onPlayerConnected then
        // skips building through its isFinishing() check.
        if(!SettingsViewModel.isCustomSettings()) {
            finish();
            return;
        }
        if(!viewModel.loadSettings()) {
            finish();
            return;
        }
        // The theme must be set before setContentView so that attributes such as colorText resolve
        // against it when the views inflate.
        this.setTheme(SettingsViewModel.getCurrentTheme().color);
        SettingsViewModel.applyWindowStyle(this);
        setContentView(R.layout.settings_audio);

        // Only the toolbar is built here, because the volume bar and the spinner need the player
        // service.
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

    @Override
    public void onStop() {
        super.onStop();
    }

    //OPTIONS
    @Override
    public void onBackPressed() {
        // Back closes this screen directly and returns to whatever started it.
        finish();
    }

    //////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////VIEW//////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////

    private void applyTheme(SettingsViewModel viewModel, Theme theme) {
        // The color is read from SettingsViewModel.getCurrentTheme(), not from the theme argument.
        setTheme(SettingsViewModel.getCurrentTheme().color);
        SettingsViewModel.applyWindowStyle(this);
        // Inflating the layout again replaces every view, so the toolbar, the listeners, the
        // adapters and the tabs must all be built again below.
        setContentView(R.layout.settings_audio);

        setupToolbar();
        setupVolumeBar();
        setupEqualizerSpinner();
        setupTabs();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when no action bar was installed, and the calls below
        // cannot work without one.
        if (actionBar == null)
            throw new RuntimeException("ACTIONBAR NOT INITIALIZED");

        actionBar.setElevation(0.0f);
        actionBar.setDisplayHomeAsUpEnabled(true);
        final Drawable backDrawable = this.getDrawable(R.drawable.icon_back);
        if (backDrawable != null) {
            // The back icon is tinted with the theme's colorText attribute so that it matches the
            // title colour set below.
            backDrawable.setTint(ThemeUtils.resolveColor(R.attr.colorText, this));
            actionBar.setHomeAsUpIndicator(backDrawable);
        }

        toolbar.setTitleTextColor(ThemeUtils.resolveColor(R.attr.colorText, this));
        actionBar.setTitle(getString(R.string.settingstitle_audio));
    }

    private void setupTabs() {
        // The listener tells the tabs apart by tag, not by position, so each tag string must match
        // a case label in the switch below.
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        TabLayout.Tab tab1 = tabLayout.newTab();
        tab1.setText(getString(R.string.general));
        tab1.setTag("tabGeneral");
        tabLayout.addTab(tab1);
        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setText(getString(R.string.equalizer));
        tab2.setTag("tabEq");
        tabLayout.addTab(tab2);
        // The listener is added after both tabs, so the automatic selection of the first tab is
        // not reported, and the initial visibility comes from the layout.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The String switch would fail anyway on a null tag, so this check gives a clear
                // message instead.
                if(tab.getTag() == null)
                    throw new NullPointerException("TAB TAG IS NULL");
                String tag = (String)tab.getTag();
                switch (tag) {
                    case "tabGeneral":
                        findViewById(R.id.tabGeneral).setVisibility(View.VISIBLE);
                        findViewById(R.id.tabEqualizer).setVisibility(View.GONE);
                        break;
                    case "tabEq":
                        findViewById(R.id.tabGeneral).setVisibility(View.GONE);
                        findViewById(R.id.tabEqualizer).setVisibility(View.VISIBLE);
                        break;
                    default:
                }
            }
        });
    }

    private void setupVolumeBar() {
        SettingsViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(this.getApplication())).get(SettingsViewModel.class);

        SeekBar volumeBar = findViewById(R.id.volBar);
        // Progress 0 to 100 maps onto volume 0.0 to 1.0. For example, a stored 0.35 becomes 35,
        // and the int cast truncates 0.357 to 35.
        volumeBar.setMax(100);
        volumeBar.setProgress((int)(SettingsViewModel.getVolume() * 100f));
        // The listener is attached after setProgress, so the initial value is not written back to
        // storage.
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress stays between 0 and the maximum of 100, so for example 70 gives 0.7.
                float value = i / 100f;
                if (value > 1.0f || value < 0.0f)
                    throw new IllegalArgumentException("VOLUME OUT OF RANGE: " + value);
                // The value is saved and applied on every progress step while the user drags, not
                // only when the drag ends.
                MainApplication.getInstance().themeStore.saveSetting(new FloatSetting(Float.valueOf(value)));
                // This depends on onPlayerConnected having stored the service in the view model
                // first.
                viewModel.getPlayerService().setVolume(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void setupEqualizerSpinner() {
        SettingsViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(this.getApplication())).get(SettingsViewModel.class);

        Spinner spinner = findViewById(R.id.equalizerSpinner);
        // Names are added in list order, so each spinner position is also the index into eqList.
        List<EqualizerPreset> eqList = viewModel.getPlayerService().getEqualizerPresets();
        List<String> nameList = new ArrayList<>();
        for(EqualizerPreset eqPreset : eqList) {
            nameList.add(eqPreset.name);
        }
        ArrayAdapter<String> eqAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, nameList);
        eqAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(eqAdapter);
        // The stored preset's id is used as a spinner position, so this needs each preset id to
        // equal that preset's index in getEqualizerPresets().
        spinner.setSelection(SettingsViewModel.getEqualizerPreset().id);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes eqList directly, and stays aligned with nameList because
                // both lists were built in one pass.
                EqualizerPreset preset = eqList.get(i);
                viewModel.getPlayerService().setEqualizerPreset(preset);
                // setting id 6 stores the selected equalizer preset
                MainApplication.getInstance().themeStore.saveSetting(new IntSetting(6, Integer.valueOf(preset.id)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////EVENTS/////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////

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
        // The service is stored before the setup calls below, because setupVolumeBar and
        // setupEqualizerSpinner read it through viewModel.getPlayerService().
        viewModel.playerService.setValue(getPlayerService());
        // onStart may already have called finish(), and then nothing is built. Otherwise the
        // observer is registered with this activity as lifecycle owner, and selectSystemTheme is fed the
        // stored setting.
        if(!isFinishing()) {
            setupVolumeBar();
            setupEqualizerSpinner();
            setupTabs();
            viewModel.systemTheme.observe(this, theme -> {
                applyTheme(viewModel, theme);
            });
            viewModel.selectSystemTheme(SettingsViewModel.getSystemThemeIndex());
        }
    }

    /**
     * Nothing happens on disconnect, so the controls keep the service reference that was stored in
     * the view model.
     */
    @Override
    public void onPlayerDisconnected() {

    }

}
