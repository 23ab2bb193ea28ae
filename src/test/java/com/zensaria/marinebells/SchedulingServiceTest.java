/*
 * Checks the bell notification that SchedulingService posts: its title from watch and bell count,
 * its sound and vibration, its mute handling, and the wake lock held from the alarm broadcast
 * until the service finishes. setClock fakes local time by choosing a default zone; restore resets
 * that zone and the static mute flag.
 */
package com.zensaria.marinebells;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class SchedulingServiceTest {

    /**
     * Captured when the class loads, before any test changes the default zone.
     */
    static final TimeZone ZONE = TimeZone.getDefault();
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Context context = RuntimeEnvironment.getApplication();

    /** Sets the default time zone so that the local clock reads hour:minute:30 now. */
    static void setClock(int hour, int minute) {
        // Milliseconds after local midnight; 13:40 gives (13 × 60 + 40) × 60,000 + 30,000 =
        // 49,230,000.
        long wanted = (hour * 60 + minute) * 60 * 1000L + 30 * 1000;
        // Epoch time modulo one day is the UTC time of day, so the offset is wanted minus that,
        // folded into [-12 h, 12 h); with UTC at 23:00 and 13:40:30 wanted it is -33,570,000 ms,
        // and that range fits the int cast.
        long offset = Math.floorMod(wanted - Calendar.getInstance().getTimeInMillis() + DAY / 2, DAY) - DAY / 2;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Test"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(ZONE);
        // mute is static and outlives a test, so it is cleared for the next one.
        MainActivity.mute = false;
    }

    private Notification bell() {
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1);
    }

    private Notification ringAt(int hour, int minute) {
        setClock(hour, minute);
        // Calling onHandleIntent directly runs the work on this thread, here with an empty intent.
        Robolectric.setupService(SchedulingService.class).onHandleIntent(new Intent());
        return bell();
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void alarmPostsBellUnderWakeLock() {
        setClock(13, 40);
        new AlarmReceiver().ringAlarm(context);
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The wake lock is already held once the fired alarm's broadcast has started the service.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        Robolectric.buildService(SchedulingService.class, started).create().get().onHandleIntent(started);

        // Finishing the work releases the lock.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals("3 bells on the Afternoon watch", title(bell()));
        Intent tap = shadowOf(bell().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void titleCountsBellsThroughEachWatch() {
        assertEquals("3 bells on the Afternoon watch", title(ringAt(13, 40)));
        assertEquals("1 bell on the Morning watch", title(ringAt(4, 40)));
        assertEquals("1 bell on the Middle watch", title(ringAt(0, 30)));
        // 0:10 still counts as the First watch's eighth bell, while 0:30 is the Middle watch's
        // first.
        assertEquals("8 bells on the First watch", title(ringAt(0, 10)));
    }

    @Test
    public void oneBellSoundsOnceAndBuzzesOnce() {
        Notification bell = ringAt(8, 35);
        assertEquals(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.bells1),
                bell.sound);
        // No delay, then one 250 ms buzz, matching the single bell.
        assertArrayEquals(new long[] {0, 250}, bell.vibrate);
    }

    @Test
    public void muteOnScreenSilencesBellsAfterRestartToo() {
        PrefsActivityTest.click(PrefsActivityTest.openSettings(), "mute");
        MainActivity.mute = false; // a new process starts unmuted until the app opens
        // Reopening reloads mute from the saved preference.
        PrefsActivityTest.openSettings();

        Notification bell = ringAt(13, 40);
        assertNull(bell.sound);
        assertNull(bell.vibrate);
    }
}
