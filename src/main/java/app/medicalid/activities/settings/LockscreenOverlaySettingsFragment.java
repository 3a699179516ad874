/*
 * Loads the overlay preference screen, sets its description checkbox and its triggering-event list
 * from AppSettings, and binds the list's summary to its value.
 */
package app.medicalid.activities.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import app.medicalid.R;
import app.medicalid.db.AppSettings;
import app.medicalid.util.PreferenceSummaries;

public class LockscreenOverlaySettingsFragment extends AbstractPreferenceFragment {
    @Override
    public final int getPreferenceResource() {
        return R.xml.pref_lockscreen_overlay;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CheckBoxPreference showDescriptionPreference = (CheckBoxPreference) findPreference("app.medicalid.prefs.COMPATIBILITY_MODE_UNLOCK_DESCRIPTION_ENABLED");
        ListPreference triggeringPreference = (ListPreference) findPreference("app.medicalid.prefs.COMPATIBILITY_MODE_ALERT_BUTTON_TRIGGERING_EVENT");

        final AppSettings settings = new AppSettings(getActivity().getApplicationContext());
        showDescriptionPreference.setChecked(settings.isCompatibilityModeUnlockDescriptionEnabled());
        final String triggeringPeference = settings.getCompatibilityModeAlertButtonTriggeringEvent();
        // The stored string is looked up among the list's entry values and then selected by
        // position, so it must equal one of those values exactly.
        triggeringPreference.setValueIndex(triggeringPreference.findIndexOfValue(triggeringPeference));
        PreferenceSummaries.bindSummaryToValue(triggeringPreference);
    }
}
