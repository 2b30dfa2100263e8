/*
 * The three outcomes a TransactionCallback receives when a purchase flow ends.
 */
package ch.zenmetec.canora.billing;

/**
 * How a purchase flow ended.
 */
public enum TransactionResult {
    OK, DENIED, CANCELED
}
