/*
 * Shows a dialog that explains why a premium upgrade is needed and offers to open the app's store
 * page. The two static entry points pack an UpgradeReason, format arguments and an optional plural
 * quantity into the arguments. onCreateDialog reads these back and picks a plain or plural string.
 * It then appends the premium description and validity note as HTML, and logs analytics events
 * when the dialog is displayed and when the upgrade button is pressed.
 */
package app.medicalid.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import app.medicalid.R;
import app.medicalid.util.HtmlUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * A dialog for upgrading to premium.
 */
public class UpgradePremiumDialog extends DialogFragment {

    /**
     * The reason and the format arguments are both stored as Serializable, so each format argument
     * must itself be serializable for the bundle to be saved.
     */
    private static Bundle createArguments(UpgradeReason type, Object[] formatArgs) {
        Bundle args = new Bundle();
        args.putSerializable("formatArgs", formatArgs);
        args.putSerializable("type", type);
        return args;
    }

    private static UpgradePremiumDialog newInstance(Bundle args) {
        UpgradePremiumDialog dialog = new UpgradePremiumDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * quantity is unboxed into the bundle, so it must not be null; for example,
     * showWithQuantity(activity, MULTIPLE_PROFILES, 3, 3) picks the plural form for 3 and fills it
     * with 3.
     */
    public static void showWithQuantity(Activity activity,
                                        UpgradeReason type,
                                        Integer quantity, Object... formatArgs) {
        final FragmentManager fm = activity.getFragmentManager();
        Bundle args = createArguments(type, formatArgs);
        args.putInt("quantity", quantity);
        newInstance(args).show(fm, "DialogUpgradePremium");
    }

    public static void show(Activity activity,
                                        UpgradeReason type,
                                        Object... formatArgs) {
        final FragmentManager fm = activity.getFragmentManager();
        Bundle args = createArguments(type, formatArgs);
        newInstance(args).show(fm, "DialogUpgradePremium");
    }
    
    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_upgrade_premium, null);
        String message;

        // Get the upgrade type
        Bundle args = getArguments();
        // -1 marks that no quantity was given, which is how show() is told apart from
        // showWithQuantity(); an explicit quantity of -1 is read the same way.
        int quantity = args.getInt("quantity", -1);
        UpgradeReason reason = (UpgradeReason) args.getSerializable("type");
        Object[] formatArgs = (Object[]) args.getSerializable("formatArgs");

        // Create the motivation message
        if (quantity == -1) {
            // This path uses getString, so it suits reasons backed by plain strings;
            // MULTIPLE_PROFILES names a plurals resource and belongs on the quantity path.
            message = getString(reason.messageResId, formatArgs);
        }
        else {
            message = getResources().getQuantityString(reason.messageResId, quantity, formatArgs);
        }

        // Add text for the premium upgrade
        final String upgradePremium = getString( R.string.upgrade_premium_description );
        final String validity = getString( R.string.upgrade_premium_validity );

        final TextView uxView = (TextView) dialogLayout.findViewById(R.id.upgrade_premium_body);
        // The message and the two resource strings are joined into HTML without escaping, so any
        // markup or links they hold are kept; the validity note follows two line breaks, in
        // italics.
        uxView.setText(HtmlUtils.fromHtml(message + " " + upgradePremium
                + "<br/>"
                + "<br/>"
                + "<i>" + validity + "</i>"));
        // Needed so that links in the HTML text respond to taps.
        uxView.setMovementMethod(new LinkMovementMethod());

        // Get an instance of FirebaseAnalytics
        final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity()
            .getApplicationContext());
        // Logged on every onCreateDialog call, so a re-created dialog is counted again.
        analytics.logEvent("upgrade_dialog_displayed", new Bundle());
        
        return new AlertDialog.Builder(getActivity())
            .setView(dialogLayout)
            .setPositiveButton(R.string.action_upgrade, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    analytics.logEvent("upgrade_dialog_positive_button", new Bundle());

                    try {
                        // The market: scheme opens the store app; when nothing handles it,
                        // ActivityNotFoundException triggers the fallback to the web page.
                        openStore("market://details?id=app.medicalid");
                    } catch (ActivityNotFoundException ae) {
                        openStore("https://play.google.com/store/apps/details?id=app.medicalid");
                    }
                }

                private void openStore(String uri) {
                    analytics.logEvent("upgrade_dialog_negative_button", new Bundle());
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                }
            })
            .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .create();
    }
    
    // Upgrade reasons
    public enum UpgradeReason {
        ALERT_MESSAGES(R.string.upgrade_premium_motivation_sending_alert_messages),

        CONFIGURATION(R.string.upgrade_premium_motivation_configuration),

        FEATURE(R.string.upgrade_premium_motivation_feature),

        // Plural message
        MULTIPLE_PROFILES(R.plurals.upgrade_premium_motivation_creating_multiple_profiles),

        SECURITY(R.string.upgrade_premium_motivation_enabling_security),

        WIDGETS(R.string.upgrade_premium_motivation_using_custom_widgets);

        /**
         * The resource id read by onCreateDialog: a string id, or a plurals id for
         * MULTIPLE_PROFILES.
         */
        int messageResId;

        UpgradeReason(int messageResId) {
            this.messageResId = messageResId;
        }
    }
}
