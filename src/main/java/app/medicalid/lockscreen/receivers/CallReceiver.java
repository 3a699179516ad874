package app.medicalid.lockscreen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import app.medicalid.db.AppSettings;
import app.medicalid.lockscreen.IntentFactory;
import app.medicalid.lockscreen.LocaleRefresher;

import timber.log.Timber;

/**
 * Broadcast that triggers when the phone call state changes. It hides the
 * floating icon while the device is ringing, and restores the floating icon or
 * the notification once the device is back to idle.
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive( final Context context , final Intent intent ) {
        Timber.d( "Call event received" );

        // The mode is read fresh on every broadcast.
        final AppSettings.LockscreenMode lockscreenMode = new AppSettings( context ).getLockscreenMode();
        // The state may be null. Calling equals on the constant avoids a NullPointerException.
        final String state = intent.getStringExtra( TelephonyManager.EXTRA_STATE );

        // The icon is removed on ringing and re-added on idle. OFFHOOK is ignored, so the icon
        // stays hidden for the whole call.
        if ( lockscreenMode == AppSettings.LockscreenMode.FLOATING_ICON ) {
            if ( TelephonyManager.EXTRA_STATE_RINGING.equals( state ) ) {
                Timber.d( "Device is ringing" );
                context.sendBroadcast( new Intent( "app.medicalid.ACTION_REMOVE_FLOATING_ICON" ) );
            }
            else if ( TelephonyManager.EXTRA_STATE_IDLE.equals( state ) ) {
                Timber.d( "Device is back to idle" );
                context.sendBroadcast( new Intent( "app.medicalid.ACTION_ADD_FLOATING_ICON" ) );
            }
        }
        else if ( lockscreenMode == AppSettings.LockscreenMode.NOTIFICATION &&
                TelephonyManager.EXTRA_STATE_IDLE.equals( state ) &&
                IntentFactory.isEnabled( context ) )
        {
            // In notification mode only the return to idle matters, and only while the feature is
            // enabled.
            Timber.d( "Restoring notification on the lockscreen" );
            LocaleRefresher.showNotification( context );
        }
    }

}
