package ch.brimetra.connect.gsonentities.screens;

import a3.b_2;

public class ScreenItemContentBitmask {

    @b_2("pos_reg")
    private String pos_reg;

    @b_2("pos_digit")
    private int pos_digit;

    @b_2("mask")
    private String mask;

    @b_2("invert")
    private boolean invert;

    /**
     * Long.decode accepts decimal, '0x' or '#' hex, and leading-zero octal: '0x10' gives 16 and
     * '010' gives 8. A missing mask means 1. A malformed string throws NumberFormatException.
     */
    public long getMask() {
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
