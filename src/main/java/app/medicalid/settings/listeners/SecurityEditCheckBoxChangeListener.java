/*
 * Routes changes of the read access code preference to the security fragment's
 * onReadAccessCodeChanged. It passes the edit-text and check-box preferences fixed at construction
 * together with the changed preference and its new value.
 */
package app.medicalid.settings.listeners;

import androidx.preference.Preference;

import app.medicalid.settings.fragments.SecurityPreferenceFragment;
import app.medicalid.view.ConfigurableAppearanceCheckBoxPreference;
import app.medicalid.view.ConfigurableAppearanceEditTextPreference;

public final class SecurityEditCheckBoxChangeListener implements Preference.OnPreferenceChangeListener {
    public final SecurityPreferenceFragment fragment;
    /**
     * Both preferences are fixed at construction and handed over again on every change.
     */
    public final ConfigurableAppearanceEditTextPreference editPreference;
    public final ConfigurableAppearanceCheckBoxPreference checkPreference;

    public SecurityEditCheckBoxChangeListener(SecurityPreferenceFragment fragment, ConfigurableAppearanceEditTextPreference editPreference, ConfigurableAppearanceCheckBoxPreference checkPreference) {
        this.fragment = fragment;
        this.editPreference = editPreference;
        this.checkPreference = checkPreference;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // The fragment's result is returned unchanged; false makes the preference library keep the
        // old value.
        return fragment.onReadAccessCodeChanged(editPreference, checkPreference, preference, newValue);
    }
}
