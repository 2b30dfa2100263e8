/*
 * Receives content changes through two methods that match ContentObserver's two onChange forms.
 */
package ch.zenmetec.canora.util.observer;

import android.net.Uri;

/**
 * Receives the changes a MediaObserver sees.
 */
public interface ChangeListener {
    void onChange(boolean selfChange);

    void onChange(boolean selfChange, Uri uri);
}
