/*
 * SquiDB model for the Profile table, holding one person's medical ID data: names, birthdate,
 * photo filename, blood type, gender, height and weight with units, organ donation choice and
 * free-text medical fields. The static Property fields define the columns, allColumns lists them
 * for tableInfo, and defaultValues repeats the SQL DEFAULT clauses so a new model reads the values
 * a fresh row would. The other methods turn stored values into text through a Context: names are
 * joined from their non-empty parts, blood type and age come from string resources, and the organ
 * donation code picks one of two strings or none.
 */
package app.medicalid.db;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;
import android.text.format.DateFormat;

import app.medicalid.R;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.data.ValuesStorage;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

import java.util.Calendar;
import java.util.Date;

public class Profile extends com.yahoo.squidb.android.AndroidTableModel {
  /**
   * Twenty-one slots, filled below in an order that differs from the declaration order, with
   * organDonation last at index 20.
   */
  public static final Property<?>[] allColumns = new Property[21];
  public static final Table tableInfo = new Table(Profile.class, allColumns, "Profile", null);
  public static final TableModelName schema = new TableModelName(Profile.class, tableInfo.getName());

  public static final Property.LongProperty rowId = new Property.LongProperty(schema, "rowid");
  /**
   * Times and birthdate default to 0, and getBirthdateText reads a 0 birthdate as no date entered.
   */
  public static final Property.LongProperty createdAt =
      new Property.LongProperty(schema, "createdAt", "DEFAULT 0");
  public static final Property.LongProperty updatedAt =
      new Property.LongProperty(schema, "updatedAt", "DEFAULT 0");
  public static final Property.IntegerProperty viewPosition =
      new Property.IntegerProperty(schema, "viewPosition", "DEFAULT 2147483647");
  public static final Property.StringProperty firstName =
      new Property.StringProperty(schema, "firstName", "DEFAULT ''");
  public static final Property.StringProperty middleName =
      new Property.StringProperty(schema, "middleName", "DEFAULT ''");
  public static final Property.StringProperty lastName =
      new Property.StringProperty(schema, "lastName", "DEFAULT ''");
  public static final Property.LongProperty birthdate =
      new Property.LongProperty(schema, "birthdate", "DEFAULT 0");
  public static final Property.StringProperty photoFilename = new Property.StringProperty(schema, "photoFilename");
  public static final Property.IntegerProperty bloodType =
      new Property.IntegerProperty(schema, "bloodType", "DEFAULT 0");
  public static final Property.IntegerProperty gender =
      new Property.IntegerProperty(schema, "gender", "DEFAULT -1");
  public static final Property.IntegerProperty heightUnit =
      new Property.IntegerProperty(schema, "heightUnit", "DEFAULT -1");
  public static final Property.DoubleProperty heightValue =
      new Property.DoubleProperty(schema, "heightValue", "DEFAULT -1");
  public static final Property.IntegerProperty weightUnit =
      new Property.IntegerProperty(schema, "weightUnit", "DEFAULT -1");
  public static final Property.DoubleProperty weightValue =
      new Property.DoubleProperty(schema, "weightValue", "DEFAULT -1");
  public static final Property.IntegerProperty organDonation =
      new Property.IntegerProperty(schema, "organDonation", "DEFAULT 1");
  public static final Property.BooleanProperty organDonor =
      new Property.BooleanProperty(schema, "organDonor", "DEFAULT 0");
  /**
   * These four text columns and photoFilename have no DEFAULT clause and no entry in
   * defaultValues, so they can read null; getPhotoUri checks for that.
   */
  public static final Property.StringProperty allergiesAndReactions =
      new Property.StringProperty(schema, "allergiesAndReactions");
  public static final Property.StringProperty medicalConditions =
      new Property.StringProperty(schema, "medicalConditions");
  public static final Property.StringProperty medicalNotes = new Property.StringProperty(schema, "medicalNotes");
  public static final Property.StringProperty medications = new Property.StringProperty(schema, "medications");

