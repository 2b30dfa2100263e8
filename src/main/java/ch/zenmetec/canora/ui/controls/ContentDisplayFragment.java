/*
 * Shows the music library as either a grid of playlists or a list of tracks, and rebuilds that
 * content on a background looper thread. Changes to the shared view model's selection, settings,
 * search visibility or query each call scheduleLoad. scheduleLoad sets isLoading to true on the
 * main thread and hands loadTask to LooperThread. loadTask sorts and filters the provider's data
 * and posts playlists and isLoading=false back. The playlists observer refills the adapters' lists
 * or shows a message row, the isLoading observer swaps the loading indicator for the grid or list,
 * and onStart/onStop start the looper thread and observers and then quit them.
 */
package ch.zenmetec.canora.ui.controls;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import ch.zenmetec.canora.R;
import ch.zenmetec.canora.data.model.MediaItem;
import ch.zenmetec.canora.library.DataProvider;
import ch.zenmetec.canora.settings.SettingsMap;
import ch.zenmetec.canora.application.MainApplication;
import ch.zenmetec.canora.util.KeyboardUtils;
import ch.zenmetec.canora.util.ValueHolder;
import ch.zenmetec.canora.model.theme.Playlist;
import ch.zenmetec.canora.ui.adapters.PlaylistAdapter;
import ch.zenmetec.canora.ui.adapters.SongAdapter;
import ch.zenmetec.canora.ui.filtering.DisplaySettings;
import ch.zenmetec.canora.ui.filtering.SearchFilter;
import ch.zenmetec.canora.ui.filtering.SearchSettings;
import ch.zenmetec.canora.ui.filtering.SortUtils;
import ch.zenmetec.canora.ui.menu.ContextMenuListener;
import ch.zenmetec.canora.ui.state.SelectionState;
import ch.zenmetec.canora.ui.viewmodel.MainViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment whose shared state lives in MainViewModel, fetched through an activity-scoped
 * ViewModelProvider in each method, so every call gets the activity's single instance.
 */
public final class ContentDisplayFragment extends Fragment {

    /**
     * Background thread for loadTask; replaced on each onStart and quit in onStop, so it is only
     * meaningful between the two.
     */
    private LooperThread looperThread;
    /**
     * Track rows shown by contentAdapter, as of the last content update.
     */
    private List<MediaItem> tracks;
    /**
     * Playlist cells shown by playlistAdapter; getItem indexes into it in type-only state.
     */
    private List<Playlist> playlists;
    /**
     * Adapter for the track list; its selectionMode and selectedSongIds are reset whenever the
     * view model's selection mode changes.
     */
    private SongAdapter contentAdapter;
    /**
     * Adapter for the playlist grid; its selectedIds is what getSelectedIds returns in type-only
     * state.
     */
    private PlaylistAdapter playlistAdapter;
    /**
     * Holds the running search bar fade so that the next show or hide can cancel it before
     * starting its own.
     */
    private ObjectAnimator searchAnimator;
    /**
     * Must be set before onCreateView to reach both views at creation; onContentChanged reattaches
     * it to the list after a message row removed it.
     */
    public AdapterView.OnItemClickListener itemClickListener;
    /**
     * Receives context menu creation and item clicks from both views; when null, both callbacks do
     * nothing beyond the base class.
     */
    public ContextMenuListener contextMenuListener;
    /**
     * Inflated layout, set in onCreateView; every observer looks up its views by id through it.
     */
    public View rootView;
    /**
     * Invoked from the search options button through onOptionsClick; null is ignored.
     */
    public View.OnClickListener optionsClickListener;

    // Builds the displayed content on the looper thread and publishes it to the view model.
    private Runnable loadTask = new Runnable() {
        @Override
        public final void run() {
            // The handler exists here because loadTask only ever reaches this thread by being
            // posted through it.
            Handler handler = looperThread.handlerHolder.get();
            if (handler == null) {
                throw new NullPointerException();
            }

            // Drops any further copies of this same runnable still queued, so a burst of changes
            // collapses into this one pass, which reads the latest values. Example: three
            // keystrokes post loadTask three times before it runs; the first run removes the other
            // two.
            handler.removeCallbacks(loadTask);

            // This runs on the looper thread, so LiveData fields are only read with getValue and
            // written with postValue here, since setValue may only be called on the main thread.
            MainViewModel viewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication())).get(MainViewModel.class);
            SelectionState state = viewModel.selection.getValue();
            if (state == null)
                throw new NullPointerException("SELECTION INDICATORS ARE NULL");

