package app.medicalid.db.model;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import app.medicalid.R;
import app.medicalid.util.Date;

import java.io.File;
import java.util.Calendar;

/**
 * Utility methods for working with Profile instances.
 */
public class ProfileSpec {

    /**
     * Static helper method used to generate a URI to a local photo file
     *
     * @param context the context to work with
     * @param photoFilename the photo's filename
     * @return a URI to the photo file in the local directory for this package
     *
     */
    public static Uri getPhotoUri(Context context, String photoFilename) {
        if (photoFilename == null) {
            return null;
        }

        // getExternalFilesDir can return null when external storage is unavailable, and then no
        // URI is built.
        File picturesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        if (picturesDir == null) {
            return null;
        }

        // The result is a file URI inside this package's pictures directory.
        Uri photoUri = Uri.fromFile(new File(picturesDir, photoFilename));
        return photoUri;
    }

    /**
     * Utility method for obtaining the localized blood type name of a person, in a Profile instance.
     *
     * @param profile the profile instance of a person
     * @param context the context to work with
     * @return a String representing the localized blood type of the person
     */
    public static String getBloodTypeName(Profile profile, Context context) {
        String[] bloodTypes = context.getResources().getStringArray(R.array.blood_types);
        // Unboxes the blood type and uses it as an index. A null value throws
        // NullPointerException; a value outside 0 to length-1 throws
        // ArrayIndexOutOfBoundsException.
        return bloodTypes[profile.getBloodType()];
    }

    /**
     * Utility method for obtaining the display name of the referenced person, in a Profile instance.
     *
     * @param profile the profile instance of a person
     * @param context the context to work with
     * @return a String representing the display name of the referenced person
     */
    public static String getDisplayName(Profile profile, Context context) {
        // All three names must be non-null, since isEmpty() is called on them directly.
        String firstName   = profile.getFirstName();
        String middleName  = profile.getMiddleName();
        String lastName    = profile.getLastName();

        boolean hasFirstName    = !firstName.isEmpty();
        boolean hasMiddleName   = !middleName.isEmpty();
        boolean hasLastName     = !lastName.isEmpty();

        // Non-empty parts are joined with single spaces. For example, "Ann", "", "Lee" gives "Ann
        // Lee". When all three are empty, the else branch returns default_unknown_name.
        if (hasFirstName && hasMiddleName && hasLastName) {
            return firstName + " " + middleName + " " + lastName;
        }
        else if (hasFirstName && !hasMiddleName && hasLastName) {
            return firstName + " " + lastName;
        }
        else if (hasFirstName && hasMiddleName && !hasLastName) {
            return firstName + " " + middleName;
        }
        else if (!hasFirstName && hasMiddleName && hasLastName) {
            return middleName + " " + lastName;
        }
        else if (!hasFirstName && !hasMiddleName && hasLastName) {
            return lastName;
        }
        else if (!hasFirstName && hasMiddleName && !hasLastName) {
            return middleName;
        }
        else if (hasFirstName && !hasMiddleName && !hasLastName) {
            return firstName;
        }
        else {
            return context.getString(R.string.default_unknown_name);
        }
    }

    /**
     * Utility method for obtaining the short display name of the referenced person, in a Profile instance.
     *
     * @param profile the profile instance of a person
     * @param context the context to work with
     * @return a String representing the short display name of the referenced person
     */
    public static String getShortDisplayName(Profile profile, Context context) {
        String firstName = profile.getFirstName();
        String lastName = profile.getLastName();

        boolean hasFirstName    = !firstName.isEmpty();
        boolean hasLastName     = !lastName.isEmpty();

        // Same joining rule with two parts; two empty names give default_unknown_name.
        if      (hasFirstName && hasLastName)   { return firstName + " " + lastName; }
        else if (!hasFirstName && hasLastName)  { return lastName; }
        else if (hasFirstName && !hasLastName)  { return firstName; }
        else                                    { return context.getString(R.string.default_unknown_name); }
    }

    /**
     * Utility method for obtaining the birthdate of the referenced person, in a Profile instance.
     *
     * @param profile the profile instance of a person
     * @param context the context to work with
     * @return a String representing the birthdate of the referenced person
     */
    public static String getBirthdateDisplay(Profile profile, Context context) {
        Long birthdate = profile.getBirthdate();
        // 0 is the column default and means no birthdate was entered.
        if (birthdate == null || birthdate == 0) {
            return context.getString(R.string.unknown_birthdate);
        }

        int age;

        if (profile.getBirthdate() == null) {
            age = -1;
        } else {
            Calendar now           = Calendar.getInstance();
            int      currentYear   = now.get(Calendar.YEAR);
            int      currentMonth  = now.get(Calendar.MONTH);
            int      currentDay    = now.get(Calendar.DAY_OF_MONTH);

            Calendar birthDate = Calendar.getInstance();
            birthDate.setTimeInMillis(profile.getBirthdate());
            int birthYear   = birthDate.get(Calendar.YEAR);
            int birthMonth  = birthDate.get(Calendar.MONTH);
            int birthDay    = birthDate.get(Calendar.DAY_OF_MONTH);

            // Calendar months are zero-based on both sides, so comparisons stay consistent.
            // Example: born 15 June 2000, checked on 10 June 2024, gives 24, and the same month
            // with an earlier day brings it to 23.
            age = currentYear - birthYear;

            // The birthday falls later in the year, so it has not happened yet.
            if (currentMonth < birthMonth) {
                age--;
            }

            if (birthMonth == currentMonth && currentDay < birthDay) {
                age--;
            }
        }

        String birthdayDateStr = Date.formatMediumDate(context, birthdate);
        // age serves both as the plural selector and as the format argument.
        String ageStr = context.getResources().getQuantityString(R.plurals.age, age, age);

        return context.getString(R.string.date_of_birth_and_age, birthdayDateStr, ageStr);
    }

    /**
     * Utility method for obtaining the person's organ donor status, as a localized string, in a Profile instance.
     *
     * @param profile the profile instance of a person
     * @param context the context to work with
     * @return a String representing the person's localized organ donor status
     */
    public static String getOrganDonorLabel(Profile profile, Context context) {
        // Unboxes the stored Boolean, so a null value would throw NullPointerException.
        return context.getString(profile.getOrganDonor() ? R.string.organ_donor : R.string.organ_keeper);
    }

    /**
     * Utility method for obtaining the photo's URI of the referenced person, in a Profile instance.
     *
     * @param profile the profile instance of a person
     * @param context the context to work with
     * @return a URI to the photo file in the local directory for this package
     */
    public static Uri getPhotoUriForProfile(Profile profile, Context context) {
        // A null filename returns null before any storage lookup.
        String photoFilename = profile.a(Profile.photoFilenameField);
        if (photoFilename == null) {
            return null;
        }

        return getPhotoUri(context, photoFilename);
    }
}
