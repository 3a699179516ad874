/*
 * Click listener that sends the user to the system screen for letting this app draw over other
 * apps, aimed at this app through its package URI.
 */
package app.medicalid.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class ProfilesActivity$7 implements View.OnClickListener {
    final ProfilesActivity activity;

    ProfilesActivity$7(ProfilesActivity profilesActivity) {
        this.activity = profilesActivity;
    }

    @Override
    public final void onClick(View view) {
        // The result returns to the activity tagged with request code 42.
        this.activity.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + this.activity.getApplicationContext().getPackageName())), 42);
    }
}
