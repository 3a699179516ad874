package app.medicalid.profile.ui;

import android.app.Application;

import b.q.a_2;
import b.q.p;

import app.database.ProfileRepository;
import app.medicalid.profile.model.ProfileSnapshot;

public class ProfileViewModel extends a_2 {

    public final ProfileRepository repository;

    public long profileId;
    public p<ProfileSnapshot> profileLiveData;

    public ProfileViewModel(Application application) {
        super(application);
        repository = new ProfileRepository(this.c_4);
    }

    /**
     * Each call swaps in a new live data object, so observers of the old one get nothing more.
     */
    public void loadProfile(long profileId) {
        this.profileId = profileId;

        ProfileRepository conn = this.repository;

        p<ProfileSnapshot> target = new p<>();
        conn.loadProfileWithContacts(profileId, target);

        profileLiveData = target;
    }

    public <T> void saveField(d.j.a.e.p<T> field, T value) {
        ProfileRepository conn = this.repository;
        // The id is captured now, so a queued write still targets this profile after loadProfile
        // changes it.
        long id = this.profileId;

        // Writes run on the repository executor, never on the caller's thread.
        conn.executor.execute(() -> {
            conn.setProfileValue(field, value, id);
        });
    }
}
