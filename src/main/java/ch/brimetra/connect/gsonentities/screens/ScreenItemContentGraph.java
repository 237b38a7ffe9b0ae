/*
 * Gson model of a chart: its series list, a unit string and a limit string that getLimit turns
 * into a range pair.
 */
package ch.brimetra.connect.gsonentities.screens;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScreenItemContentGraph {

    @SerializedName("series")
    private List<ScreenItemContentGraphSeries> series;

    @SerializedName("unit")
    private String unit;

    @SerializedName("limit")
    private String limit;

    /**
     * A null limit or "auto" gives null. "10, 50" splits on comma plus space into {"10", "50"},
     * and a lone "50" becomes {"0.0", "50"}. "10,50" without the space counts as a lone value,
     * giving {"0.0", "10,50"}.
     */
    public String[] getLimit() {
        if (limit == null) {
            return null;
        }

        if ("auto".equalsIgnoreCase(limit)) {
            return null;
        }

        if (limit.contains(", ")) {
            return limit.split(", ");
        }

        return new String[]{"0.0", limit};
    }

    public List<ScreenItemContentGraphSeries> getSeries() {
        return series;
    }

    public String getUnit() {
        return unit;
    }
}
