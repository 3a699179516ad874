package app.medicalid.util;

import android.content.DialogInterface;

/**
 * Single abstract method, so a lambda can be passed.
 */
public interface OnDismissListener {

    /** Notifies that the dialog has been dismissed. */
    void onDismiss(DialogInterface dialog);
}
