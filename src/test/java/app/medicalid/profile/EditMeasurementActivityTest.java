/*
 * Checks the measurement editor for height and weight. Values typed in the profile's unit are
 * converted and saved in centimetres or kilograms, reopening shows them in the unit picked from
 * the spinner, and out-of-range input sets an error on the field and saves nothing. Each test
 * stores a profile, opens the editor with the profile id and measurement type extras, and then
 * waits for the stored row to change.
 */
package app.medicalid.profile;

import static app.medicalid.profile.ProfileTestSupport.await;
import static app.medicalid.profile.ProfileTestSupport.newProfile;
import static app.medicalid.profile.ProfileTestSupport.persist;
import static app.medicalid.profile.ProfileTestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import app.medicalid.db.Profile;
import app.medicalid.profile.measurement.EditMeasurementActivity;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditMeasurementActivityTest {

    @Rule
    public final TestRule state = ProfileTestSupport.cleanState();

    private EditMeasurementActivity open(long profileId, String type) {
        Intent intent = new Intent(ProfileTestSupport.context(), EditMeasurementActivity.class)
                .putExtra("profileId", profileId)
                .putExtra("measurementType", type);
        EditMeasurementActivity activity = Robolectric.buildActivity(EditMeasurementActivity.class, intent).setup().get();
        await(() -> activity.guard.value);
        return activity;
    }

    private static void select(EditMeasurementActivity activity, int position) {
        // The listener is called directly so the unit change is handled at once rather than on a
        // later layout pass.
        activity.unitSpinner.setSelection(position);
        activity.unitSpinner.getOnItemSelectedListener().onItemSelected(activity.unitSpinner, null, position, position);
    }

    @Test
    public void heightInFeetAndInchesIsStoredInCentimetresAndShownBack() {
        Profile profile = newProfile("Ann");
        // Unit 1 shows feet and inches, as the labels below check.
        profile.set(Profile.heightUnit, 1);
        long id = persist(profile);
        EditMeasurementActivity activity = open(id, "height");

        assertEquals("ft", activity.unitLabel1.getText().toString());
        assertEquals("in", activity.unitLabel2.getText().toString());
        activity.valueField1.setText("5");
        activity.valueField2.setText("11");
        // 5 ft 11 in is 71 in, and 71 × 2.54 = 180.34 cm.
        await(() -> Math.abs(stored(id).getHeightValue() - 180.34) < 0.01);

        // Opened again, the stored value is shown in the unit picked.
        activity = open(id, "height");
        select(activity, 0);
        // The centimetre field takes three characters.
        assertEquals("180", activity.valueField1.getText().toString());
        assertEquals("cm", activity.unitLabel1.getText().toString());
        assertEquals(View.GONE, activity.valueField2.getVisibility());
        // Picking centimetres also stores the new unit.
        await(() -> stored(id).getHeightUnit() == 0);

        // 400 cm lies outside 30..300: the field shows why and nothing is saved.
        activity.valueField1.setText("400");
        assertNotNull(activity.valueField1.getError());
        activity.valueField1.setText("175");
        assertNull(activity.valueField1.getError());
        // Once the field is valid, 175 is saved as typed, in centimetres.
        await(() -> stored(id).getHeightValue() == 175.0);
    }

    @Test
    public void weightInEachUnitIsStoredInKilograms() {
        Profile profile = newProfile("Ben");
        // Unit 2 shows stones and pounds, as the label below checks.
        profile.set(Profile.weightUnit, 2);
        long id = persist(profile);
        EditMeasurementActivity activity = open(id, "weight");

        assertEquals("st", activity.unitLabel1.getText().toString());
        activity.valueField1.setText("10");
        activity.valueField2.setText("7");
        // 10 st 7 lb is 147 lb, and 147 × 0.45359237 ≈ 66.678 kg.
        await(() -> Math.abs(stored(id).getWeightValue() - 66.68) < 0.01);

        activity = open(id, "weight");
        select(activity, 1);
        // The same weight shown in pounds is 147; in kilograms the field below expects 66.67.
        assertEquals("147", activity.valueField1.getText().toString());
        assertEquals("lb", activity.unitLabel1.getText().toString());

        select(activity, 0);
        assertEquals("66.67", activity.valueField1.getText().toString());
        activity.valueField1.setText("0");
        // The rejected 0 is not saved: the unit change to kilograms is stored while the weight
        // keeps its earlier value.
        assertNotNull("0 kg lies below 1", activity.valueField1.getError());
        await(() -> stored(id).getWeightUnit() == 0);
        assertEquals(66.68, stored(id).getWeightValue(), 0.01);
    }
}
