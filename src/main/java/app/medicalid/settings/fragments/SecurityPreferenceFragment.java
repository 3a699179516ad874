/*
 * Screen for the read and write access codes, their hints and their fingerprint-unlock checkboxes.
 * onCreate finds the six preferences and shows the fingerprint boxes only on devices that support
 * fingerprint unlock. It attaches a change listener to each code and hint field, then runs the
 * matching update with the value already stored, so summaries and dependent rows are correct
 * before any edit. The public on...Changed methods hold the summary and dependency logic, and the
 * listener classes are given this fragment so they can call back into it.
 */
package app.medicalid.settings.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;

import androidx.preference.Preference;

import app.medicalid.MedicalId;
import app.medicalid.R;
import app.medicalid.util.MedicalIdUtils;
import app.medicalid.settings.listeners.SecurityEditCheckBoxChangeListener;
import app.medicalid.settings.listeners.SecurityEditTextChangeListener;
import app.medicalid.settings.listeners.SecurityEditTextPreferenceListener;
import app.medicalid.settings.listeners.SecurityThreeFieldChangeListener;
import app.medicalid.view.ConfigurableAppearanceCheckBoxPreference;
import app.medicalid.view.ConfigurableAppearanceEditTextPreference;

public class SecurityPreferenceFragment extends AbstractPreferenceFragment {

