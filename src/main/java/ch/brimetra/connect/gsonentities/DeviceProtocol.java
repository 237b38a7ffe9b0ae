package ch.brimetra.connect.gsonentities;

import a3.b_2;

/**
 * Wraps the BLE settings for a device. getBle returns null when none was set.
 */
public class DeviceProtocol {
    public BleProtocol getBle() {
        return ble;
    }

    @b_2("ble")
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
