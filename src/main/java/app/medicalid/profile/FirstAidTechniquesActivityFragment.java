/*
 * Fragment whose onCreateView only inflates the first aid techniques layout, passing false so the
 * fragment manager attaches it.
 */
package app.medicalid.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.medicalid.R;

public class FirstAidTechniquesActivityFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_first_aid_techniques, container, false);
    }
}
