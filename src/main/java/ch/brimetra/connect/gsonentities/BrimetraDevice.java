/*
 * Gson model of one device description, where each field is filled from the JSON key named on it:
 * lists, maps and nested objects such as the protocol block, manufacturer actions and combo
 * iterators. Most getters return the stored reference as is. Only getSlave changes state, cutting
 * the slave value down to what follows its first x. Missing keys stay null. Combos, registers,
 * screens, manufacturerActions, writeProtect, the two warning fields and comboIterator have
 * getters but no setters here.
 */
package ch.brimetra.connect.gsonentities;

import com.google.gson.annotations.SerializedName;

import ch.brimetra.connect.gsonentities.combos.ComboIterator;
import ch.brimetra.connect.gsonentities.screens.ActionsItem;

import java.util.List;
import java.util.Map;

public class BrimetraDevice {

    @SerializedName("combos")
    private List<String> combos;

    @SerializedName("protocol")
    private DeviceProtocol deviceProtocol;

    @SerializedName("image")
    private String image;

    @SerializedName("manual")
    private Map<String, String> manual;

    @SerializedName("manufacturer_actions")
    private List<ActionsItem> manufacturerActions;

    @SerializedName("name")
    private String name;

    @SerializedName("registers")
    private List<String> registers;

    @SerializedName("screens")
    private List<String> screens;

    @SerializedName("slave")
    private String slave;

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("write_protect")
    private String writeProtect;

    /**
     * Keyed by whatever names the JSON object holds, and getComboIterators hands out this same
     * map, not a copy.
     */
    @SerializedName("combo_iterator")
    private Map<String,ComboIterator> comboIterator;

    @SerializedName("warning_status")
    private String warningStatus;

    @SerializedName("warning_active")
    private String warningActive;

    @Override
    public String toString() {
        // Leaves out combos, slave, manufacturerActions and comboIterator. The other fields print
        // quoted, with null shown as null.
        return "BrimetraDevice{" +
                "deviceProtocol = '" + deviceProtocol + '\'' +
                ",screens = '" + screens + '\'' +
                ",name = '" + name + '\'' +
                ",registers = '" + registers + '\'' +
                ",writeProtect = '" + writeProtect + '\'' +
                ",warningStatus = '" + warningStatus + '\'' +
                ",warningActive = '" + warningActive + "\'" +
                ",manual = '" + manual + '\'' +
                ",thumbnail = '" + thumbnail + '\'' +
                ",image = '" + image + '\'' +
                "}";
    }

    public Map<String,ComboIterator> getComboIterators(){ return comboIterator;}

    public List<String> getCombos() {
        return combos;
    }

    public DeviceProtocol getDeviceProtocol() {
        return deviceProtocol;
    }

    public String getImage() {
        return image;
    }

    public Map<String, String> getManual() {
        return manual;
    }

    public List<ActionsItem> getManufacturerActions() {
        return manufacturerActions;
    }

    public String getName() {
        return name;
    }

    public List<String> getRegisters() {
        return registers;
    }

    public List<String> getScreens() {
        return screens;
    }

    /**
     * Strips in place: a slave of 0x1F keeps the text after the first x, giving 1F. That result is
     * written back to the field, so later calls find no x and return 1F unchanged. A string
     * without x is returned as is. A null slave makes contains throw a NullPointerException.
     */
    public String getSlave() {
        if (this.slave.contains("x")) {
            this.slave = this.slave.substring(this.slave.indexOf("x") + 1);
        }
        return slave;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getWarningActive() {
        return warningActive;
    }
    public String getWarningStatus() {
        return warningStatus;
    }

    public String getWriteProtect() {
        return writeProtect;
    }

    public void setDeviceProtocol(final DeviceProtocol deviceProtocol) {
        this.deviceProtocol = deviceProtocol;
    }

    public void setImage(final String image) {
        this.image = image;
    }

    public void setManual(final Map<String, String> manual) {
        this.manual = manual;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setRegisters(final List<String> registers) {
        this.registers = registers;
    }

    public void setScreens(final List<String> screens) {
        this.screens = screens;
    }

    public void setSlave(final String slave) {
        this.slave = slave;
    }

    public void setThumbnail(final String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
