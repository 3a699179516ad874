/*
 * Pairs a database profile row with its contact list so both travel as one value, and passes field
 * and birthdate reads through to the wrapped profile.
 */
package app.medicalid.profile.model;

import app.medicalid.db.ContactSpan;
import app.medicalid.db.Profile;

import com.yahoo.squidb.sql.Property;

import java.util.List;

public final class ProfileSnapshot {

    public Profile profile;
    public List<ContactSpan> items;

    public Long getBirthdate() {
        return profile.getBirthdate();
    }

    public ProfileSnapshot(Profile profile, List<ContactSpan> items) {
        this.profile = profile;
        this.items = items;
    }

    public <T> T getValue(Property<T> field) {
        return profile.get(field, true);
    }

}
