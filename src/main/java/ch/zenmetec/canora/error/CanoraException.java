/*
 * Declares an unchecked exception type for the app with no extra state.
 */
package ch.zenmetec.canora.error;

public final class CanoraException extends RuntimeException {
}
