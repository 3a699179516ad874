/*
 * Handles touches on the banner overlay window. Short, still taps become clicks, drags move the
 * window, and the final position is saved to volatile preferences for addToWindow to restore. A
 * press schedules BannerHideRunnable after nine seconds and lifting the finger cancels it, so
 * holding the banner down that long hides it. Vertical movement is always allowed, horizontal
 * movement only when horizontal positioning is on, and neither when the position is locked. Both
 * preferences are read once, when the listener is created.
 */
package app.lockscreen.banner;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.database.AppSettings;

public class BannerTouchListener implements View.OnTouchListener {

    public float downX;
    public float downY;
    public final AppSettings settings;
    public int startX;
    public int startY;
    public final WindowManager windowManager;
    public Runnable hideRunnable;
    public final Handler handler;
    public long downTime;
    public Boolean lockPosition;
    public boolean dragging;
    public final boolean horizontalPositioning;

    public BannerTouchListener(AppSettings settings, WindowManager windowManager) {
        this.settings = settings;
        lockPosition = settings.defaultPrefs.getBoolean("app.medicalid.prefs.LOCKSCREEN_BANNER_LOCK_POSITION", false);
        this.windowManager = windowManager;
        horizontalPositioning = settings.defaultPrefs.getBoolean("app.medicalid.prefs.LOCKSCREEN_BANNER_HORIZONTAL_POSITIONING", false);
        handler = new Handler();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) v.getLayoutParams();
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only one hide is pending at a time. ACTION_UP clears hideRunnable, so the next
                // press schedules a new one.
                if(hideRunnable == null) {
                    hideRunnable = new BannerHideRunnable(v);
                    handler.postDelayed(hideRunnable, 1000 * 9);
                }
                downTime = System.currentTimeMillis();
                v.setPressed(true);
                downX = event.getRawX();
                downY = event.getRawY();
                // Window offsets at press time. MOVE adds the pointer's total delta to these
                // values instead of adding up per-event steps.
                startX = params.x;
                startY = params.y;
                return true;
            case MotionEvent.ACTION_UP:
                if(hideRunnable != null) {
                    handler.removeCallbacks(hideRunnable);
                    hideRunnable = null;
                }
                long dt = System.currentTimeMillis();
                long elapsed = dt - downTime;
                v.setPressed(false);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // A click needs under 1600 ms and under 5 px of movement on each axis. A 300 ms
                // press that drifted 3 px is a tap, while one that drifted 7 px is a drag.
                if(elapsed < 1600 && Math.abs(deltaX) < 5 && Math.abs(deltaY) < 5) {
                    v.performClick();
                } else {
                    if(!lockPosition) {
                        if(horizontalPositioning) {
                            settings.volatilePrefs.edit().putInt("app.medicalid.prefs.LOCKSCREEN_BANNER_POSITION_X", params.x).apply();
                        }
                        // This also runs after a long, still press, when params still hold the
                        // press-time position.
                        settings.volatilePrefs.edit().putInt("app.medicalid.prefs.LOCKSCREEN_BANNER_POSITION_Y", params.y).apply();
                    }
                    if(dragging) {
                        dragging = false;
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if(lockPosition) {
                    break;
                }
                if(v.getVisibility() == View.GONE) {
                    // already dismissed
                    break;
                }
                if(horizontalPositioning) {
                    int dx = (int) (event.getRawX() - downX);
                    params.x = startX + dx;
                }
                // Raw coordinates are relative to the screen, so the delta does not shift as the
                // window moves under the finger.
                int dy = (int) (event.getRawY() - downY);
                params.y = startY + dy;
                windowManager.updateViewLayout(v, params);
                return true;
        }

        return false;
    }
}
