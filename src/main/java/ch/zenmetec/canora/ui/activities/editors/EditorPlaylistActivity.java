/*
 * Screen for renaming or deleting one playlist, which is handed over through MainViewModel's
 * static cached object rather than the intent. The screen is built in onStart, which themes it,
 * sets up the toolbar and fills the name field, while onCreate only bails out on recreation. The
 * options menu puts the playlist back into the cache and finishes with the result code the caller
 * acts on.
 */
package ch.zenmetec.canora.ui.activities.editors;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.zenmetec.canora.R;
import ch.zenmetec.canora.model.theme.Playlist;
import ch.zenmetec.canora.ui.viewmodel.MainViewModel;
import ch.zenmetec.canora.util.ThemeUtils;

/**
 * Renames or deletes the playlist held in MainViewModel's cached object. Result 0 means the
 * renamed playlist is cached again, 1 means it is to be deleted, and 2 means closed without
 * editing: up, back, recreation, no playlist or no custom settings.
 */
public class EditorPlaylistActivity extends AppCompatActivity {

    /**
     * Null until populateFields finds a Playlist in the cache; the delete and ok actions use it.
     */
    private Playlist playlist;

    private void populateFields() {
        // The cache holds a single Object of any type, and anything other than a Playlist, null
        // included, closes the screen.
        final Object cached = MainViewModel.getCachedObject();
        if (cached instanceof Playlist) {
            playlist = (Playlist) cached;
        } else {
            setResult(2);
            finish();
            // finish does not end this method, so the return keeps the code below from touching a
            // null playlist.
            return;
        }
        final EditText name = findViewById(R.id.plname);
        // The field starts with the current name, and edits reach the playlist only through the ok
        // action.
        name.setText(playlist.name);
    }

    @Override
    public void onBackPressed() {
        // Back closes without touching the playlist or the cache, so the name stays as it was.
        setResult(2);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance is closed with result 2 instead of being restored.
        if (savedInstanceState != null) {
            setResult(2);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                // MainActivity deletes the cached playlist on result 1.
                MainViewModel.setCachedObject(playlist);
                setResult(1);
                finish();
                return true;
            case R.id.action_ok: {
                final EditText name = findViewById(R.id.plname);
                // The text is taken as typed, empty text included, and the object changes in
                // place, so anything else holding this Playlist sees the new name at once.
                playlist.name = name.getText().toString();
                // Putting it back guarantees the cache holds this playlist when the caller reads
                // result 0.
                MainViewModel.setCachedObject(playlist);
                setResult(0);
                finish();
                return true;
            }
            case android.R.id.home:
                // Not 1 as in the audio editor: 1 tells MainActivity to delete the playlist.
                setResult(2);
                finish();
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.editor_mainmenu, menu);
        // Item 0 is tinted with the text colour and item 1 with the highlight colour; mutate gives
        // each icon its own state so the tint does not spread to other users of the same drawable.
        menu.getItem(0).getIcon().mutate().setTint(ThemeUtils.resolveColor(R.attr.colorText, this));
        menu.getItem(1).getIcon().mutate().setTint(ThemeUtils.resolveColor(R.attr.colorHighlightPrimary, this));
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The theme must be set before setContentView. Without custom settings the screen closes
        // with result 2.
        if (MainViewModel.isCustomSettings()) {
            // The style resource comes from the current theme's color field.
            setTheme(MainViewModel.getCurrentTheme().color);
            MainViewModel.applyWindowStyle(this);
            setContentView(R.layout.editor_playlist);

            final Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            final ActionBar actionBar = getDelegate().getSupportActionBar();
            // The remaining setup depends on the bar, so the screen fails at once when
            // setSupportActionBar left none.
            if (actionBar == null) {
                throw new RuntimeException("ACTIONBAR INITIALIZATION FAILED");
            }
            actionBar.setElevation(0.0f);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The up icon is tinted to the text colour, and if the drawable can't be loaded the
            // default indicator stays.
            final Drawable up = getDrawable(R.drawable.icon_back);
            if (up != null) {
                up.setTint(ThemeUtils.resolveColor(R.attr.colorText, this));
                actionBar.setHomeAsUpIndicator(up);
            }
            toolbar.setTitleTextColor(ThemeUtils.resolveColor(R.attr.colorText, this));
            actionBar.setTitle(getString(R.string.misc_editplaylist));

            // Runs last, after setContentView, because it looks up the name field in the inflated
            // layout.
            populateFields();
        } else {
            setResult(2);
            finish();
        }
    }
}
