package app.medicalid.lockscreen.receivers;

import android.content.Context;
import android.content.Intent;

import app.medicalid.lockscreen.IntentFactory;
import app.medicalid.util.ActionLauncher;
import app.medicalid.util.LockscreenLauncher;

import timber.log.Timber;

/**
 * Lock screen event handler which displays the full activity on the lock screen
 * as soon as the screen turns on, unless an alarm alert is in progress.
 */
public class OverlayLockscreenReceiver extends LockscreenReceiver {

    @Override
    public void onReceive( final Context context , final Intent intent ) {
        final String action = intent.getAction();
        Timber.d( "OverlayLockscreenReceiver action=%s" , action );

        switch ( action ) {
            case Intent.ACTION_SCREEN_ON:
                // Nothing is launched without the overlay permission or while the feature is
                // disabled.
                if ( ActionLauncher.hasOverlayPermission( context ) && IntentFactory.isEnabled( context ) ) {

                    // Skip the compatibility lock screen once if an alarm alert is in progress
                    boolean keepLockscreen = false;

                    // The flag is read and cleared under the same lock AlarmClockReceiver uses, so
                    // one alarm suppresses exactly one launch.
                    synchronized ( AlarmClockReceiver.class ) {
                        keepLockscreen = AlarmClockReceiver.alarmInProgress;
                        if ( keepLockscreen ) {
                            AlarmClockReceiver.alarmInProgress = false;
                        }
                    }

                    if ( !keepLockscreen ) {
                        LockscreenLauncher.launch( context , true );
                        Timber.d( "Compatibility lock screen displayed" );
                    }
                    else {
                        Timber.d( "Compatibility lock screen not displayed due to alarm alert in progress" );
                    }
                }
                break;
        }
    }

}
