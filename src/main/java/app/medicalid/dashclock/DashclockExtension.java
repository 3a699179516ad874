/*
 * Publishes a fixed DashClock entry for the app: each update, whatever its reason, builds fresh
 * data with the logo, the status text ICE, the app name and a long description, plus a click
 * intent that opens the lock screen activity.
 */
package app.medicalid.dashclock;

import android.content.Intent;

import app.medicalid.R;
import app.medicalid.lockscreen.IntentFactory;
import app.medicalid.lockscreen.activities.LockscreenActivity;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;

import timber.log.Timber;

public class DashclockExtension extends DashClockExtension {

    @Override
    protected final void onUpdateData( final int reason ) {
        Timber.d("Update triggered, reason=%d", reason );

        String body = getString( R.string.widget_lockscreen_long_description );
        Intent intent = IntentFactory.createIntent(getApplicationContext(), LockscreenActivity.class);
        ExtensionData data = new ExtensionData();
        data.visible(true);
        data.icon(R.drawable.ic_logo_white_48dp);
        data.status("ICE");
        data.expandedTitle(getString( R.string.app_name ));
        data.expandedBody(body);
        data.contentDescription(body);
        data.clickIntent(intent);
        // Nothing is kept between calls, so each publish replaces the whole entry.
        publishUpdate(data);
    }
}
