/*
 * Gson model of a widget's size hints, where the getters turn zero or negative values into
 * defaults.
 */
package ch.brimetra.connect.gsonentities.screens;

import com.google.gson.annotations.SerializedName;

public class ScreenItemContentLayout {

    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    @SerializedName("weight")
    private int weight;

    public int getHeight() {
        return height > 0 ? height : -1;
    }

    public int getWeight() {
        // A positive width takes priority and makes weight 0. Otherwise weight falls back to 100,
        // so width 0 with weight 0 gives 100.
        if (width > 0) {
            return 0;
        }
        return weight > 0 ? weight : 100;
    }

    public int getWidth() {
        return width > 0 ? width : 0;
    }

}
