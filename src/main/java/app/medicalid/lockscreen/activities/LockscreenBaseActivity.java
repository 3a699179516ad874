/*
 * Base for screens that show over the lock screen: after ProfileActivity's setup, onCreate calls
 * Activity.showWhenLocked on itself.
 */
package app.medicalid.lockscreen.activities;

import android.os.Bundle;

import app.medicalid.profile.ProfileActivity;
import app.medicalid.util.Activity;

public abstract class LockscreenBaseActivity extends ProfileActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity.showWhenLocked(this);
    }

}
