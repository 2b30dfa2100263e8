/*
 * Looks up theme attributes on a context's current theme and turns them into a colour or a
 * drawable.
 */
package ch.zenmetec.canora.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Reads the values of the current theme's attributes.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    public static int resolveColor(final int attr, final Context context) {
        final TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // A non-zero resourceId means the attribute points to a colour resource, which is loaded;
        // otherwise data holds the colour value itself.
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }

    public static Drawable resolveDrawable(final int attr, final Context context) {
        final TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // Loads the drawable resource the attribute refers to.
        return context.getDrawable(value.resourceId);
    }
}
