/*
 * Robolectric tests of the settings screen opened from the launcher menu: the list preferences for
 * language, mode and graph time, their summaries, and how each choice reaches later screens.
 * openSettings() builds a fresh MainActivity and stores it and the shown SettingsFragment in
 * fields. choose() must follow openSettings(), and it refreshes both fields afterwards, because a
 * language change rebuilds the launcher and the old references would point at a finished activity.
 * The stored language is also checked after a cold start, and mode and graph time are checked
 * through a connection to the device.
 */
package ch.brimetra.connect;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.androidplot.xy.XYPlot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ch.brimetra.connect.fragments.SettingsFragment;
import ch.brimetra.connect.gsonentities.screens.Screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    SettingsFragment settings;

    /** The launcher's menu item Settings. */
    void openSettings() {
        // Robolectric's setup() drives the activity through create, start, post-create, resume and
        // visible, so the options menu exists for clickMenuItem.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        idle(100);
        settings = (SettingsFragment) shown(main, R.id.nav_host_fragment_main);
    }

    /** Taps the list at that position (language, mode, graph time) and the entry at that index in its dialog. */
    void choose(int position, int entry) {
        // The preference list is a RecyclerView, so it needs a layout pass before the row at
        // position has a view holder to click.
        RecyclerView lists = settings.getListView();
        lists.measure(0, 0);
        lists.layout(0, 0, 480, 800);
        lists.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, entry, entry);
        idle(100);
        // A new language rebuilds the launcher.
        main = (MainActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
        settings = (SettingsFragment) shown(main, R.id.nav_host_fragment_main);
    }

    String summary(int position) {
        // String.valueOf turns a null summary into the text "null" instead of throwing, so an
        // unset summary fails the comparison with a readable message.
        return String.valueOf(settings.getPreferenceScreen().getPreference(position).getSummary());
    }

    static String language(android.content.Context context) {
        // Takes the first locale of the configuration. Checking both the activity and the
        // application shows that the choice reached both contexts.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void menuOpensSettingsWithEntriesAsSummariesAndDeutschShowsGermanTexts() {
        openSettings();
        assertEquals("Settings", String.valueOf(main.getSupportActionBar().getTitle()));
        assertEquals("System", summary(0));
        assertEquals("User", summary(1));
        assertEquals("10 s", summary(2));
        // Entry 2 of the language list is Deutsch. After it, titles and summaries are German, and
        // a newly built launcher shows German texts as well.
        choose(0, 2);
        assertEquals("Deutsch", summary(0));
        assertEquals("de", language(main));
        assertEquals("de", language(RuntimeEnvironment.getApplication()));
        assertEquals("Sprache", String.valueOf(settings.getPreferenceScreen().getPreference(0).getTitle()));
        assertEquals("Benutzer", summary(1));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Geräte suchen", ((TextView) main.findViewById(R.id.main_search_text)).getText().toString());
    }

    @Test
    public void storedLanguageIsAppliedAfterEachStart() {
        // commit() writes synchronously, so the stored language is in place before search() starts
        // the launcher.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_key_lang", "de").commit();
        search();
        assertEquals("de", language(main));
        assertEquals("de", language(activity));
    }

    @Test
    public void modeIsUsedByTheNextConnection() {
        openSettings();
        // Entry 1 of the mode list is Manufacturer. On the next connection it adds the Service
        // screen, drops Help and makes device_label writable.
        choose(1, 1);
        assertEquals("Manufacturer", summary(1));
        search();
        connect();
        List<String> names = new ArrayList<>();
        for (Object screen : service.registerMap.screens) {
            names.add(((Screen) screen).getName());
        }
        assertTrue(names.contains("Service"));
        assertFalse(names.contains("Help"));
        assertTrue(service.getRegister("device_label").isWritable());
    }

    @Test
    public void graphTimeIsUsedByTheGraphs() {
        openSettings();
        // Entry 1 of graph time is 30 s. It becomes the plot's x range, so after
        // calculateMinMaxVals the largest x bound is 30.
        choose(2, 1);
        assertEquals("30 s", summary(2));
        search();
        connect();
        GraphTest.open(this, "Live");
        XYPlot plot = activity.findViewById(R.id.item_graph_plot);
        plot.calculateMinMaxVals();
        assertEquals(30, plot.getBounds().getMaxX().intValue());
    }
}
