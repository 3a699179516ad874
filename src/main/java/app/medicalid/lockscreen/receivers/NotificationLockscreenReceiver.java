package app.medicalid.lockscreen.receivers;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import app.medicalid.lockscreen.IntentFactory;
import app.medicalid.lockscreen.LocaleRefresher;
import app.medicalid.lockscreen.services.LockscreenNotificationService;
import app.medicalid.util.DeviceLockChecker;

import timber.log.Timber;

/**
 * Lock screen event handler which displays the Medical ID notification on the
 * lock screen.
 *
 *   - The notification will be displayed as soon as the screen turns on while
 *     no call is in progress.
 *   - The notification will be removed when the device is unlocked.
 */
public class NotificationLockscreenReceiver extends LockscreenReceiver {

    /**
     * Stop the lock screen notification service.
     *
     * @param context   Context
     */
    @Override
    public final void tearDown( final Context context ) {
        // stopService reports whether a running service was stopped.
        final Boolean success = context.stopService( new Intent( context , LockscreenNotificationService.class ) );
        Timber.d( "Lockscreen notification service stopped? %b" , success );

        super.tearDown( context );
    }

    @Override
    public void onReceive( final Context context , final Intent intent ) {
        final String action = intent.getAction();
        Timber.d( "LockscreenReceiver action=%s" , action );

        // A null action would throw here, and other actions are ignored.
        switch ( action ) {
            case Intent.ACTION_SCREEN_ON:
                // When the device is active (but still locked), we display the notification over the lockscreen
                final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
                // The notification is not shown while a call is ringing or in progress.
                if ( TelephonyManager.CALL_STATE_IDLE == telephonyManager.getCallState() && IntentFactory.isEnabled( context ) ) {
                    LocaleRefresher.showNotification( context );
                }
                break;

            case Intent.ACTION_USER_PRESENT:
                // When the device is unlocked, we no more need the notification
                final boolean showing = DeviceLockChecker.isDeviceLocked( context );
                Timber.d( "Device lockscreen unlocked. Is it required to remove Medical ID notification? %b" , showing );
                if ( !showing ) {
                    LocaleRefresher.removeNotification( context );
                }
                break;
        }
    }

}
