package app.medicalid.util;

import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import app.medicalid.R;

public class Browser {

	public static void openUrl(android.app.Activity activity, String url) {
		CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
		// Toolbar uses the app's primary colour, resolved through the application context.
		int toolbarColor = ContextCompat.getColor(activity.getApplicationContext(), R.color.primary);
		builder.a.putExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, toolbarColor);
		// Share menu item and URL-bar hiding are always enabled.
		builder.a.putExtra("android.support.customtabs.extra.SHARE_MENU_ITEM", true);
		builder.a.putExtra(CustomTabsIntent.EXTRA_ENABLE_URLBAR_HIDING, true);

		// Optional item lists are attached only when non-null.
		if (builder.b != null) {
			builder.a.putParcelableArrayListExtra(CustomTabsIntent.EXTRA_MENU_ITEMS, builder.b);
		}

		if (builder.d != null) {
			builder.a.putParcelableArrayListExtra(CustomTabsIntent.EXTRA_TOOLBAR_ITEMS, builder.d);
		}

		builder.a.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", builder.e);
		CustomTabsIntent customTabsIntent = new CustomTabsIntent(builder.a, builder.c);
		Uri uri = Uri.parse(url);
		customTabsIntent.a.setData(uri);
		ContextCompat.startActivity(activity, customTabsIntent.a, customTabsIntent.b);
	}
}
