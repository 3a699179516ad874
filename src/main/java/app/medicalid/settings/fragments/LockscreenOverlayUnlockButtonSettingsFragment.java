package app.medicalid.settings.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.Keep;

import app.medicalid.MedicalId;
import app.medicalid.R;
import app.medicalid.view.ConfigurableAppearanceColorPreference;
import app.medicalid.view.ConfigurableAppearanceEditTextPreference;
import app.medicalid.view.ConfigurableAppearanceSwitchPreference;

import app.avatar.PreferenceSummaryBinder;

@Keep
public class LockscreenOverlayUnlockButtonSettingsFragment extends AbstractPreferenceFragment {

    @Override
    public int getPreferencesResource() {
        // The keys read in onCreate must be declared here, each as the preference class it is cast
        // to.
        return R.xml.pref_lockscreen_overlay_unlock_button;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before any findPreference so that the lookups have preferences to return.
        super.onCreate(savedInstanceState);
        b.t.e_2 prefScreen = getPreferenceManager();
        Context ctx = requireContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        ctx.getSharedPreferences("volatile", Context.MODE_PRIVATE);

        // Values are loaded from default shared preferences under the preference's own key, so the
        // screen reflects saved choices.
        ConfigurableAppearanceSwitchPreference prefLockscreenOverlayUnlockButton = (ConfigurableAppearanceSwitchPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_UNLOCK_BUTTON");
        // The default is true, so the unlock button is on until switched off.
        prefLockscreenOverlayUnlockButton.v = sharedPreferences.getBoolean("app.medicalid.prefs.LOCKSCREEN_OVERLAY_UNLOCK_BUTTON", true);
        prefLockscreenOverlayUnlockButton.E(prefScreen);
        ConfigurableAppearanceEditTextPreference prefLockscreenOverlayUnlockButtonLabel = (ConfigurableAppearanceEditTextPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_UNLOCK_BUTTON_LABEL");
        prefLockscreenOverlayUnlockButtonLabel.v = sharedPreferences.getString("app.medicalid.prefs.LOCKSCREEN_OVERLAY_UNLOCK_BUTTON_LABEL", ctx.getString(R.string.default_lockscreen_overlay_unlock_button_label));
        prefLockscreenOverlayUnlockButtonLabel.E(prefScreen);
        ConfigurableAppearanceColorPreference prefLockscreenOverlayUnlockButtonCircleColor = (ConfigurableAppearanceColorPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_UNLOCK_BUTTON_CIRCLE_COLOR");
        // The circle, label and padlock colours default to resource colours. A non-int value under
        // one of these keys makes getInt throw.
        prefLockscreenOverlayUnlockButtonCircleColor.v = sharedPreferences.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_UNLOCK_BUTTON_CIRCLE_COLOR", ctx.getResources().getColor(R.color.default_lockscreen_overlay_unlock_button_circle_color));
        prefLockscreenOverlayUnlockButtonCircleColor.E(prefScreen);
        ConfigurableAppearanceColorPreference prefLockscreenOverlayUnlockButtonLabelColor = (ConfigurableAppearanceColorPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_UNLOCK_BUTTON_LABEL_COLOR");
        prefLockscreenOverlayUnlockButtonLabelColor.v = sharedPreferences.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_UNLOCK_BUTTON_LABEL_COLOR", ctx.getResources().getColor(R.color.default_lockscreen_overlay_unlock_button_label_color));
        prefLockscreenOverlayUnlockButtonLabelColor.E(prefScreen);
        ConfigurableAppearanceColorPreference prefLockscreenOverlayUnlockButtonPadlockColor = (ConfigurableAppearanceColorPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_UNLOCK_BUTTON_PADLOCK_COLOR");
        prefLockscreenOverlayUnlockButtonPadlockColor.v = sharedPreferences.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_UNLOCK_BUTTON_PADLOCK_COLOR", ctx.getResources().getColor(R.color.default_lockscreen_overlay_unlock_button_padlock_color));
        prefLockscreenOverlayUnlockButtonPadlockColor.E(prefScreen);

        MedicalId.isDebugBuild();

        PreferenceSummaryBinder.bindSummary(prefLockscreenOverlayUnlockButtonLabel, "");
    }
}
