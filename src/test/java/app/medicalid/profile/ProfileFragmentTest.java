/*
 * Exercises ProfileFragment against the app database under Robolectric. Each test persists
 * profiles through ProfileTestSupport, shows one with show(), and reads back the view texts. The
 * fragment fills its views asynchronously, so show() and later checks poll with await until text
 * appears. The tests cover the formatting of name, age, blood type, organ donation and
 * measurements, contact links inside the medical notes, hiding of empty sections, unit cycling on
 * tap, and the round outline of the profile photo.
 */
package app.medicalid.profile;

import static app.medicalid.profile.ProfileTestSupport.await;
import static app.medicalid.profile.ProfileTestSupport.database;
import static app.medicalid.profile.ProfileTestSupport.newProfile;
import static app.medicalid.profile.ProfileTestSupport.persist;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Outline;
import android.graphics.Rect;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.medicalid.R;
import app.medicalid.db.ContactNumber;
import app.medicalid.db.ContactSpan;
import app.medicalid.db.Profile;
import app.medicalid.util.CircularImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    /**
     * Gives each test a freshly opened database singleton and the US locale, then restores the
     * previous locale afterwards.
     */
    @Rule
    public final TestRule state = ProfileTestSupport.cleanState();

    /**
     * Also used by ProfilePhotoTest. It attaches the fragment for the given row id to the
     * activity's content area and returns the root view only once the name has been filled in.
     */
    static View show(AppCompatActivity activity, long profileId) {
        ProfileFragment fragment = ProfileFragment.newInstance(profileId, false);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TextView name = fragment.requireView().findViewById(R.id.name_textview);
        // The name is loaded off the main thread, so this polls; await throws an AssertionError
        // after about five seconds if the name stays empty.
        await(() -> name.getText().length() > 0);
        return fragment.requireView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the measurement and runs its shrink animation to the end, which redraws the value. */
    private static void tap(View view, int measurementId, int contentId) {
        // Per the javadoc above, the click starts an animation on the content view, and its end
        // redraws the value.
        view.findViewById(measurementId).performClick();
        Animation animation = view.findViewById(contentId).getAnimation();
        // When the click started no animation, the values are checked as they stand.
        if (animation != null) {
            Transformation transformation = new Transformation();
            // The first sample at time 0 fixes the start time. The sample at 10,000 ms ends any
            // animation shorter than that, so its end handling runs synchronously here.
            animation.getTransformation(0, transformation);
            animation.getTransformation(10_000, transformation);
        }
    }

    @Test
    public void profileShowsItsDetailsAndTapCyclesTheUnits() {
        // A second profile, persisted first, ensures the fragment shows the row asked for and not
        // just the first row.
        persist(newProfile("Zoe"));
        Profile profile = newProfile("Ann");
        profile.set(Profile.lastName, "Lee");
        Calendar birth = Calendar.getInstance();
        // Thirty years plus one day back, so the age is exactly 30 on any run date, clear of a
        // birthday boundary.
        birth.add(Calendar.YEAR, -30);
        birth.add(Calendar.DAY_OF_MONTH, -1);
        profile.set(Profile.birthdate, birth.getTimeInMillis());
        // Blood type and organ donation are stored as integer codes. The assertions below show
        // code 7 as "O+" and code 1 as "Organ donor".
        profile.set(Profile.bloodType, 7);
        profile.set(Profile.organDonation, 1);
        // Height is stored as 180.34 cm with unit index 0 and shown in cm. Weight is 68.0388 kg
        // with unit index 1, shown in lb: 68.0388 / 0.45359237 ≈ 149.9999, which displays as
        // "150".
        profile.set(Profile.heightValue, 180.34);
        profile.set(Profile.heightUnit, 0);
        profile.set(Profile.weightValue, 68.0388);
        profile.set(Profile.weightUnit, 1);
        profile.set(Profile.medicalConditions, "Asthma");
        profile.set(Profile.allergiesAndReactions, "Peanuts");
        profile.set(Profile.medications, "Inhaler");
        // The contact span below points into this text: characters 5 to 8 of "Call Bob now" are
        // "Bob".
        profile.set(Profile.medicalNotes, "Call Bob now");
        long id = persist(profile);
        // A database row that ties contact Bob to that character range of this profile's notes.
        ContactSpan bob = new ContactSpan();
        bob.setProfileId(id);
        bob.set(ContactSpan.name, "Bob");
        bob.set(ContactSpan.contactLookupKey, "bob");
        bob.setNumbers(new ArrayList<>(Arrays.asList(new ContactNumber("555-0100", "Mobile"))));
        bob.set(ContactSpan.spanStart, 5);
        bob.set(ContactSpan.spanEnd, 8);
        // Stored through the database directly, because ProfileTestSupport.persist only takes a
        // Profile.
        database().persist(bob);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View view = show(activity, id);

        assertEquals("Ann Lee", text(view, R.id.name_textview));
        // The full text is the failure message. Only the "30 years old" part is checked, because
        // the rest depends on the run date.
        assertTrue(text(view, R.id.birthdate), text(view, R.id.birthdate).contains("30 years old"));
        assertEquals("O+", text(view, R.id.value_blood_type));
        assertEquals("Organ donor", text(view, R.id.organ_donor));
        assertEquals("180.34", text(view, R.id.height_first_value));
        assertEquals("cm", text(view, R.id.height_first_unit));
        assertEquals("150", text(view, R.id.weight_first_value));
        assertEquals("lb", text(view, R.id.weight_first_unit));
        assertEquals("Asthma", text(view, R.id.textview_medical_conditions_content));
        assertEquals("Peanuts", text(view, R.id.textview_allergies_and_reactions_content));
        assertEquals("Inhaler", text(view, R.id.textview_medications_content));

        TextView notes = view.findViewById(R.id.textview_medical_notes_content);
        // A filled name does not mean the notes are filled, so this waits again before reading
        // them.
        await(() -> notes.getText().length() > 0);
        assertEquals("Call Bob now", notes.getText().toString());
        // The stored row must come back as exactly one span of the app.avatar ContactSpan class
        // over the notes text. That class differs from the db class of the same simple name.
        app.avatar.ContactSpan[] links = ((Spanned) notes.getText()).getSpans(0, notes.length(), app.avatar.ContactSpan.class);
        assertEquals(1, links.length);
        assertEquals("Bob", links[0].contactName);
        // The span starts at the stored spanStart of 5, the "B" of "Bob".
        assertEquals(5, ((Spanned) notes.getText()).getSpanStart(links[0]));

        tap(view, R.id.height, R.id.height_content);
        // One tap switches height from cm to feet and inches: 180.34 / 2.54 = 71 in, which is 5 ft
        // 11 in.
        assertEquals("5", text(view, R.id.height_first_value));
        assertEquals("ft", text(view, R.id.height_first_unit));
        assertEquals("11", text(view, R.id.height_second_value));
        assertEquals("in", text(view, R.id.height_second_unit));
    }

    @Test
    public void emptySectionsAndMissingMeasurementsAreHidden() {
        long id = persist(newProfile("Ann"));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View view = show(activity, id);

        // The profile has only a first name. Missing height shows a dash with its unit hidden,
        // missing blood type shows a dash, and text sections without content are removed from the
        // layout.
        assertEquals("-", text(view, R.id.height_first_value));
        assertEquals(View.GONE, view.findViewById(R.id.height_first_unit).getVisibility());
        assertEquals("-", text(view, R.id.value_blood_type));
        assertEquals(View.GONE, view.findViewById(R.id.container_medications).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.container_medical_notes).getVisibility());
        // A tap without a stored value keeps the unit.
        tap(view, R.id.height, R.id.height_content);
        // The dash remains after the tap.
        assertEquals("-", text(view, R.id.height_first_value));
    }

    @Test
    public void theProfilePhotoIsRoundOnTheSmallerSideOfItsView() {
        long id = persist(newProfile("Ann"));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The photo is looked up among the pager's children by type; the loop keeps the last
        // CircularImageView it finds.
        ViewGroup pager = show(activity, id).findViewById(R.id.profile_pager);
        View photo = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof CircularImageView) {
                photo = pager.getChildAt(i);
            }
        }

        // Laid out 400 by 200, so the smaller side, the height, sets the diameter: a 200 px circle
        // centred horizontally spans x from 100 to 300.
        photo.layout(0, 0, 400, 200);
        Outline outline = new Outline();
        photo.getOutlineProvider().getOutline(photo, outline);
        Rect circle = new Rect();
        // getRect gives bounds only for a rectangle or round-rect outline. A circle on square
        // bounds is one, while an ellipse over the full 400 by 200 would fail this check.
        assertTrue("a circle, not an ellipse", outline.getRect(circle));
        assertEquals(new Rect(100, 0, 300, 200), circle);
    }
}
