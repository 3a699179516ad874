package app.medicalid.db;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;
import android.text.format.DateFormat;

import app.medicalid.R;

import d.j.a.b.h_2;
import d.j.a.b.k_2;
import d.j.a.b.l;
import d.j.a.e.p;
import d.j.a.e.v;
import d.j.a.e.w;

import java.util.Calendar;
import java.util.Date;

public class Profile extends d.j.a.a.b_2 {
  /**
   * Twenty-one slots, indexes 0 to 20. The size must match the assignments below.
   */
  public static final p<?>[] allColumns = new p[21];
  public static final v tableInfo = new v(Profile.class, allColumns, "Profile", null);
  public static final w schema = new w(Profile.class, tableInfo.h());

  public static final p.d_2 rowId = new p.d_2(schema, "rowid");
  public static final p.d_2 createdAt =
      new p.d_2(schema, "createdAt", "DEFAULT 0");
  public static final p.d_2 updatedAt =
      new p.d_2(schema, "updatedAt", "DEFAULT 0");
  public static final p.c_2 viewPosition =
      new p.c_2(schema, "viewPosition", "DEFAULT 2147483647");
  public static final p.g_2 firstName =
      new p.g_2(schema, "firstName", "DEFAULT ''");
  public static final p.g_2 middleName =
      new p.g_2(schema, "middleName", "DEFAULT ''");
  public static final p.g_2 lastName =
      new p.g_2(schema, "lastName", "DEFAULT ''");
  public static final p.d_2 birthdate =
      new p.d_2(schema, "birthdate", "DEFAULT 0");
  public static final p.g_2 photoFilename = new p.g_2(schema, "photoFilename");
  public static final p.c_2 bloodType =
      new p.c_2(schema, "bloodType", "DEFAULT 0");
  public static final p.c_2 gender =
      new p.c_2(schema, "gender", "DEFAULT -1");
  public static final p.c_2 heightUnit =
      new p.c_2(schema, "heightUnit", "DEFAULT -1");
  public static final p.b_2 heightValue =
      new p.b_2(schema, "heightValue", "DEFAULT -1");
  public static final p.c_2 weightUnit =
      new p.c_2(schema, "weightUnit", "DEFAULT -1");
  public static final p.b_2 weightValue =
      new p.b_2(schema, "weightValue", "DEFAULT -1");
  public static final p.c_2 organDonation =
      new p.c_2(schema, "organDonation", "DEFAULT 1");
  public static final p.a_2 organDonor =
      new p.a_2(schema, "organDonor", "DEFAULT 0");
  public static final p.g_2 allergiesAndReactions =
      new p.g_2(schema, "allergiesAndReactions");
  public static final p.g_2 medicalConditions =
      new p.g_2(schema, "medicalConditions");
  public static final p.g_2 medicalNotes = new p.g_2(schema, "medicalNotes");
  public static final p.g_2 medications = new p.g_2(schema, "medications");

  static {
    // rowId registration and slot filling share one block placed after every column field, so none
    // of the references is still null.
    tableInfo.p(rowId);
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
    // organDonation is declared before organDonor but stored last, at index 20.
    allColumns[20] = organDonation;
  }

  public static final l defaultValues;

  static {
    // These entries mirror the DEFAULT clauses. Times and birthdate are 0, viewPosition is
    // 2147483647 (Integer.MAX_VALUE), names are "", gender and the height and weight pairs are -1,
    // and organDonation is 1. photoFilename and the free-text fields have neither.
    l defaults = new d.j.a.a.c_2();
    defaults.h(createdAt.h(), 0L);
    defaults.h(updatedAt.h(), 0L);
    defaults.g(viewPosition.h(), Integer.MAX_VALUE);
    defaults.k(firstName.h(), "");
    defaults.k(middleName.h(), "");
    defaults.k(lastName.h(), "");
    defaults.h(birthdate.h(), 0L);
    defaults.g(bloodType.h(), 0);
    defaults.g(gender.h(), -1);
    defaults.g(heightUnit.h(), -1);
    defaults.g(heightValue.h(), -1);
    defaults.g(weightUnit.h(), -1);
    defaults.g(weightValue.h(), -1);
    defaults.c(organDonor.h(), false);
    defaults.g(organDonation.h(), 1);
    defaultValues = defaults;
  }

  public static final Parcelable.Creator<Profile> CREATOR =
      new d.j.a.a.d_2<>(Profile.class);

