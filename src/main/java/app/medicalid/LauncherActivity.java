/*
 * Runs the launch sequence. It starts a background task that copies preferences, database rows and
 * profile photos from the package "app.medicalid.free" into this app, skipping the copy once a
 * completion flag is set. It then renames three older preference keys by inverting their values
 * and, on API 25 and later, republishes the dynamic home-screen shortcuts. When the task finishes,
 * it either shows an uninstall dialog, whose callbacks later continue the flow through the methods
 * here, or counts the run and moves on to the welcome, guard or profiles screen. The task and the
 * activity share preferencesHelper and uninstallDialog.
 */
package app.medicalid;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import app.medicalid.compass.Compass;
import app.medicalid.compass.CompassActivity;
import app.medicalid.db.Database;
import app.medicalid.db.SharedPreferencesHelper;
import app.medicalid.db.model.AlertContact;
import app.medicalid.db.model.ContactSpan;
import app.medicalid.db.model.Profile;
import app.medicalid.db.model.Widget;
import app.medicalid.lockscreen.activities.LockscreenGuardActivity;
import app.medicalid.lockscreen.activities.LockscreenWebviewActivity;
import app.medicalid.migration.FreeToPaidMigrationHelper;
import app.medicalid.onboarding.WelcomeActivity;
import app.medicalid.profile.CurrentLocationActivity;
import app.medicalid.profile.ProfilesActivity;
import app.medicalid.provider.MedicalIdContractFreeVersion;
import app.medicalid.provider.MedicalIdProvider;
import app.medicalid.util.FirebaseNotificationHandler;
import app.medicalid.util.Intents;
import app.medicalid.util.Misc;
import app.medicalid.util.Profiles;
import app.medicalid.util.Telephony;
import app.medicalid.view.UninstallDialog;

