/*
 * Holds one value/text pair of a combo, either filled by gson from the "value" and "text" keys or
 * built directly from both strings. The getters return the strings unchanged, so any hex parsing
 * or localization happens in the code that reads them.
 */
package ch.brimetra.connect.gsonentities.combos;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a combo: the value written to the register (hex bytes such as "0x0102") and the
 * text shown for it (a string resource name or plain text).
 */
public class ComboItem {
    @SerializedName("value")
    private String value;

    @SerializedName("text")
    private String text;

    /**
     * Used by gson, which then sets the fields from the combo file.
     */
    ComboItem() {
    }

    /**
     * An item built at run time, e.g. by a combo iterator.
     */
    public ComboItem(final String value, final String text) {
        this.value = value;
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
