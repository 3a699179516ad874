package app.medicalid.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;

import app.medicalid.R;

public class UninstallDialog extends AppCompatDialogFragment {
    private UninstallListener listener;

    // True if the dialog shows a "Cancel" button
    private boolean showCancel = true;

    /**
     * The flag is also kept in the arguments, so a fragment re-created by the system
     * comes back with the value it was created with.
     */
    public static UninstallDialog newInstance(boolean showCancel) {
        UninstallDialog instance = new UninstallDialog();
        instance.showCancel = showCancel;
        Bundle args = new Bundle();
        args.putBoolean("showCancel", showCancel);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public final Dialog onCreateDialog( Bundle savedInstanceState ) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage( R.string.uninstall_free_version )
            .setPositiveButton( R.string.action_uninstall, new DialogInterface.OnClickListener() {
                // listener is set in onAttach, which runs before onCreateDialog, so it is assigned
                // by the time a button is tapped.
                public void onClick(DialogInterface dialog, int id) {
                    // Send the positive button event back to the host activity
                    listener.onUninstallClick();
                }
            }
        );

        // Only show a "Cancel" button for cancelable uninstall dialogs
        if (getArguments() != null) {
            showCancel = getArguments().getBoolean("showCancel", true);
        }
        if (showCancel) {
            // Without this the only button is Uninstall.
            builder.setNegativeButton( R.string.action_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Send the negative button event back to the host activity
                    listener.onCancelClick(dialog);
                }
                }
            );
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Override onAttach to make sure that the container activity has implemented the callback
     * interface. If not, it throws an exception.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement UninstallListener; otherwise attaching fails with
            // ClassCastException.
            listener = (UninstallListener) getActivity();
        } catch (ClassCastException e) {
            // The activity does not implement the listener
              throw new ClassCastException(getActivity().toString() + " must implement NoticeDialogListener");
        }
    }

    /*
     * The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     */
    public interface UninstallListener {
        void onCancelClick( DialogInterface dialog);
        void onUninstallClick();
    }
}