import com.crashlytics.android.Crashlytics;
import com.google.a.b.h;
import com.google.a.d.c_2;
import com.yahoo.squidb.a.i;
import com.yahoo.squidb.d.s;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LauncherActivity extends AppCompatActivity implements UninstallDialog.NoticeDialogListener {
    private SharedPreferencesHelper preferencesHelper;
    /**
     * Kept so onDestroy can cancel the task.
     */
    private FreeToPaidMigration migration;
    private FirebaseNotificationHandler notificationHandler;
    /**
     * Set only in onPostExecute, and only when the other package is installed; otherwise it stays
     * null, which onActivityResult checks for.
     */
    private UninstallDialog uninstallDialog;

    /**
     * Picks the first real screen and always finishes this activity, so Back from that screen does
     * not return here.
     */
    private void launchNextScreen() {
        final Class<? extends Activity> nextActivity;

        final Intent callingIntent = new Intent();
        callingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // Checked first, so a device with no profiles goes to onboarding even when security is
        // enabled.
        if (Profiles.countProfiles(getApplicationContext()) == 0) {
            nextActivity = WelcomeActivity.class;
        } else if (preferencesHelper.isSecurityEnabled() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // The guard is used only below API 26. It gets the real destination as a Class extra
            // under "EXTRA_NEXT_ACTIVITY".
            nextActivity = LockscreenGuardActivity.class;
            callingIntent.putExtra("EXTRA_NEXT_ACTIVITY", ProfilesActivity.class);
        } else {
            nextActivity = ProfilesActivity.class;
        }

        callingIntent.setClass(LauncherActivity.this, nextActivity);
        startActivity(callingIntent);
        finish();
    }

    @Override
    public void onUninstallDialogCancel(DialogInterface dialog) {
        dialog.cancel();
        launchNextScreen();
    }

    @Override
    public void startUninstallFreeVersion() {
        Uri packageURI;
        Intent intent;

        // EXTRA_RETURN_RESULT makes the system report back, so onActivityResult is called with
        // request code 7 when the uninstall screen closes.
        packageURI = Uri.fromParts("package", "app.medicalid.free", null);
        intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        startActivityForResult(intent, 7);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 7 is treated specially, and resultCode is not read. When this build reports
        // itself as the free version, control passes to the launch intent of package
        // "app.medicalid", and this activity ends without calling launchNextScreen.
        if (requestCode == 7) {
            if (MedicalId.isFreeVersion()) {
                Intent intent = getPackageManager().getLaunchIntentForPackage("app.medicalid");
                startActivity(intent);
                finish();
                return;
            }
        }
        // Every other path, including request 7 in the non-free build, reaches launchNextScreen
        // here.
        if (uninstallDialog != null)
            uninstallDialog.a(false);

        launchNextScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Context applicationContext = getApplicationContext();

        preferencesHelper = new SharedPreferencesHelper(applicationContext);

        // Starting the task and the key renames share one try, so any throwable from either is
        // only logged and onCreate goes on to the shortcuts.
        try {
            migration = new FreeToPaidMigration();
            migration.execute();

            // Migration of renamed preferences
            SharedPreferences sp = preferencesHelper.defaultPrefs;
            // Each rename block runs only while the old key exists, and it removes that key, so it
            // acts once. The stored value is inverted: HIDE_EMERGENCY_CALL_BUTTON=true becomes
            // DISPLAY_EMERGENCY_CALL_BUTTON=false.
            if (sp.contains("app.medicalid.prefs.HIDE_EMERGENCY_CALL_BUTTON"))
                sp.edit()
                        .putBoolean("app.medicalid.prefs.DISPLAY_EMERGENCY_CALL_BUTTON",
                                !sp.getBoolean("app.medicalid.prefs.HIDE_EMERGENCY_CALL_BUTTON", false))
                        .remove("app.medicalid.prefs.HIDE_EMERGENCY_CALL_BUTTON")
                        .apply();
            if (sp.contains("app.medicalid.prefs.HIDE_SMS_ALERT_BUTTON"))
                sp.edit()
                        .putBoolean("app.medicalid.prefs.DISPLAY_SMS_ALERT_BUTTON",
                                !sp.getBoolean("app.medicalid.prefs.HIDE_SMS_ALERT_BUTTON", false))
                        .remove("app.medicalid.prefs.HIDE_SMS_ALERT_BUTTON")
                        .apply();
            // Same pattern with an inverted meaning: LOCKSCREEN_ONLY=true becomes
            // STATUS_BAR_NOTIFICATION=false.
            if (sp.contains("app.medicalid.prefs.LOCKSCREEN_NOTIFICATION_LOCKSCREEN_ONLY"))
                sp.edit()
                        .putBoolean("app.medicalid.prefs.LOCKSCREEN_NOTIFICATION_STATUS_BAR_NOTIFICATION",
                                !sp.getBoolean("app.medicalid.prefs.LOCKSCREEN_NOTIFICATION_LOCKSCREEN_ONLY", true))
                        .remove("app.medicalid.prefs.LOCKSCREEN_NOTIFICATION_LOCKSCREEN_ONLY")
                        .apply();
        } catch (Throwable throwable) {
            Crashlytics.logException(throwable);
        }

        notificationHandler = new FirebaseNotificationHandler(applicationContext);

        // ShortcutManager exists only from API 25, so older devices get no dynamic shortcuts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            final ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

            String text = getString(R.string.lockscreen_call_emergency_services);
            // Ranks 1 to 5 set the order in the shortcut menu, with emergency call first.
            ShortcutInfo callEmergencies = new ShortcutInfo.Builder(this, "callEmergencies")
                    .setShortLabel(text)
                    .setLongLabel(text)
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_shortcut_call))
                    .setIntent(Telephony.dialIntent(preferencesHelper.getEmergencyNumber()))
                    .setRank(1)
                    .build();

            Intent locationIntent = new Intent(getApplicationContext(), CurrentLocationActivity.class);
            locationIntent.setAction(Intent.ACTION_VIEW);
            text = getString(R.string.title_activity_current_location);
            ShortcutInfo location = new ShortcutInfo.Builder(this, "currentLocation")
                    .setShortLabel(text)
                    .setLongLabel(text)
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_shortcut_my_location))
                    .setIntent(locationIntent)
                    .setRank(2)
                    .build();

            text = getString(R.string.floating_action_button_nearby_hospital);
            ShortcutInfo nearbyHospital = new ShortcutInfo.Builder(this, "nearbyHospital")
                    .setShortLabel(text)
                    .setLongLabel(text)
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_shortcut_local_hospital))
                    .setIntent(Intents.mapIntent(preferencesHelper))
                    .setRank(3)
                    .build();

            // The title and URL extras are what the webview screen shows. The URL is taken from
            // preferences at launch time, like the dial number.
            Intent techniquesIntent = new Intent(getApplicationContext(), LockscreenWebviewActivity.class);
            techniquesIntent.putExtra("app.medicalid.intent.extra.TITLE", getString(R.string.floating_action_button_first_aid_techniques));
            techniquesIntent.putExtra("app.medicalid.intent.extra.URL", preferencesHelper.getFirstAidTechniquesUrl());
            techniquesIntent.setAction(Intent.ACTION_VIEW);
            text = getString(R.string.floating_action_button_first_aid_techniques);
            ShortcutInfo firstAidTechniques = new ShortcutInfo.Builder(this, "firstAidTechniques")
                    .setShortLabel(text)
                    .setLongLabel(text)
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_shortcut_book))
                    .setIntent(techniquesIntent)
                    .setRank(4)
                    .build();

            // The compass intent is built before the sensor check but used only when the check
            // passes.
            Intent compassIntent = new Intent(getApplicationContext(), CompassActivity.class);
            compassIntent.setAction(Intent.ACTION_VIEW);
            // The four shortcuts that do not depend on hardware always go in; the compass is added
            // below only on devices with the required sensors.
            h.a_2 builder = h.d();
            builder.b(callEmergencies, location, nearbyHospital, firstAidTechniques);

            if (Compass.hasRequiredSensors(getApplicationContext())) {
                text = getString(R.string.floating_action_button_compass);
                ShortcutInfo compass = new ShortcutInfo.Builder(this, "compass")
                        .setShortLabel(text)
                        .setLongLabel(text)
                        .setIcon(Icon.createWithResource(this, R.drawable.ic_shortcut_explore))
                        .setIntent(compassIntent)
                        .setRank(5)
                        .build();

                builder.c(compass);
            }

            builder.c = true;
            // setDynamicShortcuts replaces every dynamic shortcut published earlier, so a shortcut
            // no longer added here disappears.
            shortcutManager.setDynamicShortcuts(h.b(builder.a, builder.b));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cancel(false) does not interrupt doInBackground, so the copy runs to its end. AsyncTask
        // then skips onPostExecute, so a destroyed activity never shows the dialog or starts the
        // next screen.
        if (migration != null)
            migration.cancel(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // getIntent returns the intent that started this activity. When it has extras, the
        // notification body and URL are passed on; either may be null if the extra is absent.
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null)
            notificationHandler.handleNotification(intent.getStringExtra("firebase.notification.data.body"),
                    intent.getStringExtra("firebase.notification.data.url"));
    }

    /**
     * Runs the one-time import on a background thread. onPostExecute then decides between the
     * uninstall dialog and normal navigation.
     */
    final private class FreeToPaidMigration extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            MedicalId.initialize();

            // The flag is written only at the very end of the migration. A SecurityException or a
            // failed model insert skips that write, so the migration is tried again on the next
            // launch. Other failures caught in the inner blocks are only logged, and the flag is
            // still set.
            if (preferencesHelper.volatilePrefs.getBoolean("app.medicalid.prefs.FREE_TO_PAID_MIGRATION_COMPLETED", false))
                return null;

            // When the package is absent, the flag stays unset, so a later install is still
            // imported on a later launch.
            if (!Misc.isPackageInstalled(LauncherActivity.this, "app.medicalid.free"))
                return null;

            try {
                FreeToPaidMigrationHelper migrationHelper = new FreeToPaidMigrationHelper(getApplicationContext());
                final Context context = migrationHelper.context;

                // Migrate shared preferences
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(MedicalIdContractFreeVersion.SharedPreferences.sharedPreferencesUri, null, null, null, null);
                    if (cursor != null) {
                        // getColumnIndex returns -1 for a missing column; the getString or getInt
                        // call on it then throws, and the catch below logs it.
                        int keyIndex = cursor.getColumnIndex("sharedPreferencesKey");
                        int valueIndex = cursor.getColumnIndex("sharedPreferencesValue");
                        int typeIndex = cursor.getColumnIndex("sharedPreferencesType");
                        // This local helper hides the activity's field inside this block. It is
                        // built on the migration helper's context.
                        SharedPreferencesHelper preferencesHelper = new SharedPreferencesHelper(context);
                        // One editor collects all rows and is applied once after the loop. A throw
                        // partway through therefore drops every row read before it, and none of
                        // them are written.
                        SharedPreferences.Editor editor = preferencesHelper.defaultPrefs.edit();
                        while (cursor.moveToNext()) {
                            String key = cursor.getString(keyIndex);
                            String value = cursor.getString(valueIndex);
                            int type = cursor.getInt(typeIndex);
                            b.a.a_2.b("Importing shared preference key=%s, value=%s", key, value);
                            // The type column tells applyPreference how to turn the value string
                            // into a typed preference.
                            MedicalIdProvider.applyPreference(editor, key, value, type);
                        }
                        editor.apply();
                    }
                } catch (Exception exception) {
                    // Preference failures are only logged; the model import still runs.
                    Crashlytics.logException(exception);
                } finally {
                    if (cursor != null)
                        cursor.close();
                }

                // One empty instance per model type is passed to migrateModels with the matching
                // cursor.
                ContactSpan contactSpan = new ContactSpan();
                AlertContact alertContact = new AlertContact();
                Profile profile = new Profile();
                Widget widget = new Widget();
                // Migrate models
                boolean contactSpansResult;
                boolean alertContactResult;
                boolean profileResult;
                boolean widgetResult;

                // All four cursors are opened before the database calls. The finally block closes
                // them on both the success path and the early-return path.
                i contactSpansCursor = migrationHelper.queryModels(MedicalIdContractFreeVersion.ContactSpans.contactSpansUri, ContactSpan.class, h.a(ContactSpan.PROPERTIES));
                i emergencyContactsCursor = migrationHelper.queryModels(MedicalIdContractFreeVersion.EmergencyContacts.emergencyContactsUri, AlertContact.class, h.a(AlertContact.PROPERTIES));
                i profilesCursor = migrationHelper.queryModels(MedicalIdContractFreeVersion.Profiles.profilesUri, Profile.class, h.a(Profile.PROPERTIES));
                i widgetsCursor = migrationHelper.queryModels(MedicalIdContractFreeVersion.Widgets.widgetsUri, Widget.class, h.a(Widget.PROPERTIES));

                Database db = Database.getInstance(context);
                db.f();
                try {
                    contactSpansResult = FreeToPaidMigrationHelper.migrateModels(db, contactSpansCursor, contactSpan);
                    alertContactResult = FreeToPaidMigrationHelper.migrateModels(db, emergencyContactsCursor, alertContact);
                    profileResult = FreeToPaidMigrationHelper.migrateModels(db, profilesCursor, profile);
                    widgetResult = FreeToPaidMigrationHelper.migrateModels(db, widgetsCursor, widget);

                    String msg = "Result for insertion of migrated data from DB is %b";
                    // The log line shows true only when all four imports returned true. A false
                    // result is only logged and does not stop the run; only a throw in this block
                    // returns before the flag is written.
                    b.a.a_2.b(msg,
                            contactSpansResult & alertContactResult & profileResult & widgetResult);
                    // Reached only when all four migrateModels calls return without throwing.
                    db.g();
                } catch (Throwable throwable) {
                    Crashlytics.logException(throwable);
                    return null;
                } finally {
                    // Runs on both paths, including the return in the catch.
                    db.h();
                    contactSpansCursor.close();
                    emergencyContactsCursor.close();
                    profilesCursor.close();
                    widgetsCursor.close();
                }

                // Copy images
                Database database = Database.getInstance(context);
                // Reads PHOTO_FILENAME from every profile row in the local database, which now
                // includes the imported ones.
                profilesCursor = database.a(Profile.class, s.a(Profile.PHOTO_FILENAME));
                while (profilesCursor.moveToNext()) {
                    final String photoFilename = (String) profilesCursor.a(Profile.PHOTO_FILENAME);
                    // Profiles with no photo are skipped.
                    if (photoFilename == null)
                        continue;
                    BufferedOutputStream out = null;
                    InputStream in = null;
                    try {
                        in = context.getContentResolver().openInputStream(Uri.withAppendedPath(MedicalIdContractFreeVersion.baseUri, photoFilename));
                        out = new BufferedOutputStream(new FileOutputStream(new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photoFilename)));
                        c_2.a(in, out);
                    } catch (FileNotFoundException exception) {
                        // A failed photo is logged and the loop moves to the next one, so one
                        // missing file does not block the rest or the completion flag.
                        b.a.a_2.a(exception, "File not found: %s", photoFilename);
                        Crashlytics.logException(exception);
                    } catch (IOException exception) {
                        Crashlytics.logException(exception);
                    } finally {
                        // Each stream is closed in its own try, so a failure closing the input
                        // still lets the output be flushed and closed.
                        if (in != null)
                            try {
                                in.close();
                            } catch (IOException exception) {
                                Crashlytics.logException(exception);
                            }
                        if (out != null)
                            try {
                                out.close();
                            } catch (IOException exception) {
                                Crashlytics.logException(exception);
                            }
                    }
                }

                profilesCursor.close();

                // Written last, so any throw that escapes before this point leaves the import to
                // be retried on the next launch.
                preferencesHelper.volatilePrefs.edit()
                        .putBoolean("app.medicalid.prefs.FREE_TO_PAID_MIGRATION_COMPLETED", true)
                        .apply();
            } catch (SecurityException securityException) {
                Crashlytics.logException(securityException);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            boolean displayUninstallDialog = false;

            // The free build checks for package "app.medicalid"; any other build checks for
            // "app.medicalid.free". Each case creates the dialog with a different flag.
            if (MedicalId.isFreeVersion()) {
                if (Misc.isPackageInstalled(getApplicationContext(), "app.medicalid")) {
                    uninstallDialog = UninstallDialog.newInstance(false);
                }
            } else {
                if (Misc.isPackageInstalled(getApplicationContext(), "app.medicalid.free")) {
                    uninstallDialog = UninstallDialog.newInstance(true);
                }
            }

            // While the dialog is showing, navigation waits for its callbacks,
            // onUninstallDialogCancel or startUninstallFreeVersion followed by onActivityResult.
            if (uninstallDialog != null) {
                displayUninstallDialog = true;
                uninstallDialog.show(getSupportFragmentManager(), "UninstallDialog");
            }

            if (!displayUninstallDialog) {
                // The run count goes up only on launches without the dialog. For example, a stored
                // count of 4 becomes 5 before the next screen starts.
                long nbRuns = preferencesHelper.getNbRuns() + 1L;
                preferencesHelper.volatilePrefs.edit().putLong("app.medicalid.prefs.NB_RUNS", nbRuns).apply();
                launchNextScreen();
            }
        }
    }
}
