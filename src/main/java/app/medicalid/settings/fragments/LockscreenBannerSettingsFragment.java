/*
 * Sets up the lockscreen banner settings after pref_lockscreen_banner is inflated. onCreate syncs
 * the lock-position checkbox with default SharedPreferences and seeds the title and description
 * fields with their stored text or string-resource defaults. It gives the colour and seek-bar rows
 * defaults from AppSettings getters and wires the reset-position row. Tapping that row opens a
 * confirmation dialog whose reset button calls the static resetPosition, which needs only the
 * AppSettings captured in onCreate. @Keep stops code shrinking from removing or renaming the
 * class.
 */
package app.medicalid.settings.fragments;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import app.medicalid.MedicalId;
import app.medicalid.R;
import app.medicalid.view.ConfigurableAppearanceCheckBoxPreference;
import app.medicalid.view.ConfigurableAppearanceColorPreference;
import app.medicalid.view.ConfigurableAppearanceEditTextPreference;
import app.medicalid.view.ConfigurableAppearanceSeekBarPreference;

import androidx.appcompat.app.AlertDialog;

import app.database.AppSettings;
import app.avatar.PreferenceSummaryBinder;

@Keep
public class LockscreenBannerSettingsFragment extends AbstractPreferenceFragment {
    @Override
    public int getPreferencesResource() {
        return R.xml.pref_lockscreen_banner;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cast to the checkbox subclass but held as TwoStatePreference, which is all setChecked
        // needs.
        TwoStatePreference lockPositionPreference = (ConfigurableAppearanceCheckBoxPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_BANNER_LOCK_POSITION");

        // One AppSettings is created per onCreate and captured by the reset click handler below,
        // so the dialog writes through this same instance.
        AppSettings appSettings = new AppSettings(requireContext());

        // The checked state follows the stored flag, and is false when the key has never been
        // written.
        lockPositionPreference.setChecked(appSettings.defaultPrefs.getBoolean("app.medicalid.prefs.LOCKSCREEN_BANNER_LOCK_POSITION", false));

        ConfigurableAppearanceEditTextPreference bannerTitlePreference = (ConfigurableAppearanceEditTextPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_BANNER_TITLE");
        androidx.preference.PreferenceManager preferenceManager = getPreferenceManager();
        // The default is the stored title when present, else default_lockscreen_banner_title, so
        // an existing title stays the default.
        bannerTitlePreference.setDefaultValue(appSettings.defaultPrefs.getString("app.medicalid.prefs.LOCKSCREEN_BANNER_TITLE",
                appSettings.context.getString(R.string.default_lockscreen_banner_title)));
        // Re-attaching re-runs the initial-value step, so the default just set applies when
        // nothing is stored.
        bannerTitlePreference.onAttachedToHierarchy(preferenceManager);

        ConfigurableAppearanceEditTextPreference bannerDescriptionPreference = (ConfigurableAppearanceEditTextPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_BANNER_DESCRIPTION");
        // Same stored-or-resource default for the description.
        bannerDescriptionPreference.setDefaultValue(appSettings.defaultPrefs.getString("app.medicalid.prefs.LOCKSCREEN_BANNER_DESCRIPTION",
                appSettings.context.getString(R.string.default_lockscreen_banner_description)));
        bannerDescriptionPreference.onAttachedToHierarchy(preferenceManager);

        ConfigurableAppearanceColorPreference backgroundColorPreference = (ConfigurableAppearanceColorPreference)
                findPreference("app.medicalid.prefs.LOCKSCREEN_BANNER_BACKGROUND_COLOR");
        // Each colour row's default is read from its matching AppSettings getter when the screen
        // is created.
        backgroundColorPreference.setDefaultValue(appSettings.getLockscreenBannerBackgroundColor());
        ConfigurableAppearanceColorPreference backgroundRippleColorPreference = (ConfigurableAppearanceColorPreference)
                findPreference("app.medicalid.prefs.LOCKSCREEN_BANNER_BACKGROUND_RIPPLE_COLOR");
        backgroundRippleColorPreference.setDefaultValue(appSettings.getLockscreenBannerBackgroundRippleColor());
        ConfigurableAppearanceColorPreference starOfLifeColorPreference = (ConfigurableAppearanceColorPreference)
                findPreference("app.medicalid.prefs.LOCKSCREEN_BANNER_STAR_OF_LIFE_COLOR");
        starOfLifeColorPreference.setDefaultValue(appSettings.getLockscreenBannerStarOfLifeColor());
        ConfigurableAppearanceColorPreference titleColorPreference = (ConfigurableAppearanceColorPreference)
                findPreference("app.medicalid.prefs.LOCKSCREEN_BANNER_TITLE_COLOR");
        titleColorPreference.setDefaultValue(appSettings.getLockscreenBannerTitleColor());
        ConfigurableAppearanceColorPreference descriptionColorPreference = (ConfigurableAppearanceColorPreference)
                findPreference("app.medicalid.prefs.LOCKSCREEN_BANNER_DESCRIPTION_COLOR");
        descriptionColorPreference.setDefaultValue(appSettings.getLockscreenBannerDescriptionColor());

        ConfigurableAppearanceSeekBarPreference cornerRadiusPreference = (ConfigurableAppearanceSeekBarPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_BANNER_CORNER_RADIUS");
        // The seek-bar rows take their defaults the same way: corner radius, elevation and
        // left/right margins.
        cornerRadiusPreference.setDefaultValue(appSettings.getLockscreenBannerCornerRadius());
        ConfigurableAppearanceSeekBarPreference elevationPreference = (ConfigurableAppearanceSeekBarPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_BANNER_ELEVATION");
        elevationPreference.setDefaultValue(appSettings.getLockscreenBannerElevation());
        ConfigurableAppearanceSeekBarPreference marginsLeftRightPreference = (ConfigurableAppearanceSeekBarPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_BANNER_MARGINS_LEFT_RIGHT");
        marginsLeftRightPreference.setDefaultValue(appSettings.getLockscreenBannerMarginsLeftRight());

        Preference resetPositionPreference = findPreference("app.medicalid.prefs.LOCKSCREEN_BANNER_RESET_POSITION");
        // The handler returns showResetPositionDialog's result, true, so the click counts as
        // handled once the dialog is shown, before the user answers.
        resetPositionPreference.setOnPreferenceClickListener(preference -> showResetPositionDialog(appSettings, preference));

        MedicalId.isDebugBuild();

        PreferenceSummaryBinder.bindSummary(bannerDescriptionPreference, "");
        PreferenceSummaryBinder.bindSummary(bannerTitlePreference, "");

    }

    /**
     * Builds and shows a two-button dialog and returns true at once; nothing is written unless the
     * reset button is pressed. requireContext and getString need the fragment to be attached.
     */
    public boolean showResetPositionDialog(final AppSettings appSettings, final Preference preference) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireContext());
        alertDialogBuilder.setTitle(getString(R.string.pref_dialog_title_reset_position));
        alertDialogBuilder.setMessage(getString(R.string.pref_dialog_message_reset_position_lockscreen_banner));
        alertDialogBuilder.setPositiveButton(getString(R.string.pref_dialog_action_reset_position_reset),
                (dialogInterface, i) -> resetPosition(appSettings, dialogInterface, i));
        // A null listener makes cancel just dismiss the dialog.
        alertDialogBuilder.setNegativeButton(getString(R.string.pref_dialog_action_reset_position_cancel), null);
        alertDialogBuilder.create().show();
        return true;
    }

    /**
     * Writes to volatilePrefs, separate from appSettings.defaultPrefs. X becomes 0 and Y the
     * default from AppSettings. These are two separate apply() calls, so a reader between them can
     * see the new X with the old Y.
     */
    public static void resetPosition(final AppSettings appSettings, DialogInterface dialogInterface, int i) {
        // move the banner back to its default position
        appSettings.volatilePrefs.edit().putInt("app.medicalid.prefs.LOCKSCREEN_BANNER_POSITION_X", 0).apply();
        // The Y default is looked up from AppSettings each time a reset runs, after the X write
        // has already been applied.
        int defaultPositionY = appSettings.getDefaultBannerPositionY();
        appSettings.volatilePrefs.edit().putInt("app.medicalid.prefs.LOCKSCREEN_BANNER_POSITION_Y", defaultPositionY).apply();
    }
}
