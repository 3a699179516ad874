/*
 * Shows a bottom sheet that explains how to turn on security. Its two buttons pass their clicks,
 * along with the current dialog, to a SecurityEducationListener that the host supplies, so the
 * host decides what each button does. When shown, the sheet is forced to its expanded state.
 * Cancel and dismiss both notify an optional DialogListener.
 */
package app.medicalid.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.medicalid.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom dialog sheet for explaining how to enable security.
 */
public class SecurityEducationDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    private DialogListener dismissListener;
    /**
     * Public and set by the host; while it is null, both buttons do nothing, and neither one
     * closes the sheet.
     */
    public SecurityEducationListener educationListener;

    public static SecurityEducationDialog newInstance() {
        SecurityEducationDialog instance = new SecurityEducationDialog();
        // A retained instance survives configuration changes, so the educationListener set by the
        // host stays on the fragment.
        instance.setRetainInstance(true);
        return instance;
    }

    private void notifyDismiss() {
        if (dismissListener != null) {
            dismissListener.onDialogDismissed();
        }
    }

    @Override
    public final Dialog onCreateDialog( Bundle savedInstanceState ) {
        final Dialog dialog = super.onCreateDialog( savedInstanceState );

        // Configure the bottom sheet's behaviour once the dialog is shown
        dialog.setOnShowListener(
           new DialogInterface.OnShowListener() {
                @Override
                public void onShow( DialogInterface dialog ) {
                    FrameLayout bottomSheet = (FrameLayout) ((com.google.android.material.bottomsheet.BottomSheetDialog) dialog)
                       .findViewById(R.id.design_bottom_sheet);

                    if (bottomSheet != null) {
                        // Forcing the expanded state shows the whole explanation at once rather
                        // than a partly collapsed sheet.
                        BottomSheetBehavior.from( bottomSheet ).setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
           }
        );

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        notifyDismiss();
        super.onCancel(dialog);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_raised:
                if (educationListener != null) {
                    // getDialog() is passed so the listener can dismiss or otherwise act on the
                    // sheet itself.
                    educationListener.onRaisedButtonClick(getDialog());
                }
                break;

            case R.id.button_flat:
                if (educationListener != null) {
                    educationListener.onFlatButtonClick(getDialog());
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_security_education, container);
        view.findViewById(R.id.button_flat).setOnClickListener(this);
        view.findViewById(R.id.button_raised).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        notifyDismiss();
        super.onDismiss(dialog);
    }

    /**
     * Captures clicks on button controls.
     */
    public interface SecurityEducationListener {
        /**
         * Each method receives the sheet's Dialog so the host can close it after handling the
         * click.
         */
        void onFlatButtonClick( Dialog dialog);
        void onRaisedButtonClick( Dialog dialog);
    }
}
