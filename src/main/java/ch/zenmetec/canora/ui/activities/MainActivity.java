/*
 * Runs the app's main screen through one MainViewModel shared by a navigation drawer, a toolbar
 * fragment, a content list/grid fragment and a player control fragment. What the screen shows is a
 * SelectionState held in the view model: the kind and id being viewed, plus the kind and id that
 * playback was started from. Drawer taps, list taps, menu items and back presses build or change
 * that state and post it again, so its observers redraw. Editors, settings and the store are
 * started for a result with request codes 43, 44, 46 and 47. An edited object is put in
 * MainViewModel's static cached object before launch and read back when the result arrives. A
 * content observer on device audio offers a reload: its dialog shows at once while resumed, and
 * otherwise waits for onResume.
 */
package ch.zenmetec.canora.ui.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import ch.zenmetec.canora.R;
import ch.zenmetec.canora.application.MainApplication;
import ch.zenmetec.canora.data.model.MediaItem;
import ch.zenmetec.canora.data.model.MediaItemLoader;
import ch.zenmetec.canora.data.model.audio.LocalMediaItem;
import ch.zenmetec.canora.model.theme.Playlist;
import ch.zenmetec.canora.settings.SettingsMap;
import ch.zenmetec.canora.service.MediaPlayerService;
import ch.zenmetec.canora.ui.activities.editors.EditorAudioActivity;
import ch.zenmetec.canora.ui.activities.editors.EditorPlaylistActivity;
import ch.zenmetec.canora.ui.activities.iap.StoreActivity;
import ch.zenmetec.canora.ui.activities.service.ServiceBoundActivity;
import ch.zenmetec.canora.ui.activities.settings.SettingsActivity;
import ch.zenmetec.canora.ui.controls.ContentDisplayFragment;
import ch.zenmetec.canora.ui.controls.ControlFragment;
import ch.zenmetec.canora.ui.controls.ToolbarFragment;
import ch.zenmetec.canora.ui.dialogs.ActionDialogs;
import ch.zenmetec.canora.ui.dialogs.DialogType;
import ch.zenmetec.canora.ui.menu.ContextMenuListener;
import ch.zenmetec.canora.ui.selector.ViewSelector;
import ch.zenmetec.canora.ui.state.SelectionState;
import ch.zenmetec.canora.ui.viewmodel.MainViewModel;
import ch.zenmetec.canora.util.message.MessageHelper;
import ch.zenmetec.canora.util.observer.ChangeListener;
import ch.zenmetec.canora.util.observer.MediaObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// This is the root activity of the app, handling all its visible UI components:
// a nav drawer with a button list and the main UI split into Toolbar, Selection List and Player Control Area

// Selection kinds:
// Kind 0: Tracks
// Kind 1: Playlists
// Kind 2: Artists
// Kind 3: Albums
// Kind 4: Genres

public class MainActivity extends ServiceBoundActivity implements AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener, ContextMenuListener, ViewSelector.ClickHandler {

	/**
	 * Either created in onCreate or looked up by the tag "TOOLBAR" after a restore, then given its
	 * listeners, drawer and menu resource.
	 */
	private ToolbarFragment toolbarFragment;

	/**
	 * Tagged "CONTENTDISPLAY". It holds the list and grid, the current multi-selection and the
	 * item lookup used by the context menu.
	 */
	private ContentDisplayFragment contentDisplayFragment;

	/**
	 * Tagged "CONTENTCONTROL". It is switched to its small player form whenever a drawer tap
	 * changes the selection kind.
	 */
	private ControlFragment contentControlFragment;

	/**
	 * Set to the "tmp" folder under the app's files directory, emptied on each onCreate, and
	 * passed to writeTags when a track edit is saved.
	 */
	private File tmpDir;

	/**
	 * Stays null when onCreate hands over to LoadingActivity before reaching registration.
	 * onDestroy checks for that.
	 */
	private MediaObserver mediaObserver;

	/**
	 * Set by the media observer when audio changes while the activity is not resumed. onResume
	 * clears it once and then shows the update dialog.
	 */
	private boolean updatePending = false;

