/*
 * Immutable holder of one settings row's title, subtitle and icon, read directly by SettingAdapter
 * within the same package.
 */
package ch.zenmetec.canora.ui.adapters;

import android.graphics.drawable.Drawable;

public final class SettingItem {

  final String title;
  final String subtitle;
  final Drawable icon;

  public SettingItem(String name, String description, Drawable image) {
    this.title = name;
    this.subtitle = description;
    this.icon = image;
  }
}
