/*
 * Tracks one profile id, loads that profile with its contacts into LiveData, and writes single
 * fields back through the repository's executor.
 */
package app.medicalid.profile.ui;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.database.ProfileRepository;
import app.medicalid.profile.model.ProfileSnapshot;

public class ProfileViewModel extends AndroidViewModel {

    public final ProfileRepository repository;

    public long profileId;
    public MutableLiveData<ProfileSnapshot> profileLiveData;

    public ProfileViewModel(Application application) {
        super(application);
        repository = new ProfileRepository(getApplication());
    }

    public void loadProfile(long profileId) {
        this.profileId = profileId;

        ProfileRepository conn = this.repository;

        // Each load creates a new LiveData and replaces the field. Observers must attach after
        // this call, because ones attached to the previous instance get no more data.
        MutableLiveData<ProfileSnapshot> target = new MutableLiveData<>();
        conn.loadProfileWithContacts(profileId, target);

        profileLiveData = target;
    }

    public <T> void saveField(com.yahoo.squidb.sql.Property<T> field, T value) {
        ProfileRepository conn = this.repository;
        // The id is read now, so a save queued before a later loadProfile still writes to the
        // earlier profile.
        long id = this.profileId;

        conn.executor.execute(() -> {
            conn.setProfileValue(field, value, id);
        });
    }
}
