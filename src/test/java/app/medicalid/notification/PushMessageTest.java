/*
 * Drives a push message end to end. The messaging service receives a data message, the profiles
 * screen then starts and shows it as a dialog fragment tagged "firebase", and the dialog's buttons
 * open the link or close it. Body and URL pass from service to screen through the "volatile"
 * shared preferences, from which closing the dialog removes the body. The database singleton is
 * closed after each test, so the next one opens it against its own application.
 */
package app.medicalid.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.database.AppDatabase;
import app.medicalid.R;
import app.medicalid.profile.ProfilesActivity;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * AppDatabase.instance is static and outlives the test; clearing it keeps a later test from
     * reusing a database bound to an earlier application.
     */
    @After
    public void tearDown() {
        if (AppDatabase.instance != null) {
            AppDatabase.instance.close();
            AppDatabase.instance = null;
        }
    }

    /**
     * A null body or url leaves that key out of the data entirely, which is how the tests model a
     * message without text or without a link; the service is created by Robolectric and called
     * directly.
     */
    private void receive(String body, String url) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        if (body != null) builder.addData("firebase.notification.data.body", body);
        if (url != null) builder.addData("firebase.notification.data.url", url);
        builder.addData("campaign", "x");
        Robolectric.setupService(CustomFirebaseMessagingService.class).onMessageReceived(builder.build());
    }

    private ActivityController<ProfilesActivity> openMainScreen() {
        // Idling the main looper runs work posted during setup, such as adding the dialog, before
        // the test looks for it.
        ActivityController<ProfilesActivity> controller = Robolectric.buildActivity(ProfilesActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static View dialogView(ProfilesActivity activity) {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("firebase");
        // Null when no fragment carries the tag, so a dismissed or never-shown dialog reads as
        // null.
        return dialog == null ? null : dialog.getView();
    }

    @Test
    public void pushMessageIsShownOnceWithItsLink() {
        receive("New: share your medical ID", "https://example.org/news");

        ProfilesActivity activity = openMainScreen().get();
        View view = dialogView(activity);
        assertNotNull(view);
        assertEquals("New: share your medical ID", ((TextView) view.findViewById(R.id.body)).getText().toString());
        // With a link, the flat button is shown next to the raised one.
        assertEquals(View.VISIBLE, view.findViewById(R.id.button_flat).getVisibility());

        view.findViewById(R.id.button_raised).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The raised button starts an ACTION_VIEW on the message URL and removes the dialog.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/news", opened.getDataString());
        assertNull(dialogView(activity));

        // Dismissed once: the next start of the main screen shows nothing
        assertNull(dialogView(openMainScreen().get()));
    }

    @Test
    public void messageWithoutLinkOnlyOffersToClose() {
        receive("Hello", null);

        ProfilesActivity activity = openMainScreen().get();
        View view = dialogView(activity);
        // Without a link the flat button is gone and the raised button reads as a close action.
        assertEquals(View.GONE, view.findViewById(R.id.button_flat).getVisibility());
        assertEquals(app.getString(R.string.action_close), ((Button) view.findViewById(R.id.button_raised)).getText().toString());

        view.findViewById(R.id.button_raised).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Closing without a link starts nothing and removes the stored body, so the message is not
        // shown again.
        assertFalse(app.getSharedPreferences("volatile", 0).contains("app.medicalid.prefs.FIREBASE_NOTIFICATION_BODY"));
    }

    @Test
    public void messageWithoutBodyShowsNothing() {
        receive(null, "https://example.org/only-a-link");

        // The URL alone is still stored, yet with no body no dialog appears.
        assertTrue(app.getSharedPreferences("volatile", 0).contains("app.medicalid.prefs.FIREBASE_NOTIFICATION_URL"));
        assertNull(dialogView(openMainScreen().get()));
    }
    @Test
    public void rotationKeepsASingleDialog() {
        receive("Hello", null);
        ActivityController<ProfilesActivity> controller = openMainScreen();

        // Recreating the activity, as a rotation does, restores the dialog fragment; counting
        // every FirebaseNotificationDialog catches a second copy added by the new start.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        int dialogs = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FirebaseNotificationDialog) dialogs++;
        }
        assertEquals(1, dialogs);
    }
}
