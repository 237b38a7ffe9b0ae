/*
 * Gson model of a bit selector: a register from pos_reg, a digit position, a mask string and an
 * invert flag.
 */
package ch.brimetra.connect.gsonentities.screens;

import com.google.gson.annotations.SerializedName;

public class ScreenItemContentBitmask {

    @SerializedName("pos_reg")
    private String pos_reg;

    @SerializedName("pos_digit")
    private int pos_digit;

    @SerializedName("mask")
    private String mask;

    @SerializedName("invert")
    private boolean invert;

    public long getMask() {
        // Long.decode reads decimal, 0x or # hex and leading-zero octal, so "0x10" gives 16. A
        // missing mask gives 1, and a malformed one throws NumberFormatException.
        return mask != null ? Long.decode(mask) : 1;
    }

    public boolean isInverted() {
        return invert;
    }

    public int getPosDigit() {
        return pos_digit;
    }

    public String getPosReg() {
        return pos_reg;
    }
}
