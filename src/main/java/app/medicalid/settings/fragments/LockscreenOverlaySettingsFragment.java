/*
 * Configures the general lock-screen overlay settings screen. It supplies the screen's XML
 * resource, then seeds two preferences from the default SharedPreferences: the digital clock
 * switch, which defaults to true when unset, and the top margin seek bar, which falls back to an
 * integer resource. Each preference is reattached to the androidx PreferenceManager so its new
 * default applies.
 */
package app.medicalid.settings.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.Keep;

import app.medicalid.R;
import app.medicalid.view.ConfigurableAppearanceSeekBarPreference;
import app.medicalid.view.ConfigurableAppearanceSwitchPreference;

@Keep
public class LockscreenOverlaySettingsFragment extends AbstractPreferenceFragment {

    @Override
    public int getPreferencesResource() {
        // Both keys looked up in onCreate must be declared here, or findPreference returns null
        // and setDefaultValue throws.
        return R.xml.pref_lockscreen_overlay;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.preference.PreferenceManager prefScreen = getPreferenceManager();
        Context ctx = requireContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        ctx.getSharedPreferences("volatile", Context.MODE_PRIVATE);

        ConfigurableAppearanceSwitchPreference prefLockscreenOverlayDigitalClock = (ConfigurableAppearanceSwitchPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_DIGITAL_CLOCK");
        // The clock switch starts on until a value has been stored.
        prefLockscreenOverlayDigitalClock.setDefaultValue(sharedPreferences.getBoolean("app.medicalid.prefs.LOCKSCREEN_OVERLAY_DIGITAL_CLOCK", true));
        // Reattaching after setDefaultValue reruns the initial-value step so the new default is
        // applied.
        prefLockscreenOverlayDigitalClock.onAttachedToHierarchy(prefScreen);
        ConfigurableAppearanceSeekBarPreference prefLockscreenOverlayMarginTop = (ConfigurableAppearanceSeekBarPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_OVERLAY_MARGIN_TOP");
        // A stored top margin of 24 stays 24. Without one, the integer resource value is used.
        prefLockscreenOverlayMarginTop.setDefaultValue(sharedPreferences.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_MARGIN_TOP", ctx.getResources().getInteger(R.integer.default_lockscreen_overlay_margin_top)));
        prefLockscreenOverlayMarginTop.onAttachedToHierarchy(prefScreen);
    }
}
