/*
 * Positive button handler for the contacts permission rationale dialog: tapping it requests the
 * contacts permission for the owning activity with request code 3001.
 */
package app.medicalid.activities;

import android.content.DialogInterface;

import app.medicalid.util.ContactsPermissionUtil;

final class EditProfileActivity$7$1 implements DialogInterface.OnClickListener {

    final EditProfileActivity$7 owner;

    EditProfileActivity$7$1(EditProfileActivity$7 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ContactsPermissionUtil.requestContactsPermission(owner.activity, 3001);
    }
}
