/*
 * Checks the profile editor. Fields load from the stored profile and each edit reaches the
 * database with no explicit save step in the test; a contact span in the notes is stored as its
 * own row; the birth-date picker and its reset write the date; and the delete menu item works only
 * when another profile exists. Every test persists a profile, opens the editor on its id and then
 * waits on the stored row, because the writes land later.
 */
package app.medicalid.profile;

import static app.medicalid.profile.ProfileTestSupport.await;
import static app.medicalid.profile.ProfileTestSupport.database;
import static app.medicalid.profile.ProfileTestSupport.newProfile;
import static app.medicalid.profile.ProfileTestSupport.persist;
import static app.medicalid.profile.ProfileTestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.medicalid.R;
import app.medicalid.db.ContactNumber;
import app.medicalid.db.ContactSpan;
import app.medicalid.db.Profile;

import com.yahoo.squidb.sql.Query;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    @Rule
    public final TestRule state = ProfileTestSupport.cleanState();

    /**
     * Opens the editor on a profile and returns once photoHelper is non-null; tests touch the
     * fields only after that.
     */
    static EditProfileActivity open(long profileId) {
        Intent intent = new Intent(ProfileTestSupport.context(), EditProfileActivity.class)
                .putExtra("profileId", profileId);
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        await(() -> activity.photoHelper != null);
        return activity;
    }

    /** The toolbar's menu, once the activity has prepared it. */
    static Menu menu(AppCompatActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar menu is filled after setup, so the delete item is awaited before the menu is
        // returned; the item is present even while hidden.
        await(() -> toolbar.getMenu().findItem(R.id.action_delete_profile) != null);
        return toolbar.getMenu();
    }

    @Test
    public void editedFieldsAreSavedAsTyped() {
        Profile profile = newProfile("Ann");
        // 180.34 cm stored with unit 1 is shown back as 5 ft 11 in.
        profile.set(Profile.heightValue, 180.34);
        profile.set(Profile.heightUnit, 1);
        profile.set(Profile.medications, "Aspirin");
        long id = persist(profile);
        EditProfileActivity activity = open(id);

        assertEquals("Ann", activity.firstNameField.getText().toString());
        assertEquals("Aspirin", activity.medicationsField.getText().toString());
        assertEquals("5", activity.heightValueView1.getText().toString());
        assertEquals("11", activity.heightValueView2.getText().toString());
        // With no weight given here, its field shows the decline-to-state text.
        assertEquals(activity.getString(R.string.decline_to_state), activity.weightValueView1.getText().toString());

        activity.lastNameField.setText("Lee");
        activity.allergiesField.setText("Peanuts");
        activity.bloodTypeSpinner.setSelection(3);
        // The listener is called directly so the blood type selection is saved at once.
        activity.bloodTypeSpinner.getOnItemSelectedListener().onItemSelected(activity.bloodTypeSpinner, null, 3, 3);
        // All three edits must reach the stored row before the test goes on.
        await(() -> "Lee".equals(stored(id).getLastName())
                && "Peanuts".equals(stored(id).get(Profile.allergiesAndReactions))
                && stored(id).getBloodType() == 3);

        // An emptied name is stored empty; the profile then shows the unknown name.
        activity.firstNameField.setText("");
        activity.lastNameField.setText("");
        await(() -> stored(id).getFirstName().isEmpty() && stored(id).getLastName().isEmpty());
        assertEquals(activity.getString(R.string.default_unknown_name), stored(id).getDisplayName(activity));

        // Tapping the weight row starts the measurement editor with this profile and the weight
        // type.
        activity.weightContainer.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("weight", started.getStringExtra("measurementType"));
        assertEquals(id, started.getLongExtra("profileId", -1));
    }

    @Test
    public void contactLinkedInTheNotesIsSavedWithTheNotes() {
        long id = persist(newProfile("Ann"));
        EditProfileActivity activity = open(id);
        SpannableStringBuilder notes = new SpannableStringBuilder("Call Bob");
        // The span covers offsets 5 to 8, the name in the text, and carries one number.
        notes.setSpan(new app.avatar.ContactSpan(null, "bob", "Bob",
                new ArrayList<>(Arrays.asList(new ContactNumber("555-0100", "Mobile"))), null),
                5, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        activity.medicalNotesField.setText(notes);

        Query query = Query.select(ContactSpan.allColumns).where(ContactSpan.profileId.eq(id));
        // The notes text and the span row are stored separately, so the wait covers both.
        await(() -> "Call Bob".equals(stored(id).getMedicalNotes()) && database().fetchByQuery(ContactSpan.class, query) != null);
        ContactSpan saved = database().fetchByQuery(ContactSpan.class, query);
        assertEquals("Bob", saved.get(ContactSpan.name));
        // The span offsets are stored exactly as set on the text.
        assertEquals(5, (int) saved.get(ContactSpan.spanStart));
        assertEquals(8, (int) saved.get(ContactSpan.spanEnd));
        assertEquals("555-0100", saved.getNumbers().get(0).number);
    }

    @Test
    public void birthDatePickedInThePickerIsSaved() {
        long id = persist(newProfile("Ann"));
        EditProfileActivity activity = open(id);
        assertEquals(activity.getString(R.string.unknown_birth_date), activity.birthDateView.getText().toString());

        activity.birthDateView.performClick();
        // The picker is a fragment tagged DatePickerDialog that appears after the click, hence the
        // wait.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("DatePickerDialog") != null);
        DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("DatePickerDialog");
        // A day is selected in the picker and then confirmed with its OK button, which is what
        // saves it.
        picker.onDayOfMonthSelected(1980, Calendar.MAY, 17);
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();

        // A birth date of 0 means none: it is 0 before picking and again after the reset below.
        await(() -> stored(id).getBirthdate() != 0L);
        // The stored milliseconds are read back into calendar fields, so the check does not depend
        // on the time of day stored.
        Calendar birthDate = Calendar.getInstance();
        birthDate.setTimeInMillis(stored(id).getBirthdate());
        assertEquals(1980, birthDate.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, birthDate.get(Calendar.MONTH));
        assertEquals(17, birthDate.get(Calendar.DAY_OF_MONTH));
        assertEquals("Sat, May 17, 1980", activity.birthDateView.getText().toString());
        // The reset control shows only while a date is set.
        assertEquals(View.VISIBLE, activity.birthDateResetView.getVisibility());

        activity.birthDateResetView.performClick();
        await(() -> stored(id).getBirthdate() == 0L);
        assertEquals(View.GONE, activity.birthDateResetView.getVisibility());
    }

    @Test
    public void profileIsDeletedFromTheMenuOnlyWhenAnotherExists() {
        long only = persist(newProfile("Ann"));
        EditProfileActivity activity = open(only);
        // With a single profile the delete item exists but is hidden.
        assertFalse(menu(activity).findItem(R.id.action_delete_profile).isVisible());

        long second = persist(newProfile("Ben"));
        EditProfileActivity secondActivity = open(second);
        assertTrue(menu(secondActivity).findItem(R.id.action_delete_profile).isVisible());
        // Deleting asks for confirmation first; the positive button confirms it.
        menu(secondActivity).performIdentifierAction(R.id.action_delete_profile, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Back to one profile, the editor finishes and the deleted row no longer loads.
        await(() -> database().countAll(Profile.class) == 1);
        assertTrue(secondActivity.isFinishing());
        assertNull(stored(second));
    }
}
