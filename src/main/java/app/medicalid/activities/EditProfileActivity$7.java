package app.medicalid.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.view.View;

import app.medicalid.R;
import app.medicalid.util.ContactsPermissionUtil;

final class EditProfileActivity$7 implements View.OnFocusChangeListener {

    final EditProfileActivity activity;

    EditProfileActivity$7(EditProfileActivity activity) {
        this.activity = activity;
    }
    
    /**
     * Runs on both focus gain and focus loss, so the check can repeat. Nothing happens once the
     * permission is held.
     */
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {

        // Check whether we have the contacts permission already
        if (!ContactsPermissionUtil.hasContactsPermission(activity.getApplicationContext())) {
            // Show a rationale and a request button
            if (android.support.v4.app.a_2.a(activity,
                    Manifest.permission.READ_CONTACTS)) {
                // Display an explanation
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The request is made only when OK is tapped. Dismissing the rationale any other
                // way requests nothing.
                builder.setMessage(R.string.permission_rationale_read_contacts);
                builder.setPositiveButton(android.R.string.ok, new EditProfileActivity$7$1(this));
                builder.show();
            }
            else {
                // No explanation needed, we can request right away
                ContactsPermissionUtil.requestContactsPermission(activity, 3001);
            }
        }
    }
}
