/*
 * Builds the app's settings screen. The activity lists headers loaded from pref_headers, and each
 * header opens one of the nested preference fragments. Each fragment loads its own XML resource
 * and wires click or change listeners to the preferences it finds by key. The fragments store
 * values through AppSettings or the preferences it exposes, and pass side effects to helpers such
 * as LockscreenManagerLauncher, LocaleRefresher and UpgradePremiumDialog. The activity keeps the
 * header list in a field filled by onBuildHeaders or by setListAdapter, and draws it through
 * HeaderAdapter. Opening the backup page runs a chain: onHeaderClick asks for the write-storage
 * permission, onRequestPermissionsResult relaunches this activity on BackupFragment once granted,
 * and on denial a snackbar leads to the app details screen, whose return in onActivityResult asks
 * again.
 */
package app.medicalid.activities.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.medicalid.MedicalId;
import app.medicalid.R;
import app.medicalid.db.AppDatabase;
import app.medicalid.db.AppSettings;
import app.medicalid.db.AppSettings.LockscreenMode;
import app.medicalid.db.model.AlertContact;
import app.medicalid.dialogs.UpgradePremiumDialog;
import app.medicalid.fragments.BackupFragment;
import app.medicalid.licenses.AppLicense;
import app.medicalid.licenses.ThirdPartyLicense;
import app.medicalid.lockscreen.LocaleRefresher;
import app.medicalid.lockscreen.LockscreenManagerLauncher;
import app.medicalid.util.AutoCompleteSuggestions;
import app.medicalid.util.BatteryOptimizationHelper;
import app.medicalid.util.EmergencyNumberProvider;
import app.medicalid.util.GenderUtils;
import app.medicalid.util.IssueReportIntents;
import app.medicalid.util.PhoneNumberValidator;
import app.medicalid.util.PreferenceSummaries;
import app.medicalid.util.SecurityCodeGenerator;
import app.medicalid.util.SimpleTextWatcher;
import app.medicalid.util.UrlLauncher;
import app.medicalid.util.ViewPaddingHelper;
import app.medicalid.view.BlinkingEditTextPreference;
import app.medicalid.view.ConfigurableAppearanceEditTextPreference;
import app.medicalid.view.ConfigurableAppearancePreference;
import app.medicalid.view.ConfigurableAppearanceSwitchPreference;
import app.medicalid.view.MultiAutoCompleteEditTextPreference;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.psdev.licensesdialog.LicenseResolver;
import de.psdev.licensesdialog.LicensesDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings host that picks a single or two-pane layout from the screen size, adds a toolbar above
 * the header list, and only lets the whitelisted fragments below be shown.
 */
public class SettingsActivity extends AppCompatPreferenceActivity {

    /**
     * Request code for the write-storage permission; requestStoragePermission sends it, and
     * onRequestPermissionsResult only acts on results that carry it.
     */
    private static final int PERMISSION_REQUEST_CODE_WRITE_STORAGE = 2001;
    /**
     * Request code for the app details screen opened from the denial snackbar; onActivityResult
     * asks for the storage permission again when a result with this code arrives.
     */
    private static final int REQUEST_CODE_APP_SETTINGS = 1001;
    /**
     * Request code used by LockscreenPreferenceFragment for the overlay permission screen. The
     * fragment starts that activity, so the result is matched in the fragment's onActivityResult,
     * not in the activity's.
     */
    private static final int REQUEST_CODE_OPEN_OVERLAY_PERMISSION_SETTINGS = 42;

    /**
     * Fills the about page with a version summary that toggles on tap. It also sets click
     * listeners that open the issue report, an invitation, the translation and legal URLs, and the
     * licenses dialog.
     */
    public static class AboutPreferenceFragment extends AbstractPreferenceFragment {

        /**
         * Tracks what the version summary shows: true means the paid or free text with the version
         * name, false means "Code " and the version code. It starts true to match the summary set
         * in onCreate.
         */
        private boolean showVersionCode = true;

