package app.medicalid.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

import app.database.AppSettings;
import app.medicalid.notification.FirebaseNotificationDialog;

public class FirebaseNotificationHandler {

    private Context context;

    private FirebaseNotificationDialog dialog;
    private final AppSettings prefs;

    public FirebaseNotificationHandler(Context context) {
        this.context = context;
        prefs = new AppSettings(context);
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
    public final void showNotificationDialog(FragmentManager fragmentManager) {
        // Reads the literal keys directly. They are the same keys onDialogDismissed removes, so
        // both must change together.
        String body = prefs.volatilePrefs.getString("app.medicalid.prefs.FIREBASE_NOTIFICATION_BODY", null);
        // With no stored body nothing is shown. While the previous dialog's Dialog reports isShowing,
        // repeated calls don't stack a second dialog.
        if(body != null && !(dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing())) {
            // The url may be null when none was ever stored.
            dialog = FirebaseNotificationDialog.newInstance(body,
                    prefs.volatilePrefs.getString("app.medicalid.prefs.FIREBASE_NOTIFICATION_URL", null));
            dialog.dismissListener = this::onDialogDismissed;
            dialog.show(fragmentManager, "firebase");
        }
    }

    // Drops the stored notification once the dialog is dismissed
    private void onDialogDismissed(DialogInterface dialog) {
        // Clears both keys together, so a dismissed notification is not shown again on the next
        // call.
        new AppSettings(context).volatilePrefs.edit()
                .remove("app.medicalid.prefs.FIREBASE_NOTIFICATION_BODY")
                .remove("app.medicalid.prefs.FIREBASE_NOTIFICATION_URL").apply();
    }
}
