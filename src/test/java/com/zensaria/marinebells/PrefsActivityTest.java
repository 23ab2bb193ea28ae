/*
 * Drives the app through Robolectric as a user would: it launches MainActivity, follows its
 * hand-off to PrefsActivity, taps preference rows, and checks what the shadow AlarmManager and
 * PackageManager record. openSettings and click are static so SchedulingServiceTest can reuse
 * them, and restoreClock undoes any zone that SchedulingServiceTest.setClock installed.
 */
package com.zensaria.marinebells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class PrefsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

    @After
    public void restoreClock() {
        TimeZone.setDefault(SchedulingServiceTest.ZONE);
    }

    /** Launches the app as the launcher does and opens the settings screen that it starts. */
    static ActivityController<PrefsActivity> openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes the intent MainActivity started, so the settings screen opens exactly as it would
        // from a launch.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(main.isFinishing());
        return Robolectric.buildActivity(PrefsActivity.class, next).setup();
    }

    /** Taps the row of the preference with this key. */
    static void click(ActivityController<PrefsActivity> screen, String key) {
        ListView list = screen.get().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                // Clicking a row acts on that preference as a tap would; for "bells" and "mute"
                // this flips and saves the value, which reaches PrefsActivity's change listener.
                list.performItemClick(null, i, i);
            }
        }
    }

    private int bootReceiverState() {
        // Reports the component state that AlarmReceiver gives BootReceiver, so the tests can tell
        // whether a reboot would restore the bells.
        return context.getPackageManager().getComponentEnabledSetting(
                new ComponentName(context, BootReceiver.class));
    }

    @Test
    public void startOpensSettingsScreen() {
        ListView list = openSettings().get().findViewById(android.R.id.list);
        String titles = "";
        for (int i = 0; i < list.getCount(); i++) {
            titles += ((Preference) list.getItemAtPosition(i)).getTitle() + ";";
        }
        assertEquals("Ring the bells;Mute;Ring now;", titles);
    }

    @Test
    public void bellsOnSetsHalfHourlyAlarm() {
        click(openSettings(), "bells");
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 30 × 60 × 1000 = 1,800,000 ms, one half hour between repeats.
        assertEquals(30 * 60 * 1000, alarm.getIntervalMs());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
    }

    @Test
    public void firstBellIsTheNextHalfHour() {
        // Each row is start hour and minute, then the expected hour and minute of the first
        // trigger; with the clock 30 seconds past the start minute, 14:30 keeps 14:30, 14:45 moves
        // to 15:00 and 23:45 wraps to 0:00.
        int[][] startAndFirstBell = {{14, 10, 14, 30}, {14, 30, 14, 30}, {14, 45, 15, 0}, {23, 45, 0, 0}};
        for (int[] times : startAndFirstBell) {
            SchedulingServiceTest.setClock(times[0], times[1]);
            new AlarmReceiver().setAlarm(context);
            Calendar first = Calendar.getInstance();
            // getNextScheduledAlarm also removes the alarm, so each row reads the one its own
            // setAlarm call made.
            first.setTimeInMillis(alarms.getNextScheduledAlarm().getTriggerAtMs());
            assertEquals(times[2] + ":" + times[3],
                    first.get(Calendar.HOUR_OF_DAY) + ":" + first.get(Calendar.MINUTE));
        }
    }

    @Test
    public void ringNowSetsAlarmForNow() {
        click(openSettings(), "ring_now");
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(0, alarm.getIntervalMs());
        assertEquals(Calendar.getInstance().getTimeInMillis(), alarm.getTriggerAtMs(), 1000);
    }

    @Test
    public void bellsOffFromRecreatedScreenStopsHalfHourlyBells() {
        ActivityController<PrefsActivity> screen = openSettings();
        click(screen, "bells");
        click(screen, "ring_now");
        // Recreation swaps in a new PrefsActivity; the next tap must still reach a listener even
        // though onDestroy unregistered the old one.
        screen.recreate();
        click(screen, "bells");
        List<ScheduledAlarm> left = alarms.getScheduledAlarms();
        // Turning bells off removes only the repeating alarm; the one-shot ring-now alarm,
        // interval 0, stays pending.
        assertEquals(1, left.size());
        assertEquals(0, left.get(0).getIntervalMs());
        // With bells off, a reboot would not restore the alarm.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
    }

    @Test
    public void rebootRestoresHalfHourlyBells() {
        click(openSettings(), "bells");
        alarms.getNextScheduledAlarm(); // alarms do not survive a reboot
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the queued boot broadcast so BootReceiver has set the alarm before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30 * 60 * 1000, alarms.peekNextScheduledAlarm().getIntervalMs());
    }
}
