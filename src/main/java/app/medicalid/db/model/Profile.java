/*
 * Defines the Profile table model with twenty columns. They cover timestamps and a view position,
 * three name parts, a birthdate, a photo filename, a blood type, gender and measurement fields, an
 * organ donor flag, and four medical text fields. Fourteen columns carry a DEFAULT clause, and the
 * static block gives storage the same fourteen values. Those are 0 for the timestamps, birthdate
 * and blood type, empty strings for names, -1 for gender and measurements, and false for organ
 * donor. Getters return boxed types, and the photo URI helper delegates to ProfileSpec.
 */
package app.medicalid.db.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;

import com.yahoo.squidb.a.i;
import com.yahoo.squidb.a.k;
import com.yahoo.squidb.a.l;
import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.ContentValuesStorage;
import com.yahoo.squidb.d.r;
import com.yahoo.squidb.d.x;
import com.yahoo.squidb.d.y;

/**
 * The <code>Profile</code> model represents a medical and emergency identity profile for a person.
 */
public class Profile extends AndroidTableModel {

    /**
     * Twenty slots: rowid at index 0 plus the nineteen columns assigned at indexes 1 to 19.
     */
    public static final r<?>[] FIELDS = new r[20];

    /** The pre-defined <code>x</code> instance for this model class */
    public static final x table = new x(Profile.class, FIELDS, "Profile");

    /** Model reference used when defining this model's fields */
    public static final y schema = new y(Profile.class, table.d());

    /** Pre-defined fields */
    public static final r.d rowIdField = new r.d(schema, "rowid");
    public static final r.d createdAtField;
    public static final r.d updatedAtField;
    public static final r.c_2 viewPositionField;

    public static final r.g firstNameField;
    public static final r.g middleNameField;
    public static final r.g lastNameField;
    public static final r.d birthdateField;
    public static final r.g photoFilenameField;
    public static final r.c_2 bloodTypeField;
    public static final r.c_2 genderField;
    public static final r.c_2 heightUnitField;
    public static final r.b_2 heightValueField;
    public static final r.c_2 weightUnitField;
    public static final r.b_2 weightValueField;
    public static final r.a_2 organDonorField;

    public static final r.g allergiesAndReactionsField;
    public static final r.g medicalConditionsField;
    public static final r.g medicalNotesField;
    public static final r.g medicationsField;

    protected static final l storage;

    public static final Parcelable.Creator<Profile> CREATOR;

    static {
        table.a(rowIdField);
        // These DEFAULT 0 clauses match the 0L values given to storage for createdAt and updatedAt
        // below.
        createdAtField = new r.d(schema, "createdAt", "DEFAULT 0");
        updatedAtField = new r.d(schema, "updatedAt", "DEFAULT 0");
        viewPositionField = new r.c_2(schema, "viewPosition", "DEFAULT 2147483647");

        // ProfileSpec's display-name helpers call isEmpty() on these names and show a localized
        // unknown-name string when all are empty. So '' rather than NULL is the state for a name
        // that was never entered.
        firstNameField = new r.g(schema, "firstName", "DEFAULT ''");
        middleNameField = new r.g(schema, "middleName", "DEFAULT ''");
        lastNameField = new r.g(schema, "lastName", "DEFAULT ''");
        // ProfileSpec.getBirthdateDisplay treats 0 like null and shows the unknown-birthdate
        // string instead of an age. The default 0 therefore stands for no birthdate.
        birthdateField = new r.d(schema, "birthdate", "DEFAULT 0");
        // This column has no default. ProfileSpec.getPhotoUriForProfile returns null when it is
        // null.
        photoFilenameField = new r.g(schema, "photoFilename");
        // ProfileSpec.getBloodTypeName uses this value directly as an index into the blood_types
        // array. The default 0 therefore selects the array's first entry.
        bloodTypeField = new r.c_2(schema, "bloodType", "DEFAULT 0");
        // Gender and the four height and weight fields all share -1 as their default, both here
        // and in storage.
        genderField = new r.c_2(schema, "gender", "DEFAULT -1");
        heightUnitField = new r.c_2(schema, "heightUnit", "DEFAULT -1");
        heightValueField = new r.b_2(schema, "heightValue", "DEFAULT -1");
        weightUnitField = new r.c_2(schema, "weightUnit", "DEFAULT -1");
        weightValueField = new r.b_2(schema, "weightValue", "DEFAULT -1");
        // With the default 0 (storage false), ProfileSpec.getOrganDonorLabel picks the
        // organ_keeper string.
        organDonorField = new r.a_2(schema, "organDonor", "DEFAULT 0");

        // These four text columns have no DEFAULT clause and get no storage entry, unlike the
        // fields above.
        allergiesAndReactionsField = new r.g(schema, "allergiesAndReactions");
        medicalConditionsField = new r.g(schema, "medicalConditions");
        medicalNotesField = new r.g(schema, "medicalNotes");
        medicationsField = new r.g(schema, "medications");

        FIELDS[0] = rowIdField;
        FIELDS[1] = createdAtField;
        FIELDS[2] = updatedAtField;
        FIELDS[3] = viewPositionField;
        FIELDS[4] = firstNameField;
        FIELDS[5] = middleNameField;
        FIELDS[6] = lastNameField;
        FIELDS[7] = birthdateField;
        FIELDS[8] = photoFilenameField;
        FIELDS[9] = bloodTypeField;
        FIELDS[10] = genderField;
        FIELDS[11] = heightUnitField;
        FIELDS[12] = heightValueField;
        FIELDS[13] = weightUnitField;
        FIELDS[14] = weightValueField;
        FIELDS[15] = organDonorField;
        FIELDS[16] = allergiesAndReactionsField;
        FIELDS[17] = medicalConditionsField;
        FIELDS[18] = medicalNotesField;
        FIELDS[19] = medicationsField;

        new Profile();
        storage = new ContentValuesStorage();
        storage.a(createdAtField.d(), 0L);
        storage.a(updatedAtField.d(), 0L);
        // Integer.MAX_VALUE is 2147483647, the number in viewPositionField's DEFAULT clause.
        storage.a(viewPositionField.d(), Integer.MAX_VALUE);
        storage.a(firstNameField.d(), "");
        storage.a(middleNameField.d(), "");
        storage.a(lastNameField.d(), "");
        storage.a(birthdateField.d(), 0L);
        storage.a(bloodTypeField.d(), 0);
        storage.a(genderField.d(), -1);
        storage.a(heightUnitField.d(), -1);
        storage.a(heightValueField.d(), -1);
        storage.a(weightUnitField.d(), -1);
        storage.a(weightValueField.d(), -1);
        storage.a(organDonorField.d(), false);
        CREATOR = new com.yahoo.squidb.android.b_2<>(Profile.class);
    }

