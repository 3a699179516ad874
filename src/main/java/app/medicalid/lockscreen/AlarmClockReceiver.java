/*
 * Notes that an alarm has started alerting by setting a static flag that other code can read; this
 * receiver never clears it.
 */
package app.medicalid.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasted intent indicating that an alarm is alerting.
 * 
 */
public class AlarmClockReceiver extends BroadcastReceiver {

  /**
   * Action strings that various clock apps broadcast when an alarm or timer alerts; this class
   * does not register them itself.
   */
  public static String alarmActions[] = new String[] {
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
  };

  public static Boolean alarmReceived = false;

  @Override
  public void onReceive(Context context, Intent intent) {
    b.a.a_2.b("ALARM ALERT received: %s",  intent.getAction());

    // Flag that an alarm is alerting.
    synchronized (AlarmClockReceiver.class) {
      // The write is made under the class lock, so readers that synchronize on the same class see
      // it.
      alarmReceived = true;
    }
  }
}
