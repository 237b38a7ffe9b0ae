package ch.brimetra.connect.gsonentities.screens;

import a3.b_2;

import java.util.List;

/**
 * One visibility test on a register or a combo. getInverted is false unless set. getBitMask may be
 * null, in which case only the register is collected by getRegs.
 */
public class ScreenItemVisibilityCondition {

    @b_2("reg")
    private String register;

    @b_2("values")
    private List<String> values;

    @b_2("mode")
    private List<String> mode;

    @b_2("bitmask")
    private ScreenItemContentBitmask bitmask;

    @b_2("inverted")
    private boolean inverted;

    @b_2("combo")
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
