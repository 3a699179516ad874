package app.lockscreen.overlay;

import app.avatar.DoubleClickListener;
import app.database.AppSettings;
import app.medicalid.lockscreen.activities.LockscreenOverlayActivity;
import app.medicalid.util.MedicalIdUtils;

/**
 * On double click, sends the SMS alert. It passes the application context rather than the overlay
 * activity.
 */
public class ResetWidgetTask extends DoubleClickListener {

    public final LockscreenOverlayActivity activity;
    public final AppSettings settings;

    public ResetWidgetTask(LockscreenOverlayActivity activity, AppSettings settings) {
        this.activity = activity;
        this.settings = settings;
    }

    @Override
    public void onDoubleClick() {
        MedicalIdUtils.sendAlert(activity.getApplicationContext(), settings);
    }
}