  static {
    // Sets the rowid property and fills allColumns in one block, after every Property above has
    // been built.
    tableInfo.setRowIdProperty(rowId);
    allColumns[0] = rowId;
    allColumns[1] = createdAt;
    allColumns[2] = updatedAt;
    allColumns[3] = viewPosition;
    allColumns[4] = firstName;
    allColumns[5] = middleName;
    allColumns[6] = lastName;
    allColumns[7] = birthdate;
    allColumns[8] = photoFilename;
    allColumns[9] = bloodType;
    allColumns[10] = gender;
    allColumns[11] = heightUnit;
    allColumns[12] = heightValue;
    allColumns[13] = weightUnit;
    allColumns[14] = weightValue;
    allColumns[15] = organDonor;
    allColumns[16] = allergiesAndReactions;
    allColumns[17] = medicalConditions;
    allColumns[18] = medicalNotes;
    allColumns[19] = medications;
    allColumns[20] = organDonation;
  }

  public static final ValuesStorage defaultValues;

  static {
    // Each entry matches its column's SQL DEFAULT; organDonation defaults to 1, which
    // getOrganDonorText maps to the organ_donor string.
    ValuesStorage defaults = new com.yahoo.squidb.android.ContentValuesStorage();
    defaults.put(createdAt.getName(), 0L);
    defaults.put(updatedAt.getName(), 0L);
    defaults.put(viewPosition.getName(), Integer.MAX_VALUE);
    defaults.put(firstName.getName(), "");
    defaults.put(middleName.getName(), "");
    defaults.put(lastName.getName(), "");
    defaults.put(birthdate.getName(), 0L);
    defaults.put(bloodType.getName(), 0);
    defaults.put(gender.getName(), -1);
    defaults.put(heightUnit.getName(), -1);
    defaults.put(heightValue.getName(), -1);
    defaults.put(weightUnit.getName(), -1);
    defaults.put(weightValue.getName(), -1);
    defaults.put(organDonor.getName(), false);
    defaults.put(organDonation.getName(), 1);
    defaultValues = defaults;
  }

  public static final Parcelable.Creator<Profile> CREATOR =
      new com.yahoo.squidb.android.ModelCreator<>(Profile.class);

  /**
   * Loads the cursor's current row into this model.
   */
  public Profile(SquidCursor<Profile> source) {
    readPropertiesFromCursor(source);
  }

  public Profile() {
    super();
  }

  public Profile setCreatedAt(Long value) {
    set(createdAt, value);
    return this;
  }

  public Profile setUpdatedAt(Long value) {
    set(updatedAt, value);
    return this;
  }

  public String getFirstName() {
    return get(firstName);
  }

  public String getLastName() {
    return get(lastName);
  }

  public Long getBirthdate() {
    return get(birthdate);
  }

  public Integer getBloodType() {
    return get(bloodType);
  }

  public String getMedicalNotes() {
    return get(medicalNotes);
  }

  public Integer getHeightUnit() {
    return get(heightUnit);
  }

  public Double getHeightValue() {
    return get(heightValue);
  }

  public Integer getWeightUnit() {
    return get(weightUnit);
  }

  public Double getWeightValue() {
    return get(weightValue);
  }

  /**
   * Uses only first and last names. Example: first "F" with an empty last name gives "F"; both
   * empty gives the default_unknown_name string. The '' defaults mean an unset name reads as empty
   * here.
   */
  public String getFullName(Context context) {
    String firstName = getFirstName();
    String lastName = getLastName();
    boolean hasFirstName = !firstName.isEmpty();
    boolean hasLastName = !lastName.isEmpty();

    if (hasFirstName && hasLastName) {
      return firstName + " " + lastName;
    } else if (hasFirstName && !hasLastName) {
      return firstName;
    } else if (!hasFirstName && hasLastName) {
      return lastName;
    } else {
      return context.getString(R.string.default_unknown_name);
    }
  }

