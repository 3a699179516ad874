package app.medicalid.util;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

/**
 * A collection of preference utilities.
 */
public class Preferences {

    /** Updates a preference's summary whenever its value changes. */
    public static final Preference.OnPreferenceChangeListener changeListener = (preference, value) -> updateSummary(preference, value);

    /** Binds {@code preference} to update its new summary whenever its value changes. */
    public static void bindPreference(Preference preference) {
        // With no stored value the summary is empty.
        bindPreference(preference, "");
    }

    /** Binds {@code preference} to update its new summary whenever its value changes. */
    public static void bindPreference(Preference preference, String defaultValue) {
        preference.setOnPreferenceChangeListener(changeListener);

        // Trigger it once and show the current value.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
        // The value is read as a String. A value stored under another type makes getString throw
        // ClassCastException.
        String curValue = prefs.getString(preference.getKey(), defaultValue);
        // The listener is called directly, so the summary shows the current value at bind time and
        // nothing is stored.
        changeListener.onPreferenceChange(preference, curValue);
    }

    /**
     * Updates a {@code preference}'s summary when its value changes to {@code value}.
     */
    private static boolean updateSummary(Preference preference, Object value) {
        String stringValue = value.toString();
        CharSequence summary = stringValue;

        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(stringValue);

            // A list shows the entry label for the value, or no summary when the value matches no
            // entry.
            summary = index >= 0 ? listPreference.getEntries()[index] : null;
        }

        preference.setSummary(summary);
        // Returning true accepts the change so the new value is saved.
        return true;
    }
}
