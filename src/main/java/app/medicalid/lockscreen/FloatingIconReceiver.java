/*
 * Shows and hides a draggable, tappable icon over the lockscreen in response to screen broadcasts
 * and the app's own show and hide actions. onReceive sends screen-on and the show action to
 * showIcon, and sends screen-off, user-present and the hide action to hideIcon. The icon is built
 * from the user's color and label preferences, added as an overlay window, and given a touch
 * listener for dragging and a click handler for taps. The iconLayout field is the only record that
 * the icon is showing, so show and hide pair up only when the same receiver instance handles both.
 */
package app.medicalid.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.medicalid.R;
import app.medicalid.db.SharedPreferencesHelper;
import app.medicalid.util.Telephony;

import com.crashlytics.android.Crashlytics;

/**
 * Receives broadcasted intents and shows or hides a floating icon over the
 * lockscreen.
 * 
 */
public class FloatingIconReceiver extends BroadcastReceiver {

  // Layout that is added and removed from the lockscreen:
  private LinearLayout iconLayout;

  /**
   * Inflates the icon and colors its disk, labels and image from settings, using the resource
   * defaults when a preference is absent.
   */
  private static LinearLayout createIconLayout(Context context, SharedPreferencesHelper prefsHelper) {

    LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.lockscreen_floating_icon, null);

    // Change the disk color to the user's preference:
    int diskColor = prefsHelper.settingsPreferences.getInt(
        "app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_DISK_COLOR",
        prefsHelper.context.getResources()
            .getColor(R.color.default_lockscreen_floating_icon_disk_color));
    // The disk color is set by casting the background to a state list and its third child to
    // GradientDrawable. If any step of that chain fails, the exception is logged, the disk keeps
    // its drawable color and the rest of the setup continues.
    try {
      FrameLayout frameLayout = (FrameLayout) layout.findViewById(R.id.framelayout_icon);
      StateListDrawable disk = (StateListDrawable) frameLayout.getBackground();
      DrawableContainer.DrawableContainerState container = (DrawableContainer.DrawableContainerState) disk.getConstantState();
      Drawable drawables[] = container.getChildren();
      GradientDrawable normal = (GradientDrawable) drawables[2];
      normal.setColor(diskColor);
    }
    catch (Throwable e) {
      Crashlytics.logException(e);
    }

    // Change label colors:
    int labelColor = prefsHelper.settingsPreferences.getInt(
        "app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_LABEL_COLOR",
        prefsHelper.context.getResources()
            .getColor(R.color.default_lockscreen_floating_icon_label_color));
    TextView tv1 = (TextView) layout.findViewById(R.id.textview_icon_label1);
    TextView tv2 = (TextView) layout.findViewById(R.id.textview_icon_label2);
    tv1.setTextColor(labelColor);
    tv2.setTextColor(labelColor);

    // Change the star of life color:
    int imageColor = prefsHelper.settingsPreferences.getInt(
        "app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_STAR_OF_LIFE_COLOR",
        prefsHelper.context.getResources()
            .getColor(R.color.default_lockscreen_floating_icon_star_of_life_color));
    ImageView iv = (ImageView) layout.findViewById(R.id.imageview_icon);
    iv.setColorFilter(imageColor);

    // The label above the medical id.
    TextView label = (TextView) layout.findViewById(R.id.textview_icon_label1);
    label.setText(prefsHelper.getFloatingIconLabel());

