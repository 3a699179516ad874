/*
 * Loads the floating icon preference screen and fills its two checkboxes and its label field from
 * AppSettings. The label gets the stored value as its default and is attached to the preference
 * manager again so that default can apply. In the free version the label's appearance is disabled
 * and a click on it opens the upgrade dialog. The label's summary is bound to its value in both
 * versions.
 */
package app.medicalid.activities.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import app.medicalid.MedicalId;
import app.medicalid.R;
import app.medicalid.db.AppSettings;
import app.medicalid.dialogs.UpgradePremiumDialog;
import app.medicalid.util.PreferenceSummaries;
import app.medicalid.view.ConfigurableAppearanceEditTextPreference;

public class LockscreenFloatingIconSettingsFragment extends AbstractPreferenceFragment {
    @Override
    public final int getPreferenceResource() {
        return R.xml.pref_lockscreen_floating_icon;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These keys must match those in pref_lockscreen_floating_icon: findPreference returns
        // null for a missing key, and the setChecked calls below would then throw.
        CheckBoxPreference dismissOnEdgesPreference = (CheckBoxPreference) findPreference("app.medicalid.prefs.FLOATING_ICON_DISMISS_ON_EDGES");
        CheckBoxPreference lockCheckboxPreference = (CheckBoxPreference) findPreference("app.medicalid.prefs.FLOATING_ICON_LOCK_POSITION");
        final AppSettings settings = new AppSettings(getActivity().getApplicationContext());
        dismissOnEdgesPreference.setChecked(settings.isFloatingIconDismissOnEdgesEnabled());
        lockCheckboxPreference.setChecked(settings.isFloatingIconPositionLocked());

        final ConfigurableAppearanceEditTextPreference floatingIconPreference = (ConfigurableAppearanceEditTextPreference) findPreference("app.medicalid.prefs.FLOATING_ICON_LABEL");
        final PreferenceManager preferenceManager = getPreferenceManager();
        // Setting a default on an already attached preference does not apply it, so
        // onAttachedToHierarchy is run again with the same manager.
        floatingIconPreference.setDefaultValue(settings.getFloatingIconLabel());
        floatingIconPreference.onAttachedToHierarchy(preferenceManager);

        if (MedicalId.isFreeVersion()) {
            Preference.OnPreferenceClickListener preferenceClicklistener = new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Returning true marks the click as handled by this listener.
                    UpgradePremiumDialog.show(getActivity(), UpgradePremiumDialog.UpgradeReason.CONFIGURATION);
                    return true;
                }
            };

            floatingIconPreference.disableAppearance();
            floatingIconPreference.setOnPreferenceClickListener(preferenceClicklistener);
        }

        // Bound after the default has been set, so the summary starts from the current label.
        PreferenceSummaries.bindSummaryToValue(floatingIconPreference);
    }
}
