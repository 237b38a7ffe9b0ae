/*
 * Holds one key/value pair of an action, read by gson from the "key" and "value" entries. It has
 * no setters, so its fields come only from the parsed file.
 */
package ch.brimetra.connect.gsonentities.screens;

import com.google.gson.annotations.SerializedName;

/**
 * One action of a button or screen: key names a register (or an "app-" action run by the app
 * itself), and value is the hex bytes to write or "reg:" followed by a register to copy from.
 */
public class ActionsItem {
    @SerializedName("key")
    private String key;

    @SerializedName("value")
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
