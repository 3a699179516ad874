/*
 * Pairs a database profile with its contact spans. getProperty forwards a property to dbProfile.a
 * and returns the result with the property's type.
 */
package app.medicalid.model;

import app.medicalid.db.model.ContactSpan;

import com.yahoo.squidb.d.r;

import java.util.List;

public final class Profile {

    public app.medicalid.db.model.Profile dbProfile;
    public List<ContactSpan> contactSpans;

    public Profile(app.medicalid.db.model.Profile dbProfile, List<ContactSpan> contactSpans) {
        this.dbProfile = dbProfile;
        this.contactSpans = contactSpans;
    }

    public final <T> T getProperty(r<T> property) {
        return dbProfile.a(property);
    }
}
