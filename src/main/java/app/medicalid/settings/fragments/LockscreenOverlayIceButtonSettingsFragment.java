/*
 * Configures the settings screen for the lock-screen overlay's ICE button. It names its XML
 * resource, then looks up nine preferences by key. Each preference gets a default value and is
 * then reattached to the androidx PreferenceManager so that default is applied. All defaults come
 * through one AppSettings instance. The switch and label read its defaultPrefs field directly with
 * explicit fallbacks, while the color and seek-bar entries take the values returned by AppSettings
 * getters. The label preference ends up bound through PreferenceSummaryBinder.
 */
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

@Keep
public class LockscreenOverlayIceButtonSettingsFragment extends AbstractPreferenceFragment {

    @Override
    public int getPreferencesResource() {
        // The keys passed to findPreference below must exist in this XML. A missing key yields
        // null, and the next call then fails with NullPointerException.
        return R.xml.pref_lockscreen_overlay_ice_button;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must precede the lookups, so the base fragment's setup is complete before findPreference
        // runs.
        super.onCreate(savedInstanceState);
        androidx.preference.PreferenceManager prefScreen = getPreferenceManager();
        // Created from the fragment's context. requireContext throws IllegalStateException if the
        // fragment is not attached, although onCreate normally runs while it is attached.
        AppSettings appSettings = new AppSettings(requireContext());

        ConfigurableAppearanceSwitchPreference prefLockscreenOverlayIceButton = (ConfigurableAppearanceSwitchPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON");
        // Uses the stored boolean if the key exists, otherwise true, so a fresh install shows the
        // switch on.
        prefLockscreenOverlayIceButton.setDefaultValue(appSettings.defaultPrefs.getBoolean("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON", true));
        // Reattaching reruns the preference's initial-value step, so the default just set is
        // applied. Every later set-then-attach pair depends on this same order.
        prefLockscreenOverlayIceButton.onAttachedToHierarchy(prefScreen);
        ConfigurableAppearanceEditTextPreference prefLockscreenOverlayIceButtonLabel = (ConfigurableAppearanceEditTextPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_LABEL");
        // The fallback label is a string resource resolved through the AppSettings context, so it
        // is localized.
        prefLockscreenOverlayIceButtonLabel.setDefaultValue(appSettings.defaultPrefs.getString("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_LABEL", appSettings.context.getString(R.string.default_lockscreen_overlay_ice_button_label)));
        prefLockscreenOverlayIceButtonLabel.onAttachedToHierarchy(prefScreen);
        ConfigurableAppearanceColorPreference prefLockscreenOverlayIceButtonBackgroundColor = (ConfigurableAppearanceColorPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_BACKGROUND_COLOR");
        // The AppSettings getter supplies the default here. The switch and label above instead
        // read defaultPrefs with an explicit fallback.
        prefLockscreenOverlayIceButtonBackgroundColor.setDefaultValue(appSettings.getLockscreenOverlayIceButtonBackgroundColor());
        prefLockscreenOverlayIceButtonBackgroundColor.onAttachedToHierarchy(prefScreen);
        ConfigurableAppearanceColorPreference prefLockscreenOverlayIceButtonBackgroundRippleColor = (ConfigurableAppearanceColorPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_BACKGROUND_RIPPLE_COLOR");
        prefLockscreenOverlayIceButtonBackgroundRippleColor.setDefaultValue(appSettings.getLockscreenOverlayIceButtonBackgroundRippleColor());
        prefLockscreenOverlayIceButtonBackgroundRippleColor.onAttachedToHierarchy(prefScreen);
        ConfigurableAppearanceColorPreference prefLockscreenOverlayIceButtonStarOfLifeColor = (ConfigurableAppearanceColorPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_STAR_OF_LIFE_COLOR");
        prefLockscreenOverlayIceButtonStarOfLifeColor.setDefaultValue(appSettings.getLockscreenOverlayIceButtonStarOfLifeColor());
        prefLockscreenOverlayIceButtonStarOfLifeColor.onAttachedToHierarchy(prefScreen);
        ConfigurableAppearanceColorPreference prefLockscreenOverlayIceButtonLabelColor = (ConfigurableAppearanceColorPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_LABEL_COLOR");
        prefLockscreenOverlayIceButtonLabelColor.setDefaultValue(appSettings.getLockscreenOverlayIceButtonLabelColor());
        prefLockscreenOverlayIceButtonLabelColor.onAttachedToHierarchy(prefScreen);
        ConfigurableAppearanceSeekBarPreference prefLockscreenOverlayIceButtonCornerRadius = (ConfigurableAppearanceSeekBarPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_CORNER_RADIUS");
        // Seek-bar defaults such as this one and the two that follow are ints from AppSettings
        // getters. They are applied by the attach call on the next line.
        prefLockscreenOverlayIceButtonCornerRadius.setDefaultValue(appSettings.getLockscreenOverlayIceButtonCornerRadius());
        prefLockscreenOverlayIceButtonCornerRadius.onAttachedToHierarchy(prefScreen);
        ConfigurableAppearanceSeekBarPreference prefLockscreenOverlayIceButtonElevation = (ConfigurableAppearanceSeekBarPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_ELEVATION");
        prefLockscreenOverlayIceButtonElevation.setDefaultValue(appSettings.getLockscreenOverlayIceButtonElevation());
        prefLockscreenOverlayIceButtonElevation.onAttachedToHierarchy(prefScreen);
        ConfigurableAppearanceSeekBarPreference prefLockscreenOverlayIceButtonMarginLeftRight = (ConfigurableAppearanceSeekBarPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_MARGINS_LEFT_RIGHT");
        prefLockscreenOverlayIceButtonMarginLeftRight.setDefaultValue(appSettings.getLockscreenOverlayIceButtonMarginsLeftRight());
        prefLockscreenOverlayIceButtonMarginLeftRight.onAttachedToHierarchy(prefScreen);

        MedicalId.isDebugBuild();

        // Placed after every preference is configured, so the label passed in already has its
        // final default.
        PreferenceSummaryBinder.bindSummary(prefLockscreenOverlayIceButtonLabel, "");
    }
}
