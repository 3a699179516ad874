/*
 * View model that only owns a profile repository built on the application context, so the
 * repository survives configuration changes of the screens that use it.
 */
package app.medicalid.profile.ui;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.database.ProfileRepository;

public class RepositoryViewModel extends AndroidViewModel {

    public final ProfileRepository repository;

    public RepositoryViewModel(Application application) {
        super(application);
        this.repository = new ProfileRepository(application.getApplicationContext());
    }

}
