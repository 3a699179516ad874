/*
 * Opens a URL in a Custom Tab whose toolbar uses R.color.primary, with the default share menu item
 * and a URL bar that hides on scroll. The string is parsed as given, without any checks.
 */
package app.medicalid.util;

import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import app.medicalid.R;

public class Browser {

	public static void openUrl(android.app.Activity activity, String url) {
		CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
		int toolbarColor = ContextCompat.getColor(activity.getApplicationContext(), R.color.primary);
		builder.setToolbarColor(toolbarColor);
		builder.addDefaultShareMenuItem();
		builder.enableUrlBarHiding();

		CustomTabsIntent customTabsIntent = builder.build();
		Uri uri = Uri.parse(url);
		customTabsIntent.launchUrl(activity, uri);
	}
}
