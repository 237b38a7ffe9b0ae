package ch.brimetra.connect.gsonentities.screens;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class ScreenItem {

    @SerializedName("content")
    private List<ScreenItemContent> content;

    @SerializedName("visibility")
    private ScreenItemVisibility visibility;

    @SerializedName("mode")
    private List<String> mode;

    /**
     * Cache for getRegs. Null means the list has not been built yet.
     */
    private List<String> registers = null;

    public List<String> getMode() {
        return mode;
    }

    /**
     * The list is built on the first call and reused after that, so later changes to content are
     * not reflected. Order follows first appearance and each register appears once. Null content
     * entries and entries with null regs are skipped, and null content yields an empty list.
     */
    public List<String> getRegs() {
        if (registers != null) {
            return registers;
        } else {
            registers = new LinkedList<String>();
        }

        if (content == null) {
            return registers;
        }

        for (final ScreenItemContent itemContent : content) {
            if (itemContent == null || itemContent.getRegs() == null) {
                continue;
            }
            for (final String reg : itemContent.getRegs()) {
                if (!registers.contains(reg)) {
                    registers.add(reg);
                }
            }
        }
        return registers;
    }

    public List<ScreenItemContent> getScreenItemContent() {
        return content;
    }

    public ScreenItemVisibility getScreenItemVisibility() {
        return visibility;
    }
}
