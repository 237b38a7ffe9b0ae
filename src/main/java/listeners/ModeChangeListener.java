/*
 * Keeps the summary of the mode list in step with the chosen value and lets the preference store
 * it.
 */
package listeners;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import ch.brimetra.connect.fragments.SettingsFragment;

/**
 * Listens to the mode list of the settings ("user" or "manufacturer"): the summary shows the
 * chosen entry, and the new mode is stored and read when the next device connects.
 */
public final class ModeChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;

    public ModeChangeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        ListPreference listPreference = (ListPreference) preference;
        // findIndexOfValue maps the new value to its position, and the entry at that position is
        // the text shown. Returning true lets the preference save the value.
        preference.setSummary(listPreference.getEntries()[listPreference.findIndexOfValue((String) newValue)]);
        return true;
    }
}
