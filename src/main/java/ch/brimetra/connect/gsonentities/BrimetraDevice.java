package ch.brimetra.connect.gsonentities;

import a3.b_2;

import ch.brimetra.connect.gsonentities.combos.ComboIterator;
import ch.brimetra.connect.gsonentities.screens.ActionsItem;

import java.util.List;
import java.util.Map;

/**
 * Top-level description of one device. Lists and maps are returned as stored, not copied, so
 * callers share the same instances. Any field may be null.
 */
public class BrimetraDevice {

    @b_2("combos")
    private List<String> combos;

    @b_2("protocol")
    private DeviceProtocol deviceProtocol;

    @b_2("image")
    private String image;

    @b_2("manual")
    private Map<String, String> manual;

    @b_2("manufacturer_actions")
    private List<ActionsItem> manufacturerActions;

    @b_2("name")
    private String name;

    @b_2("registers")
    private List<String> registers;

    @b_2("screens")
    private List<String> screens;

    @b_2("slave")
    private String slave;

    @b_2("thumbnail")
    private String thumbnail;

    @b_2("write_protect")
    private String writeProtect;

    @b_2("combo_iterator")
    private Map<String,ComboIterator> comboIterator;

    @b_2("warning_status")
    private String warningStatus;

    @b_2("warning_active")
    private String warningActive;

    /**
     * combos, slave, manufacturerActions and comboIterator are left out of this text.
     */
    @Override
    public String toString() {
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

    /**
     * Returns the stored map itself, or null if it was never set. This class has no setter for it.
     */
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
     * Strips everything up to and including the first 'x' and overwrites the field, so '0x1F'
     * becomes '1F'. A value without 'x' is returned unchanged. A null slave throws
     * NullPointerException. Since the field is rewritten, '0x0x5' loses one prefix per call.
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
