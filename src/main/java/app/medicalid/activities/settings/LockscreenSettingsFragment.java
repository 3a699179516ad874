/*
 * Fragment that only inflates fragment_lockscreen_settings, passing false so the fragment manager,
 * not this method, adds the view to the container.
 */
package app.medicalid.activities.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.medicalid.R;

public class LockscreenSettingsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lockscreen_settings, container, false);
        return rootView;
    }
}
