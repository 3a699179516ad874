/*
 * Routes changes of the write access code to the security fragment's onWriteAccessCodeChanged. It
 * passes two edit-text preferences and one check-box preference, all fixed at construction, along
 * with the changed preference and its new value.
 */
package app.medicalid.settings.listeners;

import androidx.preference.Preference;

import app.medicalid.settings.fragments.SecurityPreferenceFragment;
import app.medicalid.view.ConfigurableAppearanceCheckBoxPreference;
import app.medicalid.view.ConfigurableAppearanceEditTextPreference;

public final class SecurityThreeFieldChangeListener implements Preference.OnPreferenceChangeListener {
    public final SecurityPreferenceFragment fragment;
    /**
     * The two edit-text preferences reach the fragment in constructor order, first then second.
     */
    public final ConfigurableAppearanceEditTextPreference firstPreference;
    public final ConfigurableAppearanceEditTextPreference secondPreference;
    public final ConfigurableAppearanceCheckBoxPreference checkPreference;

    public SecurityThreeFieldChangeListener(SecurityPreferenceFragment fragment, ConfigurableAppearanceEditTextPreference firstPreference, ConfigurableAppearanceEditTextPreference secondPreference, ConfigurableAppearanceCheckBoxPreference checkPreference) {
        this.fragment = fragment;
        this.firstPreference = firstPreference;
        this.secondPreference = secondPreference;
        this.checkPreference = checkPreference;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // A false result from the fragment makes the preference library keep the old value.
        return fragment.onWriteAccessCodeChanged(firstPreference, secondPreference, checkPreference, preference, newValue);
    }
}
