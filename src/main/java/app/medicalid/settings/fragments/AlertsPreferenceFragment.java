/*
 * Configures the alerts settings screen in two passes. onCreate sets the emergency number default
 * from EmergencyNumbers, adds a phone-number watcher to its editor, and shows the fingerprint
 * option only when the device supports it and has fingerprints enrolled. It also wires the access
 * code and hint rows and calls their handlers once with the stored values, so summaries and
 * dependents match storage from the start. onStart runs each time the screen becomes visible and
 * binds the alert message, the countdown delay and an emergency contacts count delivered through
 * LiveData.
 */
package app.medicalid.settings.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;

import androidx.preference.Preference;

import app.medicalid.MedicalId;
import app.medicalid.R;
import app.medicalid.util.MedicalIdUtils;
import app.medicalid.view.ConfigurableAppearanceCheckBoxPreference;
import app.medicalid.view.ConfigurableAppearanceEditTextPreference;
import app.medicalid.view.ConfigurableAppearancePreference;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.database.AlertContactStore;
import app.database.AppSettings;
import app.medicalid.settings.listeners.AlertsCheckBoxChangeListener;
import app.medicalid.settings.listeners.AlertsEditTextChangeListener;
import app.medicalid.settings.listeners.AlertsPreferenceChangeListener;
import app.medicalid.settings.listeners.PhoneNumberTextWatcher;
import app.medicalid.sms_alert2.SmsAlertViewModel;
import app.avatar.EmergencyNumbers;
import app.avatar.PreferenceSummaryBinder;

public class AlertsPreferenceFragment extends AbstractPreferenceFragment {
    @Override
    public int getPreferencesResource() {
        return R.xml.pref_alerts;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigurableAppearanceEditTextPreference emergencyNumberPreference = (ConfigurableAppearanceEditTextPreference) findPreference("app.medicalid.prefs.EMERGENCY_NUMBER");
        // The default number depends on the current activity and is reused for bindSummary below.
        String defaultEmergencyNumber = EmergencyNumbers.getEmergencyNumber(requireActivity());
        emergencyNumberPreference.setDefaultValue(defaultEmergencyNumber);
        // Re-attaching re-runs the initial-value step, so the default just set applies when no
        // number is stored.
        emergencyNumberPreference.onAttachedToHierarchy(getPreferenceManager());
        // Runs whenever the edit dialog binds its EditText, so each opened editor gets its own
        // PhoneNumberTextWatcher.
        emergencyNumberPreference.setOnBindEditTextListener(editText -> {
            editText.addTextChangedListener(new PhoneNumberTextWatcher(this, editText));
        });

        PreferenceSummaryBinder.bindSummary(emergencyNumberPreference, defaultEmergencyNumber);

        ConfigurableAppearanceEditTextPreference accessCodePreference = (ConfigurableAppearanceEditTextPreference)
                findPreference("app.medicalid.prefs.ALERT_SECURITY_ACCESS_CODE");
        ConfigurableAppearanceEditTextPreference accessCodeHintPreference = (ConfigurableAppearanceEditTextPreference)
                findPreference("app.medicalid.prefs.ALERT_SECURITY_ACCESS_CODE_HINT");
        ConfigurableAppearanceCheckBoxPreference fingerprintUnlockPreference = (ConfigurableAppearanceCheckBoxPreference)
                findPreference("app.medicalid.prefs.ALERT_SECURITY_ACCESS_FINGERPRINT_UNLOCK");

        Context context = requireContext();
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        context.getSharedPreferences("volatile", Context.MODE_PRIVATE);

        // show fingerprint unlock only where the device supports it
        fingerprintUnlockPreference.setVisible(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                MedicalIdUtils.isFingerprintHardwareAvailable(getContext()) &&
                MedicalIdUtils.hasEnrolledFingerprints(getContext()));

        MedicalId.isDebugBuild();
        // The code field gets a numeric keyboard, and its hint reuses the "undefined" summary
        // text.
        accessCodePreference.setOnBindEditTextListener(editText -> {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setHint(R.string.pref_summary_alerts_security_access_code_undefined);
        });

        AlertsCheckBoxChangeListener accessCodeClearListener = new AlertsCheckBoxChangeListener(this, accessCodePreference, fingerprintUnlockPreference);
        accessCodePreference.setOnPreferenceChangeListener(accessCodeClearListener);

        String accessCodeDefaultValue = defaultPrefs.getString("app.medicalid.prefs.ALERT_SECURITY_ACCESS_CODE", null);
        // Passes the stored code, or null when none is stored, through the handler once; the
        // access code row is passed both as itself and as the changed preference.
        onAccessCodeChanged(accessCodePreference, fingerprintUnlockPreference, accessCodePreference, accessCodeDefaultValue);

        AlertsEditTextChangeListener accessCodeHintListener = new AlertsEditTextChangeListener(this, accessCodeHintPreference);
        accessCodeHintPreference.setOnPreferenceChangeListener(accessCodeHintListener);

        String accessCodeHintDefaultValue = defaultPrefs.getString("app.medicalid.prefs.ALERT_SECURITY_ACCESS_CODE_HINT", null);
        // Same start-up pass for the hint, so a missing hint shows the default hint text.
        onAccessCodeHintChanged(accessCodeHintPreference, accessCodeHintPreference, accessCodeHintDefaultValue);
    }

