/*
 * Acts as the launch entry: it loads the saved mute flag into a static field, starts PrefsActivity
 * and finishes at once, so the settings screen is what stays open.
 */
package com.zensaria.marinebells;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * The start: reads the saved mute setting and opens the settings screen.
 */
public class MainActivity extends Activity {

    // SchedulingService posts a muted bell with no sound or vibration.
    public static boolean mute;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reloaded on every launch because the static field is back to false whenever the process
        // restarts.
        mute = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("mute", false);
        startActivity(new Intent(this, PrefsActivity.class));
        finish();
    }
}
