package app.medicalid.util;

import android.os.Build;
import android.view.View;

public final class Compatibility {

	private Compatibility() { }

	/**
	 * Removes default list view paddings on devices older than Lollipop.
	 *
	 * @param rootView Layout or view acting as root holder
	 */
	public static void clearListPadding(View rootView) {
		// Only below Lollipop; the root view must contain android.R.id.list there, or this throws.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			rootView.findViewById(android.R.id.list).setPadding(0, 0, 0, 0);
		}
	}
}
