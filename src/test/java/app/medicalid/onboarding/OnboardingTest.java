/*
 * Walks the first-run welcome flow and provides helpers that other tests call. Before each test a
 * fresh database is opened against the current application. await polls a supplier while idling
 * the main looper, started drains the app's queue of started activities, and runOnboarding taps
 * through the pager pages, grants the requested permissions and waits for the profile editor. The
 * test then checks that exactly one profile was created and that its row id reached the editor.
 */
package app.medicalid.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.viewpager.widget.ViewPager;

import app.database.AppDatabase;
import app.medicalid.R;
import app.medicalid.db.Profile;
import app.medicalid.profile.EditProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {


    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A database of this test's application (the singleton outlives the test's application). */
    public static void freshDatabase() {
        // Closing and clearing the static instance before getInstance makes the database open
        // against this test's application instead of the one that created the singleton.
        if (AppDatabase.instance != null) {
            AppDatabase.instance.close();
            AppDatabase.instance = null;
        }
        AppDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @Before
    public void fresh() {
        freshDatabase();
    }

    /** Runs the main looper until supplier gives a value, while the pool threads work. */
    public static <T> T await(Supplier<T> supplier) throws InterruptedException {
        // At most 2000 rounds with a 10 ms sleep, about 20 seconds plus idling time; each round
        // idles the looper so callbacks posted from other threads run. A null value means not yet,
        // so a supplier cannot deliver null as its result.
        for (int i = 0; i < 2000; i++) {
            ShadowLooper.idleMainLooper();
            T value = supplier.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing arrived");
    }

    /** The intents the app started since the last call, the last one of the given class. */
    public static Intent started(Class<?> activityClass) {
        Intent found = null;
        // Every started intent is consumed, matching or not, so a later call sees only newer
        // intents; the last match wins and null comes back when none matched.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
            // Intents without a component are skipped rather than dereferenced.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activityClass.getName())) {
                found = intent;
            }
        }
        return found;
    }

    /** Taps the continue button of the page the pager shows. */
    private static void tapContinue(ViewPager pager) {
        // Idling first lets the current page's fragment create its view before requireView is
        // called.
        ShadowLooper.idleMainLooper();
        ((app.medicalid.pager.MedicalIdPagerAdapter) pager.getAdapter()).fragments.get(pager.getCurrentItem())
                .requireView().findViewById(R.id.button_continue).performClick();
    }

    /** Goes through the welcome pages of a first run, by their buttons, until the editor of the first profile opens. */
    public static Intent runOnboarding(WelcomeActivity activity) throws Exception {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The first continue on page 0 records the terms acceptance time, checked right after.
        assertEquals(0, pager.getCurrentItem());
        tapContinue(pager);
        assertTrue(activity.getSharedPreferences("volatile", Context.MODE_PRIVATE)
                .getLong("app.medicalid.prefs.TERMS_ACCEPTATION_DATETIME", 0) > 0);
        assertEquals(1, pager.getCurrentItem());
        tapContinue(pager);
        // Two more taps move from page 1 to page 3 with no check in between.
        tapContinue(pager);
        assertEquals(3, pager.getCurrentItem());
        tapContinue(pager);

        // The continue on page 3 requests permissions; SMS sending must be among them.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(android.Manifest.permission.SEND_SMS));
        // Android refuses a permission that the manifest does not declare, without asking.
        List<String> declared = java.util.Arrays.asList(app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        assertTrue(declared.containsAll(java.util.Arrays.asList(request.requestedPermissions)));
        // Every requested permission is answered as granted, both in the shadow application and
        // through the activity's result callback.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // The editor is started after the permission result, not during this call, so the helper
        // waits for its intent.
        return await(() -> started(EditProfileActivity.class));
    }

    @Test
    public void firstRunAcceptsTermsAsksPermissionsCreatesTheFirstProfileAndOpensTheEditor() throws Exception {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        Intent editor = runOnboarding(activity);

        // Exactly one profile exists after a first run, and the editor's profileId extra is its
        // row id; the default of -1 would fail the match.
        assertEquals(1, AppDatabase.getInstance(app()).countAll(Profile.class));
        Profile first = AppDatabase.getInstance(app()).fetchByQuery(Profile.class,
                com.yahoo.squidb.sql.Query.select(Profile.rowId));
        assertEquals(first.getRowId(), editor.getLongExtra("profileId", -1));
    }
}
