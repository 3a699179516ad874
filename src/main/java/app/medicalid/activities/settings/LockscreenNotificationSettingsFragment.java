/*
 * Loads the lockscreen notification screen and fills the status bar toggle, title and content
 * fields from AppSettings. Each of these is attached to the preference manager again so its new
 * default can apply. On Android O and later the toggle is removed from the screen. A click on the
 * toggle turns LocaleRefresher on or off to match the status bar setting, but only when the
 * lockscreen is enabled in NOTIFICATION mode. In the free version the title, content and priority
 * rows are dimmed and open the upgrade dialog; their summaries are bound last.
 */
package app.medicalid.activities.settings;

import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import app.medicalid.MedicalId;
import app.medicalid.R;
import app.medicalid.db.AppSettings;
import app.medicalid.dialogs.UpgradePremiumDialog;
import app.medicalid.lockscreen.LocaleRefresher;
import app.medicalid.util.PreferenceSummaries;
import app.medicalid.view.ConfigurableAppearanceCheckboxPreference;
import app.medicalid.view.ConfigurableAppearanceEditTextPreference;
import app.medicalid.view.ConfigurationAppearanceListPreference;

public class LockscreenNotificationSettingsFragment extends AbstractPreferenceFragment {
    @Override
    public final int getPreferenceResource() {
        return R.xml.pref_lockscreen_notification;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ConfigurableAppearanceCheckboxPreference statusBarNotificationPreference = (ConfigurableAppearanceCheckboxPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_NOTIFICATION_STATUS_BAR_NOTIFICATION");
        final ConfigurableAppearanceEditTextPreference notificationTitlePreference = (ConfigurableAppearanceEditTextPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_NOTIFICATION_TITLE");
        final ConfigurableAppearanceEditTextPreference notificationContentPreference = (ConfigurableAppearanceEditTextPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_NOTIFICATION_CONTENT");
        final ConfigurationAppearanceListPreference notificationPriorityPreference = (ConfigurationAppearanceListPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_NOTIFICATION_PRIORITY");

        final AppSettings settings = new AppSettings(getActivity().getApplicationContext());
        final String notificationTitle = settings.getLockscreenNotificationTitle();
        final String notificationContent = settings.getLockscreenNotificationContent();

        final PreferenceManager preferenceManager = getPreferenceManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Oreo on, the status bar notification option is not shown.

            PreferenceScreen s = getPreferenceScreen();
            // The toggle is only taken off the screen; the code below still configures the same
            // object, so the reference is never null there.
            s.removePreference(statusBarNotificationPreference);
        }

        statusBarNotificationPreference.setDefaultValue(settings.isStatusBarNotificationEnabled());
        statusBarNotificationPreference.onAttachedToHierarchy(preferenceManager);
        statusBarNotificationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // When the lockscreen is off or in another mode, this listener changes nothing and
                // only the preference's own handling applies.
                if (settings.isLockscreenEnabled() && settings.getLockscreenMode() == AppSettings.LockscreenMode.NOTIFICATION) {
                    if (settings.isStatusBarNotificationEnabled()) {
                        // context is the field set by the first onAttach in
                        // AbstractPreferenceFragment, read when the click happens.
                        LocaleRefresher.enable(context);
                    }
                    else {
                        LocaleRefresher.disable(context);
                    }
                }
                return true;
            }
        });
        // Same pattern as the toggle: set the stored value as the default, then attach again so it
        // can apply.
        notificationTitlePreference.setDefaultValue(notificationTitle);
        notificationTitlePreference.onAttachedToHierarchy(preferenceManager);
        notificationContentPreference.setDefaultValue(notificationContent);
        notificationContentPreference.onAttachedToHierarchy(preferenceManager);

        // The status bar toggle keeps working in the free version; only the title, content and
        // priority rows are restricted.
        if (MedicalId.isFreeVersion()) {
            Preference.OnPreferenceClickListener preferenceClicklistener = new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    UpgradePremiumDialog.show(getActivity(), UpgradePremiumDialog.UpgradeReason.CONFIGURATION);
                    return true;
                }
            };

            notificationTitlePreference.disableAppearance();
            notificationTitlePreference.setOnPreferenceClickListener(preferenceClicklistener);
            notificationContentPreference.disableAppearance();
            notificationContentPreference.setOnPreferenceClickListener(preferenceClicklistener);
            // The list preference is dimmed by clearing its appearance flag directly instead of
            // through disableAppearance.
            notificationPriorityPreference.appearance.enabled = false;
            notificationPriorityPreference.setOnPreferenceClickListener(preferenceClicklistener);
        }


        // Bound in both versions, after the defaults are set, so each summary starts from the
        // current value.
        PreferenceSummaries.bindSummaryToValue(notificationTitlePreference);
        PreferenceSummaries.bindSummaryToValue(notificationContentPreference);
        PreferenceSummaries.bindSummaryToValue(notificationPriorityPreference);
    }
}
