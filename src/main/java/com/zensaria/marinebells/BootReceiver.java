/*
 * Reschedules the repeating bell alarm through a new AlarmReceiver whenever this receiver gets any
 * broadcast; the intent's action is not checked.
 */
package com.zensaria.marinebells;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Restores the half-hourly alarm after a reboot. AlarmReceiver enables it only while the bells
 * are on.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new AlarmReceiver().setAlarm(context);
    }
}
