/*
 * Shows a notification body in a bottom sheet with one or two buttons, depending on whether a URL
 * came with it. newInstance stores the body and URL in the arguments, onCreateDialog copies them
 * into fields, and onCreateView reads those fields to fill the text and set up the buttons. With a
 * URL, the raised button opens it and the flat button closes the sheet. Without one, the flat
 * button is hidden and the raised button becomes Close. Cancel and dismiss both tell the optional
 * listener.
 */
package app.medicalid.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.medicalid.R;

public class FirebaseNotificationDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    private String body;
    private String url;
    /**
     * Public and optional; the host sets it to learn when the sheet goes away, and if it is left
     * null, dismissal is silent.
     */
    public DialogListener listener;

    /**
     * Creates an instance of FirebaseNotificationDialog.
     *
     * @param body Firebase notification body
     * @param url optional Firebase notification URL
     */
    public static FirebaseNotificationDialog newInstance(String body, String url) {
        FirebaseNotificationDialog instance = new FirebaseNotificationDialog();
        instance.a();
        Bundle args = new Bundle();
        args.putString("notificationBody", body);
        args.putString("notificationUrl", url);
        instance.setArguments(args);
        return instance;
    }

    private void dispatchDismiss() {
        // Inform the listener
        if (listener != null) {
            listener.onDialogDismissed();
        }
    }

    /**
     * Only null counts as no URL; any non-null string is treated as one.
     */
    private boolean hasUrl() {
        return url != null;
    }

    @Override
    public final Dialog onCreateDialog( Bundle savedInstanceState ) {
        final Dialog dialog = super.onCreateDialog( savedInstanceState );

        // Configure the bottom sheet's behaviour once the dialog is shown
        dialog.setOnShowListener(
           new DialogInterface.OnShowListener() {
                @Override
                public void onShow( DialogInterface dialog ) {
                    FrameLayout bottomSheet = (FrameLayout) ((android.support.design.widget.BottomSheetDialog) dialog)
                       .findViewById(R.id.design_bottom_sheet);

                    if (bottomSheet != null) {
                        BottomSheetBehavior.from( bottomSheet ).a();
                    }
                }
           }
        );

        // Read the arguments
        Bundle args = getArguments();
        // Read here because onCreateView uses body and url to fill the text and choose the button
        // layout.
        body = args.getString("notificationBody");
        url = args.getString("notificationUrl");

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dispatchDismiss();
        super.onCancel(dialog);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_raised:
                if (hasUrl()) {
                    try {
                        // A URL that no installed app can handle throws ActivityNotFoundException,
                        // which is caught, and the call after the if closes the sheet either way.
                        startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ) );
                    } catch (ActivityNotFoundException e) {
                        // No installed app can open this URL; just close the sheet
                    }
                }

                a(false);
                break;

            case R.id.button_flat:
                a(false);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_firebase_notification, container);
        TextView bodyView = (TextView) view.findViewById(R.id.body);
        bodyView.setText(body);

        View flatButton = view.findViewById(R.id.button_flat);
        Button raisedButton = (Button) view.findViewById(R.id.button_raised);

        // Use a Close button instead of an Open URL button if no URL is available
        if (hasUrl()) {
            flatButton.setOnClickListener(this);
        }
        else {
            flatButton.setVisibility(View.GONE);
            raisedButton.setText( R.string.action_close );
        }

        raisedButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dispatchDismiss();
        super.onDismiss(dialog);
    }
}
