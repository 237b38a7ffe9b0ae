/*
 * Gson model of a combo: a list of ComboItem entries from items and a single ComboItem from other.
 * Only items has a setter, and missing keys leave null.
 */
package ch.brimetra.connect.gsonentities.combos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Combo {
    public List<ComboItem> getItems() {
        return items;
    }

    public ComboItem getOther() {
        return other;
    }

    @SerializedName("items")
    private List<ComboItem> items;

    @SerializedName("other")
    private ComboItem other;

    public void setItems(final List<ComboItem> items) {
        this.items = items;
    }
}
