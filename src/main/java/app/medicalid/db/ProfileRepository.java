/*
 * Reads and writes profiles and their contact spans on a two-thread pool. Loads return an empty
 * LiveData holder at once, which is filled when the queued task finishes. Writes return a
 * Future<Boolean> whose FALSE means the work threw and was passed to a_2.a. getProfile combines
 * two tasks: one reads the profile row while the other reads its spans and then waits on the first
 * task's Future. Multi-step writes bracket their steps with f(), g() and h(); h() always runs, and
 * g() is reached only after every step.
 */
package app.medicalid.db;

import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.o;

import app.medicalid.db.model.ContactSpan;
import app.medicalid.db.model.Profile;

import com.crashlytics.android.a_2;
import com.yahoo.squidb.a.b_2;
import com.yahoo.squidb.a.i;
import com.yahoo.squidb.a.j;
import com.yahoo.squidb.d.g;
import com.yahoo.squidb.d.q;
import com.yahoo.squidb.d.r;
import com.yahoo.squidb.d.s;
import com.yahoo.squidb.d.x;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class ProfileRepository {

    private final Database database;
    private final ExecutorService executor;

    public ProfileRepository(Context context) {
        this.database = Database.getInstance(context);
        // Two threads let getProfile's profile read and span read run side by side. Tasks are not
        // ordered relative to each other.
        this.executor = Executors.newFixedThreadPool(2);
    }

    private Boolean replaceSpans(List spans, Long profileId) {
        // A null list returns TRUE and leaves the profile's stored spans as they are.
        if (spans == null) {
            return Boolean.TRUE;
        }
        database.f();
        try {
            j database = this.database;
            com.yahoo.squidb.d.j remove = com.yahoo.squidb.d.j.a(ContactSpan.TABLE).a(ContactSpan.profileIdField.a(profileId));
            if (database.a(remove) > 0) {
                int operation = b_2.a_2.c;
                database.a(remove.a);
            }

            // Each span is stamped with this profile's id before it is written, so spans carried
            // over from another profile are reassigned.
            for (Object obj : spans) {
                ContactSpan span = (ContactSpan) obj;
                span.a(ContactSpan.profileIdField, profileId);
                this.database.a(span);
            }

            this.database.g();
            return Boolean.TRUE;
        } catch (Throwable th) {
            a_2.a(th);
            return Boolean.FALSE;
        } finally {
            database.h();
        }
    }

    private void loadProfileUri(long profileId, o<Uri> profileUri, Context context) {
        s select = s.a(Profile.rowIdField, Profile.photoFilenameField).a(Profile.rowIdField.a(Long.valueOf(profileId)));
        i cursor = database.a(Profile.class, select);
        try {
            // Only the first matching row is read. An unknown id leaves the holder unfilled.
            if (cursor.moveToNext()) {
                profileUri.a(Profile.getPhotoUri(context, (String) cursor.a(Profile.photoFilenameField)));
            }
        } finally {
            cursor.close();
        }
    }

    private void loadProfileWithSpans(long profileId, Future future, o liveData) {
        s select = s.a(ContactSpan.fields).a(ContactSpan.profileIdField.a(Long.valueOf(profileId)));
        i cursor = database.a(ContactSpan.class, select);
        // Spans are read on this thread while the profile row is read on the other.
        List spans = new ArrayList(cursor.getCount());
        try {
            while (cursor.moveToNext()) {
                spans.add(new ContactSpan(cursor));
            }
        } finally {
            cursor.close();
        }

        try {
            // Blocks until readProfile finishes.
            Profile profile = (Profile) future.get();
            if (profile == null) {
                // A missing profile is handed over as null rather than leaving the holder
                // unfilled.
                liveData.a((Object) null);
            } else {
                liveData.a(new app.medicalid.model.Profile(profile, spans));
            }
        } catch (Throwable th) {
            // An exception from the Future is passed to a_2.a, and nothing is handed over.
            a_2.a(th);
        }
    }

    private void loadProfiles(o<List<Profile>> profiles) {
        s select = s.a(Profile.fields).a(q.a(Profile.viewPositionField), q.a(Profile.createdAtField));
        i cursor = database.a(Profile.class, select);
        List<Profile> profileList = new ArrayList(cursor.getCount());
        try {
            while (cursor.moveToNext()) {
                profileList.add(new Profile(cursor));
            }
        } finally {
            cursor.close();
        }
        profiles.a(profileList);
    }

    private void writeProfileField(r field, Object value, long profileId) {
        // A fresh Profile carries only the new updated-at time and the one changed field, and it
        // is applied to the row matching profileId.
        Profile values = new Profile();
        values.setUpdatedAt(Long.valueOf(System.currentTimeMillis()));
        values.a(field, value);
        database.a(Profile.rowIdField.a(Long.valueOf(profileId)), values);
    }

    private Profile readProfile(long profileId) {
        return this.database.a(Profile.class, profileId, new r[0]);
    }

    private Boolean deleteProfile(Long profileId) {
        // The profile row and its spans are removed inside one bracket; g() is reached only if
        // both steps complete.
        database.f();
        try {
            database.a(Profile.class, profileId.longValue());
            j database = this.database;
            g where = ContactSpan.profileIdField.a(profileId);
            x table = database.a(ContactSpan.class);
            com.yahoo.squidb.d.j query = com.yahoo.squidb.d.j.a(table);
            if (where != null) {
                query.a(where);
            }

            if (database.a(query) > 0) {
                int operation = b_2.a_2.c;
                database.a(table);
            }

            this.database.g();
            return Boolean.TRUE;
        } catch (Throwable th) {
            a_2.a(th);
            return Boolean.FALSE;
        } finally {
            database.h();
        }
    }

    private void createFirstProfileIfEmpty(o<Long> firstProfileId) {
        Long id = null;
        // Only an empty table gets a new profile, with created and updated times set to the same
        // instant; otherwise null is handed over.
        if (database.b(Profile.class) == 0) {
            long currentTime = System.currentTimeMillis();
            Profile createProfile = new Profile();
            createProfile.setCreatedAt(Long.valueOf(currentTime));
            createProfile.setUpdatedAt(Long.valueOf(currentTime));
            // A failed write is reported, yet whatever row id the profile then holds is still
            // handed over.
            if (!database.a(createProfile)) {
                a_2.a("Failed to create first profile");
            }
            id = createProfile.getRowId();
        }
        firstProfileId.a(id);
    }


    public final LiveData<Uri> getProfileUri(Context context, long profileId) {
        o<Uri> profileUri = new o<>();
        executor.execute(() -> loadProfileUri(profileId, profileUri, context));
        return profileUri;
    }

    public final o<Long> getFirstProfileId() {
        o<Long> firstProfileId = new o<>();
        // The Future from submit is not kept; the id arrives through the holder.
        executor.submit(() -> createFirstProfileIfEmpty(firstProfileId));
        return firstProfileId;
    }

    public final o<app.medicalid.model.Profile> getProfile(long profileId) {
        // Builds a new holder. The two-argument form lets a caller reuse one it already observes.
        return getProfile(profileId, new o<>());
    }

    public final o<app.medicalid.model.Profile> getProfile(long profileId, o<app.medicalid.model.Profile> liveData) {
        // Submitted before the span load, so the Future exists when loadProfileWithSpans waits on
        // it.
        Future future = executor.submit(() -> readProfile(profileId));
        executor.execute(() -> loadProfileWithSpans(profileId, future, liveData));
        return liveData;
    }

    public final Future<Boolean> deleteProfileAsync(Long profileId) {
        return executor.submit(() -> deleteProfile(profileId));
    }

    public final Future<Boolean> saveSpansAsync(Long profileId, List<ContactSpan> spans) {
        return executor.submit(() -> replaceSpans(spans, profileId));
    }

    public final <T> void updateProfileField(long profileId, r<T> field, T value) {
        // No result or completion signal reaches the caller.
        executor.execute(() -> writeProfileField(field, value, profileId));
    }

    public final LiveData<List<Profile>> getProfiles() {
        o<List<Profile>> profiles = new o<>();
        executor.execute(() -> loadProfiles(profiles));
        return profiles;
    }
}
