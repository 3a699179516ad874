package app.medicalid.util;

import android.os.Build;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public final class Activity {

	private Activity() { }

	/**
	 * Make sure the current window keeps screen on.
	 *
	 * @param activity Activity
	 */
	public static void keepScreenOn(AppCompatActivity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Make sure the current activity displays on lockscreen.
	 *
	 * @param activity Activity
	 */
	public static void showWhenLocked(AppCompatActivity activity) {
		// From API 27 the activity method is used; older versions use the window flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			activity.setShowWhenLocked(true);
		} else {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
	}
}
