package ch.brimetra.connect.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.b_2;

import ch.brimetra.connect.R;

import listeners.ModeChangeListener;

import prefs.PreferenceXmlInflater;

import screens.SettingsChangeListener;

/**
 * Preference screen built from app_preferences, with change listeners on the language, mode and
 * graph-time lists.
 */
public class SettingsFragment extends b_2 {

    public final static int DEFAULT_INDEX = 0;

    @Override
    public final void V(final String rootKey) {
        final androidx.preference.e_2 preferenceManager = this.b0;
        if (preferenceManager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        final Context themedContext = Q();
        // e stays true while the screen is inflated and attached, and is cleared only after the
        // pending editor has been applied.
        preferenceManager.e = true;
        final PreferenceXmlInflater inflater = new PreferenceXmlInflater(themedContext, preferenceManager);
        final XmlResourceParser parser = themedContext.getResources().getXml(R.xml.app_preferences);
        PreferenceScreen preferenceScreen = null;
        try {
            preferenceScreen = (PreferenceScreen)inflater.inflate(parser);
        } finally {
            parser.close();
        }
        preferenceScreen.k(preferenceManager);
        final SharedPreferences.Editor editor = preferenceManager.d;
        if (editor != null) {
            editor.apply();
        }
        preferenceManager.e = false;
        Object preferenceS = preferenceScreen;
        if (rootKey != null) {
            preferenceS = preferenceScreen.y(rootKey);
            // Also throws when no preference has that key, since null fails the instanceof test.
            if (!(preferenceS instanceof PreferenceScreen)) {
                throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a PreferenceScreen");
            }
        }
        final PreferenceScreen newRoot = (PreferenceScreen)preferenceS;
        final androidx.preference.e_2 preferenceManager2 = this.b0;
        final PreferenceScreen oldRoot = preferenceManager2.g;
        boolean result = false;
        // Only a different root is installed; the old root's n() runs before it is replaced.
        if (newRoot != oldRoot) {
            if (oldRoot != null) {
                oldRoot.n();
            }
            preferenceManager2.g = newRoot;
            result = true;
        }
        if (result && newRoot != null) {
            this.d0 = true;
            // Message 1 is posted only if one is not already pending, so repeated calls do not
            // queue duplicates.
            if (this.e0 && !this.g0.hasMessages(1)) {
                this.g0.obtainMessage(1).sendToTarget();
            }
        }
        String prefKey = n(R.string.pref_key_lang);
        ListPreference preference = (ListPreference) c(prefKey);
        if (preference != null) {
            // Language and graph-time share the SettingsChangeListener type, told apart by 0 and
            // 1.
            preference.h = new SettingsChangeListener(this, 0);
        }
        prefKey = n(R.string.pref_key_mode);
        preference = (ListPreference) c(prefKey);
        if (preference != null) {
            preference.h = new ModeChangeListener(this);
        }
        prefKey = n(R.string.pref_key_graph_time);
        preference = (ListPreference) c(prefKey);
        if (preference != null) {
            preference.h = new SettingsChangeListener(this, 1);
        }
        updatePreferenceSummaries(this.b0.g);
    }

    /**
     * Walks the screen recursively. Each ListPreference's summary is set from its z() value; other
     * preference types are left unchanged.
     */
    public static void updatePreferenceSummaries(final PreferenceScreen preferenceScreen) {
        for (int i = 0; i < preferenceScreen.A(); i++) {
            final Preference preference = preferenceScreen.z(i);
            if (preference instanceof ListPreference) {
                final ListPreference listPreference = (ListPreference) preference;
                final CharSequence value = listPreference.z();
                preference.v(value);
            } else {
                if (preference instanceof PreferenceScreen) {
                    updatePreferenceSummaries((PreferenceScreen) preference);
                }
            }
        }
    }

}
