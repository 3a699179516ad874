package app.medicalid.settings.fragments;

import android.os.Bundle;

import androidx.annotation.Keep;

import app.medicalid.MedicalId;
import app.medicalid.R;
import app.medicalid.view.ConfigurableAppearanceColorPreference;
import app.medicalid.view.ConfigurableAppearanceEditTextPreference;
import app.medicalid.view.ConfigurableAppearanceSeekBarPreference;
import app.medicalid.view.ConfigurableAppearanceSwitchPreference;

import app.database.AppSettings;
import app.avatar.PreferenceSummaryBinder;

/**
 * Kept by name for the same reason as the other overlay settings fragments, so code shrinking must
 * not rename it.
 */
@Keep
public class LockscreenOverlayIceButtonSettingsFragment extends AbstractPreferenceFragment {

    @Override
    public int getPreferencesResource() {
        // The keys read in onCreate must exist in this resource with matching preference types.
        return R.xml.pref_lockscreen_overlay_ice_button;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b.t.e_2 prefScreen = getPreferenceManager();
        // Colours and sizes go through AppSettings getters, which supply their own defaults. The
        // switch and label instead read appSettings.preferences directly with inline defaults, so
        // renaming a key means changing both places.
        AppSettings appSettings = new AppSettings(requireContext());

        ConfigurableAppearanceSwitchPreference prefLockscreenOverlayIceButton = (ConfigurableAppearanceSwitchPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON");
        // The default is true, so the ICE button is on until explicitly turned off.
        prefLockscreenOverlayIceButton.v = appSettings.preferences.getBoolean("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON", true);
        prefLockscreenOverlayIceButton.E(prefScreen);
        ConfigurableAppearanceEditTextPreference prefLockscreenOverlayIceButtonLabel = (ConfigurableAppearanceEditTextPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_LABEL");
        // The default label is a string resource, so it follows the device locale until the user
        // stores their own text.
        prefLockscreenOverlayIceButtonLabel.v = appSettings.preferences.getString("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_LABEL", appSettings.context.getString(R.string.default_lockscreen_overlay_ice_button_label));
        prefLockscreenOverlayIceButtonLabel.E(prefScreen);
        ConfigurableAppearanceColorPreference prefLockscreenOverlayIceButtonBackgroundColor = (ConfigurableAppearanceColorPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_BACKGROUND_COLOR");
        prefLockscreenOverlayIceButtonBackgroundColor.v = appSettings.getLockscreenOverlayIceButtonBackgroundColor();
        prefLockscreenOverlayIceButtonBackgroundColor.E(prefScreen);
        ConfigurableAppearanceColorPreference prefLockscreenOverlayIceButtonBackgroundRippleColor = (ConfigurableAppearanceColorPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_BACKGROUND_RIPPLE_COLOR");
        prefLockscreenOverlayIceButtonBackgroundRippleColor.v = appSettings.getLockscreenOverlayIceButtonBackgroundRippleColor();
        prefLockscreenOverlayIceButtonBackgroundRippleColor.E(prefScreen);
        ConfigurableAppearanceColorPreference prefLockscreenOverlayIceButtonStarOfLifeColor = (ConfigurableAppearanceColorPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_STAR_OF_LIFE_COLOR");
        prefLockscreenOverlayIceButtonStarOfLifeColor.v = appSettings.getLockscreenOverlayIceButtonStarOfLifeColor();
        prefLockscreenOverlayIceButtonStarOfLifeColor.E(prefScreen);
        ConfigurableAppearanceColorPreference prefLockscreenOverlayIceButtonLabelColor = (ConfigurableAppearanceColorPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_LABEL_COLOR");
        prefLockscreenOverlayIceButtonLabelColor.v = appSettings.getLockscreenOverlayIceButtonLabelColor();
        prefLockscreenOverlayIceButtonLabelColor.E(prefScreen);
        ConfigurableAppearanceSeekBarPreference prefLockscreenOverlayIceButtonCornerRadius = (ConfigurableAppearanceSeekBarPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_CORNER_RADIUS");
        prefLockscreenOverlayIceButtonCornerRadius.v = appSettings.getLockscreenOverlayIceButtonCornerRadius();
        prefLockscreenOverlayIceButtonCornerRadius.E(prefScreen);
        ConfigurableAppearanceSeekBarPreference prefLockscreenOverlayIceButtonElevation = (ConfigurableAppearanceSeekBarPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_ELEVATION");
        prefLockscreenOverlayIceButtonElevation.v = appSettings.getLockscreenOverlayIceButtonElevation();
        prefLockscreenOverlayIceButtonElevation.E(prefScreen);
        ConfigurableAppearanceSeekBarPreference prefLockscreenOverlayIceButtonMarginLeftRight = (ConfigurableAppearanceSeekBarPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_MARGINS_LEFT_RIGHT");
        prefLockscreenOverlayIceButtonMarginLeftRight.v = appSettings.getLockscreenOverlayIceButtonElevation();
        prefLockscreenOverlayIceButtonMarginLeftRight.E(prefScreen);

        MedicalId.isDebugBuild();

        PreferenceSummaryBinder.bindSummary(prefLockscreenOverlayIceButtonLabel, "");
    }
}
