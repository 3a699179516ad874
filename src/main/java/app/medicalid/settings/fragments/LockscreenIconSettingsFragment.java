/*
 * Sets up the lockscreen floating icon settings. onCreate syncs the dismiss-on-edges and
 * lock-position checkboxes with default SharedPreferences and seeds the label field with its
 * stored text or the unqualified app name. It also wires the reset-position row to a confirmation
 * dialog. Confirming calls the static resetPosition, which writes X 0 and a Y from
 * MedicalIdUtils.dpToPx(24) to AppSettings' volatile preferences.
 */
package app.medicalid.settings.fragments;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import app.medicalid.MedicalId;
import app.medicalid.R;
import app.medicalid.util.MedicalIdUtils;
import app.medicalid.view.ConfigurableAppearanceCheckBoxPreference;
import app.medicalid.view.ConfigurableAppearanceEditTextPreference;

import androidx.appcompat.app.AlertDialog;

import app.database.AppSettings;
import app.avatar.PreferenceSummaryBinder;

@Keep
public class LockscreenIconSettingsFragment extends AbstractPreferenceFragment {

    @Override
    public int getPreferencesResource() {
        return R.xml.pref_lockscreen_icon;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TwoStatePreference dismissOnEdgesPreference = (ConfigurableAppearanceCheckBoxPreference) findPreference("app.medicalid.prefs.FLOATING_ICON_DISMISS_ON_EDGES");
        TwoStatePreference lockPositionPreference = (ConfigurableAppearanceCheckBoxPreference) findPreference("app.medicalid.prefs.FLOATING_ICON_LOCK_POSITION");

        // Built on the application context through getActivity, which is non-null while the
        // fragment is being created; the reset handler captures this instance.
        AppSettings appSettings = new AppSettings(getActivity().getApplicationContext());

        // Both checkboxes follow their stored flags, and each is false when its key has never been
        // written.
        dismissOnEdgesPreference.setChecked(appSettings.defaultPrefs.getBoolean("app.medicalid.prefs.FLOATING_ICON_DISMISS_ON_EDGES", false));
        lockPositionPreference.setChecked(appSettings.defaultPrefs.getBoolean("app.medicalid.prefs.FLOATING_ICON_LOCK_POSITION", false));

        ConfigurableAppearanceEditTextPreference iconLabelPreference = (ConfigurableAppearanceEditTextPreference) findPreference("app.medicalid.prefs.FLOATING_ICON_LABEL");
        androidx.preference.PreferenceManager preferenceManager = getPreferenceManager();
        // The default is the stored label when present, else app_name_unqualified; re-attaching
        // below applies it when nothing is stored.
        iconLabelPreference.setDefaultValue(appSettings.defaultPrefs.getString("app.medicalid.prefs.FLOATING_ICON_LABEL",
                appSettings.context.getString(R.string.app_name_unqualified)));
        iconLabelPreference.onAttachedToHierarchy(preferenceManager);

        Preference resetPositionPreference = findPreference("app.medicalid.prefs.LOCKSCREEN_ICON_RESET_POSITION");

        // showResetPositionDialog returns true, so the click counts as handled once the dialog
        // opens, before the user answers.
        resetPositionPreference.setOnPreferenceClickListener(preference -> showResetPositionDialog(appSettings, preference));

        MedicalId.isDebugBuild();

        PreferenceSummaryBinder.bindSummary(iconLabelPreference, "");
    }

    /**
     * Shows a reset/cancel dialog; only the reset button writes anything, and cancel, with a null
     * listener, just dismisses it.
     */
    public boolean showResetPositionDialog(final AppSettings appSettings, final Preference preference) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireContext());
        alertDialogBuilder.setTitle(getString(R.string.pref_dialog_title_reset_position));
        alertDialogBuilder.setMessage(getString(R.string.pref_dialog_message_reset_position_lockscreen_icon));
        alertDialogBuilder.setPositiveButton(getString(R.string.pref_dialog_action_reset_position_reset),
                (dialogInterface, i) -> resetPosition(appSettings, dialogInterface, i));
        alertDialogBuilder.setNegativeButton(getString(R.string.pref_dialog_action_reset_position_cancel), null);
        alertDialogBuilder.create().show();
        return true;
    }

    public static void resetPosition(final AppSettings appSettings, DialogInterface dialogInterface, int i) {
        // move the floating icon back to its default position
        appSettings.volatilePrefs.edit().putInt("app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_POSITION_X", 0).apply();
        // Recomputed on each reset; X and Y are separate apply calls, so a reader between them can
        // see the new X with the old Y.
        int defaultPositionY = MedicalIdUtils.dpToPx(24);
        appSettings.volatilePrefs.edit().putInt("app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_POSITION_Y", defaultPositionY).apply();
    }
}
