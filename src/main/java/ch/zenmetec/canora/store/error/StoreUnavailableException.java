package ch.zenmetec.canora.store.error;

/**
 * Store failure: the app store can't be reached.
 */
public class StoreUnavailableException extends Exception {
}
