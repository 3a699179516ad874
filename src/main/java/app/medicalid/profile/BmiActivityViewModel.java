/*
 * Holds one profile repository, built from the application context when the view model is created
 * and reachable inside the package through a final field.
 */
package app.medicalid.profile;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.medicalid.db.ProfileRepository;

public class BmiActivityViewModel extends AndroidViewModel {

	final ProfileRepository repository;

	public BmiActivityViewModel(Application application) {
		super(application);

		repository = new ProfileRepository(application.getApplicationContext());
	}

}
