package ch.zenmetec.canora.billing.exceptions;

/**
 * Billing failure: no connection to the app store.
 */
public class BillingConnectionException extends Exception {
}
