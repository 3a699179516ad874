/*
 * Base for summary builders, holding the context and profile that subclasses read when producing
 * their output.
 */
package app.medicalid.summary;

import android.content.Context;

import app.medicalid.db.Profile;

public abstract class SummaryBase<T> {

    public final Context context;
    public final Profile profile;

    public SummaryBase(Context context, Profile profile) {
        this.context = context;
        this.profile = profile;
    }
}