	/**
	 * Runs from the selection observer, so the highlighted drawer button follows every selection
	 * change. A kind outside 0 to 4 leaves the current highlight as it is.
	 */
	private static void selectNavButton(ViewSelector viewSelector, SelectionState selectionState) {
		int resId;
		switch (selectionState.kind) {
			case 0:
				resId = R.id.nav_button_tracks;
				break;
			case 1:
				resId = R.id.nav_button_playlists;
				break;
			case 2:
				resId = R.id.nav_button_artists;
				break;
			case 3:
				resId = R.id.nav_button_albums;
				break;
			case 4:
				resId = R.id.nav_button_genres;
				break;
			default:
				return;
		}
		viewSelector.selectView(resId);
	}

	/**
	 * Opens the search options dialog against the shared view model. The clicked view is not
	 * consulted.
	 */
	private void showSearchOptions(MainViewModel viewModel, View v) {
		ActionDialogs.showDialog(DialogType.SEARCH, this, viewModel);
	}

	/**
	 * Runs on each change of the settings LiveData and persists the view model's current settings
	 * value through the theme store.
	 */
	private void onSettingsChanged(MainViewModel viewModel, SettingsMap settingsMap) {
		MainApplication.getInstance().themeStore.saveSettings(viewModel.settings.getValue());
	}

	/**
	 * Always returns false, whatever addSelectedSongs does.
	 */
	private boolean handleToolbarItem(MainViewModel viewModel, MenuItem item) {
		// Copies the fragment's selected ids into a new list before publishing them. The menu item
		// id is then used as an index into getPlaylists(), so toolbar item ids must equal playlist
		// positions.
		ArrayList<Integer> saveSelection = new ArrayList<>(this.contentDisplayFragment.getSelectedIds());
		viewModel.selectedIds.setValue(saveSelection);
		viewModel.addSelectedSongs(this, MainViewModel.getPlaylists().get(item.getItemId()).id);
		return false;
	}

	/**
	 * Declining needs no action, because the dialog dismisses itself.
	 */
	private static void onUpdateDeclined(DialogInterface dialogInterface, int which) {

	}

	/**
	 * Restarts through LoadingActivity and finishes this instance so that the stale one does not
	 * stay behind it.
	 */
	private void onUpdateConfirmed(DialogInterface dialogInterface, int which) {
		this.startActivity(new Intent(this, LoadingActivity.class));
		this.finish();
	}

