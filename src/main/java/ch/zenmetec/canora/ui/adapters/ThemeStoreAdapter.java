/*
 * Adapter for the theme store grid that shows each theme's description, its token field as the
 * price text, and its icon, using the store item layout. It keeps only the list and context it was
 * given.
 */
package ch.zenmetec.canora.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.zenmetec.canora.R;
import ch.zenmetec.canora.themes.Theme;

import java.util.List;

public final class ThemeStoreAdapter extends ArrayAdapter<Theme> {

  private final String tag = "AUDIOARR";

  private final List<Theme> themes;
  private final Context context;

  public ThemeStoreAdapter(Context context, List<Theme> themes) {
    // Resource 0 is passed because getView inflates grid_item_theme_store itself.
    super(context, 0, themes);
    this.themes = themes;
    this.context = context;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;

    // Recycled views are reused only if they contain themeTitle; otherwise a store item is
    // inflated.
    if (v == null || v.findViewById(R.id.themeTitle) == null) {
      LayoutInflater vi = LayoutInflater.from(context);
      v = vi.inflate(R.layout.grid_item_theme_store, parent, false);
    }

    TextView themeDescription = v.findViewById(R.id.themeTitle);
    TextView themePrice = v.findViewById(R.id.themePrice);
    ImageView themePreview = v.findViewById(R.id.themePreview);
    v.findViewById(R.id.themePreviewParent);

    themeDescription.setText(themes.get(position).description);
    // The price label shows the theme's token string as it is.
    themePrice.setText(themes.get(position).token);
    themePreview.setImageDrawable(themes.get(position).icon);
    if (themes.get(position).purchased) {

    } else {

    }

    return v;
  }

  @Override
  public final void notifyDataSetChanged() {
    super.notifyDataSetChanged();
  }
}
