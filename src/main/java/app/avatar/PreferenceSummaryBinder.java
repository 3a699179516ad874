/*
 * Keeps a preference's summary showing its current value. bindSummary registers updateSummary as
 * the change listener and shows the stored value once when binding.
 */
package app.avatar;

import android.content.Context;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

public class PreferenceSummaryBinder {
    public static final Preference.OnPreferenceChangeListener summaryProvider = PreferenceSummaryBinder::updateSummary;

    public static void bindSummary(Preference preference, String defaultValue) {
        preference.setOnPreferenceChangeListener(summaryProvider);

        // Reads the default shared-preferences file of the package, falling back to defaultValue
        // when the key is absent.
        String string = preference.getContext().getSharedPreferences(preference.getContext().getPackageName() + "_preferences",
                Context.MODE_PRIVATE).getString(preference.getKey(), defaultValue);
        updateSummary(preference, string);
    }

    public static boolean updateSummary(Preference preference, Object newValue) {
        String value = newValue.toString();
        CharSequence summary = value;

        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(value);
            CharSequence[] entries = listPreference.getEntries();
            // For a list, the visible entry label replaces the raw value, for example value "2" at
            // index 1 shows entries[1]; a value with no matching entry clears the summary.
            summary = index >= 0 ? entries[index] : null;
        }

        preference.setSummary(summary);
        // Returning true accepts the change.
        return true;
    }
}
