/*
 * Updates the summary of a settings list when its value changes and, for kind 0, switches the app
 * language at once. kind is fixed per instance: 0 means the language list, and any other value
 * only updates the summary.
 */
package screens;

import android.app.Activity;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import ch.brimetra.connect.fragments.SettingsFragment;

import app.util.ViewUtils;

/**
 * Listens to the language (kind 0) or graph-time (kind 1) list of the settings: the summary shows
 * the chosen entry. A new language is stored and applied at once, and the activity is rebuilt in
 * it; a new graph time is read by the graphs bound afterwards.
 */
public final class SettingsChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;
    public final int kind;

    public SettingsChangeListener(SettingsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        ListPreference listPreference = (ListPreference) preference;
        // The entry at the new value's index is the readable text shown under the list.
        preference.setSummary(listPreference.getEntries()[listPreference.findIndexOfValue((String) newValue)]);
        if (kind == 0) {
            // Stored before it is applied, because applyLanguage reads the language preference
            listPreference.setValue((String) newValue);
            Activity activity = fragment.requireActivity();
            ViewUtils.applyLanguage(activity);
            // recreate rebuilds the activity, so its views are inflated again in the language just
            // applied.
            activity.recreate();
        }
        // For both kinds, returning true lets the preference keep the new value.
        return true;
    }
}
