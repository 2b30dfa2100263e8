/*
 * Adapter for a song list that shows title, artist and a minutes:seconds duration for each song.
 * In selection mode it adds a checkbox, and it marks the row of the current song when the view
 * model's selection shows the playing list. Callers set selectionMode and call toggleSelection,
 * and getView reads both when it draws rows. Selection is tracked by song id.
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
import ch.zenmetec.canora.data.model.MediaItem;
import ch.zenmetec.canora.util.ProgressUtils;
import ch.zenmetec.canora.util.KeyboardUtils;
import ch.zenmetec.canora.ui.state.SelectionState;
import ch.zenmetec.canora.ui.viewmodel.MainViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class SongAdapter extends ArrayAdapter<MediaItem> {

  private final List<MediaItem> songs;
  private final Context context;
  private final MainViewModel viewModel;

  public Boolean selectionMode = false;
  /**
   * Holds song ids from getId, not row positions.
   */
  public final List<Integer> selectedSongIds = new ArrayList<>();

  public SongAdapter(Context context, List<MediaItem> songs, MainViewModel viewModel) {
    super(context, 0, songs);
    this.songs = songs;
    this.context = context;
    this.viewModel = viewModel;
  }

  public final void toggleSelection(int position) {
    int songId = songs.get(position).getId();
    if (selectedSongIds.size() == 0 || !selectedSongIds.contains(songId)) {
      selectedSongIds.add(songId);
    } else {
      // The Integer cast picks remove(Object), so the id value is removed instead of whatever sits
      // at that index.
      selectedSongIds.remove((Integer) songId);
    }
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;

    // Recycled views are reused only if they come from the song layout, which is checked through
    // listsongname.
    if (v == null || v.findViewById(R.id.listsongname) == null) {
      LayoutInflater vi = LayoutInflater.from(context);
      v = vi.inflate(R.layout.list_item_song, parent, false);
    }

    TextView songName = v.findViewById(R.id.listsongname);
    TextView artistName = v.findViewById(R.id.listinterpret);
    TextView songtime = v.findViewById(R.id.listsonglength);
    CheckBox selectCheck = v.findViewById(R.id.checkbox);
    ImageView backgroundImage = v.findViewById(R.id.backgroundImage);

    songName.setText(songs.get(position).getTitle());
    artistName.setText(songs.get(position).getArtist());
    long time = songs.get(position).getDuration();
    // The whole minutes are taken first, and the seconds come from what is left. For example,
    // 185000 ms gives 3 minutes, and 185000 − 180000 = 5000 ms gives 5 seconds; each passes
    // through twoDigits before being joined with a colon. Minutes are not wrapped at 60, so
    // 3660000 ms yields 61 minutes.
    String minutes =
            KeyboardUtils.twoDigits(ProgressUtils.toInt(TimeUnit.MILLISECONDS.toMinutes(time)));
    String seconds =
            KeyboardUtils.twoDigits(
                    ProgressUtils.toInt(
                            TimeUnit.MILLISECONDS.toSeconds(
                                    time - (TimeUnit.MILLISECONDS.toMinutes(time) * 60 * 1000))));
    songtime.setText(minutes + ":" + seconds);

    if (selectionMode) {
      selectCheck.setVisibility(View.VISIBLE);
      // With an empty selection the checkbox is cleared explicitly, so a recycled row doesn't keep
      // an old checked state.
      if (selectedSongIds.size() > 0) {
        boolean songIsSelected = false;
        for (Integer selectedId : selectedSongIds) {
          if (selectedId == songs.get(position).getId()) {
            songIsSelected = true;
            break;
          }
        }
        selectCheck.setChecked(songIsSelected);
      } else {
        selectCheck.setChecked(false);
      }
    } else {
      selectCheck.setVisibility(View.GONE);
    }

    // Mark the row of the current song when the selection state matches
    final SelectionState selection = viewModel.selection.getValue();
    // The list counts as the playing list only when the selection's id equals its sourceId and its
    // kind equals its sourceKind; a null selection counts as not playing.
    boolean showsPlayingList =
            selection != null
                    && selection.id == selection.sourceId
                    && selection.kind == selection.sourceKind;
    final MediaItem media = viewModel.currentSong.getValue();

    // The marker shows only when all three conditions hold. A missing current song or a different
    // id hides it, which also clears it on recycled rows.
    if (!showsPlayingList ||
            media == null ||
            songs.get(position).getId() != media.getId()) {
      backgroundImage.setVisibility(View.GONE);
    } else {
      backgroundImage.setVisibility(View.VISIBLE);
    }

    return v;
  }

  @Override
  public final void notifyDataSetChanged() {
    super.notifyDataSetChanged();
  }
}
