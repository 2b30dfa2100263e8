/*
 * Builds and shows the app's modal dialogs from one entry point, showDialog, which switches on a
 * DialogType. Each case inflates a title-less layout at full width, fills its views from
 * MainViewModel state, and wires its buttons to the private handlers below. Those handlers act on
 * the view model's observable fields (selectedIds, selection, selectionMode, settings), which are
 * read with getValue and written with setValue. They also call MainViewModel's deletion methods or
 * the application's DataProvider, then dismiss the dialog. The search and sort dialogs edit a
 * SettingsMap and publish it to settings only when OK is pressed. Unmet view-model preconditions
 * throw runtime exceptions before the dialog is shown.
 */
package ch.zenmetec.canora.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ch.zenmetec.canora.R;
import ch.zenmetec.canora.util.message.MessageHelper;
import ch.zenmetec.canora.library.DataProvider;
import ch.zenmetec.canora.data.model.audio.LocalMediaItem;
import ch.zenmetec.canora.data.model.MediaItem;
import ch.zenmetec.canora.model.theme.Playlist;
import ch.zenmetec.canora.settings.SettingsMap;
import ch.zenmetec.canora.application.MainApplication;
import ch.zenmetec.canora.ui.state.SelectionState;
import ch.zenmetec.canora.ui.viewmodel.MainViewModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds only static methods and keeps no state of its own; every showDialog call creates a new
 * Dialog bound to the given activity.
 */
