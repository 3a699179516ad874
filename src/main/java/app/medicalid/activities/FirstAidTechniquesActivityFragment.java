/*
 * Fragment that only inflates the first-aid techniques layout, without attaching it to the
 * container itself, and does nothing else.
 */
package app.medicalid.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.medicalid.R;

public class FirstAidTechniquesActivityFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_first_aid_techniques, container, false);
    }
}