        @Override
        public final int getPreferenceResource() {
            return R.xml.pref_about;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Every key looked up in onCreate must exist in pref_about, because each result is
            // used without a null check.
            Preference versionPreference = findPreference("app.medicalid.prefs.VERSION");
            versionPreference.setSummary(buildVersionSummary());
            versionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The flag is flipped before the summary is built, so the first tap moves from
                    // the name text to the code. Trace: true becomes false, readVersionCode
                    // returns, say, 57, and the summary reads "Code 57"; the next tap returns to
                    // the name text. If the code can't be read, both states show the name text, so
                    // the tap seems to do nothing.
                    showVersionCode = !showVersionCode;
                    String summaryText;
                    if (showVersionCode) {
                        summaryText = buildVersionSummary();
                    } else {
                        Integer code = readVersionCode();
                        if (code != null) {
                            summaryText = "Code " + code;
                        } else {
                            summaryText = buildVersionSummary();
                        }
                    }
                    versionPreference.setSummary(summaryText);
                    return true;
                }
            });

            Preference reportIssuePreference = findPreference("app.medicalid.prefs.REPORT_ISSUE");
            reportIssuePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Activity activity = getActivity();
                    // The intent is built from the application context but started from the
                    // activity.
                    activity.startActivity(IssueReportIntents.create(activity.getApplicationContext()));
                    return true;
                }
            });

            Preference shareWithFriendsPreference = findPreference("app.medicalid.prefs.SHARE_WITH_FRIENDS");
            shareWithFriendsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The deep link resource defaults to the free link and is replaced by the paid
                    // link when MedicalId.isPaidVersion() is true.
                    int deepLinkUrlResourceId = R.string.invitation_deep_link_free_version;
                    if (MedicalId.isPaidVersion()) {
                        deepLinkUrlResourceId = R.string.invitation_deep_link_paid_version;
                    }
                    // invitation messages are limited to 100 characters
                    String message = getString(R.string.invitation_message);
                    // The message is cut to its first 100 characters before it goes into the
                    // builder. A 130-character string keeps characters 0 to 99, while a
                    // 60-character one passes whole, because Math.min keeps substring inside the
                    // string.
                    AppInviteInvitation.IntentBuilder builder = new AppInviteInvitation
                            .IntentBuilder(getString(R.string.invitation_title))
                            .setMessage(message.substring(0, Math.min(message.length(), 100)))
                            .setDeepLink(Uri.parse(getString(deepLinkUrlResourceId)));
                    Intent intent = builder.build();
                    // The invitation screen is started for a result under request code 7, which
                    // comes back to this fragment.
                    startActivityForResult(intent, 7);
                    return true;
                }
            });

            Preference translatorsPreference = findPreference("app.medicalid.prefs.TRANSLATORS");
            translatorsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    UrlLauncher.open(getActivity(), getString(R.string.url_translate));
                    return true;
                }
            });

            Preference openSourceLicensesPreference = findPreference("app.medicalid.prefs.OPEN_SOURCE_LICENSES");
            openSourceLicensesPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Both license types are registered with LicenseResolver on each click, before
                    // the dialog is built from R.raw.notices.
                    LicenseResolver.registerLicense(new AppLicense());
                    LicenseResolver.registerLicense(new ThirdPartyLicense());
                    LicensesDialog.Builder builder = new LicensesDialog.Builder(getActivity());
                    builder.g = true;
                    builder.d = R.raw.notices;
                    builder.e = null;
                    builder.b = builder.a.getString(R.string.pref_title_open_source_licenses);
                    builder.c = builder.a.getString(R.string.action_close);
                    builder.a().a().show();
                    return true;
                }
            });

            Preference privacyPolicyPreference = findPreference("app.medicalid.prefs.PRIVACY_POLICY");
            privacyPolicyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    UrlLauncher.open(getActivity(), getString(R.string.url_privacy_policy));
                    return true;
                }
            });

            Preference termsPreference = findPreference("app.medicalid.prefs.TERMS_OF_USE");
            termsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    UrlLauncher.open(getActivity(), getString(R.string.url_terms_of_use));
                    return true;
                }
            });

        }

        /**
         * Formats the paid or free summary string with the version name. When the package lookup
         * fails the name is "N/A", so the summary still has text.
         */
        @NonNull
        private String buildVersionSummary() {
            String versionName = readVersionName();
            String summary = MedicalId.isPaidVersion() ?
                    getString(R.string.pref_summary_paid_version, versionName) :
                    getString(R.string.pref_summary_free_version, versionName);
            return summary;
        }

        @NonNull
        private String readVersionName() {
            Activity activity = getActivity();
            PackageManager pm = activity.getPackageManager();
            // Default returned when the package manager can't find this package; the failure is
            // reported through Crashlytics.logException.
            String versionName = "N/A";
            try {
                PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Crashlytics.logException(e);
            }
            return versionName;
        }

        @Nullable
        private Integer readVersionCode() {
            Activity activity = getActivity();
            PackageManager pm = activity.getPackageManager();
            Integer versionCode = null;
            try {
                PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // ignore
            }
            return versionCode;
        }

    }

    /**
     * Fills the advanced page. It offers the battery optimization setting where it applies, and
     * sets up the first-aid URL and the nearby hospitals query, which free users can only tap to
     * see the upgrade dialog.
     */
    public static class AdvancedPreferenceFragment extends AbstractPreferenceFragment {

        @Override
        public final int getPreferenceResource() {
            return R.xml.pref_advanced;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Preference openBatteryOptimizationPreference = findPreference("app.medicalid.prefs.DISABLE_BATTERY_OPTIMIZATIONS");

            // Three outcomes. On API 23 or later with the app still optimized, the preference
            // opens the battery settings. On API 23 or later with the app already ignoring
            // optimizations, and on older releases, the PREF_CATEGORY_LOCKSCREEN category is
            // removed. The check runs once in onCreate, so whitelisting the app only hides the
            // category the next time the fragment is created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Android M can activate battery optimization for apps
                PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
                String packageName = getActivity().getApplicationContext().getPackageName();

                if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                    // let the user exclude the app from battery optimizations
                    openBatteryOptimizationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            BatteryOptimizationHelper.openSettings(getActivity());
                            return true;
                        }
                    });
                } else {
                    // the option for whitelisting is pointless, so don't show the category
                    PreferenceScreen preferenceScreen = getPreferenceScreen();
                    Preference lockscreenCategory = findPreference("PREF_CATEGORY_LOCKSCREEN");
                    // removePreference on the screen removes only direct children, so the category
                    // must sit at the top level of pref_advanced.
                    preferenceScreen.removePreference(lockscreenCategory);
                }
            } else {
                // this phone has no battery optimizations, so we don't show this option
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                Preference lockscreenCategory = findPreference("PREF_CATEGORY_LOCKSCREEN");
                preferenceScreen.removePreference(lockscreenCategory);
            }

            // AppSettings supplies the default URL and query shown when nothing has been stored
            // for those keys.
            AppSettings settings = new AppSettings(context);

            ConfigurableAppearanceEditTextPreference firstAidTechniquesPreference = (ConfigurableAppearanceEditTextPreference) findPreference("app.medicalid.prefs.FIRST_AID_TECHNIQUES_URL");
            PreferenceManager preferenceManager = getPreferenceManager();
            // Setting the default alone doesn't change the shown value. Calling
            // onAttachedToHierarchy again makes the preference read its initial value once more,
            // now with this default, so an unset preference shows the AppSettings value before its
            // summary is bound.
            firstAidTechniquesPreference.setDefaultValue(settings.getFirstAidTechniquesUrl());
            firstAidTechniquesPreference.onAttachedToHierarchy(preferenceManager);
            PreferenceSummaries.bindSummaryToValue(firstAidTechniquesPreference);

            ConfigurableAppearanceEditTextPreference nearbyHospitalsPreference = (ConfigurableAppearanceEditTextPreference) findPreference("app.medicalid.prefs.NEARBY_HOSPITALS_QUERY");
            nearbyHospitalsPreference.setDefaultValue(settings.getNearbyHospitalsQuery());
            nearbyHospitalsPreference.onAttachedToHierarchy(preferenceManager);
            PreferenceSummaries.bindSummaryToValue(nearbyHospitalsPreference);

            if (MedicalId.isFreeVersion()) {
                // One listener instance serves both preferences and shows the upgrade dialog for
                // the configuration reason instead of opening the editor.
                Preference.OnPreferenceClickListener listener = new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        UpgradePremiumDialog.show2(getActivity(), UpgradePremiumDialog.UpgradeReason.CONFIGURATION);
                        return true;
                    }
                };
                // disable the entity
                firstAidTechniquesPreference.disable();
                // now you can register your own listener
                firstAidTechniquesPreference.setOnPreferenceClickListener(listener);

                // same as above
                nearbyHospitalsPreference.disable();
                nearbyHospitalsPreference.setOnPreferenceClickListener(listener);
            }
        }
    }

    /**
     * Fills the security page. Enabling security makes sure a code exists and is shown, the
     * optional promotion entry opens a partner URL, and both the hint and code summaries follow
     * their values.
     */
    public static class SecurityPreferenceFragment extends AbstractPreferenceFragment {

        /**
         * Assigned in onCreate and used by the change listener and the promotion click, both of
         * which log events through it.
         */
        private FirebaseAnalytics analytics;

        /**
         * Null until onCreate finds it; the change listener writes the generated code into it and
         * makes it blink.
         */
        private BlinkingEditTextPreference securityCodePreference = null;

        @Override
        public final int getPreferenceResource() {
            return R.xml.pref_security;
        }

        /**
         * Supplies the shared-preference listener below; SECURITY_ENABLED changes are handled
         * there rather than in a click listener.
         */
        @Override
        protected final SharedPreferences.OnSharedPreferenceChangeListener getChangeListener() {
            return preferenceChangeListener;
        }

        /**
         * Acts only on the SECURITY_ENABLED key and reads the new state back through AppSettings
         * rather than from the sharedPreferences argument.
         */
        private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener
                = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Check which preference has changed, i.e. was tapped
                if ("app.medicalid.prefs.SECURITY_ENABLED".equals(key)) {
                    Context applicationContext = getActivity().getApplicationContext();
                    AppSettings settings = new AppSettings(applicationContext);
                    boolean isSecurityEnabled = settings.isSecurityEnabled();
                    if (isSecurityEnabled) {
                        // generate a security code if none is set yet
                        if (com.google.common.a.h.a(settings.getSecurityCode())) {
                            String securityCode = SecurityCodeGenerator.generate();
                            // The new code is stored first, then pushed into both the summary and
                            // the text, so the visible preference and its edit field match the
                            // stored value without a reload.
                            settings.putString("app.medicalid.prefs.SECURITY_CODE", securityCode);
                            // set the summary ...
                            securityCodePreference.setSummary(securityCode);
                            // set the value ...
                            securityCodePreference.setText(securityCode);
                        }
                        // The refresh and the blink run on every enable, including when an
                        // existing code is kept.
                        LocaleRefresher.refresh(context);
                        securityCodePreference.blink();
                    }
                    // analytics
                    Bundle bundle = new Bundle();
                    // The event is logged on both enable and disable, with the new state under
                    // "value".
                    bundle.putBoolean("value", isSecurityEnabled);
                    analytics.logEvent("security_mode", bundle);
                }
            }
        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // analytics
            analytics = FirebaseAnalytics.getInstance(getActivity());

            // The security_promotion boolean resource decides whether this entry gets a click
            // listener or is removed from the screen.
            Preference securityRecommendationPreference = findPreference("app.medicalid.prefs.SECURITY_RECOMMENDATION");
            //noinspection ConstantConditions
            if (getResources().getBoolean(R.bool.security_promotion)) {
                securityRecommendationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The URL is read through the context field, while the launcher gets the
                        // activity.
                        UrlLauncher.open(getActivity(), context.getString(R.string.wristband_recommendation_url));
                        // analytics
                        Bundle bundle = new Bundle();
                        analytics.logEvent("open_wristband_partner_url", bundle);
                        return true;
                    }
                });
            } else {
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                preferenceScreen.removePreference(securityRecommendationPreference);
            }

            // The change listener depends on this lookup having run. The cast requires the key to
            // map to a BlinkingEditTextPreference in pref_security.
            securityCodePreference = (BlinkingEditTextPreference) findPreference("app.medicalid.prefs.SECURITY_CODE");

            ConfigurableAppearanceEditTextPreference securityHintPreference = (ConfigurableAppearanceEditTextPreference) findPreference("app.medicalid.prefs.SECURITY_HINT_MESSAGE");

            PreferenceSummaries.bindSummaryToValue(securityHintPreference);
            PreferenceSummaries.bindSummaryToValue(securityCodePreference);
        }
    }

    /**
     * Fills the lockscreen page: a switch for the feature and three mode preferences that act as
     * one radio group, with exactly one checked after each applied mode. All click handling runs
     * through onPreferenceClick, which saves to settings.preferences, updates the checks and tells
     * LockscreenManagerLauncher.
     */
    public static class LockscreenPreferenceFragment extends AbstractPreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

        /**
         * Created in onCreate from the application context; every click reads and writes
         * lockscreen state through it.
         */
        private AppSettings settings;

        /**
         * The four preference fields are filled in onCreate and compared by identity in
         * onPreferenceClick.
         */
        private ConfigurableAppearanceSwitchPreference enabledPreference;
        private LockscreenModePreference floatingIconPreference;
        private LockscreenModePreference notificationPreference;
        private LockscreenModePreference overlayPreference;

        @Override
        public final int getPreferenceResource() {
            return R.xml.pref_lockscreen;
        }

        @Override
        protected final SharedPreferences.OnSharedPreferenceChangeListener getChangeListener() {
            // This page has no shared-preference listener; its state changes are driven by the
            // click handler instead.
            return null;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // This local application context only builds the settings object; the other methods
            // pass the context field to the launcher and refresher.
            Context context = getActivity().getApplicationContext();
            settings = new AppSettings(context);

            enabledPreference = (ConfigurableAppearanceSwitchPreference) findPreference("app.medicalid.prefs.LOCKSCREEN_ENABLED");
            floatingIconPreference = (LockscreenModePreference) findPreference("app.medicalid.prefs.LOCKSCREEN_MODE_FLOATING_ICON");
            notificationPreference = (LockscreenModePreference) findPreference("app.medicalid.prefs.LOCKSCREEN_MODE_NOTIFICATION");
            overlayPreference = (LockscreenModePreference) findPreference("app.medicalid.prefs.LOCKSCREEN_MODE_OVERLAY");

            // The page is first drawn from stored state: the mode checks, then the active state
            // and switch title, then the switch itself.
            updateModePreferences(settings.getLockscreenMode());
            updateSwitchPreferences(settings.isLockscreenEnabled());

            enabledPreference.setChecked(settings.isLockscreenEnabled());

            enabledPreference.setOnPreferenceClickListener(this);
            overlayPreference.setOnPreferenceClickListener(this);

            // The floating icon mode is offered only below API 26 and is removed from the screen
            // on newer releases. The notification mode needs API 21 and is removed below it. The
            // overlay mode and the switch are always wired.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                floatingIconPreference.setOnPreferenceClickListener(this);
            } else {
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                preferenceScreen.removePreference(floatingIconPreference);
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                preferenceScreen.removePreference(notificationPreference);
            } else {
                notificationPreference.setOnPreferenceClickListener(this);
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ViewPaddingHelper.fixPadding(view);
        }

        /**
         * Checks the preference for the given mode and unchecks the other two; a mode not covered
         * by the switch leaves all three as they were. Example: NOTIFICATION leaves only
         * notificationPreference checked.
         */
        private void updateModePreferences(@NonNull LockscreenMode lockscreenMode) {
            b.a.a_2.b("setVisualStateLockscreenModePreferences lockscreenMode=%s", lockscreenMode);

            switch (lockscreenMode) {
                case FLOATING_ICON:
                    floatingIconPreference.setChecked(true);
                    notificationPreference.setChecked(false);
                    overlayPreference.setChecked(false);
                    break;

                case NOTIFICATION:
                    floatingIconPreference.setChecked(false);
                    notificationPreference.setChecked(true);
                    overlayPreference.setChecked(false);
                    break;

                case OVERLAY:
                    floatingIconPreference.setChecked(false);
                    notificationPreference.setChecked(false);
                    overlayPreference.setChecked(true);
                    break;
            }

        }

        /**
         * Marks the three mode preferences active or inactive together and swaps the switch title.
         * With false, all three go inactive and the title becomes the disabled text.
         */
        private void updateSwitchPreferences(boolean isLockscreenEnabled) {
            b.a.a_2.b("setVisualStateLockscreenSwitchPreference isLockscreenEnabled=%b", isLockscreenEnabled);
            floatingIconPreference.setActive(isLockscreenEnabled);
            notificationPreference.setActive(isLockscreenEnabled);
            overlayPreference.setActive(isLockscreenEnabled);
            if (isLockscreenEnabled) {
                enabledPreference.setTitle(R.string.pref_title_lockscreen_enabled);
            } else {
                enabledPreference.setTitle(R.string.pref_title_lockscreen_disabled);
            }
        }

        /**
         * Saves the mode's int value under LOCKSCREEN_MODE and redraws the checks. It refreshes
         * the locale only while the lockscreen is active, then asks LockscreenManagerLauncher to
         * update. apply() writes to disk later but changes the in-memory preferences at once, so
         * reads through the same preferences right after see the new mode.
         */
        private void applyLockscreenMode(@NonNull LockscreenMode lockscreenMode) {
            // save
            settings.preferences.edit().putInt("app.medicalid.prefs.LOCKSCREEN_MODE", lockscreenMode.value).apply();
            // update the important visual settings of this preference page
            updateModePreferences(lockscreenMode);
            if (settings.isLockscreenActive()) {
                LocaleRefresher.refresh(context);
            }
            // update the lockscreen
            LockscreenManagerLauncher.update(context);
        }

        /**
         * Handles the return from the overlay permission screen. The user may come back without
         * granting it, so canDrawOverlays is checked again, and FLOATING_ICON is applied only when
         * it passes; otherwise the previous mode stays checked. The request is only made on API 23
         * or later, which the version check mirrors.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            b.a.a_2.b("onActivityResult requestCode=%d, resultCode=%d", requestCode, resultCode);

            switch (requestCode) {
                case REQUEST_CODE_OPEN_OVERLAY_PERMISSION_SETTINGS:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // result needs to be checked
                        if (Settings.canDrawOverlays(getContext())) {
                            applyLockscreenMode(LockscreenMode.FLOATING_ICON);
                        }
                    }
                    break;
            }
        }

        /**
         * Returns false, which under the OnPreferenceChangeListener contract rejects the new value
         * so it isn't persisted.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            boolean canBeChecked = false;
            return canBeChecked;
        }

        /**
         * Routes every click by comparing the clicked preference with the four fields. It always
         * returns true, marking the click as handled.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            b.a.a_2.b("onPreferenceClick preference=%s", preference);

            if (preference == enabledPreference) {
                // isChecked() is read as the switch's new state and saved under LOCKSCREEN_ENABLED
                // before the page and lockscreen are updated.
                boolean isLockscreenEnabled = enabledPreference.isChecked();
                // save
                settings.preferences.edit().putBoolean("app.medicalid.prefs.LOCKSCREEN_ENABLED", isLockscreenEnabled).apply();
                // update the important visual settings of this preference page
                updateSwitchPreferences(isLockscreenEnabled);
                // update the lockscreen
                if (isLockscreenEnabled) {
                    LockscreenMode lockscreenMode = settings.getLockscreenMode();
                    // All three checks are cleared before the stored mode's preference is clicked
                    // again. The notification and overlay branches only act when their preference
                    // is unchecked, and the floating icon branch only checks the overlay
                    // permission in that case. Example: with NOTIFICATION stored, clearing lets
                    // the recursive call reach applyLockscreenMode(NOTIFICATION), which checks it
                    // again, saves it and updates the lockscreen.
                    floatingIconPreference.setChecked(false);
                    notificationPreference.setChecked(false);
                    overlayPreference.setChecked(false);
                    b.a.a_2.b("performClick lockscreenMode=%s", lockscreenMode);
                    switch (lockscreenMode) {
                        case FLOATING_ICON:
                            onPreferenceClick(floatingIconPreference);
                            break;

                        case NOTIFICATION:
                            onPreferenceClick(notificationPreference);
                            break;

                        case OVERLAY:
                            onPreferenceClick(overlayPreference);
                            break;
                    }
                } else {
                    // Turning the switch off only stops the lockscreen. The stored mode is kept,
                    // so turning the switch on again restores that mode.
                    LockscreenManagerLauncher.stop(context);
                }

            } else if (preference == floatingIconPreference) {
                // On API 23 or later, an unchecked floating icon needs the overlay permission.
                // Without it, the system screen for this package opens and the mode is applied
                // later in onActivityResult; with it, the mode is applied now. Below API 23, or
                // when already checked, FLOATING_ICON is applied again directly.
                if (!floatingIconPreference.isChecked() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(getActivity())) {
                        String packageName = getActivity().getPackageName();
                        Intent requestPermissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
                        startActivityForResult(requestPermissionIntent, REQUEST_CODE_OPEN_OVERLAY_PERMISSION_SETTINGS);
                    } else {
                        applyLockscreenMode(LockscreenMode.FLOATING_ICON);
                    }
                } else {
                    applyLockscreenMode(LockscreenMode.FLOATING_ICON);
                }
            } else if (preference == notificationPreference) {
                // An already checked notification mode is left alone. After the mode is applied,
                // refreshImmediately also runs while the lockscreen is active, on top of the
                // refresh inside applyLockscreenMode.
                if (!notificationPreference.isChecked()) {
                    applyLockscreenMode(LockscreenMode.NOTIFICATION);
                    if (settings.isLockscreenActive()) {
                        LocaleRefresher.refreshImmediately(context);
                    }
                }

            } else if (preference == overlayPreference) {
                // Unlike the floating icon, the overlay mode is applied here without a permission
                // check.
                if (!overlayPreference.isChecked()) {
                    applyLockscreenMode(LockscreenMode.OVERLAY);
                }
            }

            return true;
        }
    }

    /**
     * Fills the alerts page: the emergency number with live validation, the alert message with
     * suggestions or an upgrade prompt, and the emergency contacts entry with a count summary
     * loaded in the background.
     */
    public static class AlertsPreferenceFragment extends AbstractPreferenceFragment {

        /**
         * Kept as a field; it checks each edit of the emergency number field.
         */
        private SimpleTextWatcher numberWatcher;

        @Override
        public final int getPreferenceResource() {
            return R.xml.pref_alerts;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // emergency phone number
            ConfigurableAppearanceEditTextPreference emergencyNumberPreference = (ConfigurableAppearanceEditTextPreference) findPreference("app.medicalid.prefs.EMERGENCY_NUMBER");
            // The provider's number serves both as the preference default and as the summary
            // fallback.
            String emergencyNumber = EmergencyNumberProvider.getEmergencyNumber(getActivity().getApplicationContext());
            // we need to ensure the edittext of this preference has the correct value transferred
            emergencyNumberPreference.setDefaultValue(emergencyNumber);
            emergencyNumberPreference.onAttachedToHierarchy(getPreferenceManager());

            EditText editText = emergencyNumberPreference.getEditText();
            // On each text change the whole input is validated. Invalid text gets the
            // invalid-number error on the field, and valid text clears it; the watcher does
            // nothing beyond setting or clearing that error.
            numberWatcher = new SimpleTextWatcher() {
                @Override
                public void onTextChanged(@NonNull CharSequence s, int start, int before, int count) {
                    String inputtedText = s.toString();
                    boolean isValid = PhoneNumberValidator.isValid(inputtedText);
                    if (!isValid) {
                        editText.setError(context.getString(R.string.invalid_phone_number));
                    } else {
                        editText.setError(null);
                    }
                }
            };
            editText.addTextChangedListener(numberWatcher);
            PreferenceSummaries.bindSummaryToValue(emergencyNumberPreference, emergencyNumber);
        }

        /**
         * Runs on every start, so the alert message setup and the contact count are redone
         * whenever the page comes back into view. The default alert message is the female or male
         * string resource, chosen by GenderUtils.isFemale.
         */
        @Override
        public void onStart() {
            super.onStart();

            // emergency contacts
            int alertMessageForEmergencyContactsResId = GenderUtils.isFemale(context) ?
                    R.string.alert_message_for_emergency_contacts_female :
                    R.string.alert_message_for_emergency_contacts_male;

            MultiAutoCompleteEditTextPreference alertMessageMultiAutoCompleteTextPreference = (MultiAutoCompleteEditTextPreference) findPreference("app.medicalid.prefs.ALERT_MESSAGE");

            ConfigurableAppearancePreference emergencyContactsPreference = (ConfigurableAppearancePreference) findPreference("app.medicalid.prefs.EMERGENCY_CONTACTS");
            String alertMessageDefaultValue = getString(alertMessageForEmergencyContactsResId);
            // In the free version the alert message isn't editable and the contacts entry is shown
            // disabled, and both open the upgrade dialog when tapped. setIntent(null) removes the
            // screen the contacts entry would otherwise start.
            if (MedicalId.isFreeVersion()) {
                alertMessageMultiAutoCompleteTextPreference.setEditable(false);
                alertMessageMultiAutoCompleteTextPreference
                        .setOnPreferenceClickListener(
                                new Preference.OnPreferenceClickListener() {
                                    @Override
                                    public boolean onPreferenceClick(Preference preference) {
                                        UpgradePremiumDialog.show2(getActivity(), UpgradePremiumDialog.UpgradeReason.CONFIGURATION);
                                        return true;
                                    }
                                }
                        );

                emergencyContactsPreference.appearance.enabled = false;
                emergencyContactsPreference.setIntent(null);
                emergencyContactsPreference
                        .setOnPreferenceClickListener(
                                new Preference.OnPreferenceClickListener() {
                                    @Override
                                    public boolean onPreferenceClick(Preference preference) {
                                        UpgradePremiumDialog.show2(getActivity(), UpgradePremiumDialog.UpgradeReason.CONFIGURATION);
                                        return true;
                                    }
                                }
                        );
            } else {
                // In the paid version the message is editable and gets the gender-based default
                // through the same setDefaultValue and onAttachedToHierarchy pair used for the
                // emergency number. Its text view suggests the entries from
                // AutoCompleteSuggestions in single-line dropdown rows.
                alertMessageMultiAutoCompleteTextPreference.setEditable(true);
                alertMessageMultiAutoCompleteTextPreference.setDefaultValue(alertMessageDefaultValue);
                alertMessageMultiAutoCompleteTextPreference.onAttachedToHierarchy(getPreferenceManager());

                String[] entries = AutoCompleteSuggestions.getSuggestions();
                ArrayAdapter<CharSequence> autocompleteAdapter = new ArrayAdapter<>(alertMessageMultiAutoCompleteTextPreference.getContext(),
                        android.R.layout.simple_dropdown_item_1line, entries);
                alertMessageMultiAutoCompleteTextPreference.autoCompleteTextView.setAdapter(autocompleteAdapter);
            }

            // Bound in both versions, with the gender-based default as fallback.
            PreferenceSummaries.bindSummaryToValue(alertMessageMultiAutoCompleteTextPreference, alertMessageDefaultValue);

            // A new task runs on each start; the count is read off the main thread, and the
            // summary is set when the task completes.
            new ContactCountTask(emergencyContactsPreference).execute();
        }

        /**
         * When returning to this screen, the amount of contacts might have changed.
         */
        private final class ContactCountTask extends AsyncTask<Void, Void, Integer> {

            /**
             * The preference whose summary receives the count; its context also opens the
             * database.
             */
            private final Preference preference;

            ContactCountTask(@NonNull Preference preference) {
                this.preference = preference;
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                // Counts the stored AlertContact rows.
                return AppDatabase.getInstance(preference.getContext()).count(AlertContact.class);
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                String summary;
                // A positive count selects a plural form and is also the format argument, so 3
                // gives the plural text with 3. Zero uses the separate empty summary string.
                if (result > 0) {
                    summary = preference.getContext().getResources().getQuantityString(R.plurals.prefs_summary_emergency_contacts, result, result);
                } else {
                    summary = preference.getContext().getString(R.string.pref_summary_emergency_contacts_empty);
                }
                preference.setSummary(summary);
            }
        }
    }

    /**
     * Helper to determine if the device has an extra-large screen. For
     * example, 10" tablets are extra-large.
     */
    private static boolean isLargeScreen(@NonNull Context context) {
        // Keeps only the size bits of screenLayout and compares them with the extra-large
        // constant. A size value of 4 for extra-large returns true, while large (3), normal (2) or
        // small (1) return false.
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenLayout >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Asks only for write-storage; the answer comes back to onRequestPermissionsResult under
     * PERMISSION_REQUEST_CODE_WRITE_STORAGE. Called when the backup header is clicked without the
     * permission and after returning from the app details screen.
     */
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                PERMISSION_REQUEST_CODE_WRITE_STORAGE
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        // Two panes are used only on extra-large screens.
        return isLargeScreen(this);
    }

    /**
     * {@inheritDoc}
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBuildHeaders(List<Header> target) {
        // The target list is kept so setListAdapter can build HeaderAdapter from it instead of
        // reading the headers back out of the platform adapter.
        headers = target;
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    /**
     * Null until onBuildHeaders or setListAdapter fills it; once set, later setListAdapter calls
     * reuse this list.
     */
    private List<Header> headers;

    /**
     * Only the fragments of these settings may be shown.
     */
    @Override
    protected boolean isValidFragment(String className) {
        // Names are compared as fully qualified class names; any other name returns false, and the
        // activity refuses to show it. BackupFragment must stay listed because
        // onRequestPermissionsResult opens it by name.
        return PreferenceFragment.class.getName().equals(className)
                || AboutPreferenceFragment.class.getName().equals(className)
                || AdvancedPreferenceFragment.class.getName().equals(className)
                || AlertsPreferenceFragment.class.getName().equals(className)
                || BackupFragment.class.getName().equals(className)
                || LockscreenPreferenceFragment.class.getName().equals(className)
                || SecurityPreferenceFragment.class.getName().equals(className);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the return from the app details screen is handled here, whatever its result code.
        // Asking again reports the current grant state, and a grant then opens the backup page.
        super.onActivityResult(requestCode, resultCode, data);
        // back from the app settings, ask for the storage permission again
        if (REQUEST_CODE_APP_SETTINGS == requestCode) {
            requestStoragePermission();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list view is fetched before the toolbar is added, so the padding fix applies to the
        // header list.
        ListView listView = getListView();

        // Suppress padding for the list view
        ViewPaddingHelper.fixPadding(listView);

        // support for Toolbar
        try {
            // The toolbar is added as the first child of the LinearLayout three levels above the
            // list view, which depends on the platform layout of the preference activity. Any
            // failure, such as a different class or a missing parent, is caught and logged, and
            // the screen stays without the added toolbar.
            LinearLayout tempParent = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
            Toolbar toolbar = (Toolbar) (LayoutInflater.from(this)).inflate(R.layout.settings_toolbar, tempParent, false);
            tempParent.addView(toolbar, 0);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        // add a divider between the headers on smaller screens
        if (!isLargeScreen(getApplicationContext())) {
            // Smaller screens get a drawable divider two pixels high between header rows.
            listView.setDivider(ContextCompat.getDrawable(this, R.drawable.settings_divider));
            listView.setDividerHeight(2);
        }

        // enable up navigation
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar through the AppCompat delegate, which may
        // still return no action bar.
        super.getDelegate().setSupportActionBar(toolbar);
        ActionBar actionBar = super.getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.a(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The home button closes this activity rather than navigating up to a parent; every other
        // item goes to the superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button navigation
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void setListAdapter(ListAdapter adapter) {
        // Replaces the platform adapter with HeaderAdapter. When onBuildHeaders hasn't run, each
        // item of the given adapter is cast to Header and copied, so an adapter of 6 headers
        // yields a list of 6.
        if (headers == null) {
            // onBuildHeaders wasn't called, so take the headers from the adapter
            int count = adapter.getCount();
            headers = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                Header header = (Header) adapter.getItem(i);
                headers.add(header);
            }
        }
        HeaderAdapter headerAdapter = new HeaderAdapter(this, headers);
        super.setListAdapter(headerAdapter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onHeaderClick(Header header, int position) {
        // Only the backup header is gated; every other header opens normally.
        if (BackupFragment.class.getName().equals(header.fragment)) {
            // The free version shows the upgrade dialog for the feature reason. In the paid
            // version without the permission, the header isn't opened now; a later grant opens the
            // backup page through onRequestPermissionsResult.
            if (MedicalId.isFreeVersion()) {
                UpgradePremiumDialog.show2(this, UpgradePremiumDialog.UpgradeReason.FEATURE);
            } else {
                // The backup fragment is only opened once the storage permission is granted.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermission();
                } else {
                    super.onHeaderClick(header, position);
                }
            }
        } else {
            super.onHeaderClick(header, position);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // the arrays are empty when the request was interrupted
        if (requestCode == PERMISSION_REQUEST_CODE_WRITE_STORAGE && permissions.length > 0 && grantResults.length > 0) {
            // Only the first entry is checked, matching the single permission sent by
            // requestStoragePermission.
            String permission = permissions[0];
            int grantResult = grantResults[0];

            if (android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                // On grant, a new SettingsActivity is started showing BackupFragment directly;
                // EXTRA_NO_HEADERS set to false keeps the header list for that launch.
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, SettingsActivity.class);
                    intent.putExtra(EXTRA_SHOW_FRAGMENT, BackupFragment.class.getName());
                    intent.putExtra(EXTRA_NO_HEADERS, false);
                    startActivity(intent);
                } else {
                    // On denial, the message is wrapped in a font color tag and turned into styled
                    // text by Html.fromHtml for the snackbar. Its settings action opens the app
                    // details screen for this package under REQUEST_CODE_APP_SETTINGS, and coming
                    // back asks for the permission again in onActivityResult.
                    String error = "<font color=\"#ffffff\">" + getString(R.string.backup_missing_write_external_storage_permission) + "</font>";
                    @SuppressWarnings("deprecation") Spanned spannedError = Html.fromHtml(error);
                    View parent = findViewById(android.R.id.content);
                    Snackbar.a(parent, spannedError)
                            .setAction(R.string.action_settings, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent myAppSettings = new Intent();
                                    myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    myAppSettings.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivityForResult(myAppSettings, REQUEST_CODE_APP_SETTINGS);
                                }
                            })
                            .a();
                }
            }
        }
    }

    /**
     * Draws each Header with the settings_headers_item layout, reusing recycled rows through a
     * view holder kept in the row's tag.
     */
    private static class HeaderAdapter extends ArrayAdapter<Header> {
        private LayoutInflater mInflater;
        private int mLayoutResId = R.layout.settings_headers_item;
        /**
         * True both here and in the constructor, so getView takes the branch that sets icon
         * visibility.
         */
        private boolean mShowIcons = true;

        /**
         * Caches the icon, title and summary views of one row so recycled rows skip the
         * findViewById calls.
         */
        private static final class HeaderViewHolder {
            ImageView icon;
            TextView title;
            TextView summary;
        }

        HeaderAdapter(Context context, List<Header> objects) {
            // Resource 0 is passed because getView inflates its own layout.
            super(context, 0, objects);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mShowIcons = true;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            View view;

            // A new row is inflated and its holder stored as the tag; a recycled row gets its
            // holder back from the tag.
            if (convertView == null) {
                view = mInflater.inflate(mLayoutResId, parent, false);
                holder = new HeaderViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.summary = (TextView) view.findViewById(R.id.summary);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (HeaderViewHolder) view.getTag();
            }

            // All view fields must be updated every time, because the view may be recycled
            Header header = getItem(position);
            // An icon resource of 0 means no icon, so the view is hidden; any other value shows
            // the view with that resource.
            if (mShowIcons) {
                int iconResId = header.iconRes;
                if (iconResId == 0) {
                    holder.icon.setVisibility(View.GONE);
                } else {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(iconResId);
                }
            } else {
                holder.icon.setImageResource(header.iconRes);
            }

            // The title also becomes the row's content description.
            CharSequence title = header.getTitle(getContext().getResources());
            holder.title.setText(title);
            holder.title.setContentDescription(title);
            CharSequence summary = header.getSummary(getContext().getResources());
            // A null or empty summary hides the summary view, leaving only the title in the row.
            if (!TextUtils.isEmpty(summary)) {
                holder.summary.setVisibility(View.VISIBLE);
                holder.summary.setText(summary);
            } else {
                holder.summary.setVisibility(View.GONE);
            }

            return view;
        }
    }
}
