/*
 * Gson model of one widget on a screen row: the registers it reads, optional layout, bitmask and
 * graph settings, a type name, text, a message and actions. getType turns the type name, ignoring
 * case, into one of the integer constants above. It returns -1 for a null, empty or unknown name.
 * getLayout never returns null: the first time the layout is missing it creates a default one and
 * stores it.
 */
package ch.brimetra.connect.gsonentities.screens;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

import java.util.List;

public class ScreenItemContent {
    /**
     * Each value from 2 through 17 belongs to exactly one constant, and none of them is 0, 1 or
     * -1. So the -1 returned by getType can never match a real type.
     */
    public static final int PICKER = 10;
    public static final int DROPDOWN = 8;
    public static final int SWITCH = 9;
    public static final int TEXTBOX = 2;
    public static final int TEXT = 5;
    public static final int BUTTON = 4;
    public static final int IMAGE = 6;
    public static final int SEPARATOR = 7;
    public static final int PROTECT = 12;
    public static final int VERSION = 11;
    public static final int REGISTER_TOOL = 13;
    public static final int SLIDER = 14;
    public static final int HINT = 15;
    public static final int RADIO = 17;
    public static final int GRAPH = 16;

    public static final int STATUS = 3;

    @SerializedName("regs")
    private List<String> regs;

    @SerializedName("layout")
    private ScreenItemContentLayout layout;

    @SerializedName("bitmask")
    private ScreenItemContentBitmask bitmask;

    @SerializedName("type")
    private String type;

    @SerializedName("text")
    private String text;

    @SerializedName("graph")
    private ScreenItemContentGraph graph;

    public List<ActionsItem> getActions() {
        return actions;
    }

    @SerializedName("message")
    private String message;
    @SerializedName("actions")
    private List<ActionsItem> actions;

    public ScreenItemContentBitmask getBitMask() {
        return bitmask;
    }

    public ScreenItemContentGraph getGraph() {
        return graph;
    }

    /**
     * The layout created here has all int fields at 0, so its getters report the defaults: height
     * -1, width 0 and weight 100. The instance is kept and returned on later calls.
     */
    public ScreenItemContentLayout getLayout() {
        if (layout == null) {
            layout = new ScreenItemContentLayout();
        }
        return layout;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getRegs() {
        return regs;
    }

    public String getText() {
        return text;
    }

    /**
     * "Slider" or "SLIDER" gives 14, while "label" gives -1. The whole name must match with no
     * trimming, so " text" with a leading space gives -1.
     */
    public int getType() {
        if (type == null) {
            return -1;
        }

        // After the null check this only filters out the empty string, which falls through to -1
        // as well.
        if (!TextUtils.isEmpty(type)) {
            if (type.equalsIgnoreCase("slider")) {
                return SLIDER;
            } else if (type.equalsIgnoreCase("textbox")) {
                return TEXTBOX;
            } else if (type.equalsIgnoreCase("dropdown")) {
                return DROPDOWN;
            } else if (type.equalsIgnoreCase("switch")) {
                return SWITCH;
            } else if (type.equalsIgnoreCase("picker")) {
                return PICKER;
            } else if (type.equalsIgnoreCase("version")) {
                return VERSION;
            } else if (type.equalsIgnoreCase("status")) {
                return STATUS;
            } else if (type.equalsIgnoreCase("button")) {
                return BUTTON;
            } else if (type.equalsIgnoreCase("text")) {
                return TEXT;
            } else if (type.equalsIgnoreCase("image")) {
                return IMAGE;
            } else if (type.equalsIgnoreCase("separator")) {
                return SEPARATOR;
            } else if (type.equalsIgnoreCase("protect")) {
                return PROTECT;
            } else if (type.equalsIgnoreCase("register_tool")) {
                return REGISTER_TOOL;
            } else if (type.equalsIgnoreCase("hint")) {
                return HINT;
            } else if (type.equalsIgnoreCase("graph")) {
                return GRAPH;
            } else if (type.equalsIgnoreCase("radio")) {
                return RADIO;
            }
        }

        return -1;
    }
}
