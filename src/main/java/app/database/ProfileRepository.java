/*
 * Reads and writes profiles and the contact spans attached to them through the shared AppDatabase
 * instance. Most methods run on the caller's thread and either post a result to a MutableLiveData
 * or return a Boolean. loadProfileWithContacts instead splits its work across this class's own
 * two-thread pool. Writes that touch several rows (deleteProfile and saveContacts) wrap their
 * steps in one transaction, so a failure rolls back everything done before it.
 */
package app.database;

import android.content.Context;

import app.medicalid.db.ContactSpan;
import app.medicalid.db.Profile;
import app.medicalid.profile.model.ProfileSnapshot;

import app.medicalid.util.MedicalIdUtils;

import androidx.lifecycle.MutableLiveData;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.sql.Delete;
import com.yahoo.squidb.sql.Order;
import com.yahoo.squidb.sql.Query;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class ProfileRepository  {

    public final AppDatabase database;
    public final ExecutorService executor;

    public ProfileRepository(Context context) {
        this.database = AppDatabase.getInstance(context);
        // Two threads let the profile fetch and the span query in loadProfileWithContacts run at
        // the same time.
        this.executor = Executors.newFixedThreadPool(2);
    }

    /**
     * Only rowId and photoFilename are read. If no profile has this id, nothing is posted.
     */
    public void loadProfilePhoto(long profileId, MutableLiveData data, Context context) {
        Query query = Query.select(Profile.rowId, Profile.photoFilename)
                .where(Profile.rowId.eq(profileId));

        SquidCursor cursor = database.query(Profile.class, query);

        try {
            if (cursor.moveToNext()) {
                data.postValue(MedicalIdUtils.getPhotoUri(context, (String) cursor.get(Profile.photoFilename)));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the given LiveData at once, before either task finishes. The second task reads the
     * spans and then blocks on future.get() for the profile. If fetching the profile throws, the
     * error is logged and nothing is posted.
     */
    public MutableLiveData<ProfileSnapshot> loadProfileWithContacts(final long profileId, final MutableLiveData<ProfileSnapshot> data) {
        final Future<Profile> future = executor.submit(() -> (Profile) database.fetch(Profile.class, profileId));

        executor.execute(() -> {
                    Query query = Query.select(ContactSpan.allColumns)
                            .where(ContactSpan.profileId.eq(profileId));

                    SquidCursor cursor = database.query(ContactSpan.class, query);

                    ArrayList<ContactSpan> spans = new ArrayList<>(cursor.getCount());

                    try {
                        while (cursor.moveToNext()) {
                            spans.add(new ContactSpan(cursor));
                        }
                    } finally {
                        cursor.close();
                    }

                    try {
                        Profile profile = future.get();

                        // A missing profile posts null, so observers can tell an absent profile
                        // from one that has no contacts.
                        if (profile == null) {
                            data.postValue(null);
                        } else {
                            data.postValue(new ProfileSnapshot(profile, spans));
                        }
                    } catch (Throwable t) {
                        Timber.e(t);
                    }
                }
        );

        return data;
    }

    /**
     * Publishes profile.getRowId() even when the insert fails, or null when any profile already exists.
     */
    public void createFirstProfileIfNone(MutableLiveData data) {
        if (database.count(Profile.class, null) == 0) {
            // createdAt and updatedAt share one timestamp, so a new profile starts unmodified.
            final long now = System.currentTimeMillis();

            Profile profile = new Profile();
            profile.setCreatedAt(now);
            profile.setUpdatedAt(now);

            if (!database.persist(profile)) {
                Timber.e("Failed to create first profile");
            }

            data.postValue(profile.getRowId());
        } else {
            data.postValue(null);
        }
    }

    /**
     * Both deletes share one transaction. database.setTransactionSuccessful() is reached only if
     * both succeed, and database.endTransaction() runs in every case.
     */
    public Boolean deleteProfile(Long profileId) {
        database.beginTransaction();

        Boolean result;

        try {
            // Remove profile
            database.delete(Profile.class, profileId);

            // Remove attached contacts
            database.deleteWhere(ContactSpan.class, ContactSpan.profileId.eq(profileId));

            // Only reached when both deletes succeeded. If either throws, endTransaction rolls
            // back both.
            database.setTransactionSuccessful();
            result = true;
        } catch (Throwable t) {
            Timber.e(t);

            result = false;
        } finally {
            database.endTransaction();
        }

        return result;
    }

    /**
     * The ordering on viewPosition, then createdAt, decides which profile the query returns.
     */
    public void getDefaultProfile(MutableLiveData result) {
        Query query = Query.select(Profile.allColumns)
                .orderBy(Order.asc(Profile.viewPosition), Order.asc(Profile.createdAt));

        // fetchByQuery gives the first row or null. For example, with profiles at viewPosition 0
        // created at 200 and at viewPosition 0 created at 100, the one created at 100 is returned.
        result.postValue((Profile) database.fetchByQuery(Profile.class, query));
    }

    public void getAllProfiles(MutableLiveData data) {
        // Uses the same ordering as getDefaultProfile, so the first element of this list is the
        // default profile.
        Query query = Query.select(Profile.allColumns)
                .orderBy(Order.asc(Profile.viewPosition), Order.asc(Profile.createdAt));

        SquidCursor cursor = database.query(Profile.class, query);

        ArrayList<Profile> profiles = new ArrayList<>(cursor.getCount());

        try {
            while (cursor.moveToNext()) {
                profiles.add(new Profile(cursor));
            }
        } finally {
            cursor.close();
        }

        data.postValue(profiles);
    }

    public void getProfiles(MutableLiveData profiles) {
        // Posts the number of profiles, not the rows themselves.
        profiles.postValue(database.countAll(Profile.class));
    }

    /**
     * A null list returns true and keeps the existing contacts. Otherwise all spans of the profile
     * are replaced in one transaction, so an empty list clears them, and each given span gets
     * profileId set on it.
     */
    public Boolean saveContacts(List<ContactSpan> spans, Long profileId) {
        if (spans == null)
            return true;

        database.beginTransaction();

        Boolean result;

        try {
            // Remove existing contacts
            database.delete(Delete.from(ContactSpan.tableInfo)
                    .where(ContactSpan.profileId.eq(profileId)));

            // Insert the ones in the given list
            for (ContactSpan contact : spans) {
                // Overwrites any profile id the span already held.
                contact.setProfileId(profileId);
                if (!database.persist(contact)) {
                    // Throwing turns a failed persist into a rollback. For example, if the second
                    // of three spans fails, the old spans come back and none of the new ones
                    // remain.
                    throw new IllegalStateException("Failed to save contact");
                }
            }

            database.setTransactionSuccessful();
            result = true;
        } catch (Throwable t) {
            Timber.e(t);

            result = false;
        } finally {
            database.endTransaction();
        }

        return result;
    }

    public void setProfileValue(com.yahoo.squidb.sql.Property property, Object value, long profileId) {
        // The template holds only updatedAt and the given property, so the update writes just
        // those two columns on the row matching profileId. If no row matches, nothing changes.
        Profile profile = new Profile();
        profile.setUpdatedAt(System.currentTimeMillis());
        profile.set(property, value);

        database.update(Profile.rowId.eq(profileId), profile);
    }
}
