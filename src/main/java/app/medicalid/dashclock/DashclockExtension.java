package app.medicalid.dashclock;

import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import app.medicalid.R;
import app.medicalid.lockscreen.IntentFactory;
import app.medicalid.lockscreen.activities.LockscreenActivity;

import b.a.a_2;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;

/**
 * Publishes the same fixed entry on every update, whatever the reason; tapping it opens
 * LockscreenActivity.
 */
public class DashclockExtension extends DashClockExtension {

    @Override
    protected final void onUpdateData( final int reason ) {
        a_2.b("Update triggered, reason=%d", reason );

        String body = getString( R.string.widget_lockscreen_long_description );
        Intent intent = IntentFactory.createIntent(getApplicationContext(), LockscreenActivity.class);
        ExtensionData data = new ExtensionData();
        data.a = true;
        data.b = R.drawable.ic_logo_white_48dp;
        data.c = "ICE";
        data.d = getString( R.string.app_name );
        data.e = body;
        // The same description string is used for both of these fields.
        data.g = body;
        data.f = intent;
        try {
            a.a( data );
        }

        catch( RemoteException e ) {
            // A failed publish is only logged; no retry is made here.
            Log.e( "DashClockExtension", "Couldn't publish updated extension data.", e );
       }
    }
}
