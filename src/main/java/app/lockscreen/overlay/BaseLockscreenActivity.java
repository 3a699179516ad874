/*
 * Base for lockscreen activities: after the profile activity's onCreate,
 * MedicalIdUtils.setupActivity applies the shared setup to every subclass.
 */
package app.lockscreen.overlay;

import android.os.Bundle;

import app.medicalid.profile.ui.BaseProfileActivity;
import app.medicalid.util.MedicalIdUtils;

public abstract class BaseLockscreenActivity extends BaseProfileActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MedicalIdUtils.setupActivity(this);
    }
}
