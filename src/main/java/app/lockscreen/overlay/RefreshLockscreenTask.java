package app.lockscreen.overlay;

import app.avatar.DoubleClickListener;
import app.database.AppSettings;
import app.medicalid.lockscreen.activities.LockscreenOverlayActivity;
import app.medicalid.util.MedicalIdUtils;

/**
 * On a double click reported by DoubleClickListener, calls the emergency number using the overlay
 * activity and its settings.
 */
public class RefreshLockscreenTask extends DoubleClickListener {

    public final LockscreenOverlayActivity activity;
    public final AppSettings settings;

    public RefreshLockscreenTask(LockscreenOverlayActivity activity, AppSettings settings) {
        this.activity = activity;
        this.settings = settings;
    }

    @Override
    public void onDoubleClick() {
        MedicalIdUtils.callEmergencyNumber(activity, settings);
    }
}
