/*
 * Gson data holder for a device's BLE settings: three string fields bound to the JSON keys
 * service, blerx and bletx. Each has a plain getter and setter with no checks or defaults, so any
 * key missing from the JSON stays null.
 */
package ch.brimetra.connect.gsonentities;

import com.google.gson.annotations.SerializedName;

public class BleProtocol {
    @SerializedName("service")
    private String service;

    public String getBlerx() {
        return blerx;
    }

    @SerializedName("blerx")
    private String blerx;

    public String getBletx() {
        return bletx;
    }

    @SerializedName("bletx")
    private String bletx;

    public String getService() {
        return service;
    }

    public void setBlerx(final String blerx) {
        this.blerx = blerx;
    }

    public void setBletx(final String bletx) {
        this.bletx = bletx;
    }

    public void setService(final String service) {
        this.service = service;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, and a null field prints as the text null.
        return new StringBuilder()
                .append("BleProtocol{")
                .append("service = '").append(service).append('\'')
                .append(",blerx = '").append(blerx).append('\'')
                .append(",bletx = '").append(bletx).append('\'')
                .append("}")
                .toString();
    }
}
