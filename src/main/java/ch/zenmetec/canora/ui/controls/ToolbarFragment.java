/*
 * A toolbar fragment with three buttons. The navigation button opens or closes the host's drawer.
 * The menu button builds a popup menu whose entries depend on the selection state in the
 * activity-scoped MainViewModel. The search button forwards to searchListener. The host assigns
 * the public fields, and a click whose field is unset does nothing. The title follows the view
 * model's selection, which is observed in onStart; onStop removes every observer this fragment
 * registered.
 */
package ch.zenmetec.canora.ui.controls;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import ch.zenmetec.canora.R;
import ch.zenmetec.canora.model.theme.Playlist;
import ch.zenmetec.canora.ui.state.SelectionState;
import ch.zenmetec.canora.ui.viewmodel.MainViewModel;

import java.util.List;

public final class ToolbarFragment extends Fragment {
    private View toolbarView;

    /**
     * Set by the host; while null, the navigation button does nothing.
     */
    public DrawerLayout drawerLayout;

    /**
     * Menu resource inflated into the popup; -1 means none, and the menu button then does nothing.
     */
    public int menuResId = -1;
    /**
     * Receives clicks only on the playlist entries added to the add-to submenu, not on other popup
     * items.
     */
    public MenuItem.OnMenuItemClickListener menuItemListener;
    /**
     * Set as the whole popup's click listener; while null, the popup is never shown.
     */
    public PopupMenu.OnMenuItemClickListener popupMenuListener;
    public View.OnClickListener searchListener;

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        toolbarView = inflater.inflate(R.layout.fragment_toolbar, container, false);

