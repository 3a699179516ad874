/*
 * Static helpers that launch the lockscreen screens and guide the user to enable the accessibility
 * service. startLockscreen and startLockscreenWithProfile build their intent through
 * createLockscreenIntent. That method asks getLockscreenActivity which activity to open and sets a
 * boolean extra that names where the launch came from. isUnlocked combines power, provisioning and
 * keyguard state. The dialog helpers connect their buttons to private callbacks that open
 * accessibility settings or a help video.
 */
package app.medicalid.lockscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.medicalid.R;
import app.medicalid.db.SharedPreferencesHelper;
import app.medicalid.lockscreen.activities.LockscreenActivity;
import app.medicalid.lockscreen.activities.LockscreenGuardActivity;
import app.medicalid.settings.fragments.LockscreenPreferenceFragment;
import app.medicalid.sms_alert.SmsAlertActivity;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;

public class LockscreenHelper {

  public enum IntentContext {
    FLOATING_ICON,
    PREVIEW
  }

  /**
   * Every activity started here gets FLAG_ACTIVITY_NEW_TASK, which Android requires when an
   * activity is started from a context that is not an activity, such as a broadcast receiver.
   */
  private static Intent createIntent(Context context, Class<?> maybeLockscreenActivity) {
    Intent intent = new Intent();
    intent.setClass(context, maybeLockscreenActivity);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }

  /**
   * Adds the profile id as a long extra to the usual lockscreen intent.
   */
  public static void startLockscreenWithProfile(Context context, long profileId, IntentContext intentContext) {

    Intent intent = createLockscreenIntent(context, intentContext);
    intent.putExtra("EXTRA_PROFILE_ID", profileId);
    context.startActivity(intent);
  }

  /**
   * An SDK check picks one of two videos. If starting the viewer fails, for example because no app
   * can handle the link, the error is logged instead of crashing.
   */
  private static void openVideo(Context context, DialogInterface ignore1, int ignore2) {
    String videoLink;

    // Android O and later get their own video:
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
      videoLink = "https://youtu.be/pxPPZsoKbm4";
    }
    else {
      videoLink = "https://youtu.be/UNvOFsvjY4w";
    }

    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoLink));
      context.startActivity(intent);
    }
    catch (Throwable t) {
      Crashlytics.logException(t);
    }
  }

  public static void startLockscreen(Context context, IntentContext intentContext) {
    context.startActivity(createLockscreenIntent(context, intentContext));
  }

  public static void showAccessibilityDialog(Context context, Object obj, DialogInterface.OnCancelListener listener) {

    AlertDialog.Builder ab = new AlertDialog.Builder(context);

    LayoutInflater inflater = LayoutInflater.from(context);
    View v = inflater.inflate(R.layout.dialog_accessibility_service_activation_explanation, null);

    ImageView iv = (ImageView) v.findViewById(R.id.gif);
    int drawable;

    // The same SDK check picks which showcase animation Glide loads into the dialog's image view.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
      drawable = R.drawable.accessibility_service_activation_showcase_28;
    }
    else {
      drawable = R.drawable.accessibility_service_activation_showcase_25;
    }

    Glide.with(context).b().load(drawable).into(iv);

    ab.setMessage(context.getString(R.string.lockscreen_widget_dialog_accessibility_service_explanation, context.getString(R.string.app_name)));
    ab.setPositiveButton(R.string.action_ok, (DialogInterface dialog, int which) -> openAccessibilitySettings(obj, dialog, which));
    ab.setOnCancelListener(listener);
    ab.setView(v);
    ab.show();
  }

  /**
   * Starts SmsAlertActivity without an animation and passes opaqueBackground as a boolean extra.
   */
  public static void showSmsAlert(Context context, boolean opaqueBackground) {
    Intent intent = createIntent(context, SmsAlertActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    intent.putExtra("EXTRA_OPAQUE_BACKGROUND", opaqueBackground);
    context.startActivity(intent);
  }

  private static void noOp(DialogInterface ignore1, int ignore2) {};

  /**
   * obj must be a LockscreenPreferenceFragment or an Activity, because any other value goes to the
   * Activity cast. The result comes back to that object under request code 8888.
   */
  private static void openAccessibilitySettings(Object obj, DialogInterface ignore1, int ignore2) {

    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
    if (obj instanceof LockscreenPreferenceFragment) {
      ((LockscreenPreferenceFragment) obj).startActivityForResult(intent, 8888);
    }
    else {
      ((Activity) obj).startActivityForResult(intent, 8888);
    }
  }

  public static boolean isUnlocked(Context context) {

    // If the phone is asleep, then we are locked:
    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    // A screen that is not interactive counts as locked, whatever the keyguard says.
    if (!powerManager.isInteractive()) {
      return false;
    }

    // A device that isn't provisioned is treated as unlocked.
    boolean provisioned  = context == null || context.getContentResolver() == null ||
        Settings.Global.getInt(context.getContentResolver(), "device_provisioned", 0) != 0;

    if (!provisioned) {
      return true;
    }

    KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    // When the device is awake and provisioned, it counts as unlocked only if the keyguard is not
    // restricting input.
    boolean secured = km.inKeyguardRestrictedInputMode();

    return !secured;
  }

  private static Intent createLockscreenIntent(Context context, IntentContext intentContext) {

    Class<?> clazz = getLockscreenActivity(context, intentContext);
    Intent intent = createIntent(context, clazz);
    String extra = null;

    // FLOATING_ICON and PREVIEW each set their own boolean extra to true; a null intentContext
    // adds no extra.
    if (intentContext == IntentContext.FLOATING_ICON) {
      extra = "EXTRA_OPEN_FROM_FLOATING_ICON";
    }
    else if (intentContext == IntentContext.PREVIEW) {
      extra = "EXTRA_PREVIEW";
    }

    if (extra != null) {
      intent.putExtra(extra, true);
    }

    return intent;
  }

  public static void showAccessibilityVideoSuggestion(Context context) {
    AlertDialog.Builder ab = new AlertDialog.Builder(context);
    ab.setMessage(context.getString(R.string.lockscreen_widget_dialog_accessibility_service_video_suggestion,
        context.getString(R.string.app_name_unqualified)));
    ab.setNegativeButton(R.string.action_no_thanks, (DialogInterface dialog, int which) -> noOp(dialog, which));
    ab.setPositiveButton(R.string.action_yes, (DialogInterface dialog, int which) -> openVideo(context, dialog, which));
    ab.show();
  }

  private static Class<?> getLockscreenActivity(Context context, IntentContext intentContext) {

    Class<?> clazz = LockscreenActivity.class;

    // Up to Android O, if the security option is enabled, open the guard activity instead,
    // except for previews.
    SharedPreferencesHelper prefsHelper = new SharedPreferencesHelper(context);
    if (prefsHelper.isSecurityEnabled() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O && intentContext != IntentContext.PREVIEW) {
      clazz = LockscreenGuardActivity.class;
    }

    return clazz;
  }
}
