/*
 * Schedules the app's alarms with AlarmManager and turns each alarm broadcast into a wakeful start
 * of SchedulingService. setAlarm arms a repeating half-hourly alarm under request code 333 and
 * enables BootReceiver. cancelAlarm cancels that alarm by building a matching PendingIntent and
 * disables BootReceiver again. ringAlarm fires a single alarm at the current time under request
 * code 0, so it neither replaces the repeating alarm nor is cancelled with it.
 */
package com.zensaria.marinebells;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.Calendar;

public class AlarmReceiver extends WakefulBroadcastReceiver {

    /**
     * Both fields are overwritten by each scheduling call and are used only within that call.
     */
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;

    public void cancelAlarm(Context context) {

        // The half-hourly alarm is found again by its request code, whichever instance set it.
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(PendingIntent.getBroadcast(context, 333,
                new Intent(context, AlarmReceiver.class), 0));

        // Disable {@code BootReceiver} so that it doesn't restart the alarm
        // when the device reboots.
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Holds a wake lock while SchedulingService runs, keeping the device awake until the
        // service releases it through completeWakefulIntent.
        startWakefulService(context, (new Intent(context, SchedulingService.class)));

    }

    public void ringAlarm(Context context) {
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, AlarmReceiver.class);

        // Request code 0 keeps this PendingIntent distinct from the repeating one (333), so this
        // one-shot broadcast leaves the half-hourly schedule in place.
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        Calendar calendar = Calendar.getInstance();

        // The trigger time is now, so the receiver fires at once and the current bell rings.
        alarmMgr.set(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), alarmIntent);

    }

    void setAlarm(Context context) {

        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, AlarmReceiver.class);

        alarmIntent = PendingIntent.getBroadcast(context, 333, intent, 0);

        Calendar calendar = Calendar.getInstance();
        int roundHour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Examples: 14:10 gives 14:30, and 14:45 gives 15:00. At 23:45 the hour becomes 24, which
        // a lenient Calendar rolls over to 00:00 the next day. Seconds and milliseconds keep their
        // current values.
        int roundMinute = 30;

        // Round to the next half hour
        if (minute > 30){
            roundMinute = 0;
            roundHour += 1;
        }

        calendar.set(Calendar.HOUR_OF_DAY, roundHour);
        calendar.set(Calendar.MINUTE, roundMinute);

        // One bell per half hour.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, alarmIntent);

        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // This pairs with the disable in cancelAlarm, so BootReceiver is active only while the
        // alarm is set.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
