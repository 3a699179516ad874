/*
 * Shows or hides the lockscreen overlay in response to screen and user-present broadcasts, and to
 * the widget show and hide actions sent by AlarmStateReceiver. onReceive picks a branch.
 * showOverlay chooses one of three OverlayDisplay implementations by lockscreen mode, builds the
 * view with createView and attaches it with addToWindow. The overlayView field is the shared
 * state: showOverlay does nothing while it is set, and hideOverlay clears it after removing the
 * view. Any failure inside the switch is logged and swallowed.
 */
package app.lockscreen;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.database.AppSettings;
import app.lockscreen.banner.ActivityOverlayDisplay;
import app.lockscreen.banner.BannerOverlayFactory;
import app.lockscreen.banner.FloatingIconOverlay;
import app.lockscreen.banner.OverlayDisplay;

import timber.log.Timber;

public final class LockscreenReceiver extends BroadcastReceiver {

    /**
     * Overlay that this receiver instance has added to the window manager, or null when it has
     * none.
     */
    public ViewGroup overlayView;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action != null) {
            Timber.d("Received action '%s'", action);
            try {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                AppSettings settings = new AppSettings(context);
                switch(action) {
                    // Unlocking (user present) always hides the overlay. Screen-off hides it only
                    // when the SCREEN_OFF_HIDE preference is on, which it is by default.
                    case android.content.Intent.ACTION_USER_PRESENT:
                    case android.content.Intent.ACTION_SCREEN_OFF:
                        if(android.content.Intent.ACTION_SCREEN_OFF.equals(action)) {
                            boolean off = settings.defaultPrefs.getBoolean("app.medicalid.prefs.LOCKSCREEN_WIDGET_SCREEN_OFF_HIDE", true);
                            if(!off) {
                                // when screen goes off, don't hide if setting is false
                                return;
                            }
                        }
                        hideOverlay(windowManager);
                        break;
                    case android.content.Intent.ACTION_SCREEN_ON:
                    // Screen-on and the explicit show action share one path. showOverlay decides
                    // whether anything actually appears.
                    case "app.medicalid.ACTION_SHOW_WIDGET":
                        showOverlay(context, settings, windowManager);
                        break;
                    case "app.medicalid.ACTION_HIDE_WIDGET":
                        hideOverlay(windowManager);
                        break;
                }
            } catch(Throwable t) {
                Timber.e(t);
            }
        }
    }

    public final void hideOverlay(WindowManager windowManager) {
        if(overlayView!= null) {
            // removeView is called only for a view that is still attached, and the field is
            // cleared only in that case.
            if (overlayView.getParent() != null) {
                windowManager.removeView(overlayView);
                overlayView = null;
            }
        }
    }

    public final void showOverlay(Context context, AppSettings settings, WindowManager windowManager) {
        if(overlayView == null) {

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int state = telephonyManager.getCallState();
            // Any call state other than idle (ringing or in a call) skips the overlay entirely.
            boolean notInCall = state == TelephonyManager.CALL_STATE_IDLE;

            if(notInCall) {
                // true while the screen is on and the device is unlocked or not yet provisioned
                boolean unlocked = false;

                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if(powerManager.isInteractive()) {
                    // A null content resolver is treated as provisioned, which leads on to the
                    // keyguard check.
                    boolean provisioned = context.getContentResolver() == null
                            || Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) != 0;
                    if(!provisioned) {
                        unlocked = true;
                    } else {
                        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                        // inKeyguardRestrictedInputMode is true while the keyguard is showing, so
                        // unlocked is its negation.
                        unlocked = !keyguardManager.inKeyguardRestrictedInputMode();
                    }
                }

                if(!unlocked) {
                    OverlayDisplay overlayDisplay= null;
                    // The mode is mapped by ordinal: 0 is the banner, 1 the floating icon and 2
                    // the full activity.
                    int mode = settings.getLockscreenMode().ordinal();
                    if(mode == 0) {
                        overlayDisplay = new BannerOverlayFactory();
                    } else if(mode == 1) {
                        overlayDisplay = new FloatingIconOverlay();
                    } else if(mode == 2) {
                        overlayDisplay = new ActivityOverlayDisplay();
                    }
                    ViewGroup view = overlayDisplay.createView(context, settings, windowManager);
                    // The field is set only once addToWindow has run, so a failed add leaves it
                    // null and the next request tries again.
                    overlayDisplay.addToWindow(context, windowManager, settings, view);
                    overlayView = view;
                }
            }
        }
    }
}
