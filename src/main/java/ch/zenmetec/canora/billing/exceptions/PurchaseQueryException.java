package ch.zenmetec.canora.billing.exceptions;

/**
 * Billing failure: the purchase query can't be sent.
 */
public class PurchaseQueryException extends Exception {
}
