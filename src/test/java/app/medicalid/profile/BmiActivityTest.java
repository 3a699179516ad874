/*
 * Checks the BMI screen against profiles stored through ProfileTestSupport. A profile with height
 * and weight shows its index, the table of categories and the ideal ranges. Switching the toolbar
 * spinner to a profile without them swaps the BMI container for a prompt whose button opens the
 * profile editor, asked to focus the field the BMI needs. A second test checks the ideal weight
 * shown in stones and pounds, and a rule resets the shared state around each test.
 */
package app.medicalid.profile;

import static app.medicalid.profile.ProfileTestSupport.await;
import static app.medicalid.profile.ProfileTestSupport.newProfile;
import static app.medicalid.profile.ProfileTestSupport.persist;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.medicalid.R;
import app.medicalid.db.Profile;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BmiActivityTest {

    @Rule
    public final TestRule state = ProfileTestSupport.cleanState();

    private static String text(BmiActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the BMI screen on the profile, once it shows a BMI. */
    private static BmiActivity showBmi(long profileId) {
        // The BMI container becomes visible only after the profile has loaded, so callers read the
        // screen only after that wait.
        Intent intent = new Intent(ProfileTestSupport.context(), BmiActivity.class).putExtra("EXTRA_PROFILE_ID", profileId);
        BmiActivity activity = Robolectric.buildActivity(BmiActivity.class, intent).setup().get();
        await(() -> activity.findViewById(R.id.container_bmi).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void bmiShowsValueCategoryAndIdealRangeOrAsksToCompleteTheProfile() {
        Profile incomplete = newProfile("Ben");
        incomplete.setCreatedAt(1000L);
        long incompleteId = persist(incomplete);
        Profile measured = newProfile("Ann");
        // Unit 0 is metric here: 180 cm and 72.9 kg give 72.9 / (1.80 × 1.80) = 72.9 / 3.24 =
        // 22.5.
        measured.set(Profile.heightValue, 180.0);
        measured.set(Profile.heightUnit, 0);
        measured.set(Profile.weightValue, 72.9);
        measured.set(Profile.weightUnit, 0);
        long measuredId = persist(measured);

        BmiActivity activity = showBmi(measuredId);

        assertEquals("22.5", text(activity, R.id.textview_bmi));
        assertEquals("Ideal index: 19 to 25", text(activity, R.id.ideal_index));
        // Both ranges use the same height: the top of the ideal index, 25 × 3.24, gives the 81 kg
        // at the upper end.
        assertEquals("Ideal weight: 61 kg to 81 kg", text(activity, R.id.ideal_weight));
        TableLayout table = activity.findViewById(R.id.table_nutritional_statuses);
        TableRow normal = table.findViewWithTag("NORMAL");
        // Rows are found by tag; the NORMAL row, which holds 22.5, has its legend in the primary
        // colour.
        assertEquals(ContextCompat.getColor(activity, R.color.primary),
                ((TextView) normal.findViewById(R.id.legend)).getCurrentTextColor());
        assertEquals("18.5 - 25", ((TextView) normal.findViewById(R.id.range)).getText().toString());
        assertEquals("< 18.5", ((TextView) ((TableRow) table.findViewWithTag("UNDERWEIGHT")).findViewById(R.id.range)).getText().toString());

        Spinner spinner = activity.findViewById(R.id.toolbar_spinner);
        // The spinner fills after loading, with both stored profiles.
        await(() -> spinner.getCount() == 2);
        // The requested profile is preselected, second in the list.
        assertEquals(1, spinner.getSelectedItemPosition());
        spinner.setSelection(0);
        // The listener is called directly so the new selection is handled at once rather than on a
        // later layout pass.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 0, 0);
        await(() -> activity.findViewById(R.id.container_complete_profile).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.container_bmi).getVisibility());
        // The prompt names the selected profile that lacks measurements.
        assertTrue(text(activity, R.id.textview_complete_profile).contains("Ben"));

        activity.findViewById(R.id.button_edit_profile).performClick();
        Intent edit = null;
        // Drains every started intent and keeps the last one aimed at the editor, which must carry
        // the incomplete profile's id.
        for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            if (EditProfileActivity.class.getName().equals(started.getComponent().getClassName())) {
                edit = started;
            }
        }
        assertNotNull(edit);
        assertEquals(incompleteId, edit.getLongExtra("profileId", -1));
        assertTrue(edit.getBooleanExtra("focusFieldRequiredForBmi", false));
    }

    @Test
    public void idealWeightInStonesAndPoundsCarriesFourteenPoundsIntoAStone() {
        Profile measured = newProfile("Ann");
        measured.set(Profile.heightValue, 174.4);
        measured.set(Profile.heightUnit, 0);
        measured.set(Profile.weightValue, 70.0);
        // Weight unit 2 shows stones and pounds on this screen.
        measured.set(Profile.weightUnit, 2);
        long id = persist(measured);

        BmiActivity activity = showBmi(id);

        // 57 kg and 76 kg are 8 st 13.7 lb and 11 st 13.6 lb: the rounded pounds make a whole stone.
        assertEquals("Ideal weight: 9 st 0 lb to 12 st 0 lb", text(activity, R.id.ideal_weight));
    }
}