    return layout;
  }

  /**
   * Does nothing while a layout is held, while a call is in progress, or when the device is
   * unlocked.
   */
  private void showIcon(Context context, WindowManager windowManager) {

    // Bail if the icon is already showing.
    if (iconLayout != null) {
      return;
    }

    // Bail if a call is going on or the device is unlocked.
    if (!Telephony.isCallIdle(context) || LockscreenHelper.isUnlocked(context)) {
      return;
    }

    SharedPreferencesHelper prefsHelper = new SharedPreferencesHelper(context);

    // The layout is assigned before the window add, and a failing add is logged and clears it.
    iconLayout = createIconLayout(context, prefsHelper);

    try {
      // If the window add throws, the layout reference is dropped, so a later broadcast can try
      // again instead of stopping at the already-showing check.
      addIconToWindow(context, prefsHelper, windowManager);
    }
    catch (Throwable t) {
      Crashlytics.logException(t);
      iconLayout = null;
    }
  }

  private void addIconToWindow(Context context, SharedPreferencesHelper prefsHelper, WindowManager windowManager) {

    WindowManager.LayoutParams params = new WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, PixelFormat.TRANSLUCENT);

    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

    // This replaces the type given to the constructor, so the window is added as an accessibility
    // overlay. The flags keep it unfocusable, let touches outside it pass through, and show it
    // while the device is locked.
    params.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;

    params.x = prefsHelper.getLockscreenFloatingIconPositionX();
    params.y = prefsHelper.getLockscreenFloatingIconPositionY();

    // The touch listener handles dragging and calls performClick for short, still touches, which
    // reaches the click handler set below.
    windowManager.addView(iconLayout, params);
    iconLayout.setOnTouchListener(new FloatingIconTouchListener(context, prefsHelper, windowManager));
    iconLayout.setOnClickListener((View v) -> handleTap(prefsHelper, context, v));
  }

  private static void swapLabelVisibility(View v1, View v2) {
    v1.setVisibility(View.VISIBLE);
    v2.setVisibility(View.INVISIBLE);
  }

  private void hideIcon(WindowManager windowManager) {

    // The reference is cleared only when the view is attached to a window.
    if (iconLayout != null && iconLayout.getParent() != null) {
      windowManager.removeView(iconLayout);
      iconLayout = null;
    }
  }

  private static void handleTap(SharedPreferencesHelper prefsHelper, Context context, View v) {

    // The last tap time is stored in state preferences rather than on this object. With the
    // default of 0, the first tap always takes the single-tap path. For example, taps at 10,000 ms
    // and 11,500 ms give a delta of 1,500, which is under 2,200, so the lockscreen opens.
    long now = System.currentTimeMillis();
    long lastTapTime = prefsHelper.statePreferences.getLong(
        "app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_LAST_TAP_TIMESTAMP", 0L);
    long tapDelta = now - lastTapTime;

    View tv1 = v.findViewById(R.id.textview_icon_label1);
    View tv2 = v.findViewById(R.id.textview_icon_label2);

    // A second tap within 2.2 seconds opens the lockscreen. Otherwise the second label is shown
    // for that long before the first one comes back.
    if (tapDelta < 2200L) {
      LockscreenHelper.startLockscreen(context, LockscreenHelper.IntentContext.FLOATING_ICON);

      // The icon view is hidden but stays attached to the window, and the labels go back to
      // showing the first one.
      v.setVisibility(View.GONE);
      tv1.setVisibility(View.VISIBLE);
      tv2.setVisibility(View.INVISIBLE);

    } else {
      tv1.setVisibility(View.GONE);
      tv2.setVisibility(View.VISIBLE);

      Handler hideLabelHandler = new Handler();
      hideLabelHandler.postDelayed(() -> swapLabelVisibility(tv1, tv2), 2200L);
    }

    // Every tap stores its time, including a tap that opened the lockscreen, so another tap within
    // 2.2 seconds of it opens the lockscreen again.
    prefsHelper.statePreferences.edit()
        .putLong("app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_LAST_TAP_TIMESTAMP", now).apply();
  }

  @Override
  public void onReceive(Context context, Intent intent) {

    String action = intent.getAction();
    if (action == null) {
      return;
    }

    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    switch (action) {
      case Intent.ACTION_SCREEN_OFF:
      case Intent.ACTION_USER_PRESENT:
        hideIcon(windowManager);
        break;

      case Intent.ACTION_SCREEN_ON:
        showIcon(context, windowManager);
        break;

      case "app.medicalid.ACTION_SHOW_FLOATING_ICON":
        showIcon(context, windowManager);
        break;

      case "app.medicalid.ACTION_HIDE_FLOATING_ICON":
        hideIcon(windowManager);
        break;

      default:
        break;
    }
  }
}
