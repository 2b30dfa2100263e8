/*
 * Static helpers: zero-padding a number to two digits and showing or hiding the soft keyboard for
 * a view.
 */
package ch.zenmetec.canora.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    /**
     * At least two digits, so 5 gives "05" and 62 gives "62".
     */
    public static String twoDigits(final long value) {
        // Only 0 to 9 get a leading zero; -5 stays "-5" and 100 stays "100".
        return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
    }

    public static void setKeyboardVisible(final Activity activity, final View view, final boolean visible) {
        final InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            // The view is focused first so the input method has a target to attach to.
            view.requestFocus();
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding goes through the view's window token, so the view must be attached to a
            // window.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
