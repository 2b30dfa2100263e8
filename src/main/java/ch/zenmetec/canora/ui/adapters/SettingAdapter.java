/*
 * Adapter for a list of settings that shows each item's title, subtitle and icon in a reused row
 * layout. It reads the package-private fields of SettingItem directly and keeps no state of its
 * own apart from the list and context.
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

import java.util.List;

public final class SettingAdapter extends ArrayAdapter<SettingItem> {

  private final List<SettingItem> items;
  private final Context context;

  public SettingAdapter(Context context, List<SettingItem> items) {
    // Resource 0 is passed because getView inflates list_item_setting itself.
    super(context, 0, items);
    this.items = items;
    this.context = context;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;

    // A recycled view is reused only if it has settingTitle, so a view from another layout is
    // replaced.
    if (v == null || v.findViewById(R.id.settingTitle) == null) {
      LayoutInflater vi = LayoutInflater.from(context);
      v = vi.inflate(R.layout.list_item_setting, parent, false);
    }

    TextView title = v.findViewById(R.id.settingTitle);
    TextView subtitle = v.findViewById(R.id.settingSubTitle);
    ImageView icon = v.findViewById(R.id.settingIcon);

    title.setText(items.get(position).title);
    subtitle.setText(items.get(position).subtitle);
    icon.setImageDrawable(items.get(position).icon);

    return v;
  }

  @Override
  public final void notifyDataSetChanged() {
    super.notifyDataSetChanged();
  }
}
