/*
 * Forwards content-change notifications to a ChangeListener. A Handler on the main looper makes
 * the platform deliver each change on the main thread, whichever thread registered the observer.
 */
package ch.zenmetec.canora.util.observer;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * A ContentObserver that hands every change to its ChangeListener on the main thread.
 */
public final class MediaObserver extends ContentObserver {
    private final ChangeListener listener;

    public MediaObserver(final ChangeListener listener) {
        // Passing this Handler makes ContentObserver post onChange to the main thread instead of
        // calling it on a binder thread.
        super(new Handler(Looper.getMainLooper()));
        this.listener = listener;
    }

    @Override
    public void onChange(final boolean selfChange) {
        listener.onChange(selfChange);
    }

    @Override
    public void onChange(final boolean selfChange, final Uri uri) {
        // Both forms are overridden, so the URI form goes straight to the listener instead of
        // falling back to the one-argument form as ContentObserver's default would.
        listener.onChange(selfChange, uri);
    }
}
