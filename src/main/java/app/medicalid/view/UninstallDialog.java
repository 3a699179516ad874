/*
 * Alert dialog that asks the user to confirm an uninstall and reports the answer to its host
 * activity. onAttach casts the activity to UninstallListener, and each button forwards its choice
 * through that listener; the cancel button exists only while showNegativeButton is true.
 */
package app.medicalid.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;

import app.medicalid.R;

public class UninstallDialog extends AppCompatDialogFragment {
	public UninstallListener listener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setMessage(R.string.uninstall_free_version);
		dialogBuilder.setPositiveButton(R.string.action_uninstall, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				listener.onUninstallConfirmed(dialog);
			}
		});
		// showNegativeButton must be set before onCreateDialog builds the dialog. False leaves only the
		// uninstall button.
		if (showNegativeButton) {
			dialogBuilder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					listener.onUninstallCancelled(dialog);
				}
			});
		}
		return dialogBuilder.create();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement UninstallListener, or this cast throws when the dialog
		// attaches.
		listener = (UninstallListener) getActivity();
	}

	/**
	 * Defaults to true, so both buttons show unless the caller clears it.
	 */
	public boolean showNegativeButton = true;

	/**
	 * Each callback receives the dialog whose button was pressed.
	 */
	public static interface UninstallListener {
		void onUninstallConfirmed(DialogInterface dialog);
		void onUninstallCancelled(DialogInterface dialog);
	}
}
