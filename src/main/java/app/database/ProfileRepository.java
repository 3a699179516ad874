package app.database;

import android.content.Context;

import app.medicalid.db.ContactSpan;
import app.medicalid.db.Profile;
import app.medicalid.profile.model.ProfileSnapshot;

import common.util.media.image.PhotoUtils;

import d.j.a.b.h_2;
import d.j.a.e.i_2;
import d.j.a.e.o;
import d.j.a.e.q;

import j.a.a_2;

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
        // once, while the second task waits on the first's result.
        this.executor = Executors.newFixedThreadPool(2);
    }

    /**
     * Only the first matching row is used. With no row, data is left unchanged.
     */
    public void loadProfilePhoto(long profileId, b.q.p data, Context context) {
        q query = q.m(Profile.rowId, Profile.photoUri)
                .n(Profile.rowId.k(profileId));

        h_2 cursor = database.J(Profile.class, query);

        try {
            if (cursor.moveToNext()) {
                data.h(PhotoUtils.loadPhoto(context, (String) cursor.a(Profile.photoUri)));
            }
        } finally {
            cursor.c.close();
        }
    }

    /**
     * Returns data at once and fills it later from a pool thread: null when the profile is
     * missing, and no update at all if loading throws.
     */
    public b.q.p<ProfileSnapshot> loadProfileWithContacts(final long profileId, final b.q.p<ProfileSnapshot> data) {
        final Future<Profile> future = executor.submit(() -> (Profile) database.p(Profile.class, profileId));

        executor.execute(() -> {
                    q query = q.m(ContactSpan.allColumns)
                            .n(ContactSpan.profileId.k(profileId));

                    h_2 cursor = database.J(ContactSpan.class, query);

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

                        if (profile == null) {
                            data.h(null);
                        } else {
                            data.h(new ProfileSnapshot(profile, spans));
                        }
                    } catch (Throwable t) {
                        a_2.a(t);
                    }
                }
        );

        return data;
    }

    /**
     * Publishes profile.s() even when the insert fails, or null when any profile already exists.
     */
    public void createFirstProfileIfNone(b.q.p data) {
        if (database.i(Profile.class, null) == 0) {
            final long now = System.currentTimeMillis();

            Profile profile = new Profile();
            profile.setCreatedAt(now);
            profile.setUpdatedAt(now);

            if (!database.I(profile)) {
                a_2.c("Failed to create first profile");
            }

            data.h(profile.s());
        } else {
            data.h(null);
        }
    }

    /**
     * Both deletes share one transaction. database.Q() is reached only if both succeed, and
     * database.o() runs in every case.
     */
    public Boolean deleteProfile(Long profileId) {
        database.c();

        Boolean result;

        try {
            // Remove profile
            database.l(Profile.class, profileId);

            // Remove attached contacts
            database.n(ContactSpan.class, ContactSpan.profileId.k(profileId));

            database.Q();
            result = true;
        } catch (Throwable t) {
            a_2.a(t);

            result = false;
        } finally {
            database.o();
        }

        return result;
    }

    /**
     * The ordering on viewPosition, then createdAt, decides which profile q returns.
     */
    public void getDefaultProfile(b.q.p result) {
        q query = q.m(Profile.allColumns)
                .l(o.d(Profile.viewPosition), o.d(Profile.createdAt));

        result.h((Profile) database.q(Profile.class, query));
    }

    public void getAllProfiles(b.q.p data) {
        q query = q.m(Profile.allColumns)
                .l(o.d(Profile.viewPosition), o.d(Profile.createdAt));

        h_2 cursor = database.J(Profile.class, query);

        ArrayList<Profile> profiles = new ArrayList<>(cursor.getCount());

        try {
            while (cursor.moveToNext()) {
                profiles.add(new Profile(cursor));
            }
        } finally {
            cursor.c.close();
        }

        data.h(profiles);
    }

    public void getProfiles(b.q.p profiles) {
        profiles.h(database.j(Profile.class));
    }

    /**
     * A null or empty list returns true and keeps the existing contacts, so it cannot clear them.
     * Otherwise all spans of the profile are replaced in one transaction, and each given span gets
     * profileId set on it.
     */
    public Boolean saveContacts(List<ContactSpan> spans, Long profileId) {
        if (spans == null || spans.isEmpty())
            return true;

        database.c();

        Boolean result;

        try {
            // Remove existing contacts
            database.k(i_2.f(ContactSpan.tableInfo)
                    .g(ContactSpan.profileId.k(profileId)));

            // Insert the ones in the given list
            for (ContactSpan contact : spans) {
                contact.setProfileId(profileId);
                database.I(contact);
            }

            database.Q();
            result = true;
        } catch (Throwable t) {
            a_2.a(t);

            result = false;
        } finally {
            database.o();
        }

        return result;
    }

    /**
     * Builds a partial Profile holding only updatedAt and the changed property, then applies it to
     * the row with this id.
     */
    public void setProfileValue(d.j.a.e.p property, Object value, long profileId) {
        Profile profile = new Profile();
        profile.setUpdatedAt(System.currentTimeMillis());
        profile.m(property, value);

        database.T(Profile.rowId.k(profileId), profile);
    }
}
