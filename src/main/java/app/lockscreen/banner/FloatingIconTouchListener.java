/*
 * Handles touches on the floating icon overlay. Short, still taps become clicks, drags move the
 * icon on both axes, and releasing saves the position in volatile preferences. With edge dismissal
 * on, holding the pointer in an edge band for 1200 ms moves the icon back to its press-time
 * position and hides it. A press also schedules FloatingIconHideRunnable after nine seconds, which
 * release cancels. The dismiss and lock preferences and the screen width are read once in the
 * constructor, and the edge band is computed on the first move.
 */
package app.lockscreen.banner;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.database.AppSettings;

public class FloatingIconTouchListener implements View.OnTouchListener {

    public float downX;
    public float downY;
    public final AppSettings settings;
    public int startX;
    public int startY;
    public final WindowManager windowManager;
    public long pressTime;
    public Boolean dismissOnEdges;
    /**
     * Edge band bounds in screen pixels. edgeRight stays 0 until the first MOVE computes both
     * bounds.
     */
    public int edgeLeft;
    public int edgeRight;

    public Boolean lockPosition;
    public Runnable hideRunnable;
    public final Handler handler;

    public final int screenWidth;
    /**
     * True while the pointer is inside an edge band. edgeTimestamp holds the time it entered, from
     * elapsedRealtime, or 0 when nothing is being timed.
     */
    public boolean offEdge;
    public long edgeTimestamp;

    public FloatingIconTouchListener(Context ctx, AppSettings settings, android.view.WindowManager windowManager) {
        this.settings = settings;
        this.windowManager = windowManager;
        dismissOnEdges = settings.defaultPrefs.getBoolean("app.medicalid.prefs.FLOATING_ICON_DISMISS_ON_EDGES", false);
        lockPosition = settings.defaultPrefs.getBoolean("app.medicalid.prefs.FLOATING_ICON_LOCK_POSITION", false);
        Point windowPoint = new Point();
        android.view.WindowManager wm = (android.view.WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(windowPoint);
        screenWidth = windowPoint.x;
        handler = new Handler();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) v.getLayoutParams();
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(hideRunnable == null) {
                    hideRunnable = new FloatingIconHideRunnable(v);
                    handler.postDelayed(hideRunnable, 1000 * 9);
                }
                pressTime = System.currentTimeMillis();
                v.setPressed(true);
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.x;
                startY = params.y;
                // Each press starts without an edge timer.
                edgeTimestamp = 0;
                return true;
            case MotionEvent.ACTION_UP:
                if(hideRunnable != null) {
                    handler.removeCallbacks(hideRunnable);
                    hideRunnable = null;
                }
                long dt = System.currentTimeMillis();
                long tapDuration = dt - pressTime;
                v.setPressed(false);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // This is the same tap test as the banner uses: under 1600 ms and under 5 px on
                // each axis.
                if(tapDuration < 1600 && Math.abs(deltaX) < 5 && Math.abs(deltaY) < 5) {
                    v.performClick();
                } else {
                    // The position is saved unless it is locked or edge dismissal has hidden the
                    // icon. An icon dragged to an edge but not dismissed is still saved.
                    boolean store = false;
                    if(lockPosition) {
                        // no storing
                    } else if(dismissOnEdges) {
                        if(offEdge) {
                            if(v.getVisibility() == View.GONE) {
                                // no storing if dismissed
                            } else {
                                // store unless the icon has been dismissed
                                store = true;
                            }
                        } else {
                            store = true;
                        }
                    } else {
                        store = true;
                    }
                    if(store) {
                        settings.volatilePrefs.edit().putInt("app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_POSITION_X", params.x).apply();
                        settings.volatilePrefs.edit().putInt("app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_POSITION_Y", params.y).apply();
                    }

                    // Cleared so the next drag starts outside the edge band.
                    if(offEdge) {
                        offEdge = false;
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
                int dx = (int) (event.getRawX() - downX);
                params.x = startX + dx;
                int dy = (int) (event.getRawY() - downY);
                params.y = startY + dy;
                windowManager.updateViewLayout(v, params);

                int rawX = (int) event.getRawX();
                if(edgeRight == 0) {
                    // The band is 60% of the icon width. A 100 px icon on a 1080 px screen gives
                    // edgeLeft 60 and edgeRight 1020, so a pointer at x ≤ 60 or x ≥ 1020 counts as
                    // off edge.
                    edgeLeft = (int) (v.getWidth() * 0.6);
                    edgeRight = screenWidth - edgeLeft;
                }
                if (rawX > edgeLeft && rawX < edgeRight) {
                    // reset edge timestamp when going back to screen center again
                    edgeTimestamp = 0;
                    offEdge = false;
                } else {
                    offEdge = true;
                    // The timestamp is kept while the pointer stays at the edge, so the 1200 ms
                    // counts from when it first entered, not from the latest move.
                    if (edgeTimestamp == 0) {
                        edgeTimestamp = SystemClock.elapsedRealtime();
                    }
                }
                if(dismissOnEdges) {
                    if(offEdge) {
                        long now = SystemClock.elapsedRealtime();
                        long diff = now - edgeTimestamp;
                        // The check runs only on MOVE events, so a pointer held still at the edge
                        // triggers dismissal on its next movement after 1200 ms.
                        if(diff >= 1200) {
                            edgeTimestamp = 0;
                            // dismiss
                            params.x = startX;
                            params.y = startY;
                            windowManager.updateViewLayout(v, params);
                            v.setVisibility(View.GONE);
                        }
                    }
                }
                return true;
        }

        return false;
    }
}
