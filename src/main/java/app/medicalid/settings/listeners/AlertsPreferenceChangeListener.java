/*
 * Forwards countdown delay changes to the alerts fragment, whose updateCountdownDelaySummary
 * supplies the result.
 */
package app.medicalid.settings.listeners;

import androidx.preference.Preference;

import app.medicalid.settings.fragments.AlertsPreferenceFragment;

public final class AlertsPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    public final AlertsPreferenceFragment fragment;

    public AlertsPreferenceChangeListener(AlertsPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // A false result makes the preference library keep the old delay.
        return fragment.updateCountdownDelaySummary(preference, newValue);
    }
}