    /**
     * Null, empty and whitespace-only strings such as "   " all count as blank, so a code made
     * only of spaces is treated as unset.
     */
    public final
    boolean isNonBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }

    @Override
    public
    int getPreferencesResource() {
        return R.xml.pref_security;
    }

    @Override
    public
    void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ConfigurableAppearanceEditTextPreference readAccessCodeEt =
                (ConfigurableAppearanceEditTextPreference) findPreference("app.medicalid.prefs.SECURITY_READ_ACCESS_CODE");
        final ConfigurableAppearanceEditTextPreference readAccessCodeHintEt =
                (ConfigurableAppearanceEditTextPreference) findPreference("app.medicalid.prefs.SECURITY_READ_ACCESS_CODE_HINT");
        // The casts assume pref_security declares these keys with these preference classes; any
        // missing key gives null and the setup below would fail.
        ConfigurableAppearanceCheckBoxPreference readAccessCodeFingerprintCheckbox =
                (ConfigurableAppearanceCheckBoxPreference) findPreference("app.medicalid.prefs.SECURITY_READ_ACCESS_FINGERPRINT_UNLOCK");

        final ConfigurableAppearanceEditTextPreference writeAccessCodeEt =
                (ConfigurableAppearanceEditTextPreference) findPreference("app.medicalid.prefs.SECURITY_WRITE_ACCESS_CODE");
        final ConfigurableAppearanceEditTextPreference writeAccessCodeHintEt =
                (ConfigurableAppearanceEditTextPreference) findPreference("app.medicalid.prefs.SECURITY_WRITE_ACCESS_CODE_HINT");
        ConfigurableAppearanceCheckBoxPreference writeAccessCodeFingerprintCheckbox =
                (ConfigurableAppearanceCheckBoxPreference) findPreference("app.medicalid.prefs.SECURITY_WRITE_ACCESS_FINGERPRINT_UNLOCK");

        Context context = requireContext();
        final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);


        // set the applicable values of text preferences' summaries
        // string-based edittexts
        {
            context.getSharedPreferences("volatile", Context.MODE_PRIVATE);

            // Check for fingerprint scanner support
            boolean isFingerprintScannerSupported =
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && MedicalIdUtils.isFingerprintHardwareAvailable(getContext())
                            && MedicalIdUtils.hasEnrolledFingerprints(getContext());
            readAccessCodeFingerprintCheckbox.setVisible(isFingerprintScannerSupported);
            writeAccessCodeFingerprintCheckbox.setVisible(isFingerprintScannerSupported);

            MedicalId.isDebugBuild();

            // The bind listener runs each time the edit dialog opens, so the code field always
            // takes digits only and shows the undefined summary as its hint.
            readAccessCodeEt.setOnBindEditTextListener(editText -> {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setHint(R.string.pref_summary_security_read_access_code_undefined);
            });
            SecurityEditCheckBoxChangeListener readListener =
                    new SecurityEditCheckBoxChangeListener(this,
                                                           readAccessCodeEt,
                                                           readAccessCodeFingerprintCheckbox);
            readAccessCodeEt.setOnPreferenceChangeListener(readListener);
            // A null default means a code never saved is treated as unset by the handlers, not as
            // an empty code.
            String readPref = defaultPrefs.getString("app.medicalid.prefs.SECURITY_READ_ACCESS_CODE", null);
            // The stored value is passed directly to the handler because setting a change listener
            // does not fire it for the current value.
            onReadAccessCodeChanged(readAccessCodeEt,
                                    readAccessCodeFingerprintCheckbox,
                                    readAccessCodeEt,
                                    readPref);

            writeAccessCodeEt.setOnBindEditTextListener(editText -> {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setHint(R.string.pref_summary_security_write_access_code_undefined);
            });
            SecurityThreeFieldChangeListener writeListener = new SecurityThreeFieldChangeListener(
                    this,
                    writeAccessCodeHintEt,
                    writeAccessCodeEt,
                    writeAccessCodeFingerprintCheckbox);
            writeAccessCodeEt.setOnPreferenceChangeListener(writeListener);
            String writePref = defaultPrefs.getString("app.medicalid.prefs.SECURITY_WRITE_ACCESS_CODE", null);
            // The listener is run once with the stored code so the write summary and dependents
            // start out correct.
            writeListener.onPreferenceChange(writeAccessCodeEt, writePref);

            // read hint listener
            {
                SecurityEditTextChangeListener readHintListener =
                        new SecurityEditTextChangeListener(this, readAccessCodeHintEt);
                readAccessCodeHintEt.setOnPreferenceChangeListener(readHintListener);
                String readHint = defaultPrefs.getString("app.medicalid.prefs.SECURITY_READ_ACCESS_CODE_HINT", null);
                onReadHintChanged(readAccessCodeHintEt,
                                  readAccessCodeHintEt,
                                  readHint);
            }

            // write hint listener
            {
                SecurityEditTextPreferenceListener writeHintListener =
                        new SecurityEditTextPreferenceListener(this, writeAccessCodeHintEt);
                writeAccessCodeHintEt.setOnPreferenceChangeListener(writeHintListener);
                String writeHint =
                        defaultPrefs.getString("app.medicalid.prefs.SECURITY_WRITE_ACCESS_CODE_HINT", null);
                onWriteHintChanged(writeAccessCodeHintEt,
                                   writeAccessCodeHintEt,
                                   writeHint);
            }
        }
    }

    /**
     * Updates the read-code summary and dependents for a new value; the value must be a String or
     * null, or the cast throws.
     */
    public
    boolean onReadAccessCodeChanged(ConfigurableAppearanceEditTextPreference readAccessCodePreference,
                                    ConfigurableAppearanceCheckBoxPreference readFingerprintPreference,
                                    Preference preference,
                                    Object newValue) {
        String codePin = (String) newValue;

        // A non-blank code such as "1234" shows the set summary with the code inserted into it and
        // signals false, so dependent rows stay enabled; a blank code shows the undefined summary
        // and signals true.
        if (isNonBlank(codePin)) {
            readAccessCodePreference.notifyDependencyChange(false);
            readAccessCodePreference.setSummary(getString(R.string.pref_summary_security_read_access_code_set,
                                                          newValue));
            readFingerprintPreference.notifyDependencyChange(false);
        } else {
            readAccessCodePreference.notifyDependencyChange(true);
            readAccessCodePreference.setSummary(R.string.pref_summary_security_read_access_code_undefined);
            readFingerprintPreference.notifyDependencyChange(true);
        }

        // Returning true lets the preference accept and store the new value whether or not it is
        // blank.
        return true;
    }

    /**
     * The same logic as the read code, except that the hint preference's dependents are signalled
     * along with the fingerprint checkbox's.
     */
    public
    boolean onWriteAccessCodeChanged(ConfigurableAppearanceEditTextPreference writeHintPreference,
                                     ConfigurableAppearanceEditTextPreference writeAccessCodePreference,
                                     ConfigurableAppearanceCheckBoxPreference writeFingerprintPreference,
                                     Preference preference,
                                     Object newValue) {
        String codePin = (String) newValue;

        // With a blank code, true is passed to both notifyDependencyChange calls, so the rows
        // depending on the hint and on the fingerprint box are disabled together.
        if (isNonBlank(codePin)) {
            writeHintPreference.notifyDependencyChange(false);
            writeAccessCodePreference.setSummary(getString(R.string.pref_summary_security_write_access_code_set,
                                                           newValue));
            writeFingerprintPreference.notifyDependencyChange(false);
        } else {
            writeHintPreference.notifyDependencyChange(true);
            writeAccessCodePreference.setSummary(R.string.pref_summary_security_write_access_code_undefined);
            writeFingerprintPreference.notifyDependencyChange(true);
        }

        return true;
    }

    public
    boolean onReadHintChanged(ConfigurableAppearanceEditTextPreference readHintPreference,
                              Preference preference,
                              Object newValue) {
        String hint = (String) newValue;

        // A blank hint shows the default hint text in place of an empty summary; a non-blank hint
        // is shown as typed.
        if (isNonBlank(hint)) {
            readHintPreference.setSummary((CharSequence) newValue);
        } else {
            readHintPreference.setSummary(R.string.security_read_access_code_hint_default);
        }

        return true;
    }

    public
    boolean onWriteHintChanged(ConfigurableAppearanceEditTextPreference writeHintPreference,
                               Preference preference,
                               Object newValue) {
        String hint = (String) newValue;

        // Like the read hint, a blank write hint falls back to the default write-hint text.
        if (isNonBlank(hint)) {
            writeHintPreference.setSummary((CharSequence) newValue);
        } else {
            writeHintPreference.setSummary(R.string.security_write_access_code_hint_default);
        }

        return true;
    }
}
