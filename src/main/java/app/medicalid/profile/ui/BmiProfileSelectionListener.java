/*
 * Reacts to a spinner choice on the BMI screen. It points the BMI fragment and its view model at
 * the chosen profile, then reloads that profile with its contacts.
 */
package app.medicalid.profile.ui;

import android.view.View;
import android.widget.AdapterView;

import app.medicalid.R;
import app.medicalid.profile.BmiActivity;
import app.medicalid.profile.BmiFragment;

import app.medicalid.db.Profile;

import java.util.List;

public class BmiProfileSelectionListener implements AdapterView.OnItemSelectedListener {

    public final BmiActivity activity;
    public final List profiles;

    public BmiProfileSelectionListener(BmiActivity activity, List profiles) {
        this.activity = activity;
        this.profiles = profiles;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position must index profiles in the same order the spinner was built from. Because
        // profiles is a raw List, this cast fails if it holds any other type.
        Profile profile = (Profile) this.profiles.get(position);
        long profileId = profile.getRowId();
        BmiFragment fragment = (BmiFragment) this.activity.getSupportFragmentManager().findFragmentById(R.id.fragment_bmi);
        fragment.profileId2 = profileId;
        fragment.viewModel.profileId = profileId;
        // The profile loads into the view model's existing LiveData, not a new one, so the
        // fragment's current observers stay attached.
        fragment.viewModel.repository.loadProfileWithContacts(profileId, fragment.viewModel.profileLiveData);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
