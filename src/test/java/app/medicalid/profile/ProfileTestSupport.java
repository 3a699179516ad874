/*
 * Helpers shared by the profile tests. They give access to the Robolectric application and the
 * AppDatabase singleton, create and store profiles, and poll for work done off the main thread.
 * cleanState wraps each test in a rule that swaps the default locale and drops the database
 * singleton, so every test opens a new one.
 */
package app.medicalid.profile;

import android.content.Context;

import app.database.AppDatabase;
import app.medicalid.db.Profile;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

/** Profiles in the app database, and waiting for the repositories' pool threads. */
final class ProfileTestSupport {

    private ProfileTestSupport() {}

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static AppDatabase database() {
        return AppDatabase.getInstance(context());
    }

    static Profile newProfile(String firstName) {
        Profile profile = new Profile();
        long now = System.currentTimeMillis();
        // createdAt is set one second before updatedAt so the two timestamps differ.
        profile.setCreatedAt(now - 1000);
        profile.setUpdatedAt(now);
        profile.set(Profile.firstName, firstName);
        return profile;
    }

    static long persist(Profile profile) {
        database().persist(profile);
        // Returns the row id that persist assigned, so callers can fetch or show the profile
        // again.
        return profile.getRowId();
    }

    static Profile stored(long profileId) {
        return database().fetch(Profile.class, profileId);
    }

    /** Runs the main looper until the condition holds, while the pool threads work. */
    static void await(BooleanSupplier condition) {
        // A five-second wall-clock limit. Each round first idles the main looper so results posted
        // from other threads run, then checks, then sleeps 10 ms.
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not reached");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Closes and clears the singleton so the next getInstance opens a fresh database. It runs both
     * before and after each test.
     */
    static void reset() {
        if (AppDatabase.instance != null) {
            AppDatabase.instance.close();
        }
        AppDatabase.instance = null;
    }

    /** A fresh database and the US locale for each test. */
    static TestRule cleanState() {
        return new ExternalResource() {
            // Set when the rule object is built, before before() runs, so it holds the locale in
            // force before the switch to US.
            private final Locale saved = Locale.getDefault();

            @Override
            protected void before() {
                Locale.setDefault(Locale.US);
                reset();
            }

            @Override
            protected void after() {
                // The singleton is dropped before the locale is restored, leaving no open database
                // for the next test class.
                reset();
                Locale.setDefault(saved);
            }
        };
    }
}
