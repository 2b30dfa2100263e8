/*
 * Measures elapsed time with a clock that counts up steadily from boot, so changes to the wall
 * clock don't affect the result.
 */
package ch.zenmetec.canora.util.media;

import android.os.SystemClock;

/**
 * Measures how long a library load takes.
 */
public final class Clock {

    public long now() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Milliseconds passed since the time now() gave.
     */
    public long since(final long start) {
        // For example, a start of 1000 and a now() of 1450 give 450.
        return now() - start;
    }
}
