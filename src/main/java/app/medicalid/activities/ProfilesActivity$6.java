/*
 * Handles the two buttons of the security education dialog shown from ProfilesActivity. The flat
 * button only closes the dialog. The raised button opens the security settings page, counts the
 * tap in preferences, closes the dialog and then calls ProfilesActivity.access$1100.
 */
package app.medicalid.activities;

import android.app.Dialog;
import android.content.Intent;

import app.medicalid.activities.settings.SettingsActivity;
import app.medicalid.db.AppSettings;
import app.medicalid.dialogs.SecurityEducationDialog;

final class ProfilesActivity$6 implements SecurityEducationDialog.SecurityEducationListener {
    final ProfilesActivity activity;

    ProfilesActivity$6(ProfilesActivity profilesActivity) {
        this.activity = profilesActivity;
    }

    @Override
    public final void onFlatButtonClick(Dialog dialog) {
        dialog.dismiss();
    }

    @Override
    public final void onRaisedButtonClick(Dialog dialog) {
        Intent intent = new Intent(this.activity.getApplicationContext(), SettingsActivity.class);
        // These extras name the security fragment for SettingsActivity to open and ask it to show
        // no header list.
        intent.putExtra(":android:show_fragment", SettingsActivity.SecurityPreferenceFragment.class.getName());
        intent.putExtra(":android:no_headers", true);
        this.activity.startActivity(intent);
        AppSettings appSettings = this.activity.appSettings;
        // Read, add one, write back, so the stored count grows by one per tap (2 becomes 3).
        // apply() saves it without blocking.
        int i = appSettings.getSecurityShowMeTapCount() + 1;
        appSettings.preferences.edit().putInt("app.medicalid.prefs.FEATURE_DISCOVERY_SECURITY_TAP_COUNT_SHOW_ME", i).apply();
        dialog.dismiss();
        ProfilesActivity.access$1100(this.activity);
    }
}
