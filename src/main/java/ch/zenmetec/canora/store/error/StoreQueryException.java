package ch.zenmetec.canora.store.error;

/**
 * Store failure: the store's item list can't be read.
 */
public class StoreQueryException extends Exception {
}
