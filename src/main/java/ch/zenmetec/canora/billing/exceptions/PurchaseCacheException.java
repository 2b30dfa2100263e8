package ch.zenmetec.canora.billing.exceptions;

/**
 * Billing failure: the cached purchases can't be read.
 */
public class PurchaseCacheException extends Exception {
}