        toolbarView.findViewById(R.id.navButton).setOnClickListener(this::toggleDrawer);
        ImageButton menuBtn = toolbarView.findViewById(R.id.menuButton);
        // Scoped to the activity, so this is the same instance that onStart observes and onStop
        // detaches from.
        MainViewModel viewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication())).get(MainViewModel.class);
        menuBtn.setOnClickListener(view -> showPopupMenu(viewModel, view));

        ImageButton searchBtn = toolbarView.findViewById(R.id.searchButton);
        searchBtn.setOnClickListener(v -> onSearchClick(searchBtn, v));

        // Raises the parent container so it draws above sibling views with lower elevation.
        if (container != null) container.setElevation(1000.0f);
        return toolbarView;
    }

    private void onSearchClick(ImageButton view, View v) {
        // The button is passed on rather than v; both are the same view here because this listener
        // is only attached to searchBtn.
        if (searchListener != null) searchListener.onClick(view);
    }

    private void toggleDrawer(View view) {
        if (drawerLayout == null) return;
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    private void showPopupMenu(MainViewModel viewModel, View view) {
        if (popupMenuListener == null || menuResId == -1) return;
        ContextThemeWrapper ctw = new ContextThemeWrapper(
                getContext(), R.style.AppTheme_Base);
        // Anchored to a separate menuanchor view rather than the clicked button, so the popup's
        // position follows that view.
        PopupMenu popupMenu = new PopupMenu(ctw, toolbarView.findViewById(R.id.menuanchor));
        // Inflation must come before the visibility steps, and the resource must define every id
        // looked up below; otherwise findItem returns null and setVisible throws.
        popupMenu.getMenuInflater().inflate(menuResId, popupMenu.getMenu());
        SelectionState state = viewModel.selection.getValue();
        // Both selection and selectionMode must hold a value before the menu opens; either one missing
        // throws.
        if (state == null)
            throw new NullPointerException("SELECTION INDICATORS NULL");
        //SELECTION
        Boolean selectionMode = viewModel.selectionMode.getValue();
        if (selectionMode == null)
            throw new NullPointerException("SELECTION BOOLEAN NULL");
        // Visibility table: sort and select-all always show. Selection mode shows add-to and
        // cancel; otherwise select shows instead. Delete needs kind 1. Edit needs kind 1 and a state
        // that is not type-only.
        if (!state.isTypeOnly()) {
            popupMenu.getMenu().findItem(R.id.action_sortoptions).setVisible(true);
            popupMenu.getMenu().findItem(R.id.action_select_all).setVisible(true);
            if (selectionMode) {
                popupMenu.getMenu().findItem(R.id.action_addto).setVisible(true);
                popupMenu.getMenu().findItem(R.id.action_select).setVisible(false);
                popupMenu.getMenu().findItem(R.id.action_cancelselection).setVisible(true);
                if (state.kind != 1) {
                    popupMenu.getMenu().findItem(R.id.action_delete).setVisible(false);
                    popupMenu.getMenu().findItem(R.id.action_edit).setVisible(false);
                } else {
                    popupMenu.getMenu().findItem(R.id.action_delete).setVisible(true);
                    popupMenu.getMenu().findItem(R.id.action_edit).setVisible(true);
                }
            } else {
                popupMenu.getMenu().findItem(R.id.action_addto).setVisible(false);
                popupMenu.getMenu().findItem(R.id.action_select).setVisible(true);
                popupMenu.getMenu().findItem(R.id.action_cancelselection).setVisible(false);
                popupMenu.getMenu().findItem(R.id.action_delete).setVisible(state.kind == 1);
                if (state.kind != 1)
                    popupMenu.getMenu().findItem(R.id.action_edit).setVisible(false);
                else popupMenu.getMenu().findItem(R.id.action_edit).setVisible(true);
            }
        } else {
            popupMenu.getMenu().findItem(R.id.action_sortoptions).setVisible(true);
            popupMenu.getMenu().findItem(R.id.action_select_all).setVisible(true);
            popupMenu.getMenu().findItem(R.id.action_edit).setVisible(false);
            if (selectionMode) {
                if (state.kind == 1)
                    popupMenu.getMenu().findItem(R.id.action_delete).setVisible(true);
                else
                    popupMenu.getMenu().findItem(R.id.action_delete).setVisible(false);
                popupMenu.getMenu().findItem(R.id.action_select).setVisible(false);
                popupMenu.getMenu().findItem(R.id.action_cancelselection).setVisible(true);
                popupMenu.getMenu().findItem(R.id.action_addto).setVisible(true);
            } else {
                popupMenu.getMenu().findItem(R.id.action_delete).setVisible(false);
                popupMenu.getMenu().findItem(R.id.action_select).setVisible(true);
                popupMenu.getMenu().findItem(R.id.action_cancelselection).setVisible(false);
                popupMenu.getMenu().findItem(R.id.action_addto).setVisible(false);
            }
        }
        // The add-to submenu is rebuilt only in selection mode, the only mode in which add-to is
        // visible. Clearing drops whatever entries the resource defines, then the new-playlist
        // entry is added first.
        if (selectionMode) {
            popupMenu.getMenu().findItem(R.id.action_addto).getSubMenu().clear();
            popupMenu.getMenu().findItem(R.id.action_addto)
                    .getSubMenu().add(0, R.id.action_createplaylist, 0,
                    R.string.menu_options_newplaylist);
            List<Playlist> playlists = MainViewModel.getPlaylists();
            // Each playlist gets an item whose id is its list index, so three playlists give ids
            // 0, 1 and 2. An empty list leaves only the new-playlist entry.
            for (int i = 0; i < playlists.size(); i++) {
                popupMenu.getMenu().findItem(R.id.action_addto).getSubMenu().
                        add(0, i, 0, playlists.get(i).name);
                // The per-item listener returns false, so after menuItemListener runs, the click
                // is not consumed and the popup's own listener also receives it.
                popupMenu.getMenu().findItem(R.id.action_addto).getSubMenu()
                        .findItem(i).setOnMenuItemClickListener(
                        menuItem -> onMenuItemSelected(menuItem));
            }

        }
        popupMenu.setOnMenuItemClickListener(popupMenuListener);
        popupMenu.show();
    }

    /**
     * A selection with an id shows the selected playlist's name whatever its kind. Otherwise kinds
     * 0 to 4 pick a string resource, and any other kind leaves the title as ERROR.
     */
    private void updateTitle(MainViewModel viewModel, SelectionState state) {
        String title = "ERROR";
        if (state.id != -1) {
            title = viewModel.getSelectedPlaylist().name;
        } else {
            switch (state.kind) {
                case 0:
                    title = requireActivity().getString(R.string.misc_tracks);
                    break;
                case 1:
                    title = requireActivity().getString(R.string.misc_playlists);
                    break;
                case 2:
                    title = requireActivity().getString(R.string.misc_artists);
                    break;
                case 3:
                    title = requireActivity().getString(R.string.misc_albums);
                    break;
                case 4:
                    title = requireActivity().getString(R.string.misc_genres);
                    break;
            }
        }
        ((TextView) toolbarView.findViewById(R.id.toolbar_title)).setText(title);
    }

    private static void onLoadingChanged(Boolean isLoading) {
    }

    private void onContentChanged(List newPls) {
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Detaches the observers added in onStart, so each later onStart registers a fresh set
        // instead of stacking duplicates.
        new ViewModelProvider(requireActivity(), new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication())).get(MainViewModel.class).removeObservers(this);
    }

    @Override
    public final void onAttach(@androidx.annotation.NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onStart() {
        super.onStart();
        MainViewModel viewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication())).get(MainViewModel.class);
        // LiveData hands an active observer its latest value, so the title updates as soon as the
        // fragment starts if a selection is already set.
        viewModel.selection.observe(this, state -> updateTitle(viewModel, state));
        viewModel.playlists.observe(this, this::onContentChanged);
        viewModel.isLoading.observe(this, ToolbarFragment::onLoadingChanged);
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
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns false after notifying so the click keeps propagating to popupMenuListener.
     */
    private boolean onMenuItemSelected(MenuItem menuItem) {
        if (menuItemListener != null) menuItemListener.onMenuItemClick(menuItem);
        return false;
    }
}