    @Override
    public void onStart() {
        super.onStart();

        ConfigurableAppearanceEditTextPreference alertMessagePreference = (ConfigurableAppearanceEditTextPreference) findPreference("app.medicalid.prefs.ALERT_MESSAGE");
        ConfigurableAppearancePreference emergencyContactsPreference = (ConfigurableAppearancePreference) findPreference("app.medicalid.prefs.EMERGENCY_CONTACTS");

        AppSettings appSettings = new AppSettings(requireContext());

        MedicalId.isDebugBuild();
        alertMessagePreference.setAppearanceEnabled(true);
        // Each time the editor binds, its text is reset to the alert message currently in
        // AppSettings.
        alertMessagePreference.setOnBindEditTextListener(editText -> {
            editText.setText(appSettings.getAlertMessage());
        });

        PreferenceSummaryBinder.bindSummary(alertMessagePreference, appSettings.getAlertMessage());

        Preference countdownDelayPreference = findPreference("app.medicalid.prefs.ALERT_COUNTDOWN_DELAY");
        AlertsPreferenceChangeListener countdownDelayListener = new AlertsPreferenceChangeListener(this);
        countdownDelayPreference.setOnPreferenceChangeListener(countdownDelayListener);
        Context context = requireContext();
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        context.getSharedPreferences("volatile", Context.MODE_PRIVATE);

        // Stored delay, or the default_alert_countdown_delay integer; * 1000 / 1000 leaves it
        // unchanged, so 10 becomes 10000 and then 10. The listener is then called directly as if
        // that value had just been chosen.
        int countdownDelay = defaultPrefs.getInt("app.medicalid.prefs.ALERT_COUNTDOWN_DELAY",
                context.getResources().getInteger(R.integer.default_alert_countdown_delay)) * 1000 / 1000;
        countdownDelayListener.onPreferenceChange(countdownDelayPreference, countdownDelay);

        // Summarize preference dynamically based on number of contacts
        AlertContactStore contactStore = new ViewModelProvider(this).get(SmsAlertViewModel.class).contactRepository;
        MutableLiveData<Integer> contactsCount = new MutableLiveData<>();
        // A new LiveData is created on each onStart, and getAlerts fills it on the store's
        // executor instead of the calling thread.
        contactStore.executor.execute(() -> contactStore.getAlerts(contactsCount));
        // Observed with the fragment as lifecycle owner, so the summary updates only while it is
        // at least started. A count of 0 shows the empty text; 3 picks the plural form of
        // prefs_summary_emergency_contacts with 3 filled in.
        contactsCount.observe(this, (Observer<Integer>) count -> emergencyContactsPreference.setSummary(count > 0 ?
                getResources().getQuantityString(R.plurals.prefs_summary_emergency_contacts, count, count) :
                getString(R.string.pref_summary_emergency_contacts_empty)));
    }

    /**
     * Casts newValue to Integer and uses it to choose the plural of
     * pref_summary_alert_countdown_delay and as the format argument, so 1 gives the singular text;
     * returns true to accept the value.
     */
    public boolean updateCountdownDelaySummary(Preference preference, Object newValue) {
        Integer value = (Integer) newValue;
        Resources resources = getResources();
        preference.setSummary(resources.getQuantityString(R.plurals.pref_summary_alert_countdown_delay, value, value));

        return true;
    }

    /**
     * A code counts as defined when it is non-null and not blank after trim, so "1234" counts and
     * "  " does not; a non-String value throws ClassCastException. notifyDependencyChange(true)
     * disables the preferences that depend on a row. Without a code, the dependents of both the
     * access code and fingerprint rows are disabled, and with a code they are enabled. The summary
     * formats newValue untrimmed.
     */
    public boolean onAccessCodeChanged(ConfigurableAppearanceEditTextPreference accessCodePreference, ConfigurableAppearanceCheckBoxPreference fingerprintUnlockPreference, Preference preference, Object newValue) {
        boolean accessCodeDefined = newValue != null && !((String) newValue).trim().isEmpty();
        if (accessCodeDefined) {
            accessCodePreference.notifyDependencyChange(false);
            accessCodePreference.setSummary(getString(R.string.pref_summary_alerts_security_access_code_set, newValue));
            fingerprintUnlockPreference.notifyDependencyChange(false);
        } else {
            accessCodePreference.notifyDependencyChange(true);
            accessCodePreference.setSummary(R.string.pref_summary_alerts_security_access_code_undefined);
            fingerprintUnlockPreference.notifyDependencyChange(true);
        }
        return true;
    }

    /**
     * Same blank test as the access code: a defined hint becomes the summary as is, and a null or
     * blank one shows security_alerts_access_code_hint_default.
     */
    public boolean onAccessCodeHintChanged(ConfigurableAppearanceEditTextPreference accessCodeHintPreference, Preference preference, Object newValue) {
        boolean accessCodeHintDefined = newValue != null && !((String) newValue).trim().isEmpty();
        if (accessCodeHintDefined) {
            accessCodeHintPreference.setSummary((CharSequence) newValue);
        } else {
            accessCodeHintPreference.setSummary(R.string.security_alerts_access_code_hint_default);
        }
        return true;
    }
}
