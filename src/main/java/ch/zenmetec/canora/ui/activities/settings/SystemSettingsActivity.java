/*
 * Shows the system settings screen, with the playlist and settings storage sizes and three tabs
 * for General, Media store and Logs. It is built entirely in onStart and binds no player service,
 * unlike the display and audio screens. onStart closes the screen unless custom settings are on
 * and the settings load. The tab listener then switches which content container is visible.
 */
package ch.zenmetec.canora.ui.activities.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import ch.zenmetec.canora.R;
import ch.zenmetec.canora.util.ThemeUtils;
import ch.zenmetec.canora.ui.viewmodel.SettingsViewModel;

import com.google.android.material.tabs.TabLayout;

public class SystemSettingsActivity extends AppCompatActivity {

    //ACTIVITY LIFECYCLE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        SettingsViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(this.getApplication())).get(SettingsViewModel.class);
        // Both gates call finish and return before the layout is inflated.
        if(!SettingsViewModel.isCustomSettings()) {
            finish();
            return;
        }
        if(!viewModel.loadSettings()) {
            finish();
            return;
        }
        // The theme must be set before setContentView for the inflated views to use it.
        this.setTheme(SettingsViewModel.getCurrentTheme().color);
        SettingsViewModel.applyWindowStyle(this);
        setContentView(R.layout.settings_system);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when no action bar was installed, and the toolbar setup
        // below needs one.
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
        actionBar.setTitle(getString(R.string.settingstitle_system));

        TextView playlistTextView = findViewById(R.id.logPlaylistText);
        TextView settingsTextView = findViewById(R.id.logSettingsText);
        // The sizes in megabytes from the view model fill the placeholders of the formatted
        // strings.
        playlistTextView.setText(getString(R.string.logs_playlistsize, SettingsViewModel.getPlaylistsSizeMb()));
        settingsTextView.setText(getString(R.string.logs_settingssize, SettingsViewModel.getSettingsSizeMb()));

        // The tabs are added before the listener, so the first tab's automatic selection is not
        // reported and the initial visibility comes from the layout.
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        TabLayout.Tab tab1 = tabLayout.newTab();
        tab1.setText(getString(R.string.general));
        tab1.setTag("tabGeneral");
        tabLayout.addTab(tab1);
        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setText(getString(R.string.mediastore));
        tab2.setTag("tabMediastore");
        tabLayout.addTab(tab2);
        TabLayout.Tab tab3 = tabLayout.newTab();
        tab3.setText(getString(R.string.logs));
        tab3.setTag("tabLog");
        tabLayout.addTab(tab3);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The String switch needs a non-null tag, so a missing tag fails here with a clear
                // message.
                if(tab.getTag() == null)
                    throw new NullPointerException("TAB TAG IS NULL");
                String tag = (String)tab.getTag();
                // The tabLog case shows the log container and returns. The general and media store
                // cases break and fall through to the line that hides the log container. For
                // example, selecting media store hides general, shows media store, and then hides
                // the log container.
                switch (tag) {
                    case "tabGeneral":
                        findViewById(R.id.tabGeneral).setVisibility(View.VISIBLE);
                        findViewById(R.id.tabMediastore).setVisibility(View.GONE);
                        break;
                    case "tabMediastore":
                        findViewById(R.id.tabGeneral).setVisibility(View.GONE);
                        findViewById(R.id.tabMediastore).setVisibility(View.VISIBLE);
                        break;
                    case "tabLog":
                        findViewById(R.id.tabGeneral).setVisibility(View.GONE);
                        findViewById(R.id.tabMediastore).setVisibility(View.GONE);
                        findViewById(R.id.tabLog).setVisibility(View.VISIBLE);
                        return;
                    default:
                        // An unknown tag returns without changing any visibility.
                        return;
                }
                // Only the general and media store cases reach this line.
                findViewById(R.id.tabLog).setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //OPTIONS
    @Override
    public void onBackPressed() {
        // Back closes this screen directly.
        finish();
    }

    //HANDLE TOOLBAR EVENTS
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow closes this screen, just as the back button does.
        finish();
        return true;
    }

}
