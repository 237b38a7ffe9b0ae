/*
 * Gson model of one chart series whose getters never return null: a missing color reads as #000000
 * and a missing name as an empty string.
 */
package ch.brimetra.connect.gsonentities.screens;

import com.google.gson.annotations.SerializedName;

public class ScreenItemContentGraphSeries {

    @SerializedName("color")
    private String color;

    @SerializedName("name")
    private String name;

    public String getColor() {
        return color != null ? color : "#000000";
    }

    public String getName() {
        return name != null ? name : "";
    }
}
