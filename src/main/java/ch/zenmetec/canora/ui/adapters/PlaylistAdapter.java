/*
 * Adapter for a grid of playlists that shows each name, track count and preview image. It can show
 * a checkbox for selection mode, and it highlights the playlist matching the view model's current
 * selection. Callers switch selectionMode and call toggleSelection, and getView reads both when it
 * draws rows. Selection is tracked by playlist id, not by row position.
 */
package ch.zenmetec.canora.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import ch.zenmetec.canora.R;
import ch.zenmetec.canora.util.ThemeUtils;
import ch.zenmetec.canora.model.theme.Playlist;
import ch.zenmetec.canora.ui.state.SelectionState;
import ch.zenmetec.canora.ui.viewmodel.MainViewModel;

import java.util.ArrayList;
import java.util.List;

public final class PlaylistAdapter extends ArrayAdapter<Playlist> {

  private final List<Playlist> playlists;
  private final Context context;
  private final MainViewModel viewModel;

  /**
   * Public and changed from outside; rows only show the new state after the list redraws.
   */
  public Boolean selectionMode = false;
  /**
   * Holds playlist ids, not positions, so a selection stays with its playlist if the list order
   * changes.
   */
  public final List<Integer> selectedIds = new ArrayList<>();

  public PlaylistAdapter(Context context, List<Playlist> playlists, MainViewModel viewModel) {
    // The layout resource 0 is never used for inflation, because getView inflates its own layout.
    super(context, 0, playlists);
    this.playlists = playlists;
    this.context = context;
    this.viewModel = viewModel;
  }

  /**
   * Playlists are identified by id; the id is added if absent and removed otherwise.
   */
  public final void toggleSelection(int position) {
    int playlistID = playlists.get(position).id;
    if (selectedIds.size() == 0 || !selectedIds.contains(playlistID)) {
      selectedIds.add(playlistID);
    } else {
      // The cast makes this remove(Object), which removes by value. With ids [3, 7], toggling id 7
      // removes the value 7; without the cast, remove(int) would treat 7 as an index and throw.
      selectedIds.remove((Integer) playlistID);
    }
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {

    final Playlist playlist = playlists.get(position);
    View v = convertView;

    // A recycled view is reused only if it contains subMenuTitle, meaning it came from this
    // layout; any other view is replaced by a fresh inflation.
    if (v == null || v.findViewById(R.id.subMenuTitle) == null) {
      LayoutInflater vi = LayoutInflater.from(context);
      v = vi.inflate(R.layout.grid_item_playlist, parent, false);
    }

    TextView playlistname = v.findViewById(R.id.subMenuTitle);
    TextView playlistamount = v.findViewById(R.id.subMenuTracks);
    ImageView playlistImage = v.findViewById(R.id.playlistImage);
    CheckBox selectCheck = v.findViewById(R.id.checkbox);

    playlistname.setText(playlist.name);
    // The count is the size of the playlist's track list followed by the localized word, for
    // example "12 " plus the string.
    playlistamount.setText(
            playlist.tracks.size() + " " + context.getString(R.string.misc_tracks));
    if (selectionMode) {
      selectCheck.setVisibility(View.VISIBLE);
      boolean playlistIsSelected = false;
      if (selectedIds.size() > 0) {
        for (Integer selectedId : selectedIds) {
          // The Integer is unboxed against the int id, so values are compared, not references.
          if (selectedId == playlists.get(position).id) {
            playlistIsSelected = true;
            break;
          }
        }
      }

      selectCheck.setChecked(playlistIsSelected);
    } else {
      selectCheck.setVisibility(View.GONE);
    }

    if (playlists.get(position).preview != null) {
      playlistImage.setImageBitmap(playlist.preview);
    } else {
      // Without a preview bitmap the placeholder drawable is set, so a recycled row never keeps
      // another playlist's image.
      playlistImage.setImageDrawable(context.getDrawable(R.drawable.artwork_unset));
    }

    final SelectionState selection = viewModel.selection.getValue();
    int colorAttr;
    // Highlighted only when the selection's sourceKind equals its kind and its sourceId equals this
    // playlist's id; a null selection means no highlight.
    if (selection != null
            && selection.sourceKind == selection.kind
            && selection.sourceId == playlists.get(position).id) {
      colorAttr = R.attr.colorHighlightPrimary;
    } else {
      colorAttr = R.attr.colorText;
    }

    // Name and track count always share one resolved theme color, either the highlight or the
    // normal text color.
    playlistname.setTextColor(ThemeUtils.resolveColor(colorAttr, context));
    playlistamount.setTextColor(ThemeUtils.resolveColor(colorAttr, context));

    return v;
  }
}
