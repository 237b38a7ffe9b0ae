/*
 * Single lookup of the mode setting, stored under the key named by pref_key_mode.
 */
package app.util;

import android.content.Context;

import androidx.preference.PreferenceManager;

import ch.brimetra.connect.R;

/**
 * Reads the mode preference, "user" or "manufacturer".
 */
public final class DeviceModeResolver {

    public static String getMode(Context context) {
        // Returns "user" when the preference was never stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_key_mode), "user");
    }
}
