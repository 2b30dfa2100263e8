package ch.zenmetec.canora.billing.exception;

/**
 * Billing failure: the purchase flow can't be started.
 */
public class BillingException extends Exception {
}