            SettingsMap settings = viewModel.settings.getValue();
            if (settings == null)
                throw new NullPointerException("SETTINGS NULL");

            Boolean search = viewModel.isSearchActive.getValue();
            if (search == null)
                throw new NullPointerException("SEARCH BOOL NULL");

            DataProvider provider = MainApplication.getInstance().themeStore;
            List<Playlist> resultList = new ArrayList<>();

            DisplaySettings displaySettings = new DisplaySettings();
            // Setting keys are 0 for the search field, 1 for the sort field, 2 for sort order and 3
            // for the sort method.
            displaySettings.sortField = settings.getIntSetting(1).getInt();
            displaySettings.sortOrder = settings.getIntSetting(2).getInt();
            displaySettings.sortMethod = settings.getIntSetting(3).getInt();

            SearchSettings searchSettings = new SearchSettings();
            searchSettings.searchField = settings.getIntSetting(0).getInt();
            // The query is copied even when search is off; the checks below decide whether it is
            // applied at all.
            searchSettings.query = viewModel.searchQuery.getValue();

            // Type-only selections show every playlist of state.kind; otherwise only the playlist
            // with that kind and id is shown, with its tracks.
            if (state.isTypeOnly()) {
                List<Playlist> sortedPlaylists = new ArrayList<>(provider.getPlaylists(state.kind));

                // Order 0 sorts with SortComparator and then reverses the result, order 1 keeps
                // the comparator's order, and any other value leaves the provider's order
                // untouched.
                switch (displaySettings.sortOrder) {
                    case 0:
                        Collections.sort(sortedPlaylists, new SortUtils.SortComparator());
                        Collections.reverse(sortedPlaylists);
                        break;
                    case 1:
                        Collections.sort(sortedPlaylists, new SortUtils.SortComparator());
                        break;
                }

                // Filtering applies only when search is on and the query has at least one
                // character; an open search with an empty query shows the full sorted list.
                resultList.addAll(search && viewModel.searchQuery.getValue() != null && viewModel.searchQuery.getValue().length() > 0 ? SearchFilter.filterPlaylists(sortedPlaylists, searchSettings) : sortedPlaylists);
            } else {
                Playlist playlist = provider.getPlaylist(state.kind, state.id);
                // setTracks replaces the track list on the playlist object the provider returned;
                // sorting happens before filtering, so filtered results keep the chosen order.
                playlist.setTracks(SortUtils.sortTracks(playlist.tracks, displaySettings));

                if (search && viewModel.searchQuery.getValue() != null && viewModel.searchQuery.getValue().length() > 0) {
                    playlist.setTracks(SearchFilter.filterTracks(playlist.tracks, searchSettings));
                }
                // In this branch resultList holds exactly one playlist, which onContentChanged
                // reads as content.get(0).
                resultList.add(playlist);
            }

            // Second pass: selection and settings are read again, and for a single playlist
            // viewModel.songs is refilled from a freshly fetched playlist, sorted with the same
            // keys but with no search filter applied in this step.
            SelectionState loopRunnableState = viewModel.selection.getValue();
            if (loopRunnableState == null)
                throw new NullPointerException("SELECTION INDICATORS ARE NULL");

            SettingsMap loopRunnableSettings = viewModel.settings.getValue();
            if (loopRunnableSettings == null)
                throw new NullPointerException("SETTINGS NULL");

            DataProvider localProvider = MainApplication.getInstance().themeStore;

            DisplaySettings localDisplaySettings = new DisplaySettings();
            localDisplaySettings.sortField = loopRunnableSettings.getIntSetting(1).getInt();
            localDisplaySettings.sortOrder = loopRunnableSettings.getIntSetting(2).getInt();
            localDisplaySettings.sortMethod = loopRunnableSettings.getIntSetting(3).getInt();

