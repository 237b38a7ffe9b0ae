/*
 * Read-only Gson model of a combo iterator: six strings and one boolean, filled from the JSON keys
 * on each field and exposed through getters only. The two count values stay raw strings, and
 * enumerated is false when its key is missing.
 */
package ch.brimetra.connect.gsonentities.combos;

import com.google.gson.annotations.SerializedName;

public class ComboIterator {
    @SerializedName("name")
    private String name;

    @SerializedName("count_positive")
    private String countPositive;

    @SerializedName("count_negative")
    private String countNegative;

    @SerializedName("source")
    private String source;

    @SerializedName("selector")
    private String selector;

    @SerializedName("notify")
    private String notify;

    @SerializedName("enumerated")
    private boolean enumerated;



    @Override
    public String toString() {
        // Prints under the label RegisterIterator and shows only selector and name, so the other
        // five fields never appear in this text.
        return "RegisterIterator{" +
                "selector = '" + selector + '\'' +

                ",name = '" + name + '\'' +

                "}";
    }

    public String getCountNegative() {
        return countNegative;
    }

    public String getCountPositive() {
        return countPositive;
    }

    public String getName() {
        return name;
    }

    public String getNotify() {
        return notify;
    }

    public String getSelector() {
        return selector;
    }

    public String getSource() {
        return source;
    }

    public boolean isEnumerated() {
        return enumerated;
    }
}
