/*
 * Turns incoming broadcasts into show or hide requests for the lockscreen widget. onReceive makes
 * two independent checks on the same action. An alarm-start action (a wake-up start, a focus
 * change with hasFocus true, or any entry in alarmActions) sends app.medicalid.ACTION_HIDE_WIDGET.
 * An onDestroy action from either wake-up package sends app.medicalid.ACTION_SHOW_WIDGET.
 * LockscreenReceiver handles both of those actions, so this receiver never touches the overlay
 * itself.
 */
package app.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

import java.util.List;

public final class AlarmStateReceiver extends BroadcastReceiver {

    public static String onDestroyAction = "com.changemystyle.gentlewakeup.onDestroy";
    public static String onWindowsFocusAction = "com.changemystyle.gentlewakeup.onWindowsFocusChanged";
    public static String startWakeupAction = "com.changemystyle.gentlewakeup.startWakeup";
    /**
     * Actions treated as an alarm starting. They are matched as exact strings through
     * List.contains, and the list holds no null, so a null action never matches.
     */
    public static List<String> alarmActions = com.google.common.collect.Lists.newArrayList(new String[]{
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
    });

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Timber.d("Received action '%s'.", action);
        boolean detectedAlarmState = false;
        // Each check puts the constant first, so a null action falls through every branch without
        // throwing.
        if(startWakeupAction.equals(action)) {
            detectedAlarmState = true;
        } else if(onWindowsFocusAction.equals(action) && intent.getBooleanExtra("hasFocus", false)) {
            detectedAlarmState = true;
        } else if("com.changemystyle.gentlewakeuppro.startWakeup".equals(action)) {
            detectedAlarmState = true;
        } else if("com.changemystyle.gentlewakeuppro.onWindowsFocusChanged".equals(action) && intent.getBooleanExtra("hasFocus", false)) {
            detectedAlarmState = true;
        } else {
            if(alarmActions.contains(action)) {
                detectedAlarmState = true;
            }
        }
        if(detectedAlarmState) {
            Timber.d("An alarm clock start has been detected.");
            Intent intent2 = new Intent("app.medicalid.ACTION_HIDE_WIDGET");
            context.sendBroadcast(intent2);
        }
        // The flag is reset so the end-of-alarm check starts fresh. No action is in both sets, so
        // at most one broadcast goes out per call.
        detectedAlarmState = false;
        if(!onDestroyAction.equals(action)) {
            if("com.changemystyle.gentlewakeuppro.onDestroy".equals(action)) {
                detectedAlarmState = true;
            }
        } else {
            detectedAlarmState = true;
        }
        if(detectedAlarmState) {
            Timber.d("The end of an alarm clock has been detected.");
            Intent intent2 = new Intent("app.medicalid.ACTION_SHOW_WIDGET");
            context.sendBroadcast(intent2);
        }
    }
}
