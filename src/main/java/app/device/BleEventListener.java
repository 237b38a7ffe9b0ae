/*
 * Receives status text, named messages with their decoded values, and named state changes.
 */
package app.device;

public interface BleEventListener {
    void onStatus(String status);

    void onMessageReceived(String name, String text, DataValue value);

    void onStateChanged(String name, int state);
}
