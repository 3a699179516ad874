/*
 * Drives ProfilesActivity under Robolectric: the profile list reloading when the activity comes
 * back, and the single prompt card above the list. The card is read with card() and answered with
 * click(). The outcome is checked in the "volatile" shared preferences and in the intents the
 * activity starts. On a fresh install the card asks about the lockscreen. The rating tests mark
 * that question answered and set the run counter to RUNS_BEFORE_RATING_PROMPT, so the rating
 * question shows instead.
 */
package app.medicalid.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.medicalid.R;
import app.medicalid.db.Profile;
import app.medicalid.onboarding.OnboardingTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProfilesActivityTest {

    /**
     * The preference file where the activity keeps prompt answers, timestamps and the run count;
     * the tests seed and read it under the same keys.
     */
    static SharedPreferences volatilePrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("volatile", Context.MODE_PRIVATE);
    }

    /**
     * Returns the label of the first card in the prompt container, or null when no card is shown.
     * A null result is how the tests see that a prompt went away.
     */
    static String card(ProfilesActivity activity) {
        ViewGroup container = activity.findViewById(R.id.prompt_container);
        return container.getChildCount() == 0 ? null
                : ((TextView) container.getChildAt(0).findViewById(R.id.highlight_card_label)).getText().toString();
    }

    /**
     * Presses a button on the first card, so a card must be showing.
     */
    static void click(ProfilesActivity activity, int button) {
        ((ViewGroup) activity.findViewById(R.id.prompt_container)).getChildAt(0).findViewById(button).performClick();
    }

    @Before
    public void fresh() {
        // Each test starts from a fresh database.
        OnboardingTest.freshDatabase();
    }

    @Test
    public void theListShowsAProfileRenamedMeanwhileWhenItComesBack() throws Exception {
        Profile profile = ProfileTestSupport.newProfile("Ann");
        long id = ProfileTestSupport.persist(profile);
        // setup() runs create, start and resume, so the list starts loading at once.
        ActivityController<ProfilesActivity> controller = Robolectric.buildActivity(ProfilesActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view_profile);
        OnboardingTest.await(() -> name(list, "Ann"));

        // The profile is renamed while the activity is stopped, so "Bea" only appears if the list
        // reloads on return.
        controller.pause().stop();
        profile.set(Profile.firstName, "Bea");
        ProfileTestSupport.database().persist(profile);
        controller.restart().start().resume();

        OnboardingTest.await(() -> name(list, "Bea"));
    }

    /** The first row's name once it shows the expected text, else null. */
    private static String name(RecyclerView list, String expected) {
        // Forces a measure and layout pass, so the adapter binds rows and the holder for position
        // 0 can be found.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        String shown = row == null ? null : ((TextView) row.itemView.findViewById(R.id.profile_name)).getText().toString();
        // startsWith allows more text after the name in the row; null means the row does not show
        // the name yet.
        return shown != null && shown.startsWith(expected) ? shown : null;
    }

    @Test
    public void declinedLockscreenSuggestionIsRecordedAndNotAskedAgain() {
        ProfilesActivity activity = Robolectric.buildActivity(ProfilesActivity.class).setup().get();
        // On a fresh install the card asks whether to show the medical ID on the lockscreen.
        assertEquals(activity.getString(R.string.question_show_medical_id_on_lockscreen), card(activity));

        click(activity, R.id.button_highlight_card_negative);

        // Declining stores false and a timestamp above 0. The card goes away, and a new activity
        // over the same preferences shows no card.
        assertFalse(volatilePrefs().getBoolean("app.medicalid.prefs.ACCESSIBILITY_SERVICE_ACTIVATION_SUGGESTION_ANSWER", true));
        assertTrue(volatilePrefs().getLong("app.medicalid.prefs.ACCESSIBILITY_SERVICE_ACTIVATION_SUGGESTION_TIMESTAMP", 0) > 0);
        assertEquals(null, card(activity));
        assertEquals(null, card(Robolectric.buildActivity(ProfilesActivity.class).setup().get()));
    }

    @Test
    public void ratingWithoutPlayStoreFallsBackToTheStorePageAndIsNotAskedAgain() throws Exception {
        // With the lockscreen question marked answered and the run count reached, the rating
        // question is the card shown.
        volatilePrefs().edit().putBoolean("app.medicalid.prefs.ACCESSIBILITY_SERVICE_ACTIVATION_SUGGESTION_ANSWER", false)
                .putLong("app.medicalid.prefs.NB_RUNS", ProfilesActivity.RUNS_BEFORE_RATING_PROMPT).commit();
        ProfilesActivity activity = Robolectric.buildActivity(ProfilesActivity.class).setup().get();
        assertTrue(card(activity).startsWith("Do you enjoy"));

        // A yes to enjoying the app leads to the Play Store question, and a yes to that starts the
        // store intent.
        click(activity, R.id.button_highlight_card_positive);
        assertEquals(activity.getString(R.string.question_how_about_a_rating_on_the_play_store), card(activity));
        click(activity, R.id.button_highlight_card_positive);

        // Polls the started intents until a VIEW intent appears; any other intents started before
        // it are consumed and skipped.
        Intent store = OnboardingTest.await(() -> {
            Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
        });
        // The intent carries the app's store page as a market: URI.
        assertEquals("market://details?id=app.medicalid", store.getDataString());
        assertEquals(null, card(activity));
        // A rating time above 0 is recorded, and the new activity below shows that the prompt does
        // not return.
        assertTrue(volatilePrefs().getLong("app.medicalid.prefs.RATING_DATETIME", 0) > 0);
        assertEquals(null, card(Robolectric.buildActivity(ProfilesActivity.class).setup().get()));
    }

    @Test
    public void notEnjoyingLeadsToTheFeedbackQuestionWhoseAnswerEndsTheRatingPrompt() {
        volatilePrefs().edit().putBoolean("app.medicalid.prefs.ACCESSIBILITY_SERVICE_ACTIVATION_SUGGESTION_ANSWER", false)
                .putLong("app.medicalid.prefs.NB_RUNS", ProfilesActivity.RUNS_BEFORE_RATING_PROMPT).commit();
        ProfilesActivity activity = Robolectric.buildActivity(ProfilesActivity.class).setup().get();

        // A no to enjoying the app leads to the feedback question, and declining that too removes
        // the card.
        click(activity, R.id.button_highlight_card_negative);
        assertEquals(activity.getString(R.string.question_would_you_mind_giving_us_some_feedback), card(activity));
        click(activity, R.id.button_highlight_card_negative);

        assertEquals(null, card(activity));
        // -1 is stored instead of a time, so declining is told apart from rating, which stores a
        // positive time.
        assertEquals(-1L, volatilePrefs().getLong("app.medicalid.prefs.RATING_DATETIME", 0));
    }

    @Test
    public void acceptedLockscreenSuggestionLeadsToTheAccessibilitySettings() {
        ProfilesActivity activity = Robolectric.buildActivity(ProfilesActivity.class).setup().get();

        // Accepting stores true and opens an explanation dialog; its positive button leads on to
        // the system settings.
        click(activity, R.id.button_highlight_card_positive);
        assertTrue(volatilePrefs().getBoolean("app.medicalid.prefs.ACCESSIBILITY_SERVICE_ACTIVATION_SUGGESTION_ANSWER", false));
        android.app.AlertDialog explanation = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        explanation.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog click before the started intents are read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        org.robolectric.shadows.ShadowActivity.IntentForResult settings =
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.intent.getAction());
        assertEquals(8888, settings.requestCode);
    }
}
