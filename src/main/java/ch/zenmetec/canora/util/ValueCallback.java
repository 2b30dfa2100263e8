/*
 * A callback that takes one value of type T.
 */
package ch.zenmetec.canora.util;

public interface ValueCallback<T> {
    void run(T value);
}
