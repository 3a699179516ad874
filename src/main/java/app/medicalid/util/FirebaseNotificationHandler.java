package app.medicalid.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.f;

import app.medicalid.db.SharedPreferencesHelper;
import app.medicalid.notification.FirebaseNotificationDialog;

public class FirebaseNotificationHandler {

    private Context context;

    private FirebaseNotificationDialog dialog;
    private final SharedPreferencesHelper prefs;

    public FirebaseNotificationHandler(Context context) {
        this.context = context;
        prefs = new SharedPreferencesHelper(context);
    }

    /**
     * Stores notification on disk
     * @param bodyText Markup to show inside notification dialog
     * @param url Link to open when notification is acknowledged
     */
    public final void storeNotification(String bodyText, String url) {
        // A null argument leaves the earlier stored value in place. So a new body with a null url
        // keeps the previous url.
        if(bodyText != null) prefs.setFirebaseNotificationBody(bodyText);
        if(url != null) prefs.setFirebaseNotificationUrl(url);
    }

    /**
     * Shows previously stored notification dialog, unless one is already showing
     * @param fragmentManager Where to show notification
     */
    public final void showNotificationDialog(f fragmentManager) {
        // Reads the literal keys directly. They are the same keys onDialogDismissed removes, so
        // both must change together.
        String body = prefs.preferences.getString("app.medicalid.prefs.FIREBASE_NOTIFICATION_BODY", null);
        // With no stored body nothing is shown. While the previous dialog's f reports isShowing,
        // repeated calls don't stack a second dialog.
        if(body != null && !(dialog != null && dialog.f != null && dialog.f.isShowing())) {
            // The url may be null when none was ever stored.
            dialog = FirebaseNotificationDialog.newInstance(body,
                    prefs.preferences.getString("app.medicalid.prefs.FIREBASE_NOTIFICATION_URL", null));
            dialog.onDismissListener = this::onDialogDismissed;
            dialog.a(fragmentManager, "firebase");
        }
    }

    // Drops the stored notification once the dialog is dismissed
    private void onDialogDismissed(DialogInterface dialog) {
        // Clears both keys together, so a dismissed notification is not shown again on the next
        // call.
        new SharedPreferencesHelper(context).preferences.edit()
                .remove("app.medicalid.prefs.FIREBASE_NOTIFICATION_BODY")
                .remove("app.medicalid.prefs.FIREBASE_NOTIFICATION_URL").apply();
    }
}