  /**
   * Joins whichever of first, middle and last names are non-empty with single spaces, in that
   * order; the seven branches cover every combination with at least one name. Example: first "F",
   * middle "", last "L" gives "F L", and all three empty gives default_unknown_name.
   */
  public String getDisplayName(Context context) {
    String firstName = this.getFirstName();
    String middleName = this.get(Profile.middleName);
    String lastName = this.getLastName();

    boolean hasFirstName = !firstName.isEmpty();
    boolean hasMiddleName = !middleName.isEmpty();
    boolean hasLastName = !lastName.isEmpty();

    if (hasFirstName && hasMiddleName && hasLastName) {
      return firstName + " " + middleName + " " + lastName;
    } else if (hasFirstName && !hasMiddleName && hasLastName) {
      return firstName + " " + lastName;
    } else if (hasFirstName && hasMiddleName && !hasLastName) {
      return firstName + " " + middleName;
    } else if (!hasFirstName && hasMiddleName && hasLastName) {
      return middleName + " " + lastName;
    } else if (!hasFirstName && !hasMiddleName && hasLastName) {
      return lastName;
    } else if (!hasFirstName && hasMiddleName && !hasLastName) {
      return middleName;
    } else if (hasFirstName && !hasMiddleName && !hasLastName) {
      return firstName;
    } else {
      return context.getString(R.string.default_unknown_name);
    }
  }

  /**
   * The stored code is used directly as an index into the blood_types string array, so code 0, the
   * default, picks its first entry.
   */
  public String getBloodTypeName(Context context) {
    return context.getResources()
        .getStringArray(R.array.blood_types)[getBloodType()];
  }

  public String getBirthdateText(Context context) {
    Long birthdate = getBirthdate();
    // 0, the column default, or null means no birthdate was entered.
    if (birthdate == null || birthdate == 0) {
      return context.getString(R.string.unknown_birth_date);
    }
    // Formats the date with the device's medium date format, then fills date_of_birth_and_age with
    // that text and an age phrase from the age plurals resource, which picks its form from the age
    // count.
    java.text.DateFormat dateFormat = DateFormat.getMediumDateFormat(context);
    String dob = dateFormat.format(new Date(birthdate));
    int age = getAge();

    return context.getString(R.string.date_of_birth_and_age,
        dob, context.getResources().getQuantityString(R.plurals.age, age, age));
  }

  // Full years since the birthdate, or -1 when there is none.
  private int getAge() {
    Long birthdate = getBirthdate();
    if (birthdate == null) {
      return -1;
    }
    // Both Calendar instances use the default time zone and locale.
    Calendar today = Calendar.getInstance();
    int todayYear = today.get(Calendar.YEAR);
    int todayMonth = today.get(Calendar.MONTH);
    int todayDayOfMonth = today.get(Calendar.DAY_OF_MONTH);

    Calendar bdayRef = Calendar.getInstance();
    bdayRef.setTimeInMillis(getBirthdate());
    int bdayYear = bdayRef.get(Calendar.YEAR);
    int bdayMonth = bdayRef.get(Calendar.MONTH);
    int bdayDayOfMonth = bdayRef.get(Calendar.DAY_OF_MONTH);

    // Calendar months are zero-based in both values, so comparing them directly still works.
    // Example: birthday in June, today in March, years 24 apart: noBdayYet is 1 and the age is 23;
    // on the birthday itself noBdayYet is 0 and the age is 24.
    int noBdayYet = (todayMonth < bdayMonth || (todayMonth == bdayMonth &&
        todayDayOfMonth < bdayDayOfMonth)) ? 1 : 0;

    return (todayYear - bdayYear) - noBdayYet;
  }

  /**
   * A code of 0 yields null, 1 yields organ_donor, and any other value yields organ_keeper.
   */
  public String getOrganDonorText(Context context) {
    Integer organDonation = get(Profile.organDonation);
    if (organDonation == 0) {
      return null;
    }
    return context.getString(organDonation == 1
        ? R.string.organ_donor : R.string.organ_keeper);
  }

  /**
   * A null filename gives a null Uri; otherwise MedicalIdUtils builds the Uri from the context and
   * the filename.
   */
  public Uri getPhotoUri(Context context) {
    String filename = this.get(photoFilename);
    return filename == null ? null : app.medicalid.util.MedicalIdUtils.getPhotoUri(context, filename);
  }

  @Override
  public Property.LongProperty getRowIdProperty() {
    return rowId;
  }

  @Override
  public ValuesStorage getDefaultValues() {
    return defaultValues;
  }

  @Override
  public long getRowId() {
    return super.getRowId();
  }

  @Override
  public com.yahoo.squidb.data.AbstractModel clone() {
    return (Profile) super.clone();
  }

  /**
   * Returns the base type TableModel, so a caller that needs a Profile must cast.
   */
  @Override
  public TableModel setRowId(long value) {
    super.setRowId(value);
    return this;
  }
}
