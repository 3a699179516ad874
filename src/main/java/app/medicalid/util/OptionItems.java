/*
 * Builds a chooser Intent for sending feedback by email. The subject is "Feedback" plus the app
 * name. The body holds an explanation prompt followed by device, OS release, build and app
 * details, and how long ago the terms were accepted.
 */
package app.medicalid.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateUtils;

import app.medicalid.R;
import app.database.AppSettings;

public class OptionItems {

    private OptionItems() {}

    /** Returns an Intent for sending feedback. */
    public static Intent createFeedbackIntent(Context context, boolean alternate) {
        String emailTo = context.getString(R.string.preference_contact_email);
        // The alternate flag replaces the address from resources with a fixed one.
        if (alternate) {
            emailTo = "feedback@mail.example";
        }
        String appName = context.getString(R.string.app_name);
        String subject = "Feedback " + appName;

        long termsAcceptationDate = new AppSettings(context).getTermsAcceptationDatetime();
        // The stored acceptance time is rendered relative to the current time rather than as a
        // calendar date.
        CharSequence termsAcceptDatetime = DateUtils.getRelativeTimeSpanString(termsAcceptationDate);

        StringBuilder text = new StringBuilder();
        String explIssue = context.getString(R.string.feedback_explain_issues_before_sending, appName);
        text.append(explIssue).append("\n").append("\n");

        text.append(context.getString(R.string.feedback_technical_characteristics, Device.getDeviceInfo(), Build.VERSION.RELEASE, Device.getBuildInfo(), Device.getAppInfo(context), termsAcceptDatetime));

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/email");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ emailTo });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // Wrapping the intent in a chooser makes the system show the app picker on each send
        // instead of using a remembered default.
        return Intent.createChooser(intent, context.getString(R.string.report_issue_with));
    }
}
