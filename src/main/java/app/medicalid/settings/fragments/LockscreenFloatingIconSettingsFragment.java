/*
 * Sets up the floating lockscreen icon settings screen from R.xml.pref_lockscreen_floating_icon.
 * onCreate lets the base fragment build the preferences first, then seeds two checkboxes and the
 * label's default from SharedPreferencesHelper. In the free version it locks the label and three
 * color preferences so that a click on any of them opens the premium upgrade dialog. The label
 * preference is bound last, after any locking.
 */
package app.medicalid.settings.fragments;

import android.os.Bundle;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import app.medicalid.MedicalId;
import app.medicalid.R;
import app.medicalid.db.SharedPreferencesHelper;
import app.medicalid.util.Preferences;
import app.medicalid.view.ConfigurableAppearanceColorPreference;
import app.medicalid.view.ConfigurableAppearanceEditTextPreference;
import app.medicalid.view.UpgradePremiumDialog;

/**
 * Settings fragment for configuration of Lockscreen floating icon.
 */
public class LockscreenFloatingIconSettingsFragment extends AbstractPreferenceFragment {

	@Override
	public final int getPreferencesResource() {
		return R.xml.pref_lockscreen_floating_icon;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The casts assume these keys exist in the XML with these preference types; a missing key
		// gives null and the setChecked calls below throw.
		CheckBoxPreference dismissOnEdgesPref = (CheckBoxPreference) findPreference("app.medicalid.prefs.FLOATING_ICON_DISMISS_ON_EDGES");
		CheckBoxPreference lockPositionPref = (CheckBoxPreference) findPreference("app.medicalid.prefs.FLOATING_ICON_LOCK_POSITION");

		SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(getActivity().getApplicationContext());
		dismissOnEdgesPref.setChecked(sharedPreferencesHelper.isFloatingIconDismissOnEdges());
		lockPositionPref.setChecked(sharedPreferencesHelper.isFloatingIconPositionLocked());

		ConfigurableAppearanceEditTextPreference labelPreference = (ConfigurableAppearanceEditTextPreference) findPreference("app.medicalid.prefs.FLOATING_ICON_LABEL");
		final PreferenceManager preferenceManager = this.getPreferenceManager();
		labelPreference.setDefaultValue(sharedPreferencesHelper.getFloatingIconLabel());
		// Attaching again after setDefaultValue makes the preference run its initial-value step
		// with the stored label as the default.
		labelPreference.onAttachedToHierarchy(preferenceManager);

		// In the non-free case nothing is locked and no click listener is set here, so the four
		// appearance options stay editable.
		if (MedicalId.isFreeVersion()) {
			// One listener instance is shared by all four locked preferences.
			Preference.OnPreferenceClickListener showPrompt = this::showUpgradePrompt;

			// Lock preferences and show upgrade dialog on click
			labelPreference.lock();
			labelPreference.setOnPreferenceClickListener(showPrompt);

			ConfigurableAppearanceColorPreference colorPreference1 = (ConfigurableAppearanceColorPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_DISK_COLOR");
			colorPreference1.lock();
			colorPreference1.setOnPreferenceClickListener(showPrompt);

			ConfigurableAppearanceColorPreference colorPreference2 = (ConfigurableAppearanceColorPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_LABEL_COLOR");
			colorPreference2.lock();
			colorPreference2.setOnPreferenceClickListener(showPrompt);

			ConfigurableAppearanceColorPreference colorPreference3 = (ConfigurableAppearanceColorPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_STAR_OF_LIFE_COLOR");
			colorPreference3.lock();
			colorPreference3.setOnPreferenceClickListener(showPrompt);
		}

		// Runs in both versions, whether or not the label was locked above.
		Preferences.bindPreference(labelPreference);
	}

	/**
	 * Show upgrade prompt to access locked features from this settings page.
	 *
	 * @param preference Clicked preference
	 * @return true
	 */
	private boolean showUpgradePrompt(Preference preference) {
		UpgradePremiumDialog.show(getActivity(), UpgradePremiumDialog.Type.CONFIGURATION);
		// The true result tells the preference framework that the click was consumed.
		return true;
	}
}
