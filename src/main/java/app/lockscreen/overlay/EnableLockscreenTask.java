package app.lockscreen.overlay;

import app.avatar.DoubleClickListener;
import app.database.AppSettings;
import app.medicalid.lockscreen.activities.LockscreenOverlayActivity;
import app.medicalid.util.MedicalIdUtils;

/**
 * On double click, shows the medical ID (the ICE button), passing the overlay activity itself
 * together with the shared settings.
 */
public class EnableLockscreenTask extends DoubleClickListener {

    public final LockscreenOverlayActivity activity;
    public final AppSettings settings;

    public EnableLockscreenTask(LockscreenOverlayActivity activity, AppSettings settings) {
        this.activity = activity;
        this.settings = settings;
    }

    @Override
    public void onDoubleClick() {
        MedicalIdUtils.showMedicalId(activity, settings);
    }
}
