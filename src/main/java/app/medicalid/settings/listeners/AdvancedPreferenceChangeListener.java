/*
 * Forwards preference changes to the advanced settings fragment, whose updateTimeoutSummary
 * decides the result.
 */
package app.medicalid.settings.listeners;

import androidx.preference.Preference;

import app.medicalid.settings.fragments.AdvancedPreferenceFragment;

public final class AdvancedPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    public final AdvancedPreferenceFragment fragment;

    public AdvancedPreferenceChangeListener(AdvancedPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // A false result makes the preference library keep the old value.
        return fragment.updateTimeoutSummary(preference, newValue);
    }
}
