/*
 * Reads and checks the web page's two required string arguments from a Bundle into a map, then
 * returns them through typed getters. Build it with of: a WebPage created directly has an empty
 * map, and both getters return null.
 */
package screens;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Typed wrapper for the web view fragment's required String arguments "title" and "url"; of throws
 * when one is missing or null.
 */
public final class WebPage {
    public final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public static WebPage of(Bundle bundle) {
        WebPage result = new WebPage();
        // The class loader is set before any read, so the bundle unparcels with the app's class
        // loader.
        bundle.setClassLoader(WebPage.class.getClassLoader());
        // The keys are checked in order, so when both are absent the exception names "title".
        for (String key : new String[]{"title", "url"}) {
            if (!bundle.containsKey(key)) {
                throw new IllegalArgumentException("Required argument \"" + key + "\" is missing and does not have an android:defaultValue");
            }
            String value = bundle.getString(key);
            if (value == null) {
                throw new IllegalArgumentException("Argument \"" + key + "\" is marked as non-null but was passed a null value.");
            }
            result.arguments.put(key, value);
        }
        return result;
    }

    public String getTitle() {
        return (String) arguments.get("title");
    }

    public String getUrl() {
        return (String) arguments.get("url");
    }
}
