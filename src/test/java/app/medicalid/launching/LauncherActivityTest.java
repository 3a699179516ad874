/*
 * Robolectric tests of the launch path. The first run goes to onboarding, later runs open the
 * profiles list ordered by viewPosition, a dragged order is saved, the dynamic shortcuts are
 * published, and an installed free app is offered for uninstall before the run is counted. Before
 * each test freshState resets the database through OnboardingTest.freshDatabase and records the
 * run counter, so assertions compare runs() with runsBefore. persist writes profiles,
 * launchToProfiles runs LauncherActivity and builds the ProfilesActivity it started, and
 * shownNames reads the rows the list displays.
 */
package app.medicalid.launching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.database.AppDatabase;
import app.medicalid.R;
import app.medicalid.db.Profile;
import app.medicalid.onboarding.OnboardingTest;
import app.medicalid.onboarding.WelcomeActivity;
import app.medicalid.profile.ProfilesActivity;
import app.medicalid.profile.ProfilesActivityFragment;
import app.medicalid.view.UninstallDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {


    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The run counter read before each test; a counted launch raises it by one.
     */
    long runsBefore;

    @Before
    public void freshState() {
        OnboardingTest.freshDatabase();
        runsBefore = runs();
    }

    /**
     * Reads the launch counter from the "volatile" preferences file, giving 0 when it was never
     * written.
     */
    static long runs() {
        return app().getSharedPreferences("volatile", Context.MODE_PRIVATE).getLong("app.medicalid.prefs.NB_RUNS", 0);
    }

    /**
     * Stores a profile created and updated now, with the given first name and list position, and
     * returns the row id that persist assigned. viewPosition decides where the profiles list shows
     * it.
     */
    static long persist(String firstName, int viewPosition) {
        Profile profile = new Profile();
        profile.setCreatedAt(System.currentTimeMillis());
        profile.setUpdatedAt(System.currentTimeMillis());
        profile.set(Profile.firstName, firstName);
        profile.set(Profile.viewPosition, viewPosition);
        AppDatabase.getInstance(app()).persist(profile);
        return profile.getRowId();
    }

    /** The names the profiles list shows, top to bottom, once its loader has delivered. */
    static List<String> shownNames(ProfilesActivity activity) throws InterruptedException {
        ProfilesActivityFragment fragment = (ProfilesActivityFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_profiles);
        // OnboardingTest.await keeps polling until the adapter holds at least one row, that is,
        // until the loader has delivered.
        OnboardingTest.await(() -> fragment.adapter.getItemCount() > 0 ? fragment : null);
        RecyclerView list = fragment.recyclerView;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fragment.adapter.getItemCount(); i++) {
            // Each position is scrolled into view and the looper idled so the RecyclerView binds a
            // holder for it; a position never laid out has no holder, and
            // findViewHolderForAdapterPosition would return null.
            list.scrollToPosition(i);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.profile_name)).getText().toString());
        }
        return names;
    }

    /**
     * Robolectric records the ProfilesActivity intent that LauncherActivity starts but does not
     * launch it, so the test builds that activity from the recorded intent.
     */
    static ProfilesActivity launchToProfiles() throws InterruptedException {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Intent next = OnboardingTest.await(() -> OnboardingTest.started(ProfilesActivity.class));
        return Robolectric.buildActivity(ProfilesActivity.class, next).setup().get();
    }

    @Test
    public void firstRunStartsTheOnboarding() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertNotNull(OnboardingTest.await(() -> OnboardingTest.started(WelcomeActivity.class)));
        // The first run is counted as well, one above the value read before the test.
        assertEquals(runsBefore + 1, runs());
    }

    @Test
    public void laterRunShowsTheSavedProfilesInTheirOrder() throws Exception {
        // Profiles are inserted out of list order: positions 1, 2, 0 give the expected order Maya
        // (0), Zoe (1), Adam (2).
        persist("Zoe", 1);
        persist("Adam", 2);
        persist("Maya", 0);

        ProfilesActivity activity = launchToProfiles();

        assertEquals(runsBefore + 1, runs());
        assertEquals(List.of("Maya", "Zoe", "Adam"), shownNames(activity));
    }

    @Test
    public void aDraggedProfileKeepsItsPlace() throws Exception {
        persist("Maya", 0);
        persist("Zoe", 1);
        ProfilesActivity activity = launchToProfiles();
        assertEquals(List.of("Maya", "Zoe"), shownNames(activity));

        ProfilesActivityFragment fragment = (ProfilesActivityFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_profiles);
        // Moving row 0 to row 1 puts Zoe first. The save is awaited by polling the database until
        // the profile at viewPosition 0 is Zoe; a second launch then proves that the new order was
        // stored.
        fragment.adapter.onItemMoved(fragment.recyclerView, 0, 1);
        OnboardingTest.await(() -> AppDatabase.getInstance(app()).fetchByQuery(Profile.class,
                com.yahoo.squidb.sql.Query.select(Profile.firstName).where(Profile.viewPosition.eq(0)))
                .get(Profile.firstName).equals("Zoe") ? Boolean.TRUE : null);

        assertEquals(List.of("Zoe", "Maya"), shownNames(launchToProfiles()));
    }

    @Test
    public void theLaunchShortcutsArePublished() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();

        List<String> ids = new ArrayList<>();
        for (ShortcutInfo shortcut : app().getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            ids.add(shortcut.getId());
        }
        // containsAll allows further shortcuts; the failure message lists the ids that were found.
        assertTrue(ids.toString(), ids.containsAll(List.of("callEmergencies", "currentLocation", "nearbyHospital", "firstAidTechniques")));
        for (ShortcutInfo shortcut : app().getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (shortcut.getId().equals("callEmergencies")) {
                // The emergency shortcut uses ACTION_DIAL, which opens the dialer with a number
                // instead of placing a call.
                assertEquals(Intent.ACTION_DIAL, shortcut.getIntent().getAction());
            }
        }
    }

    @Test
    public void installedFreeAppIsOfferedForUninstallBeforeTheRunIsCounted() throws Exception {
        // With the free app's package installed, the launcher shows an UninstallDialog and holds
        // back both the run count and the onboarding until that dialog is answered.
        PackageInfo free = new PackageInfo();
        free.packageName = "app.medicalid.free";
        shadowOf(app().getPackageManager()).installPackage(free);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity launcher = controller.get();
        // Awaits the dialog fragment first and then its Dialog, since the Dialog exists only once
        // the fragment has been shown.
        UninstallDialog dialog = OnboardingTest.await(() -> launcher.uninstallDialog);
        OnboardingTest.await(() -> dialog.getDialog());
        assertEquals(runsBefore, runs());
        assertNull(OnboardingTest.started(WelcomeActivity.class));

        // Confirming starts the uninstaller for a result, which Robolectric records as the next
        // started activity for result.
        launcher.onUninstallConfirmed(dialog.getDialog());
        Intent uninstall = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        // From Android 9 on, the uninstaller refuses an app that does not declare this permission.
        assertTrue(List.of(app().getPackageManager().getPackageInfo(app().getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.REQUEST_DELETE_PACKAGES));
        // The result is delivered with code 0, RESULT_CANCELED, and the launch goes on to the
        // onboarding even so.
        launcher.onActivityResult(7, 0, null);
        assertNotNull(OnboardingTest.started(WelcomeActivity.class));
    }
}
