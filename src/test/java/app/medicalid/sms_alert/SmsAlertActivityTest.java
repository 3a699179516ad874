/*
 * Tests the SMS alert flow with Robolectric, from the countdown through optional location
 * acquisition to sending and the result screen. The current stage is told by which fragment sits
 * in R.id.container. Each test stores a profile and preferences with setUp, and optionally alert
 * contacts and location access, then builds SmsAlertActivity and polls with waitFor. Sending is
 * driven by hand: the alert's SmsSenderIntentService intents are queued in start order, and
 * sendNext runs one, reads the multipart message from the shadow SmsManager and reports each
 * part's result back. Address lookups use LocationLiveDataTest's OneAddressGeocoder shadow.
 */
package app.medicalid.sms_alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.database.AppDatabase;
import app.medicalid.R;
import app.medicalid.db.AlertContact;
import app.medicalid.db.Profile;
import app.medicalid.location.LocationLiveDataTest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationLiveDataTest.OneAddressGeocoder.class)
public class SmsAlertActivityTest {

    /**
     * Taken per test instance, matching the new Application that Robolectric creates for each
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Robolectric gives each test a new Application; lifecycle's factory would keep the first for AndroidViewModels. */
    @Before
    public void forgetEarlierApplication() throws Exception {
        // Clears the static factory field by reflection. This runs before any test builds an
        // activity, so no view model can be created from the earlier Application.
        Field instance = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void closeDatabase() {
        // The database is a static singleton, and closing and nulling it keeps one test's rows out
        // of the next.
        AppDatabase.instance.close();
        AppDatabase.instance = null;
    }

    /** The alert loads its data on background threads and counts down in real time. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 800 times, idling the main looper and sleeping 10 ms each round. That
        // gives a condition about 8 seconds of real time plus looper work, and if it is still
        // false the final assertion fails the test.
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void alertContact(String name, String... numbers) {
        AlertContact contact = new AlertContact();
        contact.set(AlertContact.name, name);
        contact.set(AlertContact.contactLookupKey, "lookup-" + name);
        // Numbers are added in the order given. The sending test expects Bob's numbers to go out
        // in that order, before Carol's.
        for (String number : numbers) contact.addNumber(number);
        AppDatabase.getInstance(app).persist(contact);
    }

    private void setUp(String message, int countdownSeconds, int locationTimeoutSeconds) {
        Profile profile = new Profile();
        profile.set(Profile.firstName, "Ada");
        profile.set(Profile.lastName, "Lovelace");
        AppDatabase.getInstance(app).persist(profile);
        // The keys carry the app's preference prefix. apply() updates the in-memory preferences at
        // once, so the activity built next sees the message template, emergency number 112, and
        // the countdown and location timeout in seconds.
        prefs.edit().putString("app.medicalid.prefs.ALERT_MESSAGE", message)
                .putString("app.medicalid.prefs.EMERGENCY_NUMBER", "112")
                .putInt("app.medicalid.prefs.ALERT_COUNTDOWN_DELAY", countdownSeconds)
                .putInt("app.medicalid.prefs.LOCATION_MAX_ACQUISITION_TIMEOUT", locationTimeoutSeconds).apply();
    }

    private void locationOn() {
        // Grants both location permissions and sets the location mode to high accuracy. Only the
        // two location tests call this before building the activity.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    private static Fragment stage(SmsAlertActivity activity) {
        // Tests wait on the type of the fragment in R.id.container to know which stage the alert
        // has reached.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Started service intents are kept here across calls, oldest first, so that sendNext can take
     * them one at a time in the order the alert started them.
     */
    private final List<Intent> queued = new ArrayList<>();

    private List<Intent> smsStarted() {
        // Appends the SmsSenderIntentService intents that LocationLiveDataTest.started reports,
        // then returns the whole queue.
        queued.addAll(LocationLiveDataTest.started(app, SmsSenderIntentService.class));
        return queued;
    }

    /** Runs the next queued SMS and reports its parts with the given result; returns what was sent. */
    private ShadowSmsManager.TextMultipartParams sendNext(int resultCode) throws Exception {
        waitFor(() -> !smsStarted().isEmpty());
        // Takes the oldest intent, so sends are checked in start order.
        Intent intent = queued.remove(0);
        SmsSenderIntentService service = Robolectric.buildIntentService(SmsSenderIntentService.class, intent).create().get();
        // onHandleIntent is called directly on this thread, so the message goes out synchronously
        // through the service's smsManager before its parameters are read.
        service.onHandleIntent(intent);
        ShadowSmsManager.TextMultipartParams sent = shadowOf(service.smsManager).getLastSentMultipartTextMessageParams();
        // Fires each part's sent PendingIntent with the chosen result code, so the alert sees one
        // result per part; a three-part message reports three times. Idling then lets the activity
        // update its progress text.
        for (PendingIntent sentIntent : sent.getSentIntents()) sentIntent.send(app, resultCode, null);
        ShadowLooper.idleMainLooper();
        return sent;
    }

    /** The status icon shown beside a number on the result screen, or 0 when none is shown. */
    private static int statusIcon(View view, String number) {
        // Searches depth first for a group whose direct child is the phone_number view showing
        // this number, then reads that group's sms_forwarding_status image. A hidden icon and a
        // missing row both give 0, and a 0 lets the search go on among later siblings.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            TextView numberView = group.findViewById(R.id.phone_number);
            ImageView status = group.findViewById(R.id.sms_forwarding_status);
            if (numberView != null && numberView.getParent() == group && number.contentEquals(numberView.getText())) {
                // getCreatedFromResId gives the drawable resource the icon was set from, for
                // example R.drawable.ic_success_green_36dp.
                return status.getVisibility() == View.VISIBLE ? shadowOf(status.getDrawable()).getCreatedFromResId() : 0;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                int icon = statusIcon(group.getChildAt(i), number);
                if (icon != 0) return icon;
            }
        }
        return 0;
    }

