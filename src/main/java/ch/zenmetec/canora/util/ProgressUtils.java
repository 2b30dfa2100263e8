/*
 * Narrows long values to int without wrapping.
 */
package ch.zenmetec.canora.util;

public final class ProgressUtils {

    private ProgressUtils() {
    }

    /**
     * Narrows to an int, clamped to the int range.
     */
    public static int toInt(final long value) {
        // Clamping before the cast keeps 3000000000L at 2147483647 instead of wrapping to a
        // negative number.
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }
}
