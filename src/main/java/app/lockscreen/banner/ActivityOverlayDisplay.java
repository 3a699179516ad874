/*
 * Launches the lockscreen overlay activity in a new task instead of building a view and adding it
 * to the window manager.
 */
package app.lockscreen.banner;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.medicalid.lockscreen.activities.LockscreenOverlayActivity;

import app.database.AppSettings;

/**
 * Shows the lockscreen overlay activity.
 */
public class ActivityOverlayDisplay implements OverlayDisplay {

    @Override
    public ViewGroup createView(final Context context, final AppSettings settings, final WindowManager wm) {
        // No view is built here, and addToWindow never reads the overlay root it is given.
        return null;
    }

    @Override
    public void addToWindow(final Context context, final WindowManager wm, final AppSettings settings, final ViewGroup overlayRoot) {
        final Intent intent = new Intent();
        intent.setClass(context, LockscreenOverlayActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed when the context is not an Activity.
        intent.setFlags(Intent.FLAG_FROM_BACKGROUND | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
