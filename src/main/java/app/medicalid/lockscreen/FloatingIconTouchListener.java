package app.medicalid.lockscreen;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.medicalid.db.SharedPreferencesHelper;

/**
 * Drags the floating icon and turns short, still touches into clicks. It saves the dropped
 * position and can hide the icon when it is held at a side edge.
 */
public class FloatingIconTouchListener implements View.OnTouchListener {

  // Set at construction
  private final Context context;
  private final int screenWidth;
  private final WindowManager windowManager;
  private final SharedPreferencesHelper prefsHelper;

  /**
   * An upperBound of 0 means the edge zones are not computed yet; they are filled in lazily on the
   * first move.
   */
  private int upperBound;
  private int lowerBound;
  private long downTime;
  private long freezeTime;
  private int initialLayoutX;
  private int initialLayoutY;
  private float initialRawX;
  private float initialRawY;
  private boolean touchBound;
  private Boolean autoHide;
  private Boolean locked;

  FloatingIconTouchListener(Context context, SharedPreferencesHelper prefsHelper, WindowManager windowManager) {

    this.context = context;
    this.prefsHelper = prefsHelper;
    this.windowManager = windowManager;

    autoHide = prefsHelper.isFloatingIconDismissOnEdges();
    locked = prefsHelper.isFloatingIconLockPosition();

    Point point = new Point();
    ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
    screenWidth = point.x;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {

    WindowManager.LayoutParams params = (WindowManager.LayoutParams) v.getLayoutParams();

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:

        // Wall-clock time is used for tap timing, while edge dwell uses elapsedRealtime.
        downTime = System.currentTimeMillis();
        v.setPressed(true);

        initialRawX = event.getRawX();
        initialRawY = event.getRawY();
        initialLayoutX = params.x;
        initialLayoutY = params.y;
        freezeTime = 0;

        b.a.a_2.b("ACTION_DOWN, mInitialLayoutX=%d, mInitialLayoutY=%d", initialLayoutX, initialLayoutY);

        return true;

      case MotionEvent.ACTION_UP:

        long delta = System.currentTimeMillis() - downTime;
        v.setPressed(false);

        // Check if this was a tap and not a swipe:
        float rawDeltaX = event.getRawX() - initialRawX;
        float rawDeltaY = event.getRawY() - initialRawY;

        // If the time is short enough and we didn't really move, then
        // fire the click listener if it has been installed:
        if (delta < 400L && Math.abs(rawDeltaX) < 5F && Math.abs(rawDeltaY) < 5F) {

          v.performClick();
        }
        else {
          b.a.a_2.b("ACTION_UP mTouchBound=%b", touchBound);

          // If we're not currently bound and the position isn't locked,
          // then save the location of the icon.
          if (touchBound) {
            // A drop inside an edge zone is not saved; the flag is just cleared. Otherwise the
            // position is saved only while it is not locked.
            touchBound = false;
          }
          else if (!locked) {
            b.a.a_2.b("ACTION_UP saving location");
            prefsHelper.statePreferences.edit()
                .putInt("app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_POSITION_X", params.x).apply();
            prefsHelper.statePreferences.edit()
                .putInt("app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_POSITION_Y", params.y).apply();
          }
        }

        return true;

      case MotionEvent.ACTION_MOVE:

        // With a locked position, move events are not consumed.
        if (locked) {
          return false;
        }

        // Once the icon is hidden, further moves are ignored.
        if (v.getVisibility() == View.GONE) {
          return false;
        }

        // The new position is the layout position at touch down plus the finger's travel since
        // then.
        params.x = initialLayoutX + (int) (event.getRawX() - initialRawX);
        params.y = initialLayoutY + (int) (event.getRawY() - initialRawY);
        windowManager.updateViewLayout(v, params);

        // If we're hovering around the outside of the screen (the bounds
        // are dependent on the item's width), then track the last time
        // that happened so that we can decide if we want to hide the
        // icon:
        int rawX = (int) event.getRawX();
        if (upperBound == 0) {
          // This check is necessary since the upper bound depends on the
          // item's width:
          lowerBound = (int)(v.getWidth() * 0.6);
          // Each edge zone is 60% of the icon width. For example, a 100 px icon on a 1080 px
          // screen gives lowerBound 60 and upperBound 1020. The width is measured once and kept
          // for the listener's lifetime.
          upperBound = screenWidth - lowerBound;
        }

        b.a.a_2.b("ACTION_MOVE rawX=%d, mScreenLowerBound=%d, mScreenUpperBound=%d",
            rawX, lowerBound, upperBound);
        if (rawX <= lowerBound || rawX >= upperBound) {
          touchBound = true;
          // Records when the finger first entered an edge zone; leaving the zone resets it.
          if (freezeTime == 0) {
            freezeTime = SystemClock.elapsedRealtime();
          }
        }
        else {
          touchBound = false;
          freezeTime = 0;
        }

        b.a.a_2.b("ACTION_MOVE mTouchBound=%b, mLastFreezeTime=%d", touchBound, freezeTime);

        // If we're bound, and the user has selected for the icon to be hidden
        // when the user leaves the icon wedged in the bounds for 700 ms,
        // then we should hide the icon:
        if (autoHide && touchBound && SystemClock.elapsedRealtime() - freezeTime >= 700) {

          // Reset their preferred position before hiding the icon:
          freezeTime = 0;
          // After 700 ms in a zone, the icon goes back to where this drag started and is then
          // hidden. touchBound stays true, so the following up event does not save a position.
          params.x = initialLayoutX;
          params.y = initialLayoutY;
          windowManager.updateViewLayout(v, params);

          v.setVisibility(View.GONE);

          b.a.a_2.b("ACTION_MOVE hide floating icon");
        }

        return true;
    }

    return false;
  }
}
