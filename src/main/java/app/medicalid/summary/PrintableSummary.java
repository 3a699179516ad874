/*
 * Builds a plain-text medical summary of one profile. It appends name and birthdate, organ donor
 * status, blood type, BMI, height and weight. Then come the non-empty free-text sections, then the
 * profile's contacts read from the database with repeated numbers removed, and finally the last
 * update time. The context from SummaryBase supplies localized strings and the database instance.
 */
package app.medicalid.summary;

import app.medicalid.util.MedicalIdUtils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import app.medicalid.util.Corpulence;

import app.database.AppDatabase;

import app.medicalid.R;

import app.medicalid.db.ContactNumber;
import app.medicalid.db.ContactSpan;
import app.medicalid.db.Profile;
import app.medicalid.profile.ui.measure.unit.BaseUnit;
import app.medicalid.profile.ui.measure.unit.ScalarUnit;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.SquidDatabase;
import com.yahoo.squidb.sql.Query;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class PrintableSummary extends SummaryBase<String> {

    public PrintableSummary(Context context, Profile profile) {
        super(context, profile);
    }

    @SuppressWarnings("ConstantConditions")
    public String buildSummary() {
        final StringBuilder summaryBuilder = new StringBuilder();

        summaryBuilder.append(profile.getDisplayName(context)).append('\n');
        summaryBuilder.append(profile.getBirthdateText(context)).append('\n');

        String organDonorText = profile.getOrganDonorText(context);
        // A null text means no donor line; when present, a blank line separates it from what
        // follows.
        if (organDonorText != null) {
            summaryBuilder.append(organDonorText).append("\n\n");
        }

        String bloodTypeText = profile.getBloodTypeName(context);
        // The blood type name is always fetched but only appended for a positive blood type code.
        if (profile.getBloodType() > 0) {
            summaryBuilder.append(context.getString(R.string.profile_blood_type)).append(' ').append(bloodTypeText).append('\n');
        }

        double height = profile.getHeightValue(), weight = profile.getWeightValue();

        // BMI needs both values positive; when fromBmi returns null the BMI line is left out.
        if (height > 0 && weight > 0) {
            final double bmi = Corpulence.computeBmi(height, weight);
            final Corpulence bmiValue = Corpulence.fromBmi(bmi);
            if (bmiValue != null) {
                final String bmiText = context.getString(bmiValue.labelResId);
                // The "##.##" pattern prints at most two decimals and drops trailing zeros, so
                // 22.857 becomes 22.86 and 24.50 becomes 24.5.
                summaryBuilder.append(context.getString(R.string.title_activity_bmi))
                        .append(": ").append(bmiText).append(" (")
                        .append(new DecimalFormat("##.##").format(bmi))
                        .append(" kg/m2)").append('\n');
            }
        }

        // Only the exact value -1.0 is skipped here; any other height, including zero, is
        // formatted, unlike the BMI check above.
        if (height != -1.0) {
            // Height uses the compound unit table and weight below uses the scalar table, each
            // indexed by the unit stored on the profile.
            final int heightUnit = ScalarUnit.indexOfValue(ScalarUnit.compoundUnits, profile.getHeightUnit());
            BaseUnit unit = ScalarUnit.pickUnitSet(ScalarUnit.compoundUnits, heightUnit);
            summaryBuilder.append(MedicalIdUtils.formatValue(context, unit, height)).append('\n');
        }

        if (weight != -1.0) {
            final int weightUnit = ScalarUnit.indexOfValue(ScalarUnit.scalarUnits, profile.getWeightUnit());
            BaseUnit unit = ScalarUnit.pickUnitSet(ScalarUnit.scalarUnits, weightUnit);
            summaryBuilder.append(MedicalIdUtils.formatValue(context, unit, weight)).append('\n');
        }

        summaryBuilder.append('\n');
        // Sections with empty text are left out entirely by appendSection.
        appendSection(summaryBuilder, R.string.title_medical_conditions, profile.get(Profile.medicalConditions));
        appendSection(summaryBuilder, R.string.title_allergies_and_reactions, profile.get(Profile.allergiesAndReactions));
        appendSection(summaryBuilder, R.string.title_medications, profile.get(Profile.medications));
        appendSection(summaryBuilder, R.string.title_medical_notes, profile.getMedicalNotes());

        // Contacts are read only for this profile's row id, in the order the query returns them.
        final SquidDatabase db = AppDatabase.getInstance(context);
        final Class<ContactSpan> contactClass = ContactSpan.class;
        final SquidCursor cursor = db.query(contactClass, Query.select(ContactSpan.allColumns).where(ContactSpan.profileId.eq(profile.getRowId())));

        // One ContactSpan is reused, refilled from each cursor row.
        final ContactSpan contact = new ContactSpan();
        try {
            while (cursor.moveToNext()) {
                contact.readPropertiesFromCursor(cursor);
                summaryBuilder
                        .append(contact.get(ContactSpan.name)).append(":\n");

                // keep only the first occurrence of each number
                final TreeSet<String> tmp = new TreeSet<>();
                // Numbers are compared as exact strings, so differently formatted copies stay
                // distinct, and null numbers are dropped; the list order is kept, so [A, B, A]
                // yields A then B.
                final List<ContactNumber> numbers = contact.getNumbers();
                final ArrayList<ContactNumber> filtered = new ArrayList<>(numbers.size());
                for (final ContactNumber n : numbers) {
                    final String numberValue = n.number;
                    if (numberValue == null || tmp.contains(numberValue)) {
                        continue;
                    }
                    tmp.add(numberValue);
                    filtered.add(n);
                }

                for (final ContactNumber number : filtered) {
                    summaryBuilder.append("  - ")
                            .append(number.number)
                            .append(" (")
                            .append(number.type)
                            .append(")\n");
                }
                // A blank line ends each contact's block.
                summaryBuilder.append('\n');
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            cursor.close();
        }

        // The update timestamp is shown with date, year and time in the device's format.
        summaryBuilder.append(context.getString(R.string.last_updated_on,
                DateUtils.formatDateTime(context,
                        profile.get(Profile.updatedAt),
                        DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_SHOW_YEAR
                                | DateUtils.FORMAT_SHOW_TIME)));

        return summaryBuilder.toString();
    }

    /**
     * Writes a bulleted title line and then the value followed by a blank line; a null or empty
     * value adds nothing.
     */
    public final void appendSection(StringBuilder summaryBuilder, int titleResId, String value) {
        if (!TextUtils.isEmpty(value)) {
            final String title = context.getString(titleResId);
            summaryBuilder.append("* ").append(title).append('\n');
            summaryBuilder.append(value).append("\n\n");
        }
    }
}
