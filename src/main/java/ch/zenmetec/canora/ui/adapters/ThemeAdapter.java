/*
 * Adapter for a grid of themes that shows each theme's description and icon. It draws a
 * highlighted background behind the theme whose position matches the one last passed to
 * setSelectedPosition. The selection is kept in the adapter only.
 */
package ch.zenmetec.canora.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.zenmetec.canora.R;
import ch.zenmetec.canora.themes.Theme;

import java.util.List;

public final class ThemeAdapter extends ArrayAdapter<Theme> {

  private final List<Theme> themes;
  private final Context context;

  /**
   * Null until setSelectedPosition is called, and while null no theme is highlighted.
   */
  private Integer selectedPosition = null;

  public ThemeAdapter(Context context, List<Theme> themes) {
    super(context, 0, themes);
    this.themes = themes;
    this.context = context;
  }

  /**
   * Only stores the value; the grid redraws with the new highlight only after notifyDataSetChanged
   * or another getView pass.
   */
  public final void setSelectedPosition(int position) {
    selectedPosition = position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;

    if (v == null || v.findViewById(R.id.themeTitle) == null) {
      LayoutInflater vi = LayoutInflater.from(context);
      v = vi.inflate(R.layout.grid_item_theme, parent, false);
    }

    TextView themeDescription = v.findViewById(R.id.themeTitle);
    ImageView themePreview = v.findViewById(R.id.themePreview);
    RelativeLayout previewParent = v.findViewById(R.id.themePreviewParent);

    themeDescription.setText(themes.get(position).description);
    themePreview.setImageDrawable(themes.get(position).icon);
    // Compares the theme's own position field, not the row index passed to getView, with the
    // stored selection.
    if (selectedPosition != null && themes.get(position).position == selectedPosition) {
      previewParent.setBackground(getContext().getDrawable(R.drawable.themepreview_background_highlight));
    } else {
      previewParent.setBackground(getContext().getDrawable(R.drawable.themepreview_background_normal));
    }

    return v;
  }

  @Override
  public final void notifyDataSetChanged() {
    super.notifyDataSetChanged();
  }
}
