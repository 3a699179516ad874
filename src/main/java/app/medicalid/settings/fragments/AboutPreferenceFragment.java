/*
 * Builds the About settings screen: onCreate finds each row of pref_about by key and attaches a
 * click handler that opens a web page, the licenses activity, a feedback intent or a share
 * chooser. The version row first shows the formatted version name and switches between name and
 * numeric code on each tap, with codeToggle recording which one is shown. Both version helpers
 * query the PackageManager for this app's own package through getActivity, so they need an
 * attached activity.
 */
package app.medicalid.settings.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.preference.Preference;

import app.medicalid.MedicalId;
import app.medicalid.R;
import app.medicalid.util.MedicalIdUtils;
import app.medicalid.util.OptionItems;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import timber.log.Timber;

public class AboutPreferenceFragment extends AbstractPreferenceFragment {
    /**
     * True while the version row shows the name; the first tap sets it false and shows the code,
     * and the next tap sets it true again.
     */
    public boolean codeToggle = true;

    /**
     * Fills this app's versionName into the pref_summary_paid_version format string; a failed
     * package lookup is logged and "N/A" is formatted in instead, so a string is returned either
     * way.
     */
    public final String getVersionName() {
        MedicalId.isReleaseBuild();
        Activity activity = getActivity();
        PackageManager packageManager = activity.getPackageManager();
        String versionName;
        try {
            versionName = packageManager.getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e);
            versionName = "N/A";
        }
        return getString(R.string.pref_summary_paid_version, versionName);
    }

    @Override
    public int getPreferencesResource() {
        return R.xml.pref_about;
    }

    /**
     * Shares the invitation as plain text through a system chooser; the text is the trimmed
     * message, a blank line, then the deep link. Returning true marks the click handled.
     */
    public boolean shareWithFriends(Preference preference) {
        MedicalId.isReleaseBuild();
        String invitationLink = getString(R.string.invitation_deep_link_paid_version);
        String invitationMessage = getString(R.string.invitation_message);
        // Math.min keeps substring in range: a 60-character message stays whole, and a
        // 150-character one keeps its first 100.
        invitationMessage = invitationMessage.substring(0, Math.min(invitationMessage.length(), 100));
        String subject = getString(R.string.invitation_title);
        Intent txtIntent = new Intent()
                .setAction(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, invitationMessage + "\n\n" + invitationLink)
                .setType("text/plain");
        startActivity(Intent.createChooser(txtIntent, getString(R.string.action_share)));
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // super.onCreate has already inflated pref_about through onCreatePreferences, so these
        // findPreference lookups can find their rows.
        Preference aboutVersionPreference = findPreference("app.medicalid.prefs.VERSION");
        aboutVersionPreference.setSummary(getVersionName());
        // Tap trace: codeToggle goes from true to false and the code is fetched, so 42 shows "Code
        // 42"; the next tap sets it true, skips the lookup and shows the name again. A null code
        // also falls back to the name.
        aboutVersionPreference.setOnPreferenceClickListener(preference -> {
            codeToggle = !codeToggle;
            Integer versionCode = !codeToggle ? getVersionCode() : null;
            String summary = versionCode != null ? "Code " + versionCode : getVersionName();
            aboutVersionPreference.setSummary(summary);

            return true;
        });

        Preference faqPreference = findPreference("app.medicalid.prefs.FREQUENTLY_ASKED_QUESTIONS");
        faqPreference.setOnPreferenceClickListener(preference -> {
            MedicalIdUtils.openUrl(getActivity(), getString(R.string.url_faq));
            return true;
        });

        Preference licensesPreference = findPreference("app.medicalid.prefs.OPEN_SOURCE_LICENSES");
        licensesPreference.setOnPreferenceClickListener(preference -> {
            startActivity(new Intent(getActivity(), OssLicensesMenuActivity.class));
            return true;
        });

        Preference privacyPolicyPreference = findPreference("app.medicalid.prefs.PRIVACY_POLICY");
        privacyPolicyPreference.setOnPreferenceClickListener(preference -> {
            MedicalIdUtils.openUrl(getActivity(), getString(R.string.url_privacy_policy));
            return true;
        });

        Preference reportIssuePreference = findPreference("app.medicalid.prefs.REPORT_ISSUE");
        reportIssuePreference.setOnPreferenceClickListener(preference -> {
            Activity activity = getActivity();
            activity.startActivity(OptionItems.createFeedbackIntent(activity.getApplicationContext(), false));
            return true;
        });

        Preference shareWithFriendsPreference = findPreference("app.medicalid.prefs.SHARE_WITH_FRIENDS");
        shareWithFriendsPreference.setOnPreferenceClickListener(this::shareWithFriends);

        Preference tdeCreditsPreference = findPreference("app.medicalid.prefs.TERMS_OF_USE");
        tdeCreditsPreference.setOnPreferenceClickListener(preference -> {
            MedicalIdUtils.openUrl(getActivity(), getString(R.string.url_terms_of_use));
            return true;
        });

        Preference translatorsPreference = findPreference("app.medicalid.prefs.TRANSLATORS");
        translatorsPreference.setOnPreferenceClickListener(preference -> {
            MedicalIdUtils.openUrl(getActivity(), getString(R.string.url_translate));
            return true;
        });
    }

    /**
     * Returns the package's integer versionCode, or null when NameNotFoundException is thrown; the
     * boxed Integer lets the version row detect that case.
     */
    public final Integer getVersionCode() {
        Activity activity = getActivity();
        PackageManager packageManager = activity.getPackageManager();
        try {
            return packageManager.getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
