/*
 * Callback that receives a DataValue paired with a register key string.
 */
package app.device;

public interface ValueListener {
    void onValue(String registerKey, DataValue val);
}
