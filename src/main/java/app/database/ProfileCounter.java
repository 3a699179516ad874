/*
 * Counts profile rows in the shared AppDatabase. The null criterion makes count include every row.
 */
package app.database;

import android.content.Context;

import app.medicalid.db.Profile;

public final class ProfileCounter {

    public final AppDatabase database;

    public ProfileCounter(Context context) {
        this.database = AppDatabase.getInstance(context);
    }

    public int countProfiles() {
        return database.count(Profile.class, null);
    }
}
