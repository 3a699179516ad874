/*
 * Builds a readable text summary of a profile: name, birthdate and organ donor lines, blood type,
 * BMI, height and weight, then the free-text medical sections, then each emergency contact with
 * its distinct numbers, ending with the last update time. Everything goes into one StringBuilder
 * in a fixed order, using the context and profile held by the ProfileFormatter base class.
 * Contacts come from a database query on the profile's row id, and the cursor is closed in a
 * finally block after every row is written.
 */
package app.medicalid.exportation;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import app.medicalid.R;
import app.medicalid.db.Database;
import app.medicalid.db.model.ContactNumber;
import app.medicalid.db.model.ContactSpan;
import app.medicalid.db.model.Profile;
import app.medicalid.db.model.ProfileSpec;
import app.medicalid.profile.measurement.MeasurementViewHelper;
import app.medicalid.profile.measurement.units.MeasurementUnit;
import app.medicalid.profile.measurement.units.SimpleMeasurementUnit;
import app.medicalid.util.Corpulence;
import app.medicalid.util.MutableInteger;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.sql.Query;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Renders a plain text copy of a {@link app.medicalid.db.model.Profile}.
 * 
 */
public class PlainTextProfileFormatter extends ProfileFormatter<String> {

  /**
   * Constructor
   * 
   * @param context the context used to resolve profile data
   * @param profile the profile from which data will be extracted
   */
  public PlainTextProfileFormatter(Context context, Profile profile) {
    super(context, profile);
  }

  /**
   * Writes a "* Title" line, the text and a blank line; null or empty text writes nothing at all,
   * not even the title, so an absent section leaves no trace in the output.
   */
  private void appendSection(StringBuilder sb, int sectionTitleResId, String sectionText) {
    if (!TextUtils.isEmpty(sectionText)) {
      String title = context.getString(sectionTitleResId);
      sb.append("* ").append(title).append('\n');
      sb.append(sectionText).append("\n\n");
    }
  }

  public final String format() {
    StringBuilder sb = new StringBuilder();
    sb.append(ProfileSpec.getDisplayName(profile, context)).append('\n');
    sb.append(ProfileSpec.getBirthdateDisplay(profile, context)).append('\n');
    sb.append(ProfileSpec.getOrganDonorLabel(profile, context)).append("\n\n");

    String bloodType = ProfileSpec.getBloodTypeName(profile, context);
    // The blood type name is always looked up, but it is printed only when the stored blood type
    // is above zero; zero or a negative value counts as unset.
    if (profile.getBloodType() > 0) {
      sb.append(context.getString(R.string.profile_blood_type)).append(' ').append(bloodType).append('\n');
    }

    double height = profile.getHeightValue();
    double weight = profile.getWeightValue();

    // BMI
    if (height > 0 && weight > 0) {

      double bmiValue = Corpulence.computeBmi(height, weight);
      Corpulence bmi = Corpulence.fromBmi(bmiValue);
      // fromBmi can return null, and then the whole BMI line is left out even though both
      // measurements are positive.
      if (bmi != null) {
        String bmiLabel = bmi.getLabel(context);
        sb.append(context.getString(R.string.title_activity_bmi)).append(": ");
        // The pattern "##.##" keeps at most two decimals and drops trailing zeros, so 22.857
        // prints as 22.86 and 24.0 prints as 24.
        sb.append(bmiLabel).append(" (")
            .append(new DecimalFormat("##.##").format(bmiValue)).append(" kg/m2)").append('\n');
      }
    }

    // Height
    if (height != -1.0) {
      // The unit stored on the profile becomes an index into heightUnits, and findDefault turns
      // that index into the unit passed to formatMeasurement.
      int defaultProfileIndex = SimpleMeasurementUnit.indexOf(SimpleMeasurementUnit.heightUnits, profile.getHeightUnit());
      MutableInteger heightUnitIndex = new MutableInteger(defaultProfileIndex);
      MeasurementUnit currentUnit = SimpleMeasurementUnit.findDefault(SimpleMeasurementUnit.heightUnits, heightUnitIndex.value);
      sb.append(MeasurementViewHelper.formatMeasurement(context, currentUnit, height)).append('\n');
    }

    // Weight
    if (weight != -1.0) {
      int defaultProfileIndex = SimpleMeasurementUnit.indexOf(SimpleMeasurementUnit.weightUnits, profile.getWeightUnit());
      MutableInteger weightUnitIndex = new MutableInteger(defaultProfileIndex);
      MeasurementUnit currentUnit = SimpleMeasurementUnit.findDefault(SimpleMeasurementUnit.weightUnits, weightUnitIndex.value);
      sb.append(MeasurementViewHelper.formatMeasurement(context, currentUnit, weight)).append('\n');
    }

    sb.append('\n');

    // Conditions
    appendSection(sb, R.string.title_medical_conditions, profile.getMedicalConditions());

    // Allergies and reactions
    appendSection(sb, R.string.title_allergies_and_reactions, profile.getAllergiesAndReactions());

    // Medications
    appendSection(sb, R.string.title_medications, profile.getMedications());

    // Medical notes
    appendSection(sb, R.string.title_medical_notes, profile.getMedicalNotes());

    // Emergency contacts
    Database db = Database.getInstance(context);
    SquidCursor c = db.query(ContactSpan.class, Query.select(ContactSpan.fields)
        .where(ContactSpan.profileId.eq(profile.getRowId())));

    // One ContactSpan object is refilled from each cursor row rather than creating a new one per
    // contact.
    ContactSpan span = new ContactSpan();
    try {
    while (c.moveToNext()) {
      span.readFromCursor(c);
      sb.append(span.getName()).append(":\n");

      // Filter out duplicate contact numbers.
      Set<String> encounteredNumbers = new TreeSet<>();
      List<ContactNumber> numbers = span.getNumbers();
      List<ContactNumber> uniqueNumbers = new ArrayList<>(numbers.size());

      for (ContactNumber number : numbers) {

        // Only add this number if we've never seen it before.
        String rawNumber = number.number;
        // Numbers are compared as exact strings, so "555 1234" and "5551234" are both kept. Null
        // numbers are dropped, and each kept number keeps its first position and label.
        if (rawNumber != null && !encounteredNumbers.contains(rawNumber)) {
          encounteredNumbers.add(rawNumber);
          uniqueNumbers.add(number);
        }
      }

      // Print out all unique numbers.
      for (ContactNumber number : uniqueNumbers) {
          sb.append("  - ").append(number.number).append(" (").append(number.label).append(")\n");
      }

      sb.append('\n');
    }
    } finally {
      c.close();
    }

    // The last-updated line ends the text without a trailing newline. The timestamp shows the
    // date, the year and the time.
    return sb
      .append(context.getString(R.string.last_updated_on,
          DateUtils.formatDateTime(context, profile.getUpdatedAt(),
              DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME)))
      .toString();
  }
}
