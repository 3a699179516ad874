package app.medicalid.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.medicalid.db.Database;
import app.medicalid.db.model.Profile;
import app.medicalid.profile.ProfileImageActivity;

import com.crashlytics.android.Crashlytics;
import com.yahoo.squidb.d.k;
import com.yahoo.squidb.d.q;
import com.yahoo.squidb.d.s;

/**
 * A collection of profile utilities.
 */
public class Profiles {

    /** Returns the row ID of the first profile, or -1 if there is none. */
    public static long getProfileId(Database db) {
        // -1 is never a row ID, so callers can test for no profile.
        Profile profile = findProfile(db, Profile.rowIdField);
        if (profile == null) {
            return -1;
        } else {
            return profile.getRowId();
        }
    }

    /**
     * Creates a new profile, inserts it into the database and returns it.
     */
    public static Profile createProfile(Context context) {
        // Created and updated use the same timestamp, so a new profile starts unmodified.
        long currentDateTime = System.currentTimeMillis();
        Profile profile = new Profile();
        profile.setCreatedAt(currentDateTime);
        profile.setUpdatedAt(currentDateTime);
        boolean inserted = Database.getInstance(context).persist(profile);
        if (!inserted) {
            // A failed insert is only logged; the unsaved profile is still returned.
            Crashlytics.a("Failed to create new profile from WelcomeActivity");
        }
        return profile;
    }

    /** Returns the first profile ordered by view position and creation date, or {@code null}. */
    public static Profile findProfile(Database db, k<?>... properties) {
        // Which profile counts as first comes from this ordering: view position, then creation
        // time. getProfileId and hasSpecialProfile both depend on it.
        return db.fetchByQuery(Profile.class, s.a(properties)
                .a(q.a(Profile.viewPositionField), q.a(Profile.createdAtField)));
    }

    /** Opens the profile with row ID {@code profileId}. */
    public static void openProfile(Activity activity, long profileId) {
        startProfileActivity(activity, profileId, null);
    }

    /**
     * Opens the profile for contact URI {@code contactUri}.
     *
     * @param activity the activity
     * @param contactUri the contact URI
     */
    public static void openProfile(Activity activity, Uri contactUri) {
        // The -1 is not sent, because a non-null URI takes precedence in startProfileActivity.
        startProfileActivity(activity, -1, contactUri);
    }

    /**
     * <p>Packages {@code profileId} or {@code contactUri} and starts the profile activity.</p>
     *
     * @param activity the activity
     * @param profileId the profile's row ID
     * @param contactUri the contact URI
     */
    private static void startProfileActivity(
            Activity activity,
            long profileId,
            Uri contactUri) {
        Intent intent = new Intent(activity.getApplicationContext(), ProfileImageActivity.class);

        // Exactly one extra is set: the URI when present, otherwise the row ID. The receiving
        // activity must check both keys.
        if (contactUri == null) {
            intent.putExtra("EXTRA_PROFILE_ID", profileId);
        } else {
            intent.putExtra("EXTRA_CONTACT_URI", contactUri);
        }

        // The flag and overridePendingTransition(0, 0) together open the activity with no
        // transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /** Returns the number of profiles contained in the database. */
    public static int countProfiles(Context context) {
        return Database.getInstance(context).countAll(Profile.class);
    }

    /** Returns {@code true} if the first profile's gender value is 2. */
    public static boolean hasSpecialProfile(Context context) {
        Profile profile = findProfile(Database.getInstance(context), Profile.genderField);
        // With no profile, the result is false.
        return profile != null && profile.getGender() == 2;
    }
}
