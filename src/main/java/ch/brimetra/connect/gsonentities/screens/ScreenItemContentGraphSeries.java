package ch.brimetra.connect.gsonentities.screens;

import a3.b_2;

public class ScreenItemContentGraphSeries {

    @b_2("color")
    private String color;

    @b_2("name")
    private String name;

    /**
     * Never null: black and an empty name are used when the fields are unset.
     */
    public String getColor() {
        return color != null ? color : "#000000";
    }

    public String getName() {
        return name != null ? name : "";
    }
}