    @Test
    public void withoutAlertContactTheAlertGoesAtOnceToTheEmergencyNumber() throws Exception {
        setUp("$firstname $lastname needs help", 10, 30);
        SmsAlertActivity activity = Robolectric.buildActivity(SmsAlertActivity.class).setup().get();
        // With no alert contact stored, the countdown description mentions the emergency number
        // 112, and the counter starts at the configured 10 seconds.
        waitFor(() -> stage(activity) instanceof SmsAlertCountdownFragment);
        assertTrue(text(activity, R.id.description).contains("112"));
        assertEquals("10", text(activity, R.id.counter));

        activity.findViewById(R.id.send_immediately_button).performClick();
        waitFor(() -> stage(activity) instanceof SmsAlertSendingFragment);
        // The only message goes to 112, with $firstname and $lastname replaced from the stored
        // profile.
        ShadowSmsManager.TextMultipartParams sent = sendNext(Activity.RESULT_OK);
        assertEquals("112", sent.getDestinationAddress());
        assertEquals("Ada Lovelace needs help", String.join("", sent.getParts()));

        // Two seconds of main-looper time bring up the success text, and five more let the
        // activity finish on its own.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.alert_sms_forwarding_succeeded), text(activity, R.id.sms_forwarding_progress));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCountdownRunsAndCanBeCancelled() throws Exception {
        setUp("Help", 5, 30);
        alertContact("Bob", "+4411111");
        ActivityController<SmsAlertActivity> controller = Robolectric.buildActivity(SmsAlertActivity.class).setup();
        SmsAlertActivity activity = controller.get();
        waitFor(() -> stage(activity) instanceof SmsAlertCountdownFragment);
        assertEquals(app.getString(R.string.alert_action_description), text(activity, R.id.description));
        // The countdown runs in real time from 5, so the test waits until it has ticked once or
        // twice. Either value is accepted because a poll can miss one tick.
        waitFor(() -> List.of("4", "3").contains(text(activity, R.id.counter)));

        activity.findViewById(R.id.cancel_button).performClick();
        assertTrue(activity.isFinishing());
        // After the cancel, the activity is destroyed and the test waits 2.5 seconds of real time,
        // then idles. Any send the countdown could still trigger would be queued by then, and none
        // may be.
        controller.pause().stop().destroy();
        Thread.sleep(2500);
        ShadowLooper.idleMainLooper();
        assertTrue(smsStarted().isEmpty());
    }

    @Test
    public void theLocationAndItsAddressFillTheMessage() throws Exception {
        // The template uses $address, $coordinates, $coordinates_link and $altitude, all filled
        // from the acquired location.
        setUp("$firstname $lastname is at $address, $coordinates ($coordinates_link), altitude $altitude", 10, 30);
        alertContact("Bob", "+4411111");
        locationOn();
        LocationManager locationManager = app.getSystemService(LocationManager.class);

        SmsAlertActivity activity = Robolectric.buildActivity(SmsAlertActivity.class).setup().get();
        waitFor(() -> stage(activity) instanceof SmsAlertCountdownFragment);
        activity.findViewById(R.id.send_immediately_button).performClick();
        waitFor(() -> stage(activity) instanceof SmsAlertLocationAcquisitionFragment);

        // two fixes, each followed by its address
        shadowOf(locationManager).simulateLocation(LocationLiveDataTest.fix(51.5237, -0.1585));
        ShadowLooper.idleMainLooper();
        LocationLiveDataTest.runAddressLookups(app);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        shadowOf(locationManager).simulateLocation(LocationLiveDataTest.fix(51.5238, -0.1586));
        ShadowLooper.idleMainLooper();
        LocationLiveDataTest.runAddressLookups(app);

        waitFor(() -> stage(activity) instanceof SmsAlertSendingFragment);
        // The progress reads 0 of 1 because Bob, the only contact, has one number.
        assertEquals("Sending with your location: 0 of 1 messages", text(activity, R.id.sms_forwarding_progress));
        String message = String.join("", sendNext(Activity.RESULT_OK).getParts());
        // The expected text comes from the second fix. 51.5238 is 51° plus 0.5238 × 60 = 31.428
        // minutes, and 0.428 × 60 = 25.68 seconds, which gives 51°31'25.68"N. The link keeps the
        // decimal values.
        assertEquals("Ada Lovelace is at 221B Baker Street, London, 51°31'25.68\"N 0°9'30.96\"W"
                + " (maps.google.com/?q=51.5238,-0.1586), altitude 0", message);
    }

