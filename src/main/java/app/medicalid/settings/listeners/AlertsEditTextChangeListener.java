/*
 * Forwards changes of the alert access code hint to the alerts fragment's onAccessCodeHintChanged,
 * together with an edit-text preference fixed at construction.
 */
package app.medicalid.settings.listeners;

import androidx.preference.Preference;

import app.medicalid.settings.fragments.AlertsPreferenceFragment;
import app.medicalid.view.ConfigurableAppearanceEditTextPreference;

public final class AlertsEditTextChangeListener implements Preference.OnPreferenceChangeListener {
    public final AlertsPreferenceFragment fragment;
    public final ConfigurableAppearanceEditTextPreference preference;

    public AlertsEditTextChangeListener(AlertsPreferenceFragment fragment, ConfigurableAppearanceEditTextPreference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // this.preference is the captured field; the bare parameter is the preference whose value
        // is changing.
        return fragment.onAccessCodeHintChanged(this.preference, preference, newValue);
    }
}
