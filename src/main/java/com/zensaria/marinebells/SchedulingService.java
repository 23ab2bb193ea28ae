/*
 * Runs on each alarm broadcast to work out the current ship's bell and watch from the clock and
 * post them as a notification. onHandleIntent calls sendNotification and then releases the wake
 * lock that AlarmReceiver took. sendNotification derives the bell count (1 to 8) and the watch
 * name, then picks a matching raw sound and vibration pattern. It posts under a fixed ID, so each
 * bell replaces the last. The static MainActivity.mute flag decides whether sound and vibration
 * are attached.
 */
package com.zensaria.marinebells;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

/**
 * Posts a notification announcing the current ship's bell.
 */
public class SchedulingService extends IntentService {
    private NotificationManager mNotificationManager;
    /**
     * Kept fixed so each new bell notification replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;

    public SchedulingService() {
        super("SchedulingService");
    }

    private void sendNotification(String title) {

        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Instantiate a Calendar
        Calendar cal = Calendar.getInstance();

        int hour24 = cal.get(Calendar.HOUR_OF_DAY);     // 24-hour clock hour (0 - 23)
        int minute = cal.get(Calendar.MINUTE);          // minutes

        // Bells count two per hour within a four-hour watch, plus one after the half hour; the
        // watch's first hour gives 0, which is read as 8. Examples: 14:30 gives 2*2+1 = 5; 16:00
        // gives 8 and ends a watch; 16:30 gives 9, which is folded to 1 below; 17:00 gives 2.
        int bellNumtoPlay = hour24 % 4;
        bellNumtoPlay *= 2;
        if (bellNumtoPlay == 0){
            bellNumtoPlay = 8;
        }
        bellNumtoPlay += minute / 30;
        boolean watchEnd = bellNumtoPlay == 8;

        if (bellNumtoPlay == 9){
            bellNumtoPlay = 1;
        }

        // Ranges from 0 to 7; it indexes the eight vibration patterns and selects the singular
        // word when one bell is rung.
        int bellSuffixNum = bellNumtoPlay - 1;

        // Looks up the raw resources bells1 to bells8 by name at run time.
        String resourceName = "bells" + Integer.toString(bellNumtoPlay);
        int resID = getResources().getIdentifier(resourceName , "raw", getPackageName());


        Uri resourceUri = Uri.parse("android.resource://"
                + getPackageName() + "/" + resID);

        String watchBell = getString(R.string.bells_plural);
        if (bellSuffixNum == 0) {watchBell = getString(R.string.bell_singular);}

        // Row n holds n+1 pulses of 250 ms, with 100 ms between the two pulses of a pair and 600
        // ms between pairs, starting with no delay.
        long[][] vibratePatterns = {
                {0, 250 },
                {0, 250, 100, 250},
                {0, 250, 100, 250, 600, 250},
                {0, 250, 100, 250, 600, 250, 100, 250 },
                {0, 250, 100, 250, 600, 250, 100, 250, 600, 250 },
                {0, 250, 100, 250, 600, 250, 100, 250, 600, 250, 100, 250},
                {0, 250, 100, 250, 600, 250, 100, 250, 600, 250, 100, 250, 600, 250},
                { 0, 250, 100, 250, 600, 250, 100, 250, 600, 250, 100, 250, 600, 250, 100, 250 }
        };

        // Eight bells, on the hour that ends a watch, is counted in the previous watch
        int watchIndex = cal.get(Calendar.HOUR_OF_DAY) / 4;
        if (watchEnd) {
            watchIndex--;
        }
        // Only eight bells at 00:00 drives the index to -1. It is counted in index 5, the watch of
        // the evening before, while 20:00 drops from 5 to 4.
        if (watchIndex < 0) {
            watchIndex = 5;
        }

        String watchName = getString(R.string.middle);
        switch (watchIndex) {
            case 0:
                watchName = getString(R.string.middle);
                break;
            case 1:
                watchName = getString(R.string.morning);
                break;
            case 2:
                watchName = getString(R.string.forenoon);
                break;
            case 3:
                watchName = getString(R.string.afternoon);
                break;
            case 4:
                watchName = getString(R.string.dog);
                break;
            case 5:
                watchName = getString(R.string.first);
                break;
            }

        // Tapping the notification opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), 0);

            // When muted, the notification carries only its title text, with no sound or vibration
            // pattern attached.
            if (MainActivity.mute) {
                     NotificationCompat.Builder notificationBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.ic_bell_ring)
                                    .setContentTitle(Integer.toString(bellNumtoPlay) + " " + watchBell
                                            + " " + getString(R.string.onthe) + " " + watchName + " "
                                                + getString(R.string.watch));
                    notificationBuilder.setContentIntent(contentIntent);
                        mNotificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            }

            else {
                    NotificationCompat.Builder notificationBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.ic_bell_ring)
                                    .setContentTitle(Integer.toString(bellNumtoPlay) + " " + watchBell
                                            + " " + getString(R.string.onthe) + " " + watchName + " "
                                                + getString(R.string.watch))
                                    .setSound(resourceUri)
                                    .setVibrate(vibratePatterns[bellSuffixNum]);

                    notificationBuilder.setContentIntent(contentIntent);
                    mNotificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            }



    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sendNotification(getString(R.string.doodle_found));
        // Releases the wake lock taken by AlarmReceiver.startWakefulService. It comes after the
        // notification is sent, so the device stays awake until the bell has been posted.
        AlarmReceiver.completeWakefulIntent(intent);

    }


}
