/*
 * Base for the settings fragments: onCreatePreferences inflates the XML resource each subclass
 * returns from getPreferencesResource, rooted at rootKey.
 */
package app.medicalid.settings.fragments;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

public abstract class AbstractPreferenceFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(getPreferencesResource(), rootKey);
    }

    public abstract int getPreferencesResource();
}
