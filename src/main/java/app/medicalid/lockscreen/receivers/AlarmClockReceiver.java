/*
 * Reacts to alarm broadcasts by setting a static flag that an alarm is in progress. If the
 * compatibility lockscreen activity is showing, it finishes that activity and clears the flag
 * straight away. Otherwise the flag stays set, and OverlayLockscreenReceiver reads and resets it
 * under the same class lock to skip launching the lockscreen on the next screen-on.
 */
package app.medicalid.lockscreen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.medicalid.activities.CompatibilityLockscreenActivity;

import timber.log.Timber;

/**
 * Broadcast received by the application in order to know if an alarm is about
 * to be triggered, or is playing right now.
 */
public class AlarmClockReceiver extends BroadcastReceiver {

    /**
     * Alarm action names from various clock apps. onReceive does not check the action, so every
     * intent delivered here is treated as an alarm.
     */
    public static String[] alarmActions = {
            "com.android.alarmclock.ALARM_ALERT",
            "com.android.deskclock.ALARM_ALERT",
            "com.htc.android.worldclock.ALARM_ALERT",
            "com.lge.alarm.alarmclocknew",
            "com.mobitobi.android.gentlealarm.ALARM_INFO",
            "com.motorola.blur.alarmclock.ALARM_ALERT",
            "com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT",
            "com.samsung.sec.android.clockpackage.alarm.ALARM_STARTED_IN_ALERT",
            "com.sec.android.app.clockpackage.timer.TIMER_STARTED_IN_ALERT",
            "com.sec.android.app.clockpackage.timer.TIMER_STOP_IN_ALERT",
            "com.sonyericsson.alarm.ALARM_ALERT",
            "com.urbandroid.sleep.alarmclock.ALARM_ALERT",
            "zte.com.cn.alarmclock.ALARM_ALERT"
    } ;

    /* Class-wide context */
    public static Boolean alarmInProgress = false;

    @Override
    public void onReceive( final Context __context , final Intent __intent ) {
        Timber.d( "ALARM ALERT received: %s" , __intent.getAction() );

        // Uses the class object as the lock, the same one OverlayLockscreenReceiver takes before
        // reading and resetting the flag.
        synchronized ( AlarmClockReceiver.class ) {
            AlarmClockReceiver.alarmInProgress = true;

            if ( CompatibilityLockscreenActivity.current != null ) {
                // Once the activity has been finished, there is nothing left for the next
                // screen-on to skip, so the flag is reset.
                CompatibilityLockscreenActivity.current.finish();
                AlarmClockReceiver.alarmInProgress = false;
            }
        }
    }

}
