/*
 * Shows an editing screen for the metadata of the media item cached in ParcelHolder. onStart
 * applies the stored theme and layout, then populateFields works on a copy of the cached item and
 * fills the fields. Whether fields can be edited depends on the item's type and on whether the tag
 * editor opens its uri. That choice is kept in editable, which onPrepareOptionsMenu reads to
 * enable the confirm action. Confirming writes title, artist and album back to the copy, stores it
 * in ParcelHolder and finishes with result code 0. The home button gives code 1, and back, a
 * missing item or a restored instance give code 2.
 */
package ch.zenmetec.canora.ui.activities.editors;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.zenmetec.canora.R;
import ch.zenmetec.canora.data.model.MediaItem;
import ch.zenmetec.canora.data.model.MediaItemLoader;
import ch.zenmetec.canora.data.model.audio.DataSourceAudio;
import ch.zenmetec.canora.data.model.audio.FileAudio;
import ch.zenmetec.canora.data.model.audio.LocalMediaItem;
import ch.zenmetec.canora.data.audio.tagging.AudioTagEditor;
import ch.zenmetec.canora.data.audio.tagging.TagEditor;
import ch.zenmetec.canora.ui.activities.MainActivity;
import ch.zenmetec.canora.ui.viewmodel.ParcelHolder;
import ch.zenmetec.canora.util.ThemeUtils;

public class EditorAudioActivity extends AppCompatActivity {

    /**
     * Working copy of the cached item. Edits go into it and reach ParcelHolder only on confirm.
     * Being non-null also marks that onStart has already built the screen.
     */
    private MediaItem mediaItem;
    private TagEditor tagEditor;
    /**
     * Set to true only when the tag editor opens the item's uri. onPrepareOptionsMenu reads it to
     * enable and tint the confirm action.
     */
    private Boolean editable = false;


    private void populateFields() {

        final EditText title = findViewById(R.id.title);
        EditText artist = findViewById(R.id.artist);
        EditText album = findViewById(R.id.album);
        EditText genre = findViewById(R.id.genre);
        EditText filepath = findViewById(R.id.filepath);

        // With no cached item there is nothing to edit, so the screen closes with code 2 and
        // returns before any field is filled.
        final MediaItem item = ParcelHolder.getCachedSong();
        if (item != null) {
            mediaItem = MediaItemLoader.copy(item);
        } else {
            setResult(2);
            finish();
            return;
        }


        title.setText(mediaItem.getTitle());
        artist.setText(mediaItem.getArtist());
        album.setText(mediaItem.getAlbum());
        // Each genre gets a trailing separator, so Rock and Pop give "Rock;Pop;" and an empty list
        // gives an empty field.
        final StringBuilder genreText = new StringBuilder();
        for (final String genreItem : mediaItem.getGenres()) {
            genreText.append(genreItem);
            genreText.append(";");
        }
        genre.setText(genreText.toString());

        // A LocalMediaItem shows its uri string and a FileAudio its absolute path. Any other type
        // shows the placeholder text.
        filepath.setText(mediaItem instanceof LocalMediaItem ?
                Uri.parse(((LocalMediaItem) mediaItem).uri).toString() :
                mediaItem instanceof FileAudio ?
                        ((FileAudio) mediaItem).file.getAbsolutePath() :
                        "UNSUPPORTED");

        // The first matching type wins. For DataSourceAudio and FileAudio, editable stays false
        // and the menu is not invalidated.
        if (mediaItem instanceof DataSourceAudio) {
            // fields keep their default state
        } else if (mediaItem instanceof FileAudio) {
            // fields keep their default state
        } else if (mediaItem instanceof LocalMediaItem) {
            tagEditor = new AudioTagEditor();
            // Title, artist and album are offered for editing only if the tag editor can open the
            // content uri. Genre and path stay read-only in either case.
            if (tagEditor.open(getContentResolver(), Uri.parse(((LocalMediaItem) mediaItem).uri))) {
                title.setEnabled(true);
                artist.setEnabled(true);
                album.setEnabled(true);
                genre.setEnabled(false);
                filepath.setEnabled(false);
                editable = true;
            } else {
                title.setEnabled(false);
                artist.setEnabled(false);
                album.setEnabled(false);
                genre.setEnabled(false);
                filepath.setEnabled(false);
                editable = false;
            }
            // Rebuilds the menu so that onPrepareOptionsMenu sees the new value of editable.
            invalidateOptionsMenu();
        } else {
            title.setEnabled(false);
            artist.setEnabled(false);
            album.setEnabled(false);
            genre.setEnabled(false);
            filepath.setEnabled(false);
            editable = false;
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(2);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance is closed with code 2 instead of being rebuilt.
        if (savedInstanceState != null) {
            setResult(2);
            finish();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_ok: {

                final EditText title = findViewById(R.id.title);
                final EditText artist = findViewById(R.id.artist);
                final EditText album = findViewById(R.id.album);
                final EditText genre = findViewById(R.id.genre);

                // DataSourceAudio items are passed back unchanged. For other items an empty album
                // keeps the old album, while an empty title or artist is stored as an empty
                // string.
                if (!(mediaItem instanceof DataSourceAudio)) {
                    mediaItem.setTitle(title.getText().toString());
                    mediaItem.setArtist(artist.getText().toString());
                    if (album.getText().toString().length() > 0)
                        mediaItem.setAlbum(album.getText().toString());
                }
                ParcelHolder.setCachedSong(mediaItem);
                // Code 0 carries an intent naming MainActivity, but the edited copy itself travels
                // through ParcelHolder.
                setResult(0, new Intent(this, MainActivity.class));
                finish();
                return true;
            }
            case android.R.id.home:
                setResult(1);
                finish();
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.editor_mainmenu, menu);

        // The first menu entry is hidden and the second is the confirm action. mutate() keeps the
        // tint from reaching other users of the same icon drawable.
        menu.getItem(0).setVisible(false);

        if (editable) {
            menu.getItem(1).setEnabled(true);
            menu.getItem(1).getIcon().mutate().setTint(ThemeUtils.resolveColor(R.attr.colorHighlightPrimary, this));
        } else {
            menu.getItem(1).setEnabled(false);
            menu.getItem(1).getIcon().mutate().setTint(ThemeUtils.resolveColor(R.attr.colorHint, this));
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the first start builds the layout and fills the fields; a restart keeps typed edits.
        if (mediaItem != null) return;
        // The theme is set before setContentView so the layout inflates with it. Without custom
        // settings the screen closes with code 2.
        if (ParcelHolder.isCustomSettings()) {
            setTheme(ParcelHolder.getCurrentTheme().color);
            ParcelHolder.applyWindowStyle(this);
            setContentView(R.layout.editor_audio);

            final Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            final ActionBar actionBar = getDelegate().getSupportActionBar();

            if (actionBar != null) {
                actionBar.setElevation(0.0f);
                actionBar.setDisplayHomeAsUpEnabled(true);
                final Drawable up = getDrawable(R.drawable.icon_back);
                if (up != null) {
                    up.setTint(ThemeUtils.resolveColor(R.attr.colorText, this));
                    actionBar.setHomeAsUpIndicator(up);
                }
            } else {
                throw new RuntimeException("ACTIONBAR INITIALIZATION FAILED");
            }

            toolbar.setTitleTextColor(ThemeUtils.resolveColor(R.attr.colorText, this));
            actionBar.setTitle(getString(R.string.misc_editmetadata));

            // This runs only after setContentView, because populateFields looks up the fields by
            // id.
            populateFields();

        } else {
            setResult(2);
            finish();
        }
    }
}
