package app.medicalid.lockscreen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * Receive some intents and act with them.
 */
public abstract class LockscreenReceiver extends BroadcastReceiver {

    /**
     * Remove the components displayed on the lock screen, if needed.
     *
     * @param context   Context
     */
    public void tearDown( final Context context ) {
        // Empty method in order to be overridden
    }

}
