package ch.zenmetec.canora.library;

/**
 * This provider calls onProgress(1) after cached purchases and onProgress(0) after defaults or
 * after a library reload that failed.
 */
public interface LoadCallback {

    /**
     * Call when loading is done
     */
    void onDone();

    /**
     * Shows progress of Loading (progress as 0 to 1)
     * @param progress the progress
     */
    void onProgress(int progress);

    /**
     * Shows a message of the current Loading progress
     * @param message the message
     */
    void onMessage(String message);
}
