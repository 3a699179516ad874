/*
 * Shows a notification as a fully expanded bottom sheet with its body text and, when a URL is
 * present, a button that opens it. newInstance packs the body and URL into the fragment arguments.
 * onCreateDialog reads them back into fields before onCreateView fills the layout, so the view
 * relies on that order. Both buttons go through onClick, and every dismissal is reported to the
 * optional dismissListener before the fragment's own dismiss handling runs.
 */
package app.medicalid.notification;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.medicalid.R;
import app.medicalid.util.OnDismissListener;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class FirebaseNotificationDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    private String bodyText, notificationUrl;
    public OnDismissListener dismissListener;

    public static FirebaseNotificationDialog newInstance(String bodyText, String notificationUrl) {
        FirebaseNotificationDialog dialog = new FirebaseNotificationDialog();
        // Keeps this fragment instance across configuration changes instead of recreating it.
        dialog.setRetainInstance(true);
        final Bundle args = new Bundle();
        args.putString("notificationBody", bodyText);
        args.putString("notificationUrl", notificationUrl);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // This is the way to add OnShowListener to BottomSheetDialogFragment
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // On show, the sheet container with id design_bottom_sheet is looked up and set to
        // STATE_EXPANDED, so the full content appears at once. If the container is not found, the
        // default state stays.
        dialog.setOnShowListener(dialog1 -> {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog1;

            FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        final Bundle args = getArguments();
        // Read here rather than in onCreateView, because onCreateView uses these fields to fill
        // the body and choose the button setup.
        bodyText = args.getString("notificationBody");
        notificationUrl = args.getString("notificationUrl");

        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_firebase_notification, container);
        final TextView bodyTextView = view.findViewById(R.id.body);
        bodyTextView.setText(bodyText);
        final View flatButton = view.findViewById(R.id.button_flat);
        final Button raisedButton = view.findViewById(R.id.button_raised);

        // Set buttons actions
        if (hasUrl()) {
            flatButton.setOnClickListener(this);
        } else {
            // Hide flat button and show 'close' text on raised button
            flatButton.setVisibility(View.GONE);
            raisedButton.setText(R.string.action_close);
        }
        raisedButton.setOnClickListener(this);

        return view;
    }

    private boolean hasUrl() {
        // A URL counts as present whenever the argument is non-null, so any non-null value leads
        // to an ACTION_VIEW attempt.
        return notificationUrl != null;
    }

    private void notifyDismiss(DialogInterface dialog) {
        // The listener is optional and public, so callers set it after newInstance; a null
        // listener is skipped.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Notifies the listener before the superclass handles the dismissal.
        notifyDismiss(dialog);
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        // Only the two button ids are handled; clicks on any other view do nothing.
        switch (v.getId()) {
            case R.id.button_flat:
                dismiss();
                break;
            case R.id.button_raised:
                if (hasUrl()) {
                    // ACTION_VIEW lets the system pick an installed app for the parsed URI, such
                    // as a browser for a web link.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notificationUrl));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app can open this URL; just close the sheet
                    }
                }
                // Runs whether or not an app was found, so the raised button always closes the
                // sheet.
                dismiss();
                break;
        }
    }
}
