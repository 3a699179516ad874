/*
 * Builds a premium-upgrade prompt as a dialog fragment, using the caller's arguments to pick a
 * motivation message that is joined with a fixed description and validity note into one HTML body.
 * Each build logs an analytics event. The upgrade button opens the app's store listing, with a web
 * fallback, and cancel only dismisses. A static reference is shared with the rest of the app and
 * reset to null when the dialog closes.
 */
package app.medicalid.view;

import app.medicalid.util.MedicalIdUtils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.medicalid.R;

import com.google.firebase.analytics.FirebaseAnalytics;

public class UpgradePremiumDialog extends DialogFragment {

    /**
     * Both onDismiss and onCancel set this back to null, so it refers to no dialog once this one
     * closes.
     */
    public static UpgradePremiumDialog instance;

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        instance = null;
    }

    /**
     * Each constant holds the resource id of its lead-in message. MULTIPLE_PROFILES points at a
     * plurals resource while the rest point at plain strings, which decides whether a quantity
     * argument is needed.
     */
    public enum UpgradeMotivation {
        ALERT_MESSAGES(R.string.upgrade_premium_motivation_sending_alert_messages),
        CONFIGURATION(R.string.upgrade_premium_motivation_configuration),
        FEATURE(R.string.upgrade_premium_motivation_feature),
        MULTIPLE_PROFILES(R.plurals.upgrade_premium_motivation_creating_multiple_profiles),
        SECURITY(R.string.upgrade_premium_motivation_enabling_security),
        WIDGETS(R.string.upgrade_premium_motivation_using_custom_widgets);

        UpgradeMotivation(int messageResId) {
            this.messageResId = messageResId;
        }

        public int messageResId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams")
        View dialogView = inflater.inflate(R.layout.dialog_upgrade_premium, null);

        Bundle args = getArguments();
        // A missing "quantity" yields -1 and selects the plain string. Any other value, such as 3,
        // goes to getQuantityString to pick the plural form for 3. The formatArgs array fills the
        // placeholders in either case.
        int ordinal = args.getInt("quantity", -1);
        UpgradeMotivation motivation = (UpgradeMotivation) args.getSerializable("type");
        Object[] formatArgs = ((Object[]) args.getSerializable("formatArgs"));
        String message = ordinal == -1
                ? getString(motivation.messageResId, formatArgs)
                : getResources().getQuantityString(motivation.messageResId, ordinal, formatArgs);
        String description = getString(R.string.upgrade_premium_description);
        String validity = getString(R.string.upgrade_premium_validity);

        TextView txt = dialogView.findViewById(R.id.upgrade_premium_body);
        // Message and description share one paragraph, followed by a blank line and the validity
        // note in italics. LinkMovementMethod makes links inside these strings respond to taps.
        txt.setText(MedicalIdUtils.fromHtml(message + " " + description + "<br/><br/><i>" + validity + "</i>"));
        txt.setMovementMethod(new LinkMovementMethod());

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());
        analytics.logEvent("upgrade_dialog_displayed", new Bundle());

        return new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setPositiveButton(R.string.action_upgrade, new DialogInterface.OnClickListener() {
                    // Used by both launch attempts. startActivity throws ActivityNotFoundException
                    // when no app handles the URI, and onClick catches that.
                    public final void openUrl(String url) {
                        analytics.logEvent("upgrade_dialog_negative_button", new Bundle());
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }

                    public void onClick(DialogInterface dialog, int id) {
                        analytics.logEvent("upgrade_dialog_positive_button", new Bundle());
                        try {
                            // The store app's URI scheme is tried first. If nothing can handle it,
                            // the same listing opens as a web page instead.
                            openUrl("market://details?id=app.medicalid");
                        }
                        catch (ActivityNotFoundException e) {
                            openUrl("https://play.google.com/store/apps/details?id=app.medicalid");
                        }
                    }
                })
                .setNegativeButton(R.string.action_cancel, (dialog, id) -> dialog.dismiss())
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        instance = null;
    }
}
