/*
 * Configures the settings screen for the lock-screen overlay's emergency call button.
 * getPreferencesResource names the XML resource that describes the screen. onCreate then looks up
 * eight preferences by key. For each one it sets the default to the value already stored in the
 * default SharedPreferences, falling back to a string, color or integer resource when nothing is
 * stored, and then reattaches the preference to the androidx PreferenceManager so that default
 * takes effect. Finally the label preference is handed to PreferenceSummaryBinder.
 */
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
import app.medicalid.view.ConfigurableAppearanceSeekBarPreference;
import app.medicalid.view.ConfigurableAppearanceSwitchPreference;

import app.avatar.PreferenceSummaryBinder;

@Keep
public class LockscreenOverlayEmergencyCallButtonSettingsFragment extends AbstractPreferenceFragment {

    @Override
    public int getPreferencesResource() {
        // Every key looked up in onCreate must be declared in this XML. Otherwise findPreference
        // yields null, and the setDefaultValue call that follows throws NullPointerException.
        return R.xml.pref_lockscreen_overlay_emergency_call_button;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Kept first, so the base fragment finishes its own setup before any preference is looked
        // up below.
        super.onCreate(savedInstanceState);
        // This androidx manager is passed to each onAttachedToHierarchy call. It is a different
        // class from the framework android.preference.PreferenceManager imported above, which only
        // opens the default SharedPreferences.
        androidx.preference.PreferenceManager prefScreen = getPreferenceManager();
        Context ctx = requireContext();
        // Source of the stored values. Each getter below returns the entry for its key, or the
        // given fallback if the key is absent, and throws ClassCastException if the key holds
        // another type.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        ctx.getSharedPreferences("volatile", Context.MODE_PRIVATE);

        ConfigurableAppearanceSwitchPreference prefLockscreenOverlayEmergencyCallButton = (ConfigurableAppearanceSwitchPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_EMERGENCY_CALL_BUTTON");
        // The switch default is the stored boolean, or true when the key has never been written.
        prefLockscreenOverlayEmergencyCallButton.setDefaultValue(sharedPreferences.getBoolean("app.medicalid.prefs.LOCKSCREEN_OVERLAY_EMERGENCY_CALL_BUTTON", true));
        // Reattaching reruns the preference's initial-value step, so the default set on the
        // previous line is applied now. The same set-then-attach pair repeats for every preference
        // below, and the order matters: attaching first would apply the old default.
        prefLockscreenOverlayEmergencyCallButton.onAttachedToHierarchy(prefScreen);
        ConfigurableAppearanceEditTextPreference prefLockscreenOverlayEmergencyCallButtonLabel = (ConfigurableAppearanceEditTextPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_EMERGENCY_CALL_BUTTON_LABEL");
        // With no stored label, the fallback comes from a string resource, so it follows the
        // device locale.
        prefLockscreenOverlayEmergencyCallButtonLabel.setDefaultValue(sharedPreferences.getString("app.medicalid.prefs.LOCKSCREEN_OVERLAY_EMERGENCY_CALL_BUTTON_LABEL", ctx.getString(R.string.default_lockscreen_overlay_emergency_call_button_label)));
        prefLockscreenOverlayEmergencyCallButtonLabel.onAttachedToHierarchy(prefScreen);
        ConfigurableAppearanceColorPreference prefLockscreenOverlayEmergencyCallButtonBackgroundColor = (ConfigurableAppearanceColorPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_EMERGENCY_CALL_BUTTON_BACKGROUND_COLOR");
        // Colors are read as ARGB ints. If no color is stored, the resource color becomes the
        // default; once a color is stored, that int becomes the default instead.
        prefLockscreenOverlayEmergencyCallButtonBackgroundColor.setDefaultValue(sharedPreferences.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_EMERGENCY_CALL_BUTTON_BACKGROUND_COLOR", ctx.getResources().getColor(R.color.default_lockscreen_overlay_emergency_call_button_background_color)));
        prefLockscreenOverlayEmergencyCallButtonBackgroundColor.onAttachedToHierarchy(prefScreen);
        ConfigurableAppearanceColorPreference prefLockscreenOverlayEmergencyCallButtonBackgroundRippleColor = (ConfigurableAppearanceColorPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_EMERGENCY_CALL_BUTTON_BACKGROUND_RIPPLE_COLOR");
        prefLockscreenOverlayEmergencyCallButtonBackgroundRippleColor.setDefaultValue(sharedPreferences.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_EMERGENCY_CALL_BUTTON_BACKGROUND_RIPPLE_COLOR", ctx.getResources().getColor(R.color.default_lockscreen_overlay_emergency_call_button_background_ripple_color)));
        prefLockscreenOverlayEmergencyCallButtonBackgroundRippleColor.onAttachedToHierarchy(prefScreen);
        ConfigurableAppearanceColorPreference prefLockscreenOverlayEmergencyCallButtonLabelColor = (ConfigurableAppearanceColorPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_EMERGENCY_CALL_BUTTON_LABEL_COLOR");
        prefLockscreenOverlayEmergencyCallButtonLabelColor.setDefaultValue(sharedPreferences.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_EMERGENCY_CALL_BUTTON_LABEL_COLOR", ctx.getResources().getColor(R.color.default_lockscreen_overlay_emergency_call_button_label_color)));
        prefLockscreenOverlayEmergencyCallButtonLabelColor.onAttachedToHierarchy(prefScreen);
        ConfigurableAppearanceSeekBarPreference prefLockscreenOverlayEmergencyCallButtonCornerRadius = (ConfigurableAppearanceSeekBarPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_EMERGENCY_CALL_BUTTON_CORNER_RADIUS");
        // A stored radius of 16 gives a default of 16. With no stored entry, the integer resource
        // supplies the default.
        prefLockscreenOverlayEmergencyCallButtonCornerRadius.setDefaultValue(sharedPreferences.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_EMERGENCY_CALL_BUTTON_CORNER_RADIUS", ctx.getResources().getInteger(R.integer.default_lockscreen_overlay_emergency_call_button_corner_radius)));
        prefLockscreenOverlayEmergencyCallButtonCornerRadius.onAttachedToHierarchy(prefScreen);
        ConfigurableAppearanceSeekBarPreference prefLockscreenOverlayEmergencyCallButtonElevation = (ConfigurableAppearanceSeekBarPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_EMERGENCY_CALL_BUTTON_ELEVATION");
        prefLockscreenOverlayEmergencyCallButtonElevation.setDefaultValue(sharedPreferences.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_EMERGENCY_CALL_BUTTON_ELEVATION", ctx.getResources().getInteger(R.integer.default_lockscreen_overlay_emergency_call_button_elevation)));
        prefLockscreenOverlayEmergencyCallButtonElevation.onAttachedToHierarchy(prefScreen);
        ConfigurableAppearanceSeekBarPreference prefLockscreenOverlayEmergencyCallButtonMarginsLeftRight = (ConfigurableAppearanceSeekBarPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_EMERGENCY_CALL_BUTTON_MARGINS_LEFT_RIGHT");
        prefLockscreenOverlayEmergencyCallButtonMarginsLeftRight.setDefaultValue(sharedPreferences.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_EMERGENCY_CALL_BUTTON_MARGINS_LEFT_RIGHT", ctx.getResources().getInteger(R.integer.default_lockscreen_overlay_emergency_call_button_margins_left_right)));
        prefLockscreenOverlayEmergencyCallButtonMarginsLeftRight.onAttachedToHierarchy(prefScreen);

        MedicalId.isDebugBuild();

        // Runs after the label preference has its default and has been reattached, so the binder
        // sees the label in its final configured state.
        PreferenceSummaryBinder.bindSummary(prefLockscreenOverlayEmergencyCallButtonLabel, "");
    }
}
