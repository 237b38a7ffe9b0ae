/*
 * Single-method callback for the answers of the device link.
 */
package app.device;

/**
 * Receives each complete answer frame, or null when none came in time.
 */
public interface ConnectionListener {
    void onResponse(byte[] response);
}
