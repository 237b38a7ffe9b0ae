/*
 * Builds the settings screen from the XML preferences. It attaches change listeners to the
 * language, mode and graph-time preferences where the XML defines them, then fills each list
 * preference's summary with its current entry.
 */
package ch.brimetra.connect.fragments;

import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import ch.brimetra.connect.R;

import listeners.ModeChangeListener;

import screens.SettingsChangeListener;

public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public final void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        setPreferencesFromResource(R.xml.app_preferences, rootKey);
        String prefKey = getString(R.string.pref_key_lang);
        // findPreference returns null when the key is not in the XML; that preference then gets no
        // listener.
        ListPreference preference = findPreference(prefKey);
        if (preference != null) {
            preference.setOnPreferenceChangeListener(new SettingsChangeListener(this, 0));
        }
        prefKey = getString(R.string.pref_key_mode);
        preference = findPreference(prefKey);
        if (preference != null) {
            preference.setOnPreferenceChangeListener(new ModeChangeListener(this));
        }
        prefKey = getString(R.string.pref_key_graph_time);
        preference = findPreference(prefKey);
        if (preference != null) {
            preference.setOnPreferenceChangeListener(new SettingsChangeListener(this, 1));
        }
        // Runs after the listeners are attached, so the summaries show the entries loaded from
        // storage.
        updatePreferenceSummaries(getPreferenceScreen());
    }

    /**
     * Walks the screen recursively. Each ListPreference's summary is set from its entry; other
     * preference types are left unchanged.
     */
    public static void updatePreferenceSummaries(final PreferenceScreen preferenceScreen) {
        for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {
            final Preference preference = preferenceScreen.getPreference(i);
            // Only nested PreferenceScreens are searched. Children of other groups, such as a
            // PreferenceCategory, are not visited.
            if (preference instanceof ListPreference) {
                final ListPreference listPreference = (ListPreference) preference;
                // getEntry gives the displayed label of the current value, or null when none is
                // set, which clears the summary.
                final CharSequence value = listPreference.getEntry();
                preference.setSummary(value);
            } else {
                if (preference instanceof PreferenceScreen) {
                    updatePreferenceSummaries((PreferenceScreen) preference);
                }
            }
        }
    }

}
