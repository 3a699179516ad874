/*
 * Hosts the lock-screen settings by inflating fragment_lockscreen_settings, which presumably
 * contains the preference fragment; it has no state or logic of its own.
 */
package app.medicalid.settings.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.medicalid.R;

public class LockscreenSettingsFragment extends Fragment {

    @Override
    public
    View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lockscreen_settings, container, false);
    }
}
