/*
 * Shows text to the user as a long-duration Toast.
 */
package ch.zenmetec.canora.util.message;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages to the user.
 */
public final class MessageHelper {

    private MessageHelper() {
    }

    public static void show(final Context context, final String message) {
        // Toast.makeText needs a Looper on the calling thread, so this is called from the main
        // thread or another looper thread.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
