/*
 * Gson model of when a screen row is shown: a type string and a list of condition groups, each
 * group a list of ScreenItemVisibilityCondition. getRegs collects the registers those conditions
 * refer to.
 */
package ch.brimetra.connect.gsonentities.screens;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class ScreenItemVisibility {

    @SerializedName("type")
    private String type;

    @SerializedName("condition")
    private List<List<ScreenItemVisibilityCondition>> conditions;

    private List<String> registers = null;

    public List<List<ScreenItemVisibilityCondition>> getConditions() {
        return conditions;
    }

    /**
     * Built on the first call and cached, so later changes to conditions are not seen. Order
     * follows first appearance, with each value added once. Null groups, null conditions and
     * conditions with a null reg are skipped, bitmask included. A null pos_reg from a bitmask is
     * added once like any other value.
     */
    public List<String> getRegs() {
        if (registers != null) {
            return registers;
        } else {
            registers = new LinkedList<String>();
        }
        if (conditions == null) {
            return registers;
        }
        for (final List<ScreenItemVisibilityCondition> group : conditions) {
            if (group == null) {
                continue;
            }
            for (final ScreenItemVisibilityCondition condition : group) {
                if (condition == null) {
                    continue;
                }
                if(condition.getRegister()==null){
                    continue;
                }
                if (!registers.contains(condition.getRegister())) {
                    registers.add(condition.getRegister());
                }

                if (condition.getBitMask() != null) {
                    if (!registers.contains(condition.getBitMask().getPosReg())) {
                        registers.add(condition.getBitMask().getPosReg());
                    }
                }
            }
        }

        return registers;

    }

    public String getType() {
        return type;
    }
}
