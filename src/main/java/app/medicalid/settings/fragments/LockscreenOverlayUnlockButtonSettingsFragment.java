/*
 * Configures the settings screen for the lock-screen overlay's unlock button. After naming its XML
 * resource, onCreate finds five preferences by key: an on/off switch, a label, and three colors
 * for the circle, label and padlock. Each preference gets a default from the default
 * SharedPreferences, with true, a string resource or a color resource as the fallback, and is
 * reattached to the androidx PreferenceManager so that default applies. The label is finally
 * passed to PreferenceSummaryBinder.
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
import app.medicalid.view.ConfigurableAppearanceSwitchPreference;

import app.avatar.PreferenceSummaryBinder;

@Keep
public class LockscreenOverlayUnlockButtonSettingsFragment extends AbstractPreferenceFragment {

    @Override
    public int getPreferencesResource() {
        // The keys looked up in onCreate must exist in this XML. A missing one makes
        // findPreference return null, and setDefaultValue then throws.
        return R.xml.pref_lockscreen_overlay_unlock_button;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Kept before the lookups so the base fragment's setup completes first.
        super.onCreate(savedInstanceState);
        androidx.preference.PreferenceManager prefScreen = getPreferenceManager();
        Context ctx = requireContext();
        // Provides the stored values. Each getter returns its fallback for a missing key and
        // throws ClassCastException for a key of another type.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        ctx.getSharedPreferences("volatile", Context.MODE_PRIVATE);

        ConfigurableAppearanceSwitchPreference prefLockscreenOverlayUnlockButton = (ConfigurableAppearanceSwitchPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_UNLOCK_BUTTON");
        // The unlock button switch defaults to true if nothing is stored.
        prefLockscreenOverlayUnlockButton.setDefaultValue(sharedPreferences.getBoolean("app.medicalid.prefs.LOCKSCREEN_OVERLAY_UNLOCK_BUTTON", true));
        // Reattaching reruns the initial-value step with the default just set. Every pair below
        // keeps this set-then-attach order.
        prefLockscreenOverlayUnlockButton.onAttachedToHierarchy(prefScreen);
        ConfigurableAppearanceEditTextPreference prefLockscreenOverlayUnlockButtonLabel = (ConfigurableAppearanceEditTextPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_UNLOCK_BUTTON_LABEL");
        prefLockscreenOverlayUnlockButtonLabel.setDefaultValue(sharedPreferences.getString("app.medicalid.prefs.LOCKSCREEN_OVERLAY_UNLOCK_BUTTON_LABEL", ctx.getString(R.string.default_lockscreen_overlay_unlock_button_label)));
        prefLockscreenOverlayUnlockButtonLabel.onAttachedToHierarchy(prefScreen);
        ConfigurableAppearanceColorPreference prefLockscreenOverlayUnlockButtonCircleColor = (ConfigurableAppearanceColorPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_UNLOCK_BUTTON_CIRCLE_COLOR");
        // The stored ARGB int is the default when present, otherwise the resource color is used.
        // The label and padlock colors follow the same rule.
        prefLockscreenOverlayUnlockButtonCircleColor.setDefaultValue(sharedPreferences.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_UNLOCK_BUTTON_CIRCLE_COLOR", ctx.getResources().getColor(R.color.default_lockscreen_overlay_unlock_button_circle_color)));
        prefLockscreenOverlayUnlockButtonCircleColor.onAttachedToHierarchy(prefScreen);
        ConfigurableAppearanceColorPreference prefLockscreenOverlayUnlockButtonLabelColor = (ConfigurableAppearanceColorPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_UNLOCK_BUTTON_LABEL_COLOR");
        prefLockscreenOverlayUnlockButtonLabelColor.setDefaultValue(sharedPreferences.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_UNLOCK_BUTTON_LABEL_COLOR", ctx.getResources().getColor(R.color.default_lockscreen_overlay_unlock_button_label_color)));
        prefLockscreenOverlayUnlockButtonLabelColor.onAttachedToHierarchy(prefScreen);
        ConfigurableAppearanceColorPreference prefLockscreenOverlayUnlockButtonPadlockColor = (ConfigurableAppearanceColorPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_UNLOCK_BUTTON_PADLOCK_COLOR");
        prefLockscreenOverlayUnlockButtonPadlockColor.setDefaultValue(sharedPreferences.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_UNLOCK_BUTTON_PADLOCK_COLOR", ctx.getResources().getColor(R.color.default_lockscreen_overlay_unlock_button_padlock_color)));
        prefLockscreenOverlayUnlockButtonPadlockColor.onAttachedToHierarchy(prefScreen);

        MedicalId.isDebugBuild();

        // Called after all five preferences are configured, so the label already carries its final
        // default.
        PreferenceSummaryBinder.bindSummary(prefLockscreenOverlayUnlockButtonLabel, "");
    }
}
