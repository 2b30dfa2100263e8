/*
 * Shows the settings menu as a list of three categories that open the display, audio and system
 * settings screens. onStart closes this screen unless custom settings are on and the settings
 * load. Otherwise it applies the stored theme, inflates the layout, sets up the toolbar and fills
 * the list. onItemClick maps the clicked position to the screen it starts.
 */
package ch.zenmetec.canora.ui.activities.settings;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import ch.zenmetec.canora.R;
import ch.zenmetec.canora.util.ThemeUtils;
import ch.zenmetec.canora.ui.adapters.SettingAdapter;
import ch.zenmetec.canora.ui.adapters.SettingItem;
import ch.zenmetec.canora.ui.viewmodel.SettingsViewModel;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    //ACTIVITY LIFECYCLE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        SettingsViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(this.getApplication())).get(SettingsViewModel.class);
        // Failing either gate calls finish and returns before any view is created.
        if(!SettingsViewModel.isCustomSettings()) {
            finish();
            return;
        }
        if(!viewModel.loadSettings()) {
            finish();
            return;
        }
        // The theme is applied before setContentView so the inflated views and the tinted icons
        // below use its colors.
        this.setTheme(SettingsViewModel.getCurrentTheme().color);
        SettingsViewModel.applyWindowStyle(this);
        setContentView(R.layout.settings_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when no action bar was installed, and the calls below
        // need one.
        if (actionBar == null)
            throw new RuntimeException("ACTIONBAR NOT INITIALIZED");

        actionBar.setElevation(0.0f);
        actionBar.setDisplayHomeAsUpEnabled(true);
        final Drawable backDrawable = this.getDrawable(R.drawable.icon_back);
        if (backDrawable != null) {
            backDrawable.setTint(ThemeUtils.resolveColor(R.attr.colorText, this));
            actionBar.setHomeAsUpIndicator(backDrawable);
        }

        toolbar.setTitleTextColor(ThemeUtils.resolveColor(R.attr.colorText, this));
        actionBar.setTitle(getString(R.string.settingstitle_main));

        //HARDCODED CATEGORIES
        List<SettingItem> listItems = new ArrayList<>();
        Drawable displayImage = this.getDrawable(R.drawable.baseline_brightness_medium_white_48dp);
        // Each row is added only when its icon loads, and every icon is tinted with colorText to
        // match the toolbar.
        if(displayImage != null) {
            displayImage.setTint(ThemeUtils.resolveColor(R.attr.colorText, this));
            listItems.add(new SettingItem(getString(R.string.settingstitle_display), getString(R.string.settingstitle_display_sub), displayImage));
        }
        Drawable audioImage = this.getDrawable(R.drawable.baseline_volume_up_white_48dp);
        if(audioImage != null) {
            audioImage.setTint(ThemeUtils.resolveColor(R.attr.colorText, this));
            listItems.add(new SettingItem(getString(R.string.settingstitle_audio), getString(R.string.settingstitle_audio_sub), audioImage));
        }
        Drawable systemImage = this.getDrawable(R.drawable.baseline_account_tree_white_48dp);
        if(systemImage != null) {
            systemImage.setTint(ThemeUtils.resolveColor(R.attr.colorText, this));
            listItems.add(new SettingItem(getString(R.string.settingstitle_system), getString(R.string.settingstitle_system_sub), systemImage));
        }

        SettingAdapter settingAdapter = new SettingAdapter(this, listItems);
        ListView listView = findViewById(R.id.settingsListView);
        listView.setAdapter(settingAdapter);
        // The activity itself handles clicks through onItemClick.
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //OPTIONS
    @Override
    public void onBackPressed() {
        // Back closes the menu directly.
        finish();
    }

    //HANDLE TOOLBAR EVENTS
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = null;
        // The position picks the target screen. Display and audio go through the shared
        // startActivity call below.
        switch (i) {
            case 0 -> {
                intent = new Intent(this, DisplaySettingsActivity.class);
            }
            case 1 -> {
                intent = new Intent(this, AudioSettingsActivity.class);
            }
            case 2 -> {

                // The system screen is started here and the method returns early, so the check
                // below is skipped.
                startActivity(new Intent(this, SystemSettingsActivity.class));
                return;
            }
        }
        // Any position other than 0, 1 or 2 leaves the intent null, so nothing is started.
        if(intent != null) {
            startActivity(intent);
        }
    }

}
