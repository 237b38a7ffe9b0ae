/*
 * Drives the Open manual button of two connected screens and checks where it leads. It either
 * starts a view intent for a PDF in the chosen language, or shows a toast when no browser or
 * network is available or the device has no manual. Activity resolution is switched on per test,
 * so an intent that no activity accepts fails as it would on a device. A browser component for
 * https links can be registered so that the manual opens.
 */
package ch.brimetra.connect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The "Open manual" buttons (action app-openManual) of the "Commands" and "Help" screens. */
public class ManualTest extends AppTest {

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * TextView whose text equals the given text, or null. contentEquals also matches styled text,
     * and a view that is not a ViewGroup skips the loop at once.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Connects and opens the screen. */
    void open(String screen) {
        search();
        connect();
        GraphTest.open(this, screen);
    }

    /** Taps the screen's "Open manual" button. */
    void tap() {
        // Fails with a NullPointerException when the screen shows no such button. The idle lets
        // the click's work finish before the intent or toast is read.
        find(activity.getWindow().getDecorView(), "Open manual").performClick();
        idle(100);
    }

    /** Starting an activity that nothing resolves fails, as on a device; with browser, one resolves https links. */
    void browser(boolean browser) {
        // The component is added before its filter, which accepts view intents in the default and
        // browsable categories for the https scheme only.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        if (browser) {
            ComponentName component = new ComponentName("org.example.browser", "org.example.browser.Browser");
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addCategory(Intent.CATEGORY_BROWSABLE);
            filter.addDataScheme("https");
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each tap's link is read once and a
     * later call sees only newer starts; it returns null when nothing was started.
     */
    String opened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void onlineOpensTheManualOfTheLanguageElseEnglishInABrowser() {
        open("Commands");
        browser(true);
        tap();
        assertEquals("https://example.invalid/manual-en.pdf", opened());
        // commit writes at once, so the next tap already reads the new language. Removing the key
        // makes the link fall back to English.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_key_lang", "de").commit();
        tap();
        assertEquals("https://example.invalid/manual-de.pdf", opened());
        PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("pref_key_lang").commit();
        tap();
        assertEquals("https://example.invalid/manual-en.pdf", opened());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void offlineOrWithoutABrowserShowsTheOfflineMessage() {
        open("Help");
        browser(false);
        tap();
        // Without a browser no activity resolves the link and the offline message shows. The toast
        // is reset so the next assertion concerns the second tap alone.
        assertEquals(activity.getString(R.string.message_manual_offline), ShadowToast.getTextOfLatestToast());
        browser(true);
        ShadowToast.reset();
        // A browser now exists but no network is active, which also gives the offline message and
        // starts nothing.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap();
        assertEquals(activity.getString(R.string.message_manual_offline), ShadowToast.getTextOfLatestToast());
        assertNull(opened());
    }

    @Test
    public void deviceWithoutAManualShowsTheNotAvailableMessage() {
        ((ShadowBluetoothDevice) Shadow.extract(device.device)).setName("AAA 1F 0F00");
        open("Commands");
        tap();
        assertEquals(activity.getString(R.string.message_manual_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(opened());
    }
}
