/*
 * Resolves theme resources from an Android Context. A theme name maps to the style resource
 * "AppTheme." plus that name. A style id maps to the drawable that the style's themePreview
 * attribute names. The tracks label comes from string resources.
 */
package ch.zenmetec.canora.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import ch.zenmetec.canora.R;

/**
 * The ThemeProvider over Android resources: looks up the theme styles, their previews and the
 * tracks label.
 */
public final class AndroidThemeProvider implements ThemeProvider {

  private Context context;

  public AndroidThemeProvider(final Context context) {
    this.context = context;
  }


  @Override
  public final int getStyleId(final String desc) {
    if (desc == null) {
      throw new IllegalArgumentException();
    }
    final Resources resources = context.getResources();
    final String packageName = context.getPackageName();
    // For a desc of "Dark" this looks up the style "AppTheme.Dark". getIdentifier returns 0 when
    // there is no such style, and DataStoreImpl treats 0 as an error.
    final String styleName = "AppTheme." + desc;
    return resources.getIdentifier(styleName, "style", packageName);
  }

  @Override
  public final Drawable getThemePreview(int styleId) {
    // Wrapping the context in the style lets resolveAttribute read themePreview as that style
    // defines it. The resolved resourceId is then loaded through the base context.
    final Context themedContext = new ContextThemeWrapper(context, styleId);
    final Resources.Theme theme = themedContext.getTheme();
    final TypedValue typedValue = new TypedValue();
    theme.resolveAttribute(R.attr.themePreview, typedValue, true);
    return context.getDrawable(typedValue.resourceId);
  }

  @Override
  public final String getTracksLabel() {
    return context.getString(R.string.misc_tracks);
  }

}