    @Test
    public void withoutFixBeforeTheTimeoutTheMessageGoesWithoutLocation() throws Exception {
        // A location timeout of 1 second with no simulated fix makes the alert send without a
        // location.
        setUp("$firstname needs help at $address", 10, 1);
        alertContact("Bob", "+4411111");
        locationOn();

        SmsAlertActivity activity = Robolectric.buildActivity(SmsAlertActivity.class).setup().get();
        waitFor(() -> stage(activity) instanceof SmsAlertCountdownFragment);
        activity.findViewById(R.id.send_immediately_button).performClick();
        waitFor(() -> stage(activity) instanceof SmsAlertLocationAcquisitionFragment);
        // The acquisition stage must appear before sending, and $address then expands to
        // "unknown".
        waitFor(() -> stage(activity) instanceof SmsAlertSendingFragment);

        assertEquals("Sending without location: 0 of 1 messages", text(activity, R.id.sms_forwarding_progress));
        assertEquals("Ada needs help at unknown", String.join("", sendNext(Activity.RESULT_OK).getParts()));
    }

    @Test
    public void eachNumberOfEachContactGetsTheMessageAndItsStatusShows() throws Exception {
        StringBuilder longMessage = new StringBuilder("$firstname needs help.");
        while (longMessage.length() < 200) longMessage.append(" Please call.");
        // The template "$firstname needs help." is 22 characters and each " Please call." adds 13,
        // so the loop stops at 22 + 14 × 13 = 204. Once "$firstname" becomes "Ada" the message is
        // 197 characters, more than one 160-character GSM-7 part holds. The countdown is 1 second.
        setUp(longMessage.toString(), 1, 30);
        alertContact("Bob", "+4411111", "+4422222");
        alertContact("Carol", "+4433333");

        SmsAlertActivity activity = Robolectric.buildActivity(SmsAlertActivity.class).setup().get();
        // the countdown of one second ends by itself
        waitFor(() -> stage(activity) instanceof SmsAlertSendingFragment);

        List<String> destinations = new ArrayList<>();
        // There are three sends, one per number: Bob's two, then Carol's, whose parts are reported
        // as a generic failure. The progress counts each reported message, failed or not, so it
        // reads i + 1 of 3 after each send.
        for (int i = 0; i < 3; i++) {
            boolean carol = i == 2;
            ShadowSmsManager.TextMultipartParams sent = sendNext(carol ? SmsManager.RESULT_ERROR_GENERIC_FAILURE : Activity.RESULT_OK);
            destinations.add(sent.getDestinationAddress());
            assertTrue(sent.getParts().size() > 1);
            assertTrue(String.join("", sent.getParts()).startsWith("Ada needs help. Please call."));
            assertEquals(String.format("Sending without location: %d of 3 messages", i + 1), text(activity, R.id.sms_forwarding_progress));
        }
        assertEquals(List.of("+4411111", "+4422222", "+4433333"), destinations);
        // No fourth service intent may follow the three numbers.
        assertTrue(smsStarted().isEmpty());

        // After two seconds the summary counts only the two successes and each number shows its
        // icon. Unlike the all-success case, the activity stays open.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("Only 2 messages were sent.", text(activity, R.id.sms_forwarding_progress));
        View list = activity.findViewById(R.id.sms_forwarding_listview);
        assertEquals(R.drawable.ic_success_green_36dp, statusIcon(list, "+4411111"));
        assertEquals(R.drawable.ic_success_green_36dp, statusIcon(list, "+4422222"));
        assertEquals(R.drawable.ic_error_red_36dp, statusIcon(list, "+4433333"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theMessagesGoOnWhileTheScreenIsOff() throws Exception {
        setUp("Help", 1, 30);
        alertContact("Bob", "+4411111");
        alertContact("Carol", "+4433333");
        ActivityController<SmsAlertActivity> controller = Robolectric.buildActivity(SmsAlertActivity.class).setup();
        // Sending starts by itself after the one-second countdown.
        waitFor(() -> stage(controller.get()) instanceof SmsAlertSendingFragment);

        // The activity is paused and stopped before any send runs, yet both contacts still get
        // their message.
        controller.pause().stop();
        assertEquals("+4411111", sendNext(Activity.RESULT_OK).getDestinationAddress());
        assertEquals("+4433333", sendNext(Activity.RESULT_OK).getDestinationAddress());
    }
}
