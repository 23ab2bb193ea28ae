/*
 * Shows the preference fragment and reacts to edits of the default shared preferences: the "bells"
 * key schedules or cancels the repeating alarm, and the "mute" key is copied into
 * MainActivity.mute. Any fragment interaction rings the bell once, now. Listening starts in
 * onCreate and stops in onDestroy.
 */
package com.zensaria.marinebells;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Hosts PrefsFragment and acts on its settings: bells on or off, mute, and ring now.
 */
public class PrefsActivity extends Activity implements MainActivity.OnFragmentInteractionListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // replace rather than add, so a recreated activity holds one fragment instead of stacking
        // a second.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, PrefsFragment.newInstance()).commit();
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Comparing from the literal side also tolerates a null key.
        if ("bells".equals(key)) {
            if (prefs.getBoolean(key, false)) {
                new AlarmReceiver().setAlarm(this);
            } else {
                new AlarmReceiver().cancelAlarm(this);
            }
        } else if ("mute".equals(key)) {
            MainActivity.mute = prefs.getBoolean(key, false);
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        // The Uri is ignored; any interaction means ring now.
        new AlarmReceiver().ringAlarm(this);
    }
}
