/*
 * Tracks one profile id and delegates to ProfileRepository. loadProfile stores the id and replaces
 * profile with the repository's result; updateProperty writes one field for the stored id;
 * refreshProfile reloads into the existing profile object. loadProfile must run first, because
 * until then profile is null and profileId is 0.
 */
package app.medicalid.profile;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.o;

import app.medicalid.db.ProfileRepository;
import app.medicalid.model.Profile;

import com.yahoo.squidb.sql.Property;

/**
 * View model that loads and updates a single profile.
 */
public class ProfileViewModel extends AndroidViewModel {

	public long profileId;

	public o<Profile> profile;

	public final ProfileRepository repository;

	public ProfileViewModel(Application application) {
		super(application);

		repository = new ProfileRepository(getApplication());
	}

	public final void loadProfile(final long profileId) {
		this.profileId = profileId;
		this.profile = repository.getProfile(profileId);
	}

	public final <T> void updateProperty(final Property<T> property, final T value) {
		repository.updateProfileField(profileId, property, value);
	}

	public final void refreshProfile(final long profileId) {
		this.profileId = profileId;
		// Passes the current profile object, so it must already hold the result of loadProfile.
		this.repository.reloadProfile(profileId, this.profile);
	}

}
