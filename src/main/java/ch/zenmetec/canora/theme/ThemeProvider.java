/*
 * Supplies style ids, theme preview drawables and the tracks label.
 */
package ch.zenmetec.canora.theme;

import android.graphics.drawable.Drawable;

public interface ThemeProvider {

  int getStyleId(String label);

  Drawable getThemePreview(int styleId);

  String getTracksLabel();
}
