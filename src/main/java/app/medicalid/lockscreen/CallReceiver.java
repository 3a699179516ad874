package app.medicalid.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import timber.log.Timber;

/**
 * Broadcast receiver which receives phone state changes in order to hide the lockscreen widget while a call is
 * ringing and show it again once the phone is idle.
 */
public class CallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Any other action is ignored.
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            Timber.d("Call event received");

            String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            Intent broadcastIntent = null;
            // Only RINGING hides and IDLE shows. Other states, such as an answered call (OFFHOOK),
            // send nothing, so the widget stays hidden until the phone is idle.
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(phoneState)) {
                Timber.d("Device is ringing");
                broadcastIntent = new Intent("app.medicalid.ACTION_HIDE_WIDGET");
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {
                Timber.d("Device is back to idle");
                broadcastIntent = new Intent("app.medicalid.ACTION_SHOW_WIDGET");
            }
            if (broadcastIntent != null) {
                // These actions are the hide and show broadcasts that the lockscreen receiver in
                // AccessibilityService listens for.
                context.sendBroadcast(broadcastIntent);
            }
        }
    }
}
