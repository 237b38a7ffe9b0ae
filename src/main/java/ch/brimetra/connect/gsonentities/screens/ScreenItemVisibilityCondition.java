/*
 * Read-only Gson model of one visibility test: a register key from reg, a list of values, a mode
 * list, an optional bitmask, an inverted flag that defaults to false and a combo string. Every
 * getter returns the stored field, so missing keys read as null.
 */
package ch.brimetra.connect.gsonentities.screens;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScreenItemVisibilityCondition {

    @SerializedName("reg")
    private String register;

    @SerializedName("values")
    private List<String> values;

    @SerializedName("mode")
    private List<String> mode;

    @SerializedName("bitmask")
    private ScreenItemContentBitmask bitmask;

    @SerializedName("inverted")
    private boolean inverted;

    @SerializedName("combo")
    private String combo;

    public ScreenItemContentBitmask getBitMask() {
        return bitmask;
    }

    public String getCombo() {
        return combo;
    }

    public boolean getInverted() {
        return inverted;
    }
    public List<String> getMode() {
        return mode;
    }
    public String getRegister() {
        return register;
    }

    public List<String> getValues() {
        return values;
    }
}