  public Profile(h_2<Profile> source) {
    l(source);
  }

  public Profile() {
    super();
  }

  public Profile setCreatedAt(Long value) {
    m(createdAt, value);
    return this;
  }

  public Profile setUpdatedAt(Long value) {
    m(updatedAt, value);
    return this;
  }

  public String getFirstName() {
    return e(firstName);
  }

  public String getLastName() {
    return e(lastName);
  }

  public Long getBirthdate() {
    return e(birthdate);
  }

  public Integer getBloodType() {
    return e(bloodType);
  }

  public String getMedicalNotes() {
    return e(medicalNotes);
  }

  public Integer getHeightUnit() {
    return e(heightUnit);
  }

  public Double getHeightValue() {
    return e(heightValue);
  }

  public Integer getWeightUnit() {
    return e(weightUnit);
  }

  public Double getWeightValue() {
    return e(weightValue);
  }

  /**
   * Joins the first and last names with one space and skips the middle name. For example, "Ann"
   * and "Lee" give "Ann Lee". When both are empty it falls back to the unknown-name string.
   */
  public String getFullName(Context context) {
    String firstName = getFirstName();
    String lastName = getLastName();
    // isEmpty needs non-null names. The '' defaults give new rows that.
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
   * Joins whichever of the first, middle and last names are non-empty, in that order, with single
   * spaces. For example, "", "Jo" and "Lee" give "Jo Lee".
   */
  public String getDisplayName(Context context) {
    String firstName = this.getFirstName();
    String middleName = this.e(Profile.middleName);
    String lastName = this.getLastName();

    boolean hasFirstName = !firstName.isEmpty();
    boolean hasMiddleName = !middleName.isEmpty();
    boolean hasLastName = !lastName.isEmpty();

    // The branches cover all eight combinations. Only all-empty reaches the fallback. A name of
    // only spaces counts as present.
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

  public String getBloodTypeName(Context context) {
    // bloodType is an index into the blood_types array and must be within its bounds. The default
    // 0 selects the first entry.
    return context.getResources()
        .getStringArray(R.array.blood_types)[getBloodType()];
  }

  public String getBirthdateText(Context context) {
    Long birthdate = getBirthdate();
    // 0, the column default, means no birthdate was entered.
    if (birthdate == 0) {
      return context.getString(R.string.unknown_birth_date);
    }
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
    Calendar today = Calendar.getInstance();
    int todayYear = today.get(Calendar.YEAR);
    int todayMonth = today.get(Calendar.MONTH);
    int todayDayOfMonth = today.get(Calendar.DAY_OF_MONTH);

    Calendar bdayRef = Calendar.getInstance();
    bdayRef.setTimeInMillis(getBirthdate());
    int bdayYear = bdayRef.get(Calendar.YEAR);
    int bdayMonth = bdayRef.get(Calendar.MONTH);
    int bdayDayOfMonth = bdayRef.get(Calendar.DAY_OF_MONTH);

    // Subtracts one year until this year's birthday is reached. Born 15 March 2000, the result is
    // 23 on 14 March 2024 and 24 from 15 March 2024. Both calendars use the default time zone.
    int noBdayYet = (todayMonth < bdayMonth || (todayMonth == bdayMonth &&
        todayDayOfMonth < bdayDayOfMonth)) ? 1 : 0;

    return (todayYear - bdayYear) - noBdayYet;
  }

  public String getOrganDonorText(Context context) {
    Integer organDonation = e(Profile.organDonation);
    // 0 gives null, 1 gives organ_donor, and any other value gives organ_keeper. The default is 1.
    if (organDonation == 0) {
      return null;
    }
    return context.getString(organDonation == 1
        ? R.string.organ_donor : R.string.organ_keeper);
  }

  public Uri getPhotoUri(Context context) {
    String filename = this.e(photoFilename);
    // photoFilename has no default, so a row without a photo yields a null Uri.
    return filename == null ? null : a.a.a.a.h_2.k0(context, filename);
  }

  @Override
  public p.d_2 w() {
    return rowId;
  }

  @Override
  public l g() {
    return defaultValues;
  }

  @Override
  public long s() {
    return super.s();
  }

  @Override
  public d.j.a.b.a_2 c_5() {
    return (Profile) super.c_5();
  }

  @Override
  public Object clone() {
    return (Profile) super.c_5();
  }

  @Override
  public k_2 z(long value) {
    super.z(value);
    return this;
  }
}
