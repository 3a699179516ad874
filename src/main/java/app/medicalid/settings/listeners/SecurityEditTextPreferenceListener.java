/*
 * Forwards changes of the write hint to the security fragment's onWriteHintChanged, together with
 * an edit-text preference fixed at construction.
 */
package app.medicalid.settings.listeners;

import androidx.preference.Preference;

import app.medicalid.settings.fragments.SecurityPreferenceFragment;
import app.medicalid.view.ConfigurableAppearanceEditTextPreference;

public final class SecurityEditTextPreferenceListener implements Preference.OnPreferenceChangeListener {
    public final SecurityPreferenceFragment fragment;
    public final ConfigurableAppearanceEditTextPreference preference;

    public SecurityEditTextPreferenceListener(SecurityPreferenceFragment fragment, ConfigurableAppearanceEditTextPreference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // this.preference is the captured field; the bare parameter is the preference whose value
        // is changing.
        return fragment.onWriteHintChanged(this.preference, preference, newValue);
    }
}
