/*
 * Stateless cancel listener with an empty onCancel, shared through INSTANCE because the
 * constructor is private.
 */
package app.medicalid.profile.ui;

import android.content.DialogInterface;

public final class NoOpDismissListener implements DialogInterface.OnCancelListener {

    public static final NoOpDismissListener INSTANCE = new NoOpDismissListener();

    private NoOpDismissListener() {}

    @Override
    public final void onCancel(DialogInterface dialog) {
	}

}
