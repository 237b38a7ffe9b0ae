/*
 * Gson model of one screen: name, icon, a mode list, a message, a list of ScreenItem rows, an
 * interval map from string keys to integers, a list of actions and a flag that turns off swipe
 * refresh. Getters return the stored references directly, and missing keys leave null. The
 * exception is disableSwipeRefresh, which defaults to false. getLocalizedName is the only member
 * that needs Android, because it requires a Context for the lookup.
 */
package ch.brimetra.connect.gsonentities.screens;

import app.util.ViewUtils;
import com.google.gson.annotations.SerializedName;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class Screen {
    @SerializedName("name")
    private String name;

    @SerializedName("icon")
    private String icon;

    @SerializedName("mode")
    private List<String> mode;

    @SerializedName("message")
    private String message;

    @SerializedName("items")
    private List<ScreenItem> items;

    /**
     * Values are boxed Integer, so a key can map to null, and unboxing such a value throws a
     * NullPointerException.
     */
    @SerializedName("interval")
    private Map<String, Integer> interval;

    @SerializedName("actions")
    private List<ActionsItem> actions;

    @SerializedName("disable_swipe_refresh")
    private boolean disableSwipeRefresh;

    public List<ActionsItem> getActions() {
        return actions;
    }

    public boolean getDisableSwipeRefresh() {
        return disableSwipeRefresh;
    }

    public String getIcon() {
        return icon;
    }

    public Map<String, Integer> getInterval() {
        return interval;
    }

    public List<ScreenItem> getItems() {
        return items;
    }

    /**
     * Passes the raw name, unchanged, to ViewUtils.localize along with the context.
     */
    public String getLocalizedName(Context context) {
        return ViewUtils.localize(context, name);
    }

    public String getMessage() {
        return message;
    }

    public List<String> getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public void setActions(final List<ActionsItem> actions) {
        this.actions = actions;
    }

    public void setIcon(final String icon) {
        this.icon = icon;
    }

    public void setItems(final List<ScreenItem> items) {
        this.items = items;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public void setMode(final List<String> mode) {
        this.mode = mode;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Leaves out disableSwipeRefresh. The lists and the map print through their own toString.
        return "Screen{" +
                "name = '" + name + '\'' +
                ",icon = '" + icon + '\'' +
                ",mode = '" + mode + '\'' +
                ",message = '" + message + '\'' +
                ",items = '" + items + '\'' +
                ",interval = '" + interval + '\'' +
                ",actions = '" + actions + '\'' +
                "}";
    }
}