    /**
     * Static helper method used to generate a URI to a local photo file
     *
     * @param context the context to work with
     * @param photoFilename the photo's filename
     * @return a URI to the photo file in the local directory for this package
     *
     */
    public static Uri getPhotoUri(Context context, String photoFilename) {
        // ProfileSpec.getPhotoUri returns null for a null filename or when no external pictures
        // directory is available. Otherwise it returns a file URI for that name inside the
        // directory.
        return ProfileSpec.getPhotoUri(context, photoFilename);
    }

    public Profile() {
        super();
    }

    /**
     * Runs the no-argument constructor first, then hands the query to a.
     */
    public Profile(i<Profile> query) {
        this();
        a(query);
    }

    @Override
    public final l b() {
        return storage;
    }

    @Override
    public final r.d a() {
        return rowIdField;
    }

    @Override
    public final k a(long rowId) {
        super.a(rowId);
        return this;
    }

    @Override
    public final long c() {
        return super.c();
    }

    @Override
    public Object clone() {
        // The cast throws ClassCastException if super.h() returns anything other than a Profile.
        return (Profile) super.h();
    }

    public final Profile setCreatedAt(Long createdAt) {
        a(createdAtField, createdAt);
        return this;
    }

    public final Profile setUpdatedAt(Long updatedAt) {
        a(updatedAtField, updatedAt);
        return this;
    }

    public final Long getUpdatedAt() {
        return a(updatedAtField);
    }

    public final String getFirstName() {
        return a(firstNameField);
    }

    public final String getMiddleName() {
        return a(middleNameField);
    }

    public final String getLastName() {
        return a(lastNameField);
    }

    public final Long getBirthdate() {
        return a(birthdateField);
    }

    public final Integer getBloodType() {
        return a(bloodTypeField);
    }

    public final Integer getGender() {
        return a(genderField);
    }

    public final Integer getHeightUnit() {
        return a(heightUnitField);
    }

    public final Double getHeightValue() {
        return a(heightValueField);
    }

    public final Integer getWeightUnit() {
        return a(weightUnitField);
    }

    public final Double getWeightValue() {
        return a(weightValueField);
    }

    public final Boolean getOrganDonor() {
        return a(organDonorField);
    }

    public final String getAllergiesAndReactions() {
        return a(allergiesAndReactionsField);
    }

    public final String getMedicalConditions() {
        return a(medicalConditionsField);
    }

    public final String getMedicalNotes() {
        return a(medicalNotesField);
    }

    public final String getMedications() {
        return a(medicationsField);
    }
}