            // In type-only state viewModel.songs keeps whatever it held before.
            if (!loopRunnableState.isTypeOnly()) {
                Playlist playlist = localProvider.getPlaylist(loopRunnableState.kind, loopRunnableState.id);
                playlist.setTracks(SortUtils.sortTracks(playlist.tracks, localDisplaySettings));

                viewModel.songs.clear();
                viewModel.songs.addAll(playlist.tracks);
            }

            // playlists is posted before isLoading, so when onLoadingChanged(false) runs on the
            // main thread, playlists.getValue() already returns this result for choosing between
            // grid and list.
            viewModel.playlists.postValue(resultList);
            viewModel.isLoading.postValue(false);
        }
    };

    /**
     * A new current song redraws both adapters without scheduling a load.
     */
    private void onCurrentSongChanged(MediaItem track) {
        refreshAdapters();
    }

    /**
     * Must run on the main thread because isLoading is set with setValue; that fires
     * onLoadingChanged(true) before the load is queued or parked.
     */
    private void scheduleLoad(MainViewModel viewModel) {
        viewModel.isLoading.setValue(true);
        // Locks the same monitor as LooperThread.run and postTask, so the handler check and the
        // following add or post act as one step.
        synchronized (looperThread) {
            Handler handler = looperThread.handlerHolder.get();
            if (handler == null) {
                // Until the looper thread has built its handler, the task is parked in
                // pendingTasks, and run() posts it once the handler exists. run() sets the
                // handler and drains the list under the same lock, so no task is parked late.
                looperThread.pendingTasks.add(loadTask);
            } else {
                looperThread.postTask(handler, loadTask);
            }
        }
    }

    /**
     * Any settings change, including sort keys and the search field, triggers a full reload.
     */
    private void onSettingsChanged(MainViewModel viewModel, SettingsMap settingsMap) {
        scheduleLoad(viewModel);
    }

    /**
     * Each new selection reloads; onContentChanged later compares it with lastSelection to decide
     * whether to restore the scroll position.
     */
    private void onSelectionChanged(MainViewModel viewModel, SelectionState selection) {
        scheduleLoad(viewModel);
    }

    /**
     * Entering or leaving selection mode clears the selected ids of both adapters, so no selection
     * carries over between modes; only the adapter for the current view is redrawn.
     */
    private void onSelectionModeChanged(MainViewModel viewModel, Boolean selectionMode) {
        SelectionState state = viewModel.selection.getValue();
        if (state == null)
            throw new NullPointerException("SELECTION INDICATORS NULL");

        contentAdapter.selectionMode = selectionMode;
        contentAdapter.selectedSongIds.clear();
        playlistAdapter.selectionMode = selectionMode;
        playlistAdapter.selectedIds.clear();

        state = viewModel.selection.getValue();

        if (state.isTypeOnly()) {
            playlistAdapter.notifyDataSetChanged();
        } else {
            contentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The search box watcher feeds this, so every edit schedules a load; loadTask folds queued
     * duplicates into one pass.
     */
    private void onFilterChanged(MainViewModel viewModel, String filter) {
        scheduleLoad(viewModel);
    }

    /**
     * Rebuilds the visible rows from posted content: one message row when there are no playlists,
     * one message row when the single playlist has no tracks, otherwise the grid or list adapter
     * refilled with the content.
     */
    private void onContentChanged(MainViewModel viewModel, List<Playlist> content) {
        ListView listView = rootView.findViewById(R.id.listView);
        GridView gridView = rootView.findViewById(R.id.gridView);

        // Scroll positions are captured before setAdapter, which resets a view to its first row.
        int listPosition = listView.getFirstVisiblePosition();
        int gridPosition = gridView.getFirstVisiblePosition();
        SelectionState state = viewModel.selection.getValue();
        if (state == null)
            throw new NullPointerException("CONTENT INDICATORS NULL"); // NULL SAFETY

        List<String> noResultsRows, noTracksRows;
        // No playlists at all: the message text depends on whether search is on and on state.kind;
        // kinds outside 0 to 4 add no row and leave the list empty.
        if (content.size() == 0) {
            noResultsRows = new ArrayList<String>();
            Boolean search = viewModel.isSearchActive.getValue();

            // A null search value, before the first one is set, counts as search off.
            if (search != null && search) {
                switch (state.kind) {
                    case 0:
                        // Example: with the query "rock" and kind 3, the row formats
                        // stringNotFoundIn with "rock" and the albums label.
                        noResultsRows.add(getString(R.string.stringNotFoundIn, new Object[]{viewModel.searchQuery.getValue(), getString(R.string.misc_tracks)}));
                        break;
                    case 1:
                        noResultsRows.add(getString(R.string.stringNotFoundIn, new Object[]{viewModel.searchQuery.getValue(), getString(R.string.misc_playlists)}));
                        break;
                    case 2:
                        noResultsRows.add(getString(R.string.stringNotFoundIn, new Object[]{viewModel.searchQuery.getValue(), getString(R.string.misc_artists)}));
                        break;
                    case 3:
                        noResultsRows.add(getString(R.string.stringNotFoundIn, new Object[]{viewModel.searchQuery.getValue(), getString(R.string.misc_albums)}));
                        break;
                    case 4:
                        noResultsRows.add(getString(R.string.stringNotFoundIn, new Object[]{viewModel.searchQuery.getValue(), getString(R.string.misc_genres)}));
                        break;
                    default:
                        break;
                }
            } else {
                switch (state.kind) {
                    case 0:
                        noResultsRows.add(requireActivity().getString(R.string.misc_notracksfound));
                        break;
                    case 1:
                        noResultsRows.add(requireActivity().getString(R.string.misc_noplaylistfound));
                        break;
                    case 2:
                        noResultsRows.add(requireActivity().getString(R.string.misc_noArtistfound));
                        break;
                    case 3:
                        noResultsRows.add(requireActivity().getString(R.string.misc_noAlbumfound));
                        break;
                    case 4:
                        noResultsRows.add(requireActivity().getString(R.string.misc_nogenresfound));
                        break;
                    default:
                        break;
                }
            }
            // Messages go into the list view through a plain ArrayAdapter, and the item listener
            // is removed so a tap on the message row does not reach itemClickListener.
            listView.setAdapter(new ArrayAdapter(requireActivity(), R.layout.list_item_notfound, noResultsRows));
            listView.setOnItemClickListener(null);
        } else if (content.get(0).tracks.size() == 0 && (state.kind == 0 || state.id != -1)) {
            noTracksRows = new ArrayList<String>();
            Boolean search = viewModel.isSearchActive.getValue();
            noTracksRows.add((search != null && search) ? getString(R.string.stringNotFoundIn, new Object[]{viewModel.searchQuery.getValue(), content.get(0).name}) : requireActivity().getString(R.string.misc_notracksfound));

            listView.setAdapter(new ArrayAdapter(requireActivity(), R.layout.list_item_notfound, noTracksRows));
            listView.setOnItemClickListener(null);
        } else {
            // Normal content: the list gets its click listener back after any earlier message row
            // removed it.
            listView.setOnItemClickListener(itemClickListener);

            if (state.isTypeOnly()) {
                // tracks and playlists are the same list instances handed to the adapters in
                // onAttach(Context). They are refilled in place and never reassigned, so the adapters and
                // getItem keep seeing the current data.
                playlists.clear();
                playlists.addAll(content);
                gridView.setAdapter(playlistAdapter);

                // The previous scroll position is restored only when the selection is unchanged
                // since the last content update, so a new selection starts at the top.
                SelectionState lastState = viewModel.lastSelection;
                if (lastState != null && lastState.kind == state.kind && lastState.id == state.id)
                    gridView.setSelection(gridPosition);

            } else {
                tracks.clear();
                tracks.addAll(content.get(0).tracks);
                listView.setAdapter(contentAdapter);
                SelectionState lastState = viewModel.lastSelection;
                if (lastState != null && lastState.kind == state.kind && lastState.id == state.id)
                    listView.setSelection(listPosition);
            }
        }

        // lastSelection is updated after every content update, message cases included, so the next
        // update can tell whether the selection moved.
        state = viewModel.selection.getValue();
        if (state == null)
            throw new NullPointerException("SELECTION INDICATORS ARE NULL");

        viewModel.lastSelection = state;
    }

    /**
     * Forwards the search options click to the host listener if one is set.
     */
    private void onOptionsClick(View v) {
        if (optionsClickListener != null)
            optionsClickListener.onClick(v);
    }

    /**
     * Swaps between the loading indicator and the content views: true hides both grid and list,
     * false shows exactly one of them.
     */
    private void onLoadingChanged(MainViewModel viewModel, Boolean isLoading) {
        if (isLoading) {
            if (viewModel.isAnimationEnabled() && viewModel.isSearchActive.getValue() != null && !viewModel.isSearchActive.getValue()) {
                // Animated hiding is used only when isAnimationEnabled() holds and search is off;
                // otherwise both views are hidden at once.
                if (rootView.findViewById(R.id.gridView).getVisibility() != View.GONE) {
                    // Each view slides out only when it is currently shown, so an already hidden
                    // view does not replay the animation.
                    rootView.findViewById(R.id.gridView).startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.menu_slideout));
                    rootView.findViewById(R.id.gridView).setVisibility(View.GONE);
                }

                if (rootView.findViewById(R.id.listView).getVisibility() != View.GONE) {
                    rootView.findViewById(R.id.listView).startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.content_slideout));
                    rootView.findViewById(R.id.listView).setVisibility(View.GONE);
                }
            } else {
                rootView.findViewById(R.id.gridView).setVisibility(View.GONE);
                rootView.findViewById(R.id.listView).setVisibility(View.GONE);
            }
            rootView.findViewById(R.id.listloading).setVisibility(View.VISIBLE);
        } else {
            // The false value is posted after loadTask's playlists post, so contents holds the new
            // result here.
            SelectionState state = viewModel.selection.getValue();
            List<Playlist> contents = viewModel.playlists.getValue();

            if (state == null)
                throw new NullPointerException("CONTENT SELECTION NULL"); // NULL SAFETY
            if (contents == null)
                throw new NullPointerException("CONTENT NULL"); // NULL SAFETY

            if (viewModel.isAnimationEnabled() && viewModel.isSearchActive.getValue() != null && !viewModel.isSearchActive.getValue()) {
                // The grid is chosen only for type-only state with at least one playlist;
                // otherwise the list, which also carries the message rows, is shown. Example:
                // type-only state with zero playlists shows the list with its not-found row.
                if (state.isTypeOnly() && contents.size() > 0) {
                    rootView.findViewById(R.id.gridView).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.gridView).startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.menu_slidein));
                } else {
                    rootView.findViewById(R.id.listView).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.listView).startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.content_slidein));
                }

            } else {
                View contentView;
                if (state.isTypeOnly() && contents.size() > 0)
                    contentView = rootView.findViewById(R.id.gridView);
                else
                    contentView = rootView.findViewById(R.id.listView);
                contentView.setVisibility(View.VISIBLE);
            }

            rootView.findViewById(R.id.listloading).setVisibility(View.GONE);
        }

        // The soft input mode is set back to adjust-resize on every change of isLoading, true or
        // false.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Shows or hides the search bar with its keyboard, fading it over 500 ms when animations are
     * on, and then reloads because filtering depends on whether search is active.
     */
    private void onSearchVisibilityChanged(MainViewModel viewModel, Boolean isSearchActive) {
        SettingsMap settings = viewModel.settings.getValue();
        if (settings == null)
            throw new NullPointerException("SETTINGS NULL");
        else {
            if (isSearchActive) {
                rootView.findViewById(R.id.searchContainer).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.searchbox).requestFocus();
                KeyboardUtils.setKeyboardVisible(requireActivity(), rootView.findViewById(R.id.searchbox), true);
                if (viewModel.isAnimationEnabled()) {
                    // Any running fade is cancelled first, so a fade-out still in progress cannot
                    // hide the container after it has been shown again.
                    if (searchAnimator != null)
                        searchAnimator.cancel();
                    searchAnimator = ObjectAnimator.ofFloat(rootView.findViewById(R.id.searchContainer), View.ALPHA, new float[]{0.0F, 1.0F});
                    searchAnimator.setDuration(500L);
                    searchAnimator.start();
                }
            } else {
                KeyboardUtils.setKeyboardVisible(requireActivity(), rootView.findViewById(R.id.searchbox), false);
                if (!viewModel.isAnimationEnabled()) {
                    rootView.findViewById(R.id.searchContainer).setVisibility(View.GONE);
                } else {
                    if (searchAnimator != null)
                        searchAnimator.cancel();
                    searchAnimator = ObjectAnimator.ofFloat(rootView.findViewById(R.id.searchContainer), View.ALPHA, new float[]{1.0F, 0.0F});
                    searchAnimator.setDuration(500L);
                    // ObjectAnimator.cancel also calls onAnimationEnd, so the cancelled flag keeps
                    // a cancelled fade-out from setting GONE; only a fade-out that runs to its end
                    // hides the container.
                    searchAnimator.addListener(new Animator.AnimatorListener() {
                        boolean cancelled = false;

                        @Override
                        public final void onAnimationCancel(Animator animator) {
                            cancelled = true;
                        }

                        @Override
                        public final void onAnimationEnd(Animator animator) {
                            if (!cancelled)
                                rootView.findViewById(R.id.searchContainer).setVisibility(View.GONE);
                        }

                        @Override
                        public final void onAnimationRepeat(Animator animator) {
                        }

                        @Override
                        public final void onAnimationStart(Animator animator) {
                        }
                    });
                    searchAnimator.start();
                }
            }

            // Reloads both when search opens and when it closes, since the filter only applies
            // while search is on.
            scheduleLoad(viewModel);
        }
    }

    /**
     * Returns the selected-id list object held by whichever adapter matches the current state, not
     * a copy, so later selection changes show through it.
     */
    public final List<Integer> getSelectedIds() {
        SelectionState state = (new ViewModelProvider(requireActivity(), new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication()))).get(MainViewModel.class).selection.getValue();
        if (state == null)
            throw new NullPointerException("SELECTION INDICATORS NULL");

        if (state.isTypeOnly()) {
            return playlistAdapter.selectedIds;
        } else {
            return contentAdapter.selectedSongIds;
        }
    }

    /**
     * Redraws both adapters whichever view is visible.
     */
    public final void refreshAdapters() {
        playlistAdapter.notifyDataSetChanged();
        contentAdapter.notifyDataSetChanged();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_display_audio, container, false);
        ListView listView = rootView.findViewById(R.id.listView);
        GridView gridView = rootView.findViewById(R.id.gridView);
        // The grid only gets itemClickListener here; the list gets it again from onContentChanged.
        if (itemClickListener != null) {
            listView.setOnItemClickListener(itemClickListener);
            gridView.setOnItemClickListener(itemClickListener);
        }

        // Registering this fragment sends long presses on either view to onCreateContextMenu and
        // on to the host's contextMenuListener.
        listView.setOnCreateContextMenuListener(this);
        gridView.setOnCreateContextMenuListener(this);
        EditText searchbox = rootView.findViewById(R.id.searchbox);

        MainViewModel viewModel = (new ViewModelProvider(requireActivity(), new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication()))).get(MainViewModel.class);
        // Every edit writes the whole box text into searchQuery on the main thread, which fires
        // onFilterChanged.
        searchbox.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable editable) {
                viewModel.searchQuery.setValue(editable.toString());
            }

            @Override
            public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
            }

            @Override
            public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
            }
        });

        rootView.findViewById(R.id.searchoptions).setOnClickListener(view -> onOptionsClick(view));
        return rootView;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        tracks = new ArrayList<>();
        playlists = new ArrayList<>();

        MainViewModel viewModel = (new ViewModelProvider(requireActivity(), new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication()))).get(MainViewModel.class);
        contentAdapter = new SongAdapter(requireActivity(), tracks, viewModel);
        playlistAdapter = new PlaylistAdapter(requireActivity(), playlists, viewModel);
    }

    @Override
    public final boolean onContextItemSelected(MenuItem menuItem) {
        if (contextMenuListener != null) {
            contextMenuListener.onContextItemSelected(menuItem);
        }

        return false;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Toggles the row at an adapter position in the adapter for the current state and redraws that
     * adapter.
     */
    public final void toggleSelection(int position) {
        MainViewModel viewModel = (new ViewModelProvider(requireActivity(), new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication()))).get(MainViewModel.class);
        SelectionState state = viewModel.selection.getValue();
        if (state == null)
            throw new NullPointerException("SELECTION INDICATORS NULL");

        if (state.isTypeOnly()) {
            playlistAdapter.toggleSelection(position);
            playlistAdapter.notifyDataSetChanged();
        } else {
            contentAdapter.toggleSelection(position);
            contentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    /**
     * Positions index the same lists the adapters show, so a position from a click maps to the
     * object in that row.
     */
    public final Object getItem(int position) {
        MainViewModel viewModel = (new ViewModelProvider(requireActivity(), new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication()))).get(MainViewModel.class);
        SelectionState state = viewModel.selection.getValue();
        if (state == null)
            throw new NullPointerException("SELECTION INDICATORS NULL");
        else
            return state.isTypeOnly() ? playlists.get(position) : (tracks.get(position));
    }

    @Override
    public final void onStart() {
        super.onStart();
        // A new looper thread is started on every call. The observers registered here use this
        // fragment as owner and are removed in onStop().
        looperThread = new LooperThread();
        looperThread.start();

        MainViewModel viewModel = (new ViewModelProvider(requireActivity(), new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication()))).get(MainViewModel.class);
        // LiveData delivers its current value to each new observer once this fragment is started,
        // so several of these registrations schedule a load at once; loadTask's removeCallbacks
        // folds them together.
        viewModel.selection.observe(this, selection -> onSelectionChanged(viewModel, selection));
        viewModel.settings.observe(this, settings -> onSettingsChanged(viewModel, settings));
        viewModel.isSearchActive.observe(this, search -> onSearchVisibilityChanged(viewModel, search));
        viewModel.searchQuery.observe(this, filter -> onFilterChanged(viewModel, filter));
        viewModel.isLoading.observe(this, isLoading -> onLoadingChanged(viewModel, isLoading));
        viewModel.playlists.observe(this, content -> onContentChanged(viewModel, content));
        viewModel.selectionMode.observe(this, selectionMode -> onSelectionModeChanged(viewModel, selectionMode));

        viewModel.currentSong.observe(this, currentSong -> onCurrentSongChanged(currentSong));
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (contextMenuListener != null) {
            contextMenuListener.onCreateContextMenu(menu, v);
        }
    }

    @Override
    public final void onStop() {
        MainViewModel viewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication())).get(MainViewModel.class);
        // Observers are removed before the looper quits so that no further load gets scheduled
        // onto it. quit() drops any load still queued. A thread that has no looper yet gets the
        // quit parked ahead of its pending loads.
        viewModel.removeObservers(this);

        synchronized (looperThread) {
            if (looperThread.looper != null)
                looperThread.looper.quit();
            else
                looperThread.pendingTasks.add(0, () -> Looper.myLooper().quit());
        }
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    // Runs load tasks on its own looper; tasks queued before its handler exists are posted once it starts.
    static final class LooperThread extends Thread {

        /**
         * Set under this thread's monitor in run; null means run has not yet prepared its looper.
         */
        private Looper looper;
        /**
         * Empty until run creates the handler; scheduleLoad checks it for null under the same
         * monitor.
         */
        ValueHolder<Handler> handlerHolder = new ValueHolder<>(null);
        /**
         * Tasks waiting for the handler; run posts them in list order, so a quit inserted at index
         * 0 is handled before any parked load.
         */
        List<Runnable> pendingTasks = new ArrayList<>();

        /**
         * Synchronized on the thread object, the same monitor that scheduleLoad, onStop and run
         * hold, so callers already holding it re-enter.
         */
        final synchronized void postTask(Handler handler, Runnable r) {
            handler.post(r);
        }

        @Override
        public final void run() {
            // Looper.prepare must come before the Handler is created, so that the Handler binds to
            // this thread's looper.
            Looper.prepare();
            // Publishing looper and handler and draining pendingTasks under one lock means a
            // racing scheduleLoad or onStop either parks its task before the drain or sees the
            // handler.
            synchronized (this) {
                looper = Looper.myLooper();
                handlerHolder.set(new Handler());
                Handler handler = handlerHolder.get();

                for (Iterator<Runnable> iterator = pendingTasks.iterator(); iterator.hasNext(); ) {
                    Runnable pendingTask = iterator.next();
                    postTask(handler, pendingTask);
                }
            }
            // Blocks outside the lock and runs posted loads until quit; after quit, queued loads
            // are discarded and the thread ends.
            Looper.loop();
        }

    }

}
