/*
 * Configures the settings screen for the lock-screen overlay's send-alert button.
 * getPreferencesResource supplies the XML resource for the screen. In onCreate, eight preferences
 * are found by key, each given a default, and each reattached to the androidx PreferenceManager.
 * Each default is the value stored under the same key in the default SharedPreferences, or, when
 * that key is absent, a true flag or a string, color or integer resource. The label preference is
 * then passed to PreferenceSummaryBinder.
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
public class LockscreenOverlaySendAlertButtonSettingsFragment extends AbstractPreferenceFragment {

    @Override
    public int getPreferencesResource() {
        // Each key looked up in onCreate must appear in this XML. A missing key gives null from
        // findPreference and a NullPointerException on the next line.
        return R.xml.pref_lockscreen_overlay_send_alert_button;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stays ahead of the lookups so the base fragment's setup is finished first.
        super.onCreate(savedInstanceState);
        // The androidx manager, as opposed to the framework PreferenceManager imported for
        // getDefaultSharedPreferences. It is the one every onAttachedToHierarchy call below
        // receives.
        androidx.preference.PreferenceManager prefScreen = getPreferenceManager();
        Context ctx = requireContext();
        // Every default below is read from here. A missing key returns the supplied fallback, and
        // a key stored with another type throws ClassCastException.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        ctx.getSharedPreferences("volatile", Context.MODE_PRIVATE);

        ConfigurableAppearanceSwitchPreference prefLockscreenOverlaySendAlertButton = (ConfigurableAppearanceSwitchPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_SEND_ALERT_BUTTON");
        MedicalId.isDebugBuild();
        // Defaults to true when the switch has never been stored, so the send-alert button starts
        // enabled.
        prefLockscreenOverlaySendAlertButton.setDefaultValue(sharedPreferences.getBoolean("app.medicalid.prefs.LOCKSCREEN_OVERLAY_SEND_ALERT_BUTTON", true));
        // Reattaching reruns the initial-value step so the new default takes effect. The
        // set-then-attach order repeats for each preference and must not be swapped.
        prefLockscreenOverlaySendAlertButton.onAttachedToHierarchy(prefScreen);
        ConfigurableAppearanceEditTextPreference prefLockscreenOverlaySendAlertButtonLabel = (ConfigurableAppearanceEditTextPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_SEND_ALERT_BUTTON_LABEL");
        // The label falls back to a localized string resource when no label has been saved.
        prefLockscreenOverlaySendAlertButtonLabel.setDefaultValue(sharedPreferences.getString("app.medicalid.prefs.LOCKSCREEN_OVERLAY_SEND_ALERT_BUTTON_LABEL", ctx.getString(R.string.default_lockscreen_overlay_send_alert_button_label)));
        prefLockscreenOverlaySendAlertButtonLabel.onAttachedToHierarchy(prefScreen);
        ConfigurableAppearanceColorPreference prefLockscreenOverlaySendAlertButtonBackgroundColor = (ConfigurableAppearanceColorPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_SEND_ALERT_BUTTON_BACKGROUND_COLOR");
        // Colors are ARGB ints. A stored pick becomes the default, and without one the default is
        // the resource color.
        prefLockscreenOverlaySendAlertButtonBackgroundColor.setDefaultValue(sharedPreferences.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_SEND_ALERT_BUTTON_BACKGROUND_COLOR", ctx.getResources().getColor(R.color.default_lockscreen_overlay_send_alert_button_background_color)));
        prefLockscreenOverlaySendAlertButtonBackgroundColor.onAttachedToHierarchy(prefScreen);
        ConfigurableAppearanceColorPreference prefLockscreenOverlaySendAlertButtonBackgroundRippleColor = (ConfigurableAppearanceColorPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_SEND_ALERT_BUTTON_BACKGROUND_RIPPLE_COLOR");
        prefLockscreenOverlaySendAlertButtonBackgroundRippleColor.setDefaultValue(sharedPreferences.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_SEND_ALERT_BUTTON_BACKGROUND_RIPPLE_COLOR", ctx.getResources().getColor(R.color.default_lockscreen_overlay_send_alert_button_background_ripple_color)));
        prefLockscreenOverlaySendAlertButtonBackgroundRippleColor.onAttachedToHierarchy(prefScreen);
        ConfigurableAppearanceColorPreference prefLockscreenOverlaySendAlertButtonLabelColor = (ConfigurableAppearanceColorPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_SEND_ALERT_BUTTON_LABEL_COLOR");
        prefLockscreenOverlaySendAlertButtonLabelColor.setDefaultValue(sharedPreferences.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_SEND_ALERT_BUTTON_LABEL_COLOR", ctx.getResources().getColor(R.color.default_lockscreen_overlay_send_alert_button_label_color)));
        prefLockscreenOverlaySendAlertButtonLabelColor.onAttachedToHierarchy(prefScreen);
        ConfigurableAppearanceSeekBarPreference prefLockscreenOverlaySendAlertButtonCornerRadius = (ConfigurableAppearanceSeekBarPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_SEND_ALERT_BUTTON_CORNER_RADIUS");
        // For example, a stored corner radius of 8 gives a default of 8. With no entry, the
        // integer resource value is used instead.
        prefLockscreenOverlaySendAlertButtonCornerRadius.setDefaultValue(sharedPreferences.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_SEND_ALERT_BUTTON_CORNER_RADIUS", ctx.getResources().getInteger(R.integer.default_lockscreen_overlay_send_alert_button_corner_radius)));
        prefLockscreenOverlaySendAlertButtonCornerRadius.onAttachedToHierarchy(prefScreen);
        ConfigurableAppearanceSeekBarPreference prefLockscreenOverlaySendAlertButtonElevation = (ConfigurableAppearanceSeekBarPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_SEND_ALERT_BUTTON_ELEVATION");
        prefLockscreenOverlaySendAlertButtonElevation.setDefaultValue(sharedPreferences.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_SEND_ALERT_BUTTON_ELEVATION", ctx.getResources().getInteger(R.integer.default_lockscreen_overlay_send_alert_button_elevation)));
        prefLockscreenOverlaySendAlertButtonElevation.onAttachedToHierarchy(prefScreen);
        ConfigurableAppearanceSeekBarPreference prefLockscreenOverlaySendAlertButtonMarginsLeftRight = (ConfigurableAppearanceSeekBarPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_SEND_ALERT_BUTTON_MARGINS_LEFT_RIGHT");
        // This margin covers both the left and right sides under one key, so a single int sets
        // both.
        prefLockscreenOverlaySendAlertButtonMarginsLeftRight.setDefaultValue(sharedPreferences.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_SEND_ALERT_BUTTON_MARGINS_LEFT_RIGHT", ctx.getResources().getInteger(R.integer.default_lockscreen_overlay_send_alert_button_margins_left_right)));
        prefLockscreenOverlaySendAlertButtonMarginsLeftRight.onAttachedToHierarchy(prefScreen);

        // Runs last, once the label has its default and has been reattached.
        PreferenceSummaryBinder.bindSummary(prefLockscreenOverlaySendAlertButtonLabel, "");
    }
}
