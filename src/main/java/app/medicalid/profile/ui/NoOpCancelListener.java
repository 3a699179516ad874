/*
 * Stateless cancel listener with an empty onCancel, shared through INSTANCE because the
 * constructor is private.
 */
package app.medicalid.profile.ui;

import android.content.DialogInterface;

public final class NoOpCancelListener implements DialogInterface.OnCancelListener {

    public static final NoOpCancelListener INSTANCE = new NoOpCancelListener();

    private NoOpCancelListener() {}

    @Override
    public final void onCancel(DialogInterface dialog) {
	}

}