public final class ActionDialogs {
    /**
     * Each case must reach a break so control falls out of the switch to show(). A case that finds
     * no window or no settings throws instead. The default case returns, so an unhandled type
     * creates a Dialog that is never shown. Because it builds and shows views, it is meant to be
     * called from the activity's UI thread.
     */
    public static void showDialog(DialogType dialogType, final Activity activity, final MainViewModel viewModel) {
        final Dialog dialog = new Dialog(activity);
        switch (dialogType) {
            case FILE_INFO:  {
                // Rejects a null or empty selection before any view is built, but the dialog then
                // reads the item from getSelectedSong rather than from the ids themselves.
                if (viewModel.selectedIds.getValue() == null || viewModel.selectedIds.getValue().size() <= 0) {
                    throw new RuntimeException("INVALID SELECTED CONTENT");
                }
                // The feature request has to come before setContentView, since Android refuses
                // window features once content has been added; every case keeps this order.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_file_info);
                // Guards the setLayout call below. The same check is repeated in every case,
                // either before the layout call or wrapping the whole setup.
                if (dialog.getWindow() == null) {
                    throw new NullPointerException("DIALOG WINDOW IS NULL");
                }
                // Full width, height of the content.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((TextView) dialog.findViewById(R.id.title)).setText(R.string.dialog_file_info_title);
                // OK only closes the dialog; this dialog is read-only and changes no state.
                dialog.findViewById(R.id.okbtn).setOnClickListener(v -> dismissDialog(dialog, v));
                MediaItem selectedSong = viewModel.getSelectedSong();
                // With no selected song, the three text views keep whatever the layout defines.
                // Only a LocalMediaItem has a path to show: its uri string is parsed and printed
                // back. Any other MediaItem shows UNSUPPORTED.
                if (selectedSong != null) {

                    ((TextView) dialog.findViewById(R.id.filepathtext)).setText(selectedSong instanceof LocalMediaItem ? Uri.parse(((LocalMediaItem) selectedSong).uri).toString() : "UNSUPPORTED");
                    ((TextView) dialog.findViewById(R.id.fileTitleText)).setText(selectedSong.getTitle());
                    ((TextView) dialog.findViewById(R.id.fileArtistText)).setText(selectedSong.getArtist());
                }
                break;
            }
            case EXIT: {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_exit);
                if (dialog.getWindow() == null) {
                    throw new NullPointerException("DIALOG WINDOW IS NULL");
                }
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The three buttons differ in effect: negative only closes, positive quits the
                // app, and neutral hides the task but keeps the activity alive.
                dialog.findViewById(R.id.btnNeg).setOnClickListener(v ->
                {
                    closeDialog(dialog, v);
                });
                dialog.findViewById(R.id.btnPos).setOnClickListener(v -> quitApp(dialog, activity, v));
                dialog.findViewById(R.id.btnNeut).setOnClickListener(v -> dismissAndMinimize(dialog, activity, v));
                ((TextView) dialog.findViewById(R.id.title)).setText(activity.getString(R.string.misc_exit));
                break;
            }
            case PLAYLIST_CREATE: {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_playlist_create);
                if (dialog.getWindow() == null) {
                    throw new NullPointerException("DIALOG WINDOW IS NULL");
                }
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((TextView) dialog.findViewById(R.id.title)).setText(R.string.dialog_playlist_create_title);
                // The same EditText is captured by both the OK handler, which reads the name, and
                // the show listener, which focuses it.
                EditText nameField = dialog.findViewById(R.id.plname);
                dialog.findViewById(R.id.btnPos).setOnClickListener(v -> {
                    createPlaylist(viewModel, nameField, activity, dialog, v);
                });
                dialog.findViewById(R.id.btnNeg).setOnClickListener(v -> cancelDialog(dialog, v));
                // Focus is requested when the dialog actually appears rather than here, because
                // show() has not been called yet at this point.
                dialog.setOnShowListener(dialogInterface -> focusEditText(nameField, dialogInterface));
                break;
            }
            case PLAYLIST_DELETE_MULTIPLE:  {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_playlist_delete_multiple);
                // Unlike most cases, the window check wraps the whole setup and the break sits
                // inside it. The else branch throws, so control never falls through into
                // PLAYLIST_DELETE.
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The selection check runs after the layout is set but still before show().
                    // The number of selected ids is passed as the format argument of
                    // misc_delplaylists, so three selected playlists yield a prompt built with 3.
                    if (viewModel.selectedIds.getValue() == null || viewModel.selectedIds.getValue().size() <= 0) {
                        throw new RuntimeException("INVALID SELECTED CONTENT");
                    }
                    ((TextView) dialog.findViewById(R.id.title)).setText(R.string.misc_delmultitle);
                    ((TextView) dialog.findViewById(R.id.ayss)).setText(activity.getString(R.string.misc_delplaylists, viewModel.selectedIds.getValue().size()));
                    // The confirm handler removes all selected items and repairs the selection
                    // state; cancel only closes.
                    dialog.findViewById(R.id.btnPos).setOnClickListener(v -> deleteSelectedContent(viewModel, activity, dialog, v));
                    dialog.findViewById(R.id.btnNeg).setOnClickListener(v -> cancelPlaylistDelete(dialog, v));
                    break;
                } else {
                    throw new NullPointerException("DIALOG WINDOW IS NULL");
                }
            }
            case PLAYLIST_DELETE: {
                // Read before any view work. A null result raises NullPointerException at
                // playlist.name below. The same Playlist object is captured for the delete
                // handler, so the id that gets deleted is the one whose name is shown.
                Playlist playlist = viewModel.getSelectedPlaylist();
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_playlist_delete);
                if (dialog.getWindow() == null) {
                    throw new NullPointerException("DIALOG WINDOW IS NULL");
                }
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((TextView) dialog.findViewById(R.id.title)).setText(R.string.dialog_playlist_delete_title);
                ((TextView) dialog.findViewById(R.id.playlisttext)).setText(playlist.name);
                dialog.findViewById(R.id.btnPos).setOnClickListener(v -> deletePlaylist(viewModel, activity, playlist, dialog, v));
                dialog.findViewById(R.id.btnNeg).setOnClickListener(v -> cancelDelete(dialog, v));
                break;
            }
            case SEARCH: {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_searchoptions);
                // As in the multiple-delete case, the window check wraps everything, and a missing
                // window or missing settings throws instead of reaching show().
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (viewModel.settings.getValue() != null) {
                        Spinner spinnerSearchby = dialog.findViewById(R.id.spinnersearchby);
                        // Spinner positions 0 to 3 map to the stored search-by values 0, 1, 5 and
                        // 6 in slot 0 of the settings. The listener and the switch below must keep
                        // the same order. For example, choosing Title / Artist (position 2) stores
                        // 5, and a stored 5 reselects position 2.
                        List<String> list = new ArrayList<String>();
                        list.add(activity.getString(R.string.misc_title));
                        list.add(activity.getString(R.string.misc_artist));
                        list.add(activity.getString(R.string.misc_title) + " / " + activity.getString(R.string.misc_artist));
                        list.add(activity.getString(R.string.misc_any));
                        // Spinner edits go into this map, which starts from the current settings.
                        // It reaches viewModel.settings only through the OK button.
                        SettingsMap map = new SettingsMap(viewModel.settings.getValue());
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, list);
                        spinnerSearchby.setAdapter(dataAdapter);
                        spinnerSearchby.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                            @Override
                            public final void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                                switch (position) {
                                    case 0: {
                                        map.setValue(0, 0);
                                        break;
                                    }
                                    case 1: {
                                        map.setValue(0, 1);
                                        break;
                                    }
                                    case 2: {
                                        map.setValue(0, 5);
                                        break;
                                    }
                                    case 3: {

                                        map.setValue(0, 6);
                                        break;
                                    }
                                }
                            }

                            public final void onNothingSelected(AdapterView<?> arg0) {
                            }
                        });
                        // The listener is already attached, so a reselection maps the position
                        // back to the value it came from and leaves the map unchanged. A stored
                        // value other than 0, 1, 5 or 6 matches no case and leaves the spinner at
                        // its default position.
                        if (viewModel.settings.getValue() != null) {
                            switch (viewModel.settings.getValue().getIntSetting(0).getInt()) {
                                case 0: {
                                    spinnerSearchby.setSelection(0, true);
                                    break;
                                }
                                case 1: {
                                    spinnerSearchby.setSelection(1, true);
                                    break;
                                }
                                case 5: {
                                    spinnerSearchby.setSelection(2, true);
                                    break;
                                }
                                case 6: {
                                    spinnerSearchby.setSelection(3, true);
                                    break;
                                }
                            }
                        }
                        // Only OK publishes the map. The dismiss listener does nothing with it, so
                        // closing the dialog any other way leaves the choice out of
                        // viewModel.settings.
                        dialog.findViewById(R.id.okbtn).setOnClickListener(v -> applySearchSettings(viewModel, map, dialog, v));
                        dialog.setOnDismissListener(dialogInterface -> onDismissSearch(dialogInterface));
                        break;
                    } else {
                        throw new NullPointerException("SETTINGS NULL");
                    }
                } else {
                    throw new NullPointerException("DIALOG WINDOW IS NULL");
                }
            }
            case SORT: {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_sortoptions);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (viewModel.settings.getValue() != null) {
                        // Sort choices use slots 1 to 3 of the same map. Slot 1 is sort-by (title
                        // 0, artist 1), slot 2 the direction, and slot 3 the technique (alphabetic
                        // 0, numeric 1).
                        SettingsMap map = new SettingsMap(viewModel.settings.getValue());
                        Spinner spinnerSortby = dialog.findViewById(R.id.spinnerSortby);
                        List<String> list = new ArrayList<String>();
                        list.add(activity.getString(R.string.misc_title));
                        list.add(activity.getString(R.string.misc_artist));
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, list);
                        spinnerSortby.setAdapter(dataAdapter);
                        spinnerSortby.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                            @Override
                            public final void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                                switch (position) {
                                    case 0: {
                                        map.setValue(1, 0);
                                        break;
                                    }
                                    case 1: {
                                        map.setValue(1, 1);
                                        break;
                                    }
                                }
                            }

                            public final void onNothingSelected(AdapterView<?> arg0) {
                            }
                        });
                        // Preselects the stored sort-by value; any value other than 0 or 1 leaves
                        // the spinner at its default.
                        switch (viewModel.settings.getValue().getIntSetting(1).getInt()) {
                            case 0: {
                                spinnerSortby.setSelection(0, true);
                                break;
                            }
                            case 1: {
                                spinnerSortby.setSelection(1, true);
                                break;
                            }
                        }
                        // Position 0 (downwards) is stored as 1, position 1 (upwards) as 0
                        Spinner spinnerSortdir = dialog.findViewById(R.id.spinnerSortdir);
                        List<String> listSortdir = new ArrayList<String>();
                        listSortdir.add(activity.getString(R.string.misc_downwards));
                        listSortdir.add(activity.getString(R.string.misc_upwards));
                        ArrayAdapter<String> dataAdapterSortdir = new ArrayAdapter<String>(activity, R.layout.spinner_item, listSortdir);
                        spinnerSortdir.setAdapter(dataAdapterSortdir);
                        spinnerSortdir.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                            @Override
                            public final void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                                switch (position) {
                                    case 0: {
                                        map.setValue(2, 1);
                                        break;
                                    }
                                    case 1: {
                                        map.setValue(2, 0);
                                        break;
                                    }
                                }
                            }

                            public final void onNothingSelected(AdapterView<?> arg0) {
                            }
                        });
                        // Applies the inverted mapping in reverse: stored 0 selects the upwards
                        // entry at position 1, and stored 1 selects the downwards entry at
                        // position 0.
                        switch (viewModel.settings.getValue().getIntSetting(2).getInt()) {
                            case 0: {
                                spinnerSortdir.setSelection(1, true);
                                break;
                            }
                            case 1: {
                                spinnerSortdir.setSelection(0, true);
                                break;
                            }
                        }
                        // The technique entries map directly: position 0 stores 0 and position 1
                        // stores 1 in slot 3.
                        Spinner spinnerSorttech = dialog.findViewById(R.id.spinnerSorttech);
                        List<String> listSorttech = new ArrayList<String>();
                        listSorttech.add(activity.getString(R.string.misc_alphabetic));
                        listSorttech.add(activity.getString(R.string.misc_numeric) + "(" + activity.getString(R.string.misc_slow) + ")");
                        ArrayAdapter<String> dataAdapterSorttech = new ArrayAdapter<String>(activity, R.layout.spinner_item, listSorttech);
                        spinnerSorttech.setAdapter(dataAdapterSorttech);
                        spinnerSorttech.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                            @Override
                            public final void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                                switch (position) {
                                    case 0: {
                                        map.setValue(3, 0);
                                        break;
                                    }
                                    case 1: {
                                        map.setValue(3, 1);
                                        break;
                                    }
                                }
                            }

                            public final void onNothingSelected(AdapterView<?> arg0) {
                            }
                        });
                        switch (viewModel.settings.getValue().getIntSetting(3).getInt()) {
                            case 0: {
                                spinnerSorttech.setSelection(0, true);
                                break;
                            }
                            case 1: {
                                spinnerSorttech.setSelection(1, true);
                                break;
                            }
                        }
                        // One OK publishes all three sort choices together, because all three
                        // listeners write into the same map.
                        dialog.findViewById(R.id.okbtn).setOnClickListener(v -> {
                            applySortSettings(viewModel, map, dialog, v);
                        });
                        dialog.setOnDismissListener(dialogInterface -> onDismissSort(dialogInterface));
                        break;
                    } else {
                        throw new NullPointerException("SETTINGS NULL");
                    }
                } else {
                    throw new NullPointerException("DIALOG WINDOW IS NULL");
                }
            }
            case FILE_DELETE: {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_file_delete);
                if (dialog.getWindow() == null) {
                    throw new NullPointerException("DIALOG WINDOW IS NULL");
                }
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only null is rejected here, not an empty list, so the prompt can report a count
                // of zero.
                if (viewModel.selectedIds.getValue() == null) {
                    throw new NullPointerException("SELECTED CONTENT NULL");
                }
                ((TextView) dialog.findViewById(R.id.title)).setText(activity.getString(R.string.dialog_file_deletefrom_title));
                // Whether anything is removed is decided in deleteFromDefault from the current
                // selection kind, not here.
                dialog.findViewById(R.id.btnPos).setOnClickListener(v -> deleteFromDefault(viewModel, activity, dialog, v));
                dialog.findViewById(R.id.btnNeg).setOnClickListener(v -> cancelFileDelete(dialog, v));
                ((TextView) dialog.findViewById(R.id.ays)).setText(activity.getString(R.string.dialog_file_deletefrom, viewModel.selectedIds.getValue().size()));
                break;
            }
            default:
                return;
        }
        dialog.show();
    }


    /**
     * Called from the show listener; the DialogInterface parameter is there only to match that
     * listener's signature.
     */
    private static void focusEditText(EditText et, DialogInterface dialogInterface) {
        et.requestFocus();
    }

    /**
     * Shared by the file info OK button.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * moveTaskToBack(true) sends the activity's whole task to the background without finishing it,
     * so the app keeps running behind other apps.
     */
    private static void dismissAndMinimize(Dialog dialog, Activity context, View v) {
        dialog.dismiss();
        context.moveTaskToBack(true);
    }

    /**
     * Deletes by id, then clears the selected id to -1 with kind 1, and the playback source when
     * it was this playlist. The same state object is set again so observers of selection receive
     * the change.
     */
    private static void deletePlaylist(MainViewModel viewModel, Activity context, Playlist playlist, Dialog dialog, View v) {
        MainViewModel.deletePlaylist(context, playlist.id);
        // The selection is reset only when a SelectionState exists; the dialog closes either way.
        if (viewModel.selection.getValue() != null) {
            SelectionState state = viewModel.selection.getValue();
            state.id = -1;
            state.kind = 1;
            if (state.sourceKind == 1 && state.sourceId == playlist.id) {
                state.sourceKind = -1;
                state.sourceId = -1;
            }
            viewModel.selection.setValue(state);
        }
        dialog.dismiss();
    }

    private static void cancelPlaylistDelete(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Removes the selected items. If the current selection is of kind 1 and its id is among the
     * selected ids, that id is reset to -1, and so is a playback source among them.
     */
    private static void deleteSelectedContent(MainViewModel viewModel, Activity context, Dialog dialog, View v) {
        // Removal runs first, so both checks below read selectedIds after removeSelectedSongs has
        // run and see whatever that call leaves in it.
        viewModel.removeSelectedSongs(context);
        if (viewModel.selection.getValue() != null && viewModel.selection.getValue().kind == 1) {
            if (viewModel.selection.getValue().sourceKind == 1 && viewModel.selectedIds.getValue().contains(viewModel.selection.getValue().sourceId)) {
                viewModel.selection.getValue().sourceKind = -1;
                viewModel.selection.getValue().sourceId = -1;
            }
            // Linear scan comparing each boxed id with the current id by value. It stops at the
            // first match, because the id needs resetting only once.
            Iterator<Integer> it = viewModel.selectedIds.getValue().iterator();
            while (it.hasNext()) {
                if (it.next() == viewModel.selection.getValue().id) {
                    viewModel.selection.getValue().id = -1;
                    break;
                }
            }
        }
        // Leaves selection mode, then sets the selection to itself. Its fields were mutated in
        // place above, so this is what lets its observers see the change.
        viewModel.selectionMode.setValue(false);
        viewModel.selection.setValue(viewModel.selection.getValue());
        dialog.dismiss();
    }

    private static void deleteFromDefault(MainViewModel viewModel, Activity activity, Dialog dialog, View v) {
        // Removal is allowed only when there is no selection state or it is of kind 1, the same
        // kind the other handlers test. Otherwise the error_delfromdef message is shown and
        // nothing is removed. The dialog closes in both cases.
        if (viewModel.selection.getValue() == null || viewModel.selection.getValue().kind == 1) {
            viewModel.removeSelectedSongs(activity);
            // Re-setting the unchanged selection notifies its observers after the removal. Here
            // this happens before selection mode is left, the reverse of the order in
            // deleteSelectedContent.
            viewModel.selection.setValue(viewModel.selection.getValue());
            viewModel.selectionMode.setValue(false);
        } else {
            MessageHelper.show(activity, activity.getString(R.string.error_delfromdef));
        }
        dialog.dismiss();
    }

    private static void createPlaylist(MainViewModel viewModel, EditText nameField, Activity context, Dialog dialog, View v) {
        // The name is used exactly as typed; an empty string is not rejected here.
        String name = nameField.getText().toString();
        SelectionState state = viewModel.selection.getValue();
        // Both null checks run before the provider is touched, so a failure creates no playlist.
        if (state == null) {
            throw new NullPointerException("SELECTION INDICATORS ARE NULL");
        }
        List<Integer> selected = viewModel.selectedIds.getValue();
        if (selected == null) {
            throw new NullPointerException("SELECTED CONTENT NULL");
        }
        // Playlists are read from and created in the application's themeStore DataProvider.
        DataProvider provider = MainApplication.getInstance().themeStore;
        Playlist newPlaylist = new Playlist();
        newPlaylist.name = name;
        List<MediaItem> songs;
        // When isTypeOnly holds, the selected ids are playlist ids of kind state.kind, and the new
        // playlist joins their tracks. Otherwise they are track ids inside the playlist named by
        // state.kind and state.id, and only those tracks are copied.
        if (state.isTypeOnly()) {
            List<Playlist> selectedPlaylists = new ArrayList<>();
            // The order follows getPlaylists, not the order of selection, and repeated tracks are
            // kept. Suppose A holds [s1, s2] and B holds [s2, s3], and A comes first in
            // getPlaylists: selecting B then A gives [s1, s2, s2, s3]. The inner loop has no
            // break, so an id listed twice adds its playlist twice.
            for (Playlist p : provider.getPlaylists(state.kind)) {
                for (Integer id : selected) {
                    if (id == p.id) {
                        selectedPlaylists.add(p);
                    }
                }
            }
            songs = new ArrayList<>();
            for (Playlist p : selectedPlaylists) {
                songs.addAll(p.tracks);
            }
        } else {
            List<MediaItem> tracks = provider.getPlaylist(state.kind, state.id).tracks;
            songs = new ArrayList<>();
            // Keeps the source playlist's track order. The break stops at the first matching id,
            // so each track position is copied at most once, while a track that appears twice in
            // the playlist is copied twice.
            for (MediaItem song : tracks) {
                for (Integer id : selected) {
                    if (id == song.getId()) {
                        songs.add(song);
                        break;
                    }
                }
            }
        }
        // Tracks are set before createPlaylist stores the playlist. The confirmation counts tracks
        // as held after setTracks, so for the example above it reports four.
        newPlaylist.setTracks(songs);
        provider.createPlaylist(newPlaylist);
        viewModel.selectionMode.setValue(false);
        MessageHelper.show(context, context.getString(R.string.createdPlaylist, newPlaylist.name, newPlaylist.tracks.size()));
        dialog.dismiss();
    }

    /**
     * Negative button of the single-playlist delete dialog; nothing is deleted.
     */
    private static void cancelDelete(Dialog dialog, View v)

    {
        dialog.dismiss();
    }

    /**
     * Negative button of the file delete dialog; no items are removed and selection mode stays as
     * it was.
     */
    private static void cancelFileDelete(Dialog dialog, View v)

    {
        dialog.dismiss();
    }

    private static void applySortSettings(MainViewModel viewModel, SettingsMap map, Dialog dialog, View v) {
        // Publishes the edited map as the new settings value, so observers of settings receive the
        // sort choices at once.
        viewModel.settings.setValue(map);
        dialog.dismiss();
    }

    /**
     * Negative button of the playlist create dialog; the typed name is discarded and selection
     * mode is left on.
     */
    private static void cancelDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Negative button of the exit dialog; the app keeps running in the foreground.
     */
    private static void closeDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private static void quitApp(Dialog dialog, final Activity context, View v) {
        dialog.dismiss();
        // The app's quit action is broadcast before finish(); the activity closes whether or not
        // any receiver handles it.
        context.sendBroadcast(new Intent("ch.zenmetec.canora.QUIT"));
        context.finish();
    }

    private static void applySearchSettings(MainViewModel viewModel, SettingsMap map, Dialog dialog, View v) {
        // Same publish step as applySortSettings, here carrying the search-by value in slot 0.
        viewModel.settings.setValue(map);
        dialog.dismiss();
    }

    private static void onDismissSort(DialogInterface dialogInterface) {

    }

    private static void onDismissSearch(DialogInterface dialogInterface) {

    }
}
