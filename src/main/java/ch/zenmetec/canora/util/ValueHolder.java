package ch.zenmetec.canora.util;

/**
 * A value shared between threads.
 */
public final class ValueHolder<T> {
    /**
     * volatile makes each set visible to later gets on other threads; a get followed by a set is
     * not atomic.
     */
    private volatile T value;

    public ValueHolder(final T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(final T value) {
        this.value = value;
    }
}