	private void toggleSearchVisible(View v) {
		// With this activity as the owner, ViewModelProvider returns the same MainViewModel
		// instance on every call, so each method's lookup sees the same shared state.
		MainViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(this.getApplication())).get(MainViewModel.class);
		// A null isSearchActive passes true; otherwise it passes the negation of the current value.
		viewModel.isSearchActive.setValue((viewModel.isSearchActive.getValue() == null) ? true : !viewModel.isSearchActive.getValue());
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v) {
		MainViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(this.getApplication())).get(MainViewModel.class);
		// A long press in the track list gets the audio file menu. In the grid, only the playlists
		// kind (1) gets the menu with edit, and the other groupings get the variant without it.
		// Any other view adds nothing.
		switch (v.getId()) {
			case R.id.listView:
				this.getMenuInflater().inflate(R.menu.contextmenu_audiofile, menu);
				break;
			case R.id.gridView:
				MenuInflater inflater = this.getMenuInflater();
				SelectionState selectionState = viewModel.selection.getValue();
				if (selectionState == null) throw new NullPointerException("Indicators Null");
				if (selectionState.kind != 1)
					inflater.inflate(R.menu.contextmenu_audioplaylist_noedit, menu);
				else
					inflater.inflate(R.menu.contextmenu_audioplaylist, menu);
				break;
		}
	}

	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		// The position of the long-pressed row in its AdapterView, used by every case below.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		MainViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(this.getApplication())).get(MainViewModel.class);
		// Track editing uses request code 43, handled in onActivityResult. The track is handed
		// over through the static cached object.
		switch (item.getItemId()) {
			case R.id.contentEdit: {
				Intent intent = new Intent(this, EditorAudioActivity.class);
				MediaItem selectedTrack;
				// A failed lookup or cast leaves selectedTrack null, so no editor starts, but the
				// item still counts as handled.
				try {
					selectedTrack = (MediaItem) contentDisplayFragment.getItem(info.position);
				} catch (Exception e) {
					e.printStackTrace();
					selectedTrack = null;
				}
				if (selectedTrack != null) {
					MainViewModel.setCachedObject(selectedTrack);
					this.startActivityForResult(intent, 43);
				}
			}
			return true;
			// Both select entries switch on selection mode and toggle the pressed position.
			case R.id.contentSelect:
			case R.id.subMenuselect:
				viewModel.selectionMode.setValue(true);
				contentDisplayFragment.toggleSelection(info.position);
				return true;
			case R.id.subMenuEdit: {
				// Playlist editing uses request code 44. onActivityResult reads the cached
				// playlist back and saves or deletes it.
				Intent intent = new Intent(this, EditorPlaylistActivity.class);
				Playlist selectedPlaylist;
				try {
					selectedPlaylist = (Playlist) contentDisplayFragment.getItem(info.position);
				} catch (Exception e) {
					e.printStackTrace();
					selectedPlaylist = null;
				}
				if (selectedPlaylist != null) {
					MainViewModel.setCachedObject(selectedPlaylist);
					this.startActivityForResult(intent, 44);
				}
				return true;
			}
		}
		return false;
	}

	//main nav drawer button listener
	@SuppressLint("RtlHardcoded")
	@Override
	public boolean handleClick(View v) {
		// Returning false leaves the drawer open with nothing changed. Every other path ends by
		// closing the drawer and returning true.
		int resId = v.getId();
		MainViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(this.getApplication())).get(MainViewModel.class);
		// Before any selection exists, the click is consumed and the drawer stays open.
		if (viewModel.selection.getValue() == null) {
			return true;
		}
		SelectionState newSelectionState = new SelectionState(viewModel.selection.getValue());
		// only the content buttons change the selection, all others just close the drawer
		boolean selectionChanged = true;
		switch (resId) {
			case R.id.nav_button_tracks:
				// Tracks have no id level, so tapping tracks again is always ignored. For the
				// other kinds only the top level (id -1) is ignored. Example: viewing artist 3 and
				// tapping artists gives kind 2 with id -1, back at the artist list.
				if (newSelectionState.kind == 0) return false;
				newSelectionState.kind = 0;
				break;
			case R.id.nav_button_playlists:
				if (newSelectionState.kind == 1 && newSelectionState.id == -1) return false;
				newSelectionState.kind = 1;
				break;
			case R.id.nav_button_artists:
				if (newSelectionState.kind == 2 && newSelectionState.id == -1) return false;
				newSelectionState.kind = 2;
				break;
			case R.id.nav_button_albums:
				if (newSelectionState.kind == 3 && newSelectionState.id == -1) return false;
				newSelectionState.kind = 3;
				break;
			case R.id.nav_button_genres:
				if (newSelectionState.kind == 4 && newSelectionState.id == -1) return false;
				newSelectionState.kind = 4;
				break;
			case R.id.nav_button_settings: {
				startActivityForResult(new Intent(this, SettingsActivity.class), 46);
				selectionChanged = false;
				break;
			}
			case R.id.nav_button_store: {
				startActivityForResult(new Intent(this, StoreActivity.class), 47);
				selectionChanged = false;
				break;
			}
			case R.id.nav_button_rate: {
				// Tries the store app's market URI first and falls back to the web page when no
				// activity handles that scheme.
				final String appPackageName = getPackageName();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
				}
				selectionChanged = false;
				break;
			}
			case R.id.nav_button_info: {
				// Opens the system settings page for this app.
				final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setData(Uri.parse("package:" + getPackageName()));
				startActivity(intent);
				selectionChanged = false;
				break;
			}
			default: //not handleable
				selectionChanged = false;
				break;
		}
		if (selectionChanged) {
			// Any kind switch lands on its top level and leaves selection mode. The playback
			// source fields are kept.
			newSelectionState.id = -1;
			this.contentControlFragment.showSmallPlayer();
			viewModel.selection.setValue(newSelectionState);
			viewModel.selectionMode.setValue(false);
		}
		((DrawerLayout) findViewById(R.id.root)).closeDrawer(GravityCompat.START);
		return true;
	}

	@Override
	public final void onPlayerConnected() {
		final MainViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(this.getApplication())).get(MainViewModel.class);
		// Publishes the bound service through the view model. onPlayerDisconnected clears it to
		// null again.
		viewModel.playerService.setValue(this.getPlayerService());
	}

	@Override
	public final void onPlayerDisconnected() {
		final MainViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(this.getApplication())).get(MainViewModel.class);
		viewModel.playerService.setValue(null);
	}

	final void showUpdateDialog() {
		// Yes restarts through LoadingActivity via onUpdateConfirmed, and No does nothing.
		final AlertDialog.Builder updateUIDialogBuilder = new AlertDialog.Builder(this);
		updateUIDialogBuilder.setTitle(this.getString(R.string.updatecontent_title));
		updateUIDialogBuilder.setMessage(this.getString(R.string.updatecontent_text));
		updateUIDialogBuilder.setPositiveButton(this.getString(R.string.misc_yes), this::onUpdateConfirmed);
		updateUIDialogBuilder.setNegativeButton(this.getString(R.string.misc_no), MainActivity::onUpdateDeclined);
		final AlertDialog updateUIDialog = updateUIDialogBuilder.create();
		updateUIDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MainViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(this.getApplication())).get(MainViewModel.class);
		// Request codes come from the starts in this class: 43 is the track editor, 44 the
		// playlist editor, 46 settings and 47 the store.
		switch (requestCode) {
			case 44:
				// The playlist editor reports 0 for an update and 1 for a delete. A missing cached
				// Playlist, or one of another type, is skipped silently.
				switch (resultCode) {
					case 0:
						if (MainViewModel.getCachedObject() == null || !(MainViewModel.getCachedObject() instanceof Playlist)) {
							break;
						}
						Playlist updatedPlaylist = (Playlist) MainViewModel.getCachedObject();
						// The cached playlist is the one edited in the editor, and it is saved as
						// returned.
						MainViewModel.savePlaylist(updatedPlaylist);
						break;
					case 1:
						if (MainViewModel.getCachedObject() == null || !(MainViewModel.getCachedObject() instanceof Playlist)) {
							break;
						}
						Playlist deletedPlaylist = (Playlist) MainViewModel.getCachedObject();
						SelectionState selectionState = viewModel.selection.getValue();
						// A playback source that is the deleted playlist is cleared, whatever is on
						// screen, so onBackPressed cannot navigate into the deleted id. When the
						// deleted playlist is the one on screen, fall back to the playlists list.
						if (selectionState != null && selectionState.sourceKind == 1 && deletedPlaylist.id == selectionState.sourceId) {
							selectionState.sourceKind = -1;
							selectionState.sourceId = -1;
						}
						if (selectionState != null && selectionState.kind == 1 && deletedPlaylist.id == selectionState.id) {
							selectionState.id = -1;
							viewModel.lastSelection = null;
							viewModel.selection.setValue(selectionState);
						}
						// The selection is adjusted before the delete, so observers never see an
						// id that is being removed.
						MainViewModel.deletePlaylist(this, deletedPlaylist.id);
						break;
					default:
						break;
				}
				break;
			case 46:
				// The theme is applied in onCreate before setContentView, so reloading settings is
				// followed by recreate for a new theme to take effect.
				viewModel.loadSettings();
				this.recreate();
				break;
			case 47: //store
				break;
			case 48:
				// Posting the same value again notifies all selection observers so they reload
				// their content.
				viewModel.selection.setValue(viewModel.selection.getValue());
				break;
			case 43:
				// Result 0 means the editor returned a changed track. Any other result leaves the
				// file untouched.
				if (resultCode == 0) {
					// A null cache, or a runtime class that fails the isAssignableFrom test
					// against LocalMediaItem, throws instead of writing.
					if (MainViewModel.getCachedObject() == null || !(MainViewModel.getCachedObject().getClass().isAssignableFrom(LocalMediaItem.class))) {
						throw new RuntimeException("INVALID PARCEL");
					}
					LocalMediaItem updatedSong = (LocalMediaItem) MainViewModel.getCachedObject();
					// Tags are written using tmpDir and the content resolver, and the message
					// names the track's URI either way.
					boolean success = viewModel.writeTags(this.tmpDir, this.getContentResolver(), updatedSong);
					if (success) {
						MessageHelper.show(this, "Successfully wrote:\n" + Uri.parse(updatedSong.uri));
					} else {
						MessageHelper.show(this, "Failed writing file:\n" + Uri.parse(updatedSong.uri));
					}
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		MainViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(this.getApplication())).get(MainViewModel.class);
		SelectionState selectionState = viewModel.selection.getValue();
		// A missing selection is treated as a broken state and throws, even before the drawer
		// check.
		if (selectionState == null) {
			throw new NullPointerException("SELECTION INDICATORS NULL");
		}
		DrawerLayout drawer = findViewById(R.id.root);
		// Each step handles one back press and returns, so only one layer closes per press.
		if (drawer.isDrawerOpen(Gravity.LEFT)) {
			drawer.closeDrawer(Gravity.LEFT);
			return;
		}
		if (viewModel.isPlayerExpanded.getValue() != null && viewModel.isPlayerExpanded.getValue()) {
			viewModel.isPlayerExpanded.setValue(false);
			return;
		}
		if (viewModel.selectionMode.getValue() != null && viewModel.selectionMode.getValue()) {
			viewModel.selectionMode.setValue(false);
			return;
		}
		if (viewModel.isSearchActive.getValue() != null && viewModel.isSearchActive.getValue()) {
			viewModel.isSearchActive.setValue(false);
			return;
		}
		// Back works through a fixed chain: the drawer, then the expanded player, selection mode and
		// search, then navigation, and only then the quit dialog. sourceKind and sourceId hold the
		// kind and id that playback was started from, set in onItemClick. Example: playing from
		// playlist 7 (sourceKind 1, sourceId 7) while viewing artist 3 (kind 2, id 3). The first back
		// gives kind 2 with id -1, the second gives kind 1 with id 7, and the third shows the quit
		// dialog.
		if (selectionState.kind != 0 && selectionState.id != -1 && selectionState.sourceKind != selectionState.kind) {
			selectionState.id = -1;
			viewModel.selection.setValue(selectionState);
			return;
		}
		// This jumps back to the playback source unless it is already shown. A tracks source
		// (sourceKind 0) qualifies even when sourceId is -1. Other kinds need a real id in sourceId.
		if (selectionState.sourceKind != -1 && (selectionState.sourceKind == 0 || (selectionState.sourceId != -1)) && (selectionState.kind != selectionState.sourceKind || selectionState.id != selectionState.sourceId)) {
			selectionState.kind = selectionState.sourceKind;
			selectionState.id = selectionState.sourceId;
			viewModel.selection.setValue(selectionState);
			return;
		}
		// Reached when there is no playback source or it is already the shown view.
		ActionDialogs.showDialog(DialogType.EXIT, this, viewModel);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A plain file in the way is deleted and replaced by the folder. Any failure to create,
		// delete or clear ends the process.
		this.tmpDir = new File(this.getFilesDir().getAbsolutePath() + "/tmp");
		if (!this.tmpDir.exists()) {
			if (!this.tmpDir.mkdir()) System.exit(1);
		} else if (!this.tmpDir.isDirectory()) {
			if (!this.tmpDir.delete()) System.exit(1);
			if (!this.tmpDir.mkdir()) System.exit(1);
		}
		// Files left from earlier runs are cleared. Only direct children are deleted, and any
		// failed delete ends the process.
		File[] tmpFiles = this.tmpDir.listFiles();
		if ((tmpFiles != null) && (tmpFiles.length > 0)) {
			for (File file : tmpFiles) {
				if (!file.delete()) System.exit(1);
			}
		}
		MainViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(this.getApplication())).get(MainViewModel.class);
		// Without custom settings, or when they fail to load, the work is handed to
		// LoadingActivity. The method returns before fragments, observers or the content observer
		// are set up.
		if (!MainViewModel.isCustomSettings()) {
			startActivity(new Intent(this, LoadingActivity.class));
			finish();
			return;
		}
		if (!viewModel.loadSettings()) {
			startActivity(new Intent(this, LoadingActivity.class));
			finish();
			return;
		}
		// The theme must be set before setContentView so the inflated layout picks it up.
		this.setTheme(MainApplication.getInstance().getSelectedTheme().color);
		MainViewModel.applyWindowStyle(this);
		this.setContentView(R.layout.main);
		// On restore the fragment manager has already re-created the fragments. They are looked up
		// by the tags used in the else branch below instead of being added again, so those tags
		// must stay in sync.
		if (savedInstanceState != null && (savedInstanceState.getParcelable("STATE") != null)) {
			// The restored view model's LiveData fields replace the current instance's fields.
			// Observers registered further down therefore attach to the restored objects.
			MainViewModel stateViewmodel = savedInstanceState.getParcelable("STATE");
			if (stateViewmodel != null) {
				viewModel.selection = stateViewmodel.selection;
				viewModel.playlists = stateViewmodel.playlists;
				viewModel.settings = stateViewmodel.settings;
				viewModel.currentSong = stateViewmodel.currentSong;
				viewModel.searchQuery = stateViewmodel.searchQuery;
				viewModel.isPlayerExpanded = stateViewmodel.isPlayerExpanded;
				viewModel.selectionMode = stateViewmodel.selectionMode;
				viewModel.isSearchActive = stateViewmodel.isSearchActive;
				viewModel.isLoading = stateViewmodel.isLoading;
				viewModel.playerService = stateViewmodel.playerService;
				viewModel.songs = stateViewmodel.songs;
				viewModel.lastSelection = stateViewmodel.lastSelection;

				viewModel.loadSettings();
				final FragmentManager fm = this.getSupportFragmentManager();
				this.toolbarFragment = (ToolbarFragment) fm.findFragmentByTag("TOOLBAR");
				this.contentDisplayFragment = (ContentDisplayFragment) fm.findFragmentByTag("CONTENTDISPLAY");
				this.contentControlFragment = (ControlFragment) fm.findFragmentByTag("CONTENTCONTROL");
			} else this.finish();
		} else {
			// Skipped if the activity is already finishing, so no fragments are added to a closing
			// activity.
			if (!this.isFinishing()) {
				final FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
				// The fragments stay off the back stack, so back presses reach onBackPressed
				// instead of removing them.
				transaction.disallowAddToBackStack();
				this.toolbarFragment = new ToolbarFragment();
				transaction.add(R.id.toolbarHost, this.toolbarFragment, "TOOLBAR");
				this.contentDisplayFragment = new ContentDisplayFragment();
				transaction.add(R.id.contentHost, this.contentDisplayFragment, "CONTENTDISPLAY");
				this.contentControlFragment = new ControlFragment();
				transaction.add(R.id.controlHost, this.contentControlFragment, "CONTENTCONTROL");
				transaction.commit();
				// The chained assignments give kind = sourceKind = 0 (tracks) and id = sourceId = -1
				// (no entry).
				SelectionState defaultSelection = new SelectionState();
				defaultSelection.sourceKind = 0;
				defaultSelection.kind = defaultSelection.sourceKind;
				defaultSelection.sourceId = -1;
				defaultSelection.id = defaultSelection.sourceId;
				viewModel.selection.setValue(defaultSelection);
			} else this.finish();
		}
		// Every settings change is saved through onSettingsChanged.
		viewModel.settings.observe(this, (newSettings) -> this.onSettingsChanged(viewModel, newSettings));
		final ViewSelector viewSelector = new ViewSelector(findViewById(R.id.nav_content_root));
		viewModel.selection.observe(this, (selectionState) -> selectNavButton(viewSelector, selectionState));
		viewSelector.setOnChildClickListener(this);
		this.toolbarFragment.popupMenuListener = this;
		// The toolbar's own menu items go to handleToolbarItem, and its popup menu goes to
		// onMenuItemClick.
		this.toolbarFragment.menuItemListener = (item) -> this.handleToolbarItem(viewModel, item);
		this.toolbarFragment.drawerLayout = findViewById(R.id.root);
		this.toolbarFragment.menuResId = R.menu.toolbar_menu;
		this.toolbarFragment.searchListener = v -> this.toggleSearchVisible(v);
		this.contentDisplayFragment.optionsClickListener = v -> this.showSearchOptions(viewModel, v);
		// Taps arrive in onItemClick and long-press menus in onCreateContextMenu.
		this.contentDisplayFragment.itemClickListener = this;
		if (this.contentDisplayFragment.rootView != null) { //new view is not created yet we must skip this
			((ListView) this.contentDisplayFragment.rootView.findViewById(R.id.listView)).setOnItemClickListener(this);
			((GridView) this.contentDisplayFragment.rootView.findViewById(R.id.gridView)).setOnItemClickListener(this);
		}
		this.contentDisplayFragment.contextMenuListener = this;
		// Both onChange forms end in the same check. The form without a URI passes null.
		this.mediaObserver = new MediaObserver(new ChangeListener() {
			@Override
			public final void onChange(boolean selfChange) {
				this.onChange(selfChange, null);
			}

			@Override
			public final void onChange(boolean selfChange, Uri uri) {
				// When resumed, the dialog shows now. Otherwise the flag defers it to the next
				// onResume, so a change during a background stint gives one dialog on return.
				if (MainActivity.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
					MainActivity.this.showUpdateDialog();
				} else {
					MainActivity.this.updatePending = true;
				}
			}
		});
		// With notifyForDescendants true, changes under any URI below the external audio
		// collection also trigger the observer.
		this.getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, this.mediaObserver);
	}

	@Override
	public void onDestroy() {
		// onCreate returns before registering when it hands over to LoadingActivity.
		if (this.mediaObserver != null) this.getContentResolver().unregisterContentObserver(this.mediaObserver);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View v, int position, long rowId) {
		MainViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(this.getApplication())).get(MainViewModel.class);
		SelectionState selectionState = viewModel.selection.getValue();
		// In selection mode a tap only toggles that row and never navigates or plays.
		if (viewModel.selectionMode.getValue() != null && viewModel.selectionMode.getValue()) { //mark
			this.contentDisplayFragment.toggleSelection(position);
			return;
		}
		// When isTypeOnly() holds, the tapped position indexes viewModel.playlists, and the
		// entry's id becomes the selection id. Otherwise the tap starts playback, but only
		// while a player service is bound.
		if (selectionState != null && selectionState.isTypeOnly()) {
			if (viewModel.playlists.getValue() != null) {
				if (viewModel.selection.getValue() != null) {
					SelectionState newSelectionState = new SelectionState(viewModel.selection.getValue());
					// The tapped position indexes the playlists list. Example: tapping position 2
					// under artists shows the entry at index 2 of that list.
					newSelectionState.id = viewModel.playlists.getValue().get(position).id;
					viewModel.selection.setValue(newSelectionState);
				}
			}
		} else {
			MediaPlayerService player = this.playerService;
			// With no bound player service the tap does nothing.
			if (player != null) {
				List<MediaItem> songs = new ArrayList<>();
				// Each item passes through MediaItemLoader.copy before the list is handed to the
				// player.
				for (MediaItem item : viewModel.songs) songs.add(MediaItemLoader.copy(item));
				player.setPlaylist(songs);
				SelectionState state = viewModel.selection.getValue();
				if (state != null) {
					// Records the current view as the playback source, which onBackPressed later
					// navigates back to.
					state.sourceKind = state.kind;
					state.sourceId = state.id;
				}
				this.contentDisplayFragment.refreshAdapters();
				if (viewModel.playlists.getValue() != null) {
					// The track is taken from the first playlist's tracks at the tapped position,
					// so inside a grouping that list must match the rows shown. It is played by id
					// and published as currentSong.
					MediaItem song = viewModel.playlists.getValue().get(0).tracks.get(position);
					player.playById(song.getId());
					viewModel.currentSong.setValue(song);
				}
			}
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		MainViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(this.getApplication())).get(MainViewModel.class);
		switch (item.getItemId()) {
			case R.id.action_settings:
				this.startActivityForResult(new Intent(this, SettingsActivity.class), 46);
				break;
			case R.id.action_select:
				viewModel.selectionMode.setValue(true);
				break;
			case R.id.action_cancelselection:
				viewModel.selectionMode.setValue(false);
				break;
			// Selection mode stays on even when nothing can be toggled. Each index whose id is not
			// selected yet is passed to toggleSelection: playlists at a kind's top level,
			// otherwise the first playlist's tracks, where a track can be listed twice.
			case R.id.action_select_all:
				viewModel.selectionMode.setValue(true);
				// Without a selection or playlists, only selection mode is switched on.
				if (viewModel.selection.getValue() == null || viewModel.playlists.getValue() == null) {
					break;
				} else {
					if (viewModel.selection.getValue().isTypeOnly()) {
						if (viewModel.playlists.getValue().size() > 0) {
							for (int i = 0; i < viewModel.playlists.getValue().size(); i++) {
								if (!this.contentDisplayFragment.getSelectedIds().contains(viewModel.playlists.getValue().get(i).id))
									this.contentDisplayFragment.toggleSelection(i);
							}
							break;
						}
					} else {
						if (viewModel.playlists.getValue().size() > 0) {
							for (int i = 0; i < viewModel.playlists.getValue().get(0).tracks.size(); i++) {
								if (!this.contentDisplayFragment.getSelectedIds().contains(viewModel.playlists.getValue().get(0).tracks.get(i).getId()))
									this.contentDisplayFragment.toggleSelection(i);
							}
							break;
						}
					}
				}
				break;
			// Consumed here without further action.
			case R.id.action_addto:
				break;
			case R.id.action_createplaylist: {
				// The selected ids are stored in the view model for the playlist dialog to read.
				final List<Integer> saveSelection = this.contentDisplayFragment.getSelectedIds();
				viewModel.selectedIds.setValue(saveSelection);
				ActionDialogs.showDialog(DialogType.PLAYLIST_CREATE, this, viewModel);
				break;
			}
			case R.id.action_edit: {
				Intent intent = new Intent(this, EditorPlaylistActivity.class);
				Playlist selectedPlaylist;
				try {
					// If getSelectedPlaylist throws or returns null, no editor starts.
					selectedPlaylist = viewModel.getSelectedPlaylist();
				} catch (Exception e) {
					e.printStackTrace();
					selectedPlaylist = null;
				}
				if (selectedPlaylist != null) {
					MainViewModel.setCachedObject(selectedPlaylist);
					this.startActivityForResult(intent, 44);
				}
			}
			break;
			// Three cases. Inside an open playlist without selection mode, the whole playlist is
			// deleted. Inside an open playlist with selection mode, only the selected tracks are
			// removed. Anywhere else, the selected content is deleted.
			case R.id.action_delete: { //main selection indicates both ID and KIND
				DialogType type;
				if ((viewModel.selection.getValue() != null) && (viewModel.selection.getValue().kind == 1) && (viewModel.selection.getValue().id != -1)) {
					if ((viewModel.selectionMode.getValue() == null) || !viewModel.selectionMode.getValue()) {
						type = DialogType.PLAYLIST_DELETE;
					} else {
						final List<Integer> saveSelection = this.contentDisplayFragment.getSelectedIds();
						viewModel.selectedIds.setValue(saveSelection);
						type = DialogType.FILE_DELETE;
					}
				} else {
					final List<Integer> saveSelection = this.contentDisplayFragment.getSelectedIds();
					viewModel.selectedIds.setValue(saveSelection);
					type = DialogType.PLAYLIST_DELETE_MULTIPLE;
				}
				ActionDialogs.showDialog(type, this, viewModel);
				break;
			}
			case R.id.action_sortoptions:
				// Sorting is left to the SORT dialog over the shared view model.
				ActionDialogs.showDialog(DialogType.SORT, this, viewModel);
				break;
			default:
				return false;
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the update dialog once for media changes that arrived while in the background.
		if (this.updatePending) {
			this.updatePending = false;
			this.showUpdateDialog();
		}
		MainViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(this.getApplication())).get(MainViewModel.class);
		// Reloads settings and posts the selection again, so observers refresh each time the
		// activity returns to the foreground, including after an editor closes.
		viewModel.loadSettings();
		viewModel.selection.setValue(viewModel.selection.getValue());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		MainViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(this.getApplication())).get(MainViewModel.class);
		// The whole view model is stored under "STATE", the key onCreate reads on restore, so both
		// must stay the same.
		outState.putParcelable("STATE", viewModel);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
