/*
 * Shows the app's preferences from R.xml.preferences inside the fragment_prefs layout and forwards
 * clicks on the "ring_now" preference to the hosting activity. onAttach binds the host as the
 * listener. The click handler set in onCreate wraps the preference key in a Uri and passes it
 * through onButtonPressed. onDetach drops the listener, so later calls do nothing.
 */
package com.zensaria.marinebells;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A simple {@link PreferenceFragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link MainActivity.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link PrefsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PrefsFragment extends PreferenceFragment {

    /**
     * Set in onAttach and cleared in onDetach; while it is null, no host is notified.
     */
    private MainActivity.OnFragmentInteractionListener mListener;

    public PrefsFragment() {
        // Required empty public constructor
    }

    public static PrefsFragment newInstance() {
        return new PrefsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing here makes a host without the listener fail on attach, instead of silently
        // ignoring ring_now clicks later.
        if (context instanceof MainActivity.OnFragmentInteractionListener) {
            mListener = (MainActivity.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
        // The key itself becomes the Uri, for example "ring_now", so the host can tell which
        // preference was pressed. Returning true marks the click as handled.
        findPreference("ring_now").setOnPreferenceClickListener(preference -> {
            onButtonPressed(Uri.parse(preference.getKey()));
            return true;
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_prefs, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
