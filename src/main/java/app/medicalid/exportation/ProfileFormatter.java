package app.medicalid.exportation;

import android.content.Context;

import app.medicalid.db.model.Profile;

/**
 * Base class for classes in charge of "rendering" a profile as a plain text string or any other
 * kind of data.
 *
 */
public abstract class ProfileFormatter<T> {

    /**
     * Fixed at construction; subclasses read both when producing their result of type T.
     */
    protected final Context context;
    protected final Profile profile;

    protected ProfileFormatter(Context context, Profile profile) {
        this.context = context;
        this.profile = profile;
    }
}
