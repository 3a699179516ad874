/*
 * Configures the advanced settings screen after the base class inflates pref_advanced. onCreate
 * logs an analytics event for each BMI toggle and links the battery-optimization row to a FAQ page
 * on Android M and later, hiding the lockscreen category before that. It also seeds two text
 * fields from default SharedPreferences and writes the first location-timeout summary. It then
 * removes the anonymous-data checkbox from the screen but keeps it in a field. When request 3232
 * is denied, onRequestPermissionsResult unchecks that field and clears its stored flag.
 */
package app.medicalid.settings.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import app.medicalid.MedicalId;
import app.medicalid.R;
import app.medicalid.view.ConfigurableAppearanceCheckBoxPreference;
import app.medicalid.view.ConfigurableAppearanceEditTextPreference;

import app.medicalid.settings.listeners.AdvancedPreferenceChangeListener;
import app.avatar.PreferenceSummaryBinder;

import com.google.firebase.analytics.FirebaseAnalytics;

import timber.log.Timber;

public class AdvancedPreferenceFragment extends AbstractPreferenceFragment {
    /**
     * Assigned in onCreate before the BMI listener that reads it is registered.
     */
    public FirebaseAnalytics analytics;
    /**
     * Still referenced after removal from the screen, and only assigned in onCreate, which must
     * run before a permission result arrives.
     */
    public ConfigurableAppearanceCheckBoxPreference anonymousDataPreference;

    @Override
    public int getPreferencesResource() {
        return R.xml.pref_advanced;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        analytics = FirebaseAnalytics.getInstance(requireContext());

        CheckBoxPreference displayBmiPreference = (CheckBoxPreference) findPreference("app.medicalid.prefs.DISPLAY_BMI");
        //noinspection ConstantConditions
        displayBmiPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            // newValue is the new checked state as a Boolean; the event name records the
            // direction, and the event carries an empty bundle.
            analytics.logEvent(((boolean) newValue ? "settings_display_bmi_enabled" : "settings_display_bmi_disabled"), new Bundle());

            return true;
        });

        Preference disableBatteryOptimizationsPreference = findPreference("app.medicalid.prefs.DISABLE_BATTERY_OPTIMIZATIONS");
        disableBatteryOptimizationsPreference.setSummary(getString(R.string.pref_summary_disable_battery_optimizations));
        //noinspection ConstantConditions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            disableBatteryOptimizationsPreference.setOnPreferenceClickListener(preference -> {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://emergency-profile.example/faq#preventing_lockscreen_widget_disappearing")));
                return true;
            });
        } else {
            findPreference("PREF_CATEGORY_LOCKSCREEN").setVisible(false);
        }

        Context context = requireContext();
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        context.getSharedPreferences("volatile", Context.MODE_PRIVATE);

        ConfigurableAppearanceEditTextPreference firstAidTechniquesUrlPreference = (ConfigurableAppearanceEditTextPreference) findPreference("app.medicalid.prefs.FIRST_AID_TECHNIQUES_URL");
        androidx.preference.PreferenceManager preferenceManager = getPreferenceManager();
        // The default handed in is the stored value when one exists, else the
        // url_first_aid_techniques resource.
        firstAidTechniquesUrlPreference.setDefaultValue(
                defaultPrefs.getString("app.medicalid.prefs.FIRST_AID_TECHNIQUES_URL", context.getString(R.string.url_first_aid_techniques)));
        // Re-attaching to the preference manager re-runs the initial-value step, so the default
        // just set takes effect when nothing is stored.
        firstAidTechniquesUrlPreference.onAttachedToHierarchy(preferenceManager);
        PreferenceSummaryBinder.bindSummary(firstAidTechniquesUrlPreference, "");

        ConfigurableAppearanceEditTextPreference nearbyHospitalsQueryPreference = (ConfigurableAppearanceEditTextPreference) findPreference("app.medicalid.prefs.NEARBY_HOSPITALS_QUERY");
        nearbyHospitalsQueryPreference.setDefaultValue(
                defaultPrefs.getString("app.medicalid.prefs.NEARBY_HOSPITALS_QUERY", context.getString(R.string.nearby_hospitals_query)));
        nearbyHospitalsQueryPreference.onAttachedToHierarchy(preferenceManager);
        PreferenceSummaryBinder.bindSummary(nearbyHospitalsQueryPreference, "");

        Preference locationMaxAcquisitionTimeoutPreference = findPreference("app.medicalid.prefs.LOCATION_MAX_ACQUISITION_TIMEOUT");
        locationMaxAcquisitionTimeoutPreference.setOnPreferenceChangeListener(
                new AdvancedPreferenceChangeListener(this));
        // Stored timeout, or the default_location_max_acquisition_period integer when absent; *
        // 1000 / 1000 returns the same number, so 30 becomes 30000 and then 30.
        int timeout = defaultPrefs.getInt("app.medicalid.prefs.LOCATION_MAX_ACQUISITION_TIMEOUT",
                context.getResources().getInteger(R.integer.default_location_max_acquisition_period)) * 1000 / 1000;
        // Called directly once so the summary shows the stored value before the user changes
        // anything.
        updateTimeoutSummary(locationMaxAcquisitionTimeoutPreference, timeout);

        anonymousDataPreference = (ConfigurableAppearanceCheckBoxPreference) findPreference("app.medicalid.prefs.ANONYMOUS_DATA_COLLECTION");
        MedicalId.isDebugBuild();
        // detach the anonymous data collection preference from its parent group
        Preference removedPreference = anonymousDataPreference;
        // The group is taken from the preference itself, so removal works whichever group the XML
        // places it in.
        PreferenceGroup parentGroup = removedPreference.getParent();
        parentGroup.removePreference(removedPreference);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // allGranted starts true and is ANDed with each result, so one denial makes it false,
        // while an empty grantResults array, as from a cancelled request, leaves it true.
        if (requestCode == 3232) {
            boolean allGranted = true;
            for (int grantResult : grantResults) allGranted &= grantResult == PackageManager.PERMISSION_GRANTED;
            Timber.d("Are all permissions granted? %b", allGranted);
            if (!allGranted) {
                Context context = requireContext();
                SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                context.getSharedPreferences("volatile", Context.MODE_PRIVATE);

                // reset preference if permissions were denied
                defaultPrefs.edit().putBoolean("app.medicalid.prefs.ANONYMOUS_DATA_COLLECTION", false).apply();
                anonymousDataPreference.setChecked(false);
            } else {
                requireContext();
                try {
                    MedicalId.isDebugBuild();
                } catch (Throwable t) {
                    Timber.e(t);
                }
            }
        }
    }

    /**
     * Casts newValue to Integer, which throws for any other type, and uses it both to pick the
     * plural form of pref_summary_max_acquisition_timeout and as its format argument, so 1 selects
     * the singular text with 1 filled in. Returns true so a change listener accepts the value.
     */
    public boolean updateTimeoutSummary(Preference preference, Object newValue) {
        Integer value = (Integer) newValue;
        Resources resources = getResources();
        preference.setSummary(resources.getQuantityString(R.plurals.pref_summary_max_acquisition_timeout, value, value));

        return true;
    }
}
