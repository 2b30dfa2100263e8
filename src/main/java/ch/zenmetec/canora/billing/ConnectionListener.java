/*
 * Callback pair through which a connection attempt reports success or failure.
 */
package ch.zenmetec.canora.billing;

/**
 * Told whether the connection to the app store came up.
 */
public interface ConnectionListener {
    void onConnected();

    void onConnectionFailed();
}
