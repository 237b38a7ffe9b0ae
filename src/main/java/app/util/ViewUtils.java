/*
 * Static helpers with no state: hex logging and parsing, resource lookups by name, and applying
 * the language setting to a context's resources.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import ch.brimetra.connect.R;

import java.util.Locale;

/**
 * Helpers shared by the views, the device code and the screens.
 */
public final class ViewUtils {

    /**
     * Logs the bytes as hex.
     */
    public static void dumpBytes(byte[] bytes) {
        if (bytes == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            // Formatter prints a negative byte as its unsigned value, so -1 gives "FF" without
            // masking.
            text.append(String.format("%02X ", b));
        }
        // An empty array logs an empty line.
        Log.d("ViewUtils", text.toString().trim());
    }

    /**
     * The id of the drawable of that name, 0 when there is none.
     */
    public static int getDrawableId(Context context, String name) {
        if (context == null || name == null) {
            return 0;
        }
        // getIdentifier returns 0 for a name that has no drawable.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * A combo or action value such as "0x0102" or "0102" as hex bytes, 0x01 0x02.
     */
    public static byte[] parseBytes(String value) {
        if (value == null) {
            return null;
        }
        String hex = value.startsWith("0x") || value.startsWith("0X") ? value.substring(2) : value;
        if (hex.length() % 2 != 0) {
            // An odd length gets a leading zero: "0x102" becomes "0102", giving 0x01 0x02. Text
            // that is not hex makes parseInt throw NumberFormatException, and "0x" alone gives an
            // empty array.
            hex = "0" + hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * A text that names a string resource gives that string, other text is returned as it is.
     */
    public static String localize(Context context, String text) {
        if (context == null || text == null) {
            return text;
        }
        // getIdentifier reads a number such as "21" as an id itself: digits name no string.
        int id = TextUtils.isDigitsOnly(text) ? 0 : context.getResources().getIdentifier(text, "string", context.getPackageName());
        return id == 0 ? text : context.getString(id);
    }

    /**
     * Applies the language preference ("system" is the device's language) to the context's
     * resources.
     */
    public static void applyLanguage(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String language = preferences.getString(context.getString(R.string.pref_key_lang), "system");
        // Any other value is taken as a language code, such as "de".
        Locale locale = "system".equals(language) ? Resources.getSystem().getConfiguration().getLocales().get(0)
                : new Locale(language);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Changes only this context's resources, so it has to run before views are inflated for
        // their text to use the new language.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
