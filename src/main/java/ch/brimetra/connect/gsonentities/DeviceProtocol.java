/*
 * Gson wrapper for the nested object under the JSON key ble, with a getter, a setter and a
 * toString that embeds the BleProtocol text.
 */
package ch.brimetra.connect.gsonentities;

import com.google.gson.annotations.SerializedName;

public class DeviceProtocol {
    public BleProtocol getBle() {
        return ble;
    }

    @SerializedName("ble")
    private BleProtocol ble;

    public void setBle(final BleProtocol ble) {
        this.ble = ble;
    }

    @Override
    public String toString() {
        return "DeviceProtocol{" +
                "ble = '" + ble + '\'' +
                "}";
    }
}
