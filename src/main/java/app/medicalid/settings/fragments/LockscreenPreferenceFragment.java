/*
 * Screen for the lock-screen alert settings: an enable checkbox plus three mutually exclusive
 * display modes (banner, icon, overlay), all read from and written to AppSettings. onCreate loads
 * the stored enabled flag and routes every click to onPreferenceClick, which saves the choice,
 * logs a mode change to Firebase Analytics and redraws the list. Turning alerts on or off is tied
 * to the app's accessibility service: enabling without it shows a mandatory alert, and disabling
 * while it runs opens system accessibility settings. onActivityResult then makes the stored flag
 * match the service's actual state.
 */
package app.medicalid.settings.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import app.medicalid.R;
import app.medicalid.util.MedicalIdUtils;
import app.database.AppSettings;
import app.medicalid.lockscreen.AccessibilityService;
import app.preference.PreferenceSummaryHelper;
import app.medicalid.settings.LockscreenModePreference;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * onPreferenceClick handles clicks for both the checkbox and the mode rows, so the rows need no
 * separate change handling.
 */
public class LockscreenPreferenceFragment extends AbstractPreferenceFragment
        implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    public
    CheckBoxPreference lockscreenEnabledPreference;

    public
    AppSettings prefStore;

    public
    LockscreenModePreference bannerModePreference;
    public
    LockscreenModePreference iconModePreference;
    public
    LockscreenModePreference overlayModePreference;

    public
    FirebaseAnalytics analytics;

    @Override
    public
    int getPreferencesResource() {
        return R.xml.pref_lockscreen;
    }

    @Override
    public
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(requireContext());

        Context context = requireContext();
        prefStore = new AppSettings(context);

        // The casts assume pref_lockscreen declares these keys with these preference classes; a
        // missing key gives null and the listener calls below would fail.
        lockscreenEnabledPreference =
                (CheckBoxPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_ENABLED");
        bannerModePreference = ((LockscreenModePreference) findPreference(
                "app.medicalid.prefs.LOCKSCREEN_MODE_BANNER"));
        iconModePreference =
                (LockscreenModePreference) findPreference("app.medicalid.prefs.LOCKSCREEN_MODE_ICON");
        overlayModePreference = ((LockscreenModePreference) findPreference(
                "app.medicalid.prefs.LOCKSCREEN_MODE_OVERLAY"));

        boolean enabled = prefStore.isLockscreenEnabled();
        // Only the checkbox is set here; the mode rows get their selected or disabled look in
        // onViewCreated, after the list view exists.
        lockscreenEnabledPreference.setChecked(enabled);

        bannerModePreference.setOnPreferenceClickListener(this);
        iconModePreference.setOnPreferenceClickListener(this);
        overlayModePreference.setOnPreferenceClickListener(this);
        lockscreenEnabledPreference.setOnPreferenceClickListener(this);
    }

    @Override
    public
    void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        boolean enabled = prefStore.isLockscreenEnabled();
        // When enabled, only the stored mode is applied; the disabled look is set only in the else
        // branch.
        if (enabled) {
            AppSettings.LockscreenMode mode = prefStore.getLockscreenMode();
            applyLockscreenMode(mode);
        } else {
            applyEnabledState(enabled);
        }
    }

    @Override
    public
    boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false would reject any value change routed here, but onCreate registers this
        // fragment only as a click listener.
        return false;
    }

    @Override
    public
    boolean onPreferenceClick(Preference preference) {
        // Identity comparison is enough because the only preferences that receive this listener
        // are the four fields set in onCreate.
        if (preference != lockscreenEnabledPreference) {
            // handle a click on any one of the lockscreen modes
            String key = preference.getKey();
            for (AppSettings.LockscreenMode mode : AppSettings.LockscreenMode.values()) {
                // A mode is found by matching its prefKey to the clicked row's key, so each mode's
                // prefKey must equal the key of its row in pref_lockscreen.
                if (mode.prefKey.equals(key)) {
                    Bundle analyticsBundle = new Bundle();
                    analyticsBundle.putString(FirebaseAnalytics.Param.METHOD, mode.name());
                    analytics.logEvent("settings_lockscreen_mode_changed", analyticsBundle);

                    // The mode is stored by its numeric id under one key, so clicking any of the
                    // three rows overwrites the previous choice.
                    prefStore.defaultPrefs
                             .edit()
                             .putInt("app.medicalid.prefs.LOCKSCREEN_MODE", mode.id)
                             .apply();

                    applyLockscreenMode(mode);

                    return true;
                }
            }
            // Reached only when a row using this listener has a key that no LockscreenMode
            // declares.
            throw new IllegalArgumentException("Unknown lock screen mode key: " + key);
        } else {
            // handle top-level 'enable' checkbox
            boolean enabled = lockscreenEnabledPreference.isChecked();
            // By the time the click listener runs, the checkbox has already toggled itself, so
            // isChecked gives the new value that is stored here.
            prefStore.defaultPrefs
                     .edit()
                     .putBoolean("app.medicalid.prefs.LOCKSCREEN_ENABLED", enabled)
                     .apply();

            applyEnabledState(enabled);

            if (enabled) {
                // user enabled lockscreen alerts - check if they enabled the accessibility service
                if (!AccessibilityService.isServiceEnabled(requireContext())) {
                    // The callback unchecks the box but leaves the stored flag true;
                    // onActivityResult later syncs both with the service state.
                    MedicalIdUtils.displayMandatoryAccessibilityAlert(getActivity(),
                                                                      this,
                                                                      dialog -> lockscreenEnabledPreference.setChecked(
                                                                              false));
                }
            } else if (AccessibilityService.isServiceEnabled(requireContext())) {
                // user disabled lockscreen alerts - check if they disabled the service
                Intent accessibilityIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                // Request code 8888 lets onActivityResult tell this return apart once the user
                // leaves the accessibility settings screen.
                startActivityForResult(accessibilityIntent, 8888);
            }

            return true;
        }
    }

    /**
     * Applies the enabled flag to all three mode rows and switches the checkbox title between its
     * enabled and disabled texts.
     */
    public final
    void applyEnabledState(boolean enabled) {
        // store the enabled state on each mode preference and apply it when it is bound
        PreferenceSummaryHelper bannerHelper = bannerModePreference.summaryHelper;
        bannerHelper.enabled = enabled;
        // A null holder means the row has not been bound yet; its stored enabled flag is applied
        // when it is bound.
        if (bannerHelper.holder != null) {
            bannerHelper.applyClickState(bannerModePreference, enabled);
        }
        PreferenceSummaryHelper iconHelper = iconModePreference.summaryHelper;
        iconHelper.enabled = enabled;
        if (iconHelper.holder != null) {
            iconHelper.applyClickState(iconModePreference, enabled);
        }
        PreferenceSummaryHelper overlayHelper = overlayModePreference.summaryHelper;
        overlayHelper.enabled = enabled;
        if (overlayHelper.holder != null) {
            overlayHelper.applyClickState(overlayModePreference, enabled);
        }

        int lockscreenTitle;
        if (enabled) {
            lockscreenTitle = R.string.pref_title_lockscreen_enabled;
        } else {
            lockscreenTitle = R.string.pref_title_lockscreen_disabled;
        }

        lockscreenEnabledPreference.setTitle(lockscreenTitle);
    }

    public final
    void applyLockscreenMode(AppSettings.LockscreenMode mode) {
        // Leaves exactly one of the three rows selected; a mode with no matching case would leave
        // the previous selection unchanged.
        switch (mode) {
            case BANNER:
                bannerModePreference.setSelected(true);
                iconModePreference.setSelected(false);
                overlayModePreference.setSelected(false);
                break;
            case ICON:
                bannerModePreference.setSelected(false);
                iconModePreference.setSelected(true);
                overlayModePreference.setSelected(false);
                break;
            case OVERLAY:
                bannerModePreference.setSelected(false);
                iconModePreference.setSelected(false);
                overlayModePreference.setSelected(true);
                break;
        }

        // rebind the list so the new selection is shown
        RecyclerView recycler = getListView();
        RecyclerView.Adapter adapter = recycler.getAdapter();
        // The adapter is null before the list has one, and then there is nothing to rebind.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the return from the accessibility settings launched by the disable branch of
        // onPreferenceClick is handled here.
        if (requestCode == 8888) {
            boolean serviceEnabled;
            if (AccessibilityService.isServiceEnabled(requireContext())) {
                serviceEnabled = true;
            } else {
                // The dialog appears only if the box is still checked; if the box is unchecked and
                // the service is off, the state is already consistent.
                if (lockscreenEnabledPreference.isChecked()) {
                    // user did not enable the service when prompted
                    MedicalIdUtils.displayFailedToEnableAccessibilityDialog(getActivity());
                }
                serviceEnabled = false;
            }
            // The service state wins over the user's click: if the user unchecked alerts but left
            // the service on, serviceEnabled is true and the box is checked and stored as true
            // again.
            lockscreenEnabledPreference.setChecked(serviceEnabled);
            prefStore.defaultPrefs
                     .edit()
                     .putBoolean("app.medicalid.prefs.LOCKSCREEN_ENABLED", serviceEnabled)
                     .apply();

            // The enabled look and the mode are redrawn from the stored setting.
            boolean enabled = prefStore.isLockscreenEnabled();
            applyEnabledState(enabled);
            // The mode is reapplied only when alerts end up enabled; when disabled,
            // applyEnabledState has already greyed out all three rows.
            if (enabled) {
                // pull in the stored 'mode' preference
                AppSettings.LockscreenMode mode = prefStore.getLockscreenMode();
                applyLockscreenMode(mode);
            }
        }
    }
}
