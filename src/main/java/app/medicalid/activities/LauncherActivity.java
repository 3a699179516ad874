/*
 * Runs at launch without waiting on its own work: onCreate starts a MigrationTask in the
 * background, rewrites three renamed preferences, creates the DataNotifier, publishes dynamic
 * shortcuts and returns. Navigation happens later on the main thread, from
 * MigrationTask.onPostExecute. That method either shows the uninstall dialog when the other
 * edition's package is installed, or bumps the run counter and calls launchNextScreen. When the
 * dialog is shown, its callbacks (onCancelClick, or onActivityResult after the uninstall screen)
 * take over and end in launchNextScreen or another launch. The settings, migrationTask and
 * uninstallDialog fields are shared by the activity and its inner task, and settings is assigned
 * before the task starts.
 */
package app.medicalid.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

import app.medicalid.MedicalId;
import app.medicalid.R;
import app.medicalid.compass.CompassActivity;
import app.medicalid.compass.CompassUtils;
import app.medicalid.db.AppDatabase;
import app.medicalid.db.AppSettings;
import app.medicalid.db.model.AlertContact;
import app.medicalid.db.model.ContactSpan;
import app.medicalid.db.model.Profile;
import app.medicalid.db.model.Widget;
import app.medicalid.dialogs.UninstallDialog;
import app.medicalid.lockscreen.IntentFactory;
import app.medicalid.lockscreen.activities.LockscreenGuardActivity;
import app.medicalid.lockscreen.activities.LockscreenWebviewActivity;
import app.medicalid.migration.ProviderMigrator;
import app.medicalid.provider.MedicalIdProvider;
import app.medicalid.provider.ProviderUris;
import app.medicalid.util.ActionLauncher;
import app.medicalid.util.BatteryOptimizationHelper;
import app.medicalid.util.DataNotifier;
import app.medicalid.util.PackageUtils;

import com.crashlytics.android.Crashlytics;
import com.google.common.collect.ImmutableList;
import com.google.common.io.ByteStreams;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.sql.Query;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Entry activity without a layout: migrates data and settings, registers app shortcuts and forwards to the
 * next screen.
 */
public final class LauncherActivity extends AppCompatActivity implements UninstallDialog.UninstallListener {

    /**
     * Picks the first real screen and finishes this activity so Back does not return to it. The
     * checks run in order: with zero profiles WelcomeActivity wins even if the lockscreen guard is
     * on. Otherwise an enabled guard routes to LockscreenGuardActivity, which receives
     * ProfilesActivity's class under "EXTRA_NEXT_ACTIVITY". Otherwise ProfilesActivity opens
     * directly. Example: two profiles with the guard enabled gives the guard screen, carrying
     * ProfilesActivity as its next target.
     */
    private void launchNextScreen() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Class<?> targetActivity = ProfilesActivity.class;
        if (settings.getProfilesCount() == 0) {
            targetActivity = WelcomeActivity.class;
        } else if (settings.isLockscreenGuardEnabled()) {
            intent.putExtra("EXTRA_NEXT_ACTIVITY", ProfilesActivity.class);
            targetActivity = LockscreenGuardActivity.class;
        }
        intent.setClass(this, targetActivity);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCancelClick(DialogInterface dialog) {
        dialog.cancel();
        launchNextScreen();
    }

    @Override
    public void onUninstallClick() {
        // The uninstall target is the free package in both builds; EXTRA_RETURN_RESULT asks the
        // system uninstaller to return a result, so onActivityResult is called with request code
        // 7.
        Intent intent = new Intent(
                Intent.ACTION_UNINSTALL_PACKAGE, Uri.fromParts("package", "app.medicalid.free", null));
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        startActivityForResult(intent, 7);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 7 in the free build diverts to the launch intent of the
        // "app.medicalid" package and finishes here; resultCode is not inspected. Every other
        // case, including code 7 in the paid build, falls through to launchNextScreen.
        if (requestCode == 7) {
            if (MedicalId.isFreeVersion()) {
                PackageManager packageManager = getPackageManager();
                Intent launchIntent = packageManager.getLaunchIntentForPackage("app.medicalid");
                startActivity(launchIntent);
                finish();
                return;
            }
        }
        // uninstallDialog is assigned only in onPostExecute, so it can still be null when a result
        // arrives.
        if (uninstallDialog != null) {
            uninstallDialog.a(false);
        }
        launchNextScreen();
    }

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);

        Context appContext = getApplicationContext();

        // Load settings
        settings = new AppSettings(appContext);

        // Start free to paid migration if necessary
        try {
            // execute() returns at once and doInBackground runs on a background thread, so
            // onCreate goes on with the preference renames while migration proceeds; nothing in
            // onCreate waits for it.
            migrationTask = new MigrationTask();
            migrationTask.execute();

            // Migrate renamed preferences
            SharedPreferences preferences = settings.userPreferences;
            // Each old HIDE_ key is stored inverted under its DISPLAY_ name and removed in the
            // same edit, so the rewrite happens only once; for example
            // HIDE_EMERGENCY_CALL_BUTTON=true becomes DISPLAY_EMERGENCY_CALL_BUTTON=false.
            if (preferences.contains("app.medicalid.prefs.HIDE_EMERGENCY_CALL_BUTTON")) {
                preferences
                        .edit()
                        .putBoolean("app.medicalid.prefs.DISPLAY_EMERGENCY_CALL_BUTTON",
                                !preferences.getBoolean("app.medicalid.prefs.HIDE_EMERGENCY_CALL_BUTTON", false))
                        .remove("app.medicalid.prefs.HIDE_EMERGENCY_CALL_BUTTON")
                        .apply();
            }
            if (preferences.contains("app.medicalid.prefs.HIDE_SMS_ALERT_BUTTON")) {
                preferences
                        .edit()
                        .putBoolean("app.medicalid.prefs.DISPLAY_SMS_ALERT_BUTTON",
                                !preferences.getBoolean("app.medicalid.prefs.HIDE_SMS_ALERT_BUTTON", false))
                        .remove("app.medicalid.prefs.HIDE_SMS_ALERT_BUTTON")
                        .apply();
            }
            // Same inversion for the lock-screen-only key, but with a default of true instead of
            // false: LOCKSCREEN_ONLY=true becomes STATUS_BAR_NOTIFICATION=false.
            if (preferences.contains("app.medicalid.prefs.LOCKSCREEN_NOTIFICATION_LOCKSCREEN_ONLY")) {
                preferences
                        .edit()
                        .putBoolean("app.medicalid.prefs.LOCKSCREEN_NOTIFICATION_STATUS_BAR_NOTIFICATION",
                                !preferences.getBoolean("app.medicalid.prefs.LOCKSCREEN_NOTIFICATION_LOCKSCREEN_ONLY",
                                        true))
                        .remove("app.medicalid.prefs.LOCKSCREEN_NOTIFICATION_LOCKSCREEN_ONLY")
                        .apply();
            }
        } catch (Throwable t) {
            // Any throwable from starting the task or from the preference edits is only logged,
            // and onCreate still goes on to set up notifications and shortcuts.
            Crashlytics.logException(t);
        }

        // Handles data notifications
        notificationRouter = new DataNotifier(appContext);

        IntentFactory.setup(appContext, settings);

        // Store shortcuts
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // ShortcutManager exists only from API 25, hence the enclosing version check. The
            // shortcuts are rebuilt on every launch, so their intents pick up the current
            // emergency number and first-aid URL.
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

            // Call emergency services
            String label = getString(R.string.lockscreen_call_emergency_services);
            String shortcutId = "callEmergencies";
            // The dial shortcut is built with ACTION_DIAL, which opens the dialer with the number
            // rather than placing the call. Rank 1 puts it first, and ranks 2 to 5 order the rest.
            ShortcutInfo shortcut = new ShortcutInfo.Builder(this, shortcutId)
                    .setShortLabel(label)
                    .setLongLabel(label)
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_shortcut_call))
                    .setIntent(ActionLauncher.createCallIntent(settings.getEmergencyNumber(), Intent.ACTION_DIAL))
                    .setRank(1)
                    .build();

            // View current location
            Intent intent = new Intent(getApplicationContext(), CurrentLocationActivity.class);
            // ShortcutInfo rejects intents without an action, so each explicit activity intent is
            // given ACTION_VIEW.
            intent.setAction(Intent.ACTION_VIEW);
            label = getString(R.string.title_activity_current_location);
            shortcutId = "currentLocation";
            ShortcutInfo shortcut2 = new ShortcutInfo.Builder(this, shortcutId)
                    .setShortLabel(label)
                    .setLongLabel(label)
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_shortcut_my_location))
                    .setIntent(intent)
                    .setRank(2)
                    .build();

            // Find nearby hospitals
            label = getString(R.string.floating_action_button_nearby_hospital);
            shortcutId = "nearbyHospital";
            ShortcutInfo shortcut3 = new ShortcutInfo.Builder(this, shortcutId)
                    .setShortLabel(label)
                    .setLongLabel(label)
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_shortcut_local_hospital))
                    .setIntent(BatteryOptimizationHelper.createNearbyHospitalIntent(settings))
                    .setRank(3)
                    .build();

            // View first aid techniques
            intent = new Intent(getApplicationContext(), LockscreenWebviewActivity.class);
            // LockscreenWebviewActivity receives the title and URL through these extras; the URL
            // is captured from settings at this launch.
            intent.putExtra("app.medicalid.intent.extra.TITLE",
                    getString(R.string.floating_action_button_first_aid_techniques));
            intent.putExtra("app.medicalid.intent.extra.URL", settings.getFirstAidUrl());
            intent.setAction(Intent.ACTION_VIEW);
            label = getString(R.string.floating_action_button_first_aid_techniques);
            shortcutId = "firstAidTechniques";
            ShortcutInfo shortcut4 = new ShortcutInfo.Builder(this, shortcutId)
                    .setShortLabel(label)
                    .setLongLabel(label)
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_shortcut_book))
                    .setIntent(intent)
                    .setRank(4)
                    .build();

            // View compass
            intent = new Intent(getApplicationContext(), CompassActivity.class);
            // The compass intent is built unconditionally but is only used when the compass check
            // below passes.
            intent.setAction(Intent.ACTION_VIEW);

            ImmutableList.Builder<ShortcutInfo> shortcutsBuilder = ImmutableList.<ShortcutInfo>builder()
                    .add(shortcut, shortcut2, shortcut3, shortcut4);
            // Without a compass the list holds four shortcuts; with one it holds five.
            if (CompassUtils.isCompassAvailable(getApplicationContext())) {
                label = getString(R.string.floating_action_button_compass);
                shortcutId = "compass";
                ShortcutInfo shortcut5 = new ShortcutInfo.Builder(this, shortcutId)
                        .setShortLabel(label)
                        .setLongLabel(label)
                        .setIcon(Icon.createWithResource(this, R.drawable.ic_shortcut_explore))
                        .setIntent(intent)
                        .setRank(5)
                        .build();
                shortcutsBuilder.add(shortcut5);
            }

            // setDynamicShortcuts replaces the whole previously published dynamic set, so a
            // shortcut left out of this list, such as compass, disappears. This call is outside
            // the try block, so its exceptions are not caught here.
            shortcutManager.setDynamicShortcuts(shortcutsBuilder.build());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stop migration task if interruption from the user
        if (migrationTask != null) {
            // cancel(false) does not interrupt doInBackground, which never checks isCancelled and
            // runs to completion. It does prevent onPostExecute, so a destroyed activity neither
            // shows the dialog nor starts the next screen.
            migrationTask.cancel(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // Any extras at all trigger the call, and absent keys arrive as null. This runs on every
        // resume with the same launch intent, so a notification's data is handed to DataNotifier
        // again each time the activity resumes.
        if (intent != null && intent.getExtras() != null) {
            notificationRouter.handleNotification(intent.getStringExtra("firebase.notification.data.body"),
                    intent.getStringExtra("firebase.notification.data.url"));
        }
    }

    /**
     * Copies preferences, database rows and profile photos from the free package's provider into
     * this build. This happens only in the paid build, only while the completion flag is unset,
     * and only while the free package is installed. A SecurityException or a failed database
     * insert skips setting the flag, so the copy is retried on the next launch. Other failures
     * caught inside the steps are only logged, and the flag is still set.
     */
    private final class MigrationTask extends AsyncTask<Void, Void, Void> {

        /**
         * The three conditions short-circuit in order, so once the completion flag is set the
         * package lookup is skipped.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Start migration if necessary
            if (MedicalId.isPaidVersion()
                    && !settings.internalPreferences.getBoolean(
                            "app.medicalid.prefs.FREE_TO_PAID_MIGRATION_COMPLETED", false)
                    && PackageUtils.isPackageInstalled(LauncherActivity.this, "app.medicalid.free")) {
                try {
                    // All provider queries and database access below go through migrator.context.
                    ProviderMigrator migrator = new ProviderMigrator(getApplicationContext());

                    // Copy shared preferences
                    Cursor preferencesCursor = null;
                    try {
                        // Each row carries a key, a string value and an int type, which
                        // putPreference uses to write the entry. Column indexes are resolved once
                        // before the loop, and the editor is applied once after every row, so the
                        // imported preferences land in a single write. A null or empty cursor
                        // writes nothing.
                        preferencesCursor = migrator.context.getContentResolver()
                                .query(ProviderUris.Preferences.CONTENT_URI, null, null, null, null);
                        if (preferencesCursor != null) {
                            int keyIndex = preferencesCursor.getColumnIndex("sharedPreferencesKey");
                            int valueIndex = preferencesCursor.getColumnIndex("sharedPreferencesValue");
                            int typeIndex = preferencesCursor.getColumnIndex("sharedPreferencesType");
                            SharedPreferences.Editor editor = new AppSettings(migrator.context).userPreferences.edit();
                            while (preferencesCursor.moveToNext()) {
                                String key = preferencesCursor.getString(keyIndex);
                                String value = preferencesCursor.getString(valueIndex);
                                int type = preferencesCursor.getInt(typeIndex);
                                b.a.a_2.b("Importing shared preference key=%s, value=%s", key, value);
                                MedicalIdProvider.putPreference(editor, key, value, type);
                            }
                            editor.apply();
                        }
                    } catch (Exception e) {
                        // A failure in the preference step is logged, and migration continues with
                        // the database step; it can still reach the completion flag.
                        Crashlytics.logException(e);
                    } finally {
                        if (preferencesCursor != null) {
                            preferencesCursor.close();
                        }
                    }

                    // Copy database records
                    SquidCursor contactSpans = migrator.queryProvider(ProviderUris.ContactSpans.CONTENT_URI,
                            ContactSpan.class, ImmutableList.copyOf(ContactSpan.PROPERTIES));
                    SquidCursor alertContacts = migrator.queryProvider(ProviderUris.AlertContacts.CONTENT_URI,
                            AlertContact.class, ImmutableList.copyOf(AlertContact.PROPERTIES));
                    SquidCursor profiles = migrator.queryProvider(ProviderUris.Profiles.CONTENT_URI,
                            Profile.class, ImmutableList.copyOf(Profile.PROPERTIES));
                    SquidCursor widgets = migrator.queryProvider(ProviderUris.Widgets.CONTENT_URI,
                            Widget.class, ImmutableList.copyOf(Widget.PROPERTIES));
                    AppDatabase database = AppDatabase.getInstance(migrator.context);
                    ContactSpan contactSpan = new ContactSpan();
                    AlertContact alertContact = new AlertContact();
                    Profile profile = new Profile();
                    Widget widget = new Widget();
                    // One transaction covers all four tables, so a throwable during any insert
                    // rolls all of them back in endTransaction.
                    database.beginTransaction();
                    try {
                        // Non short-circuit AND so that every table is copied
                        b.a.a_2.b("Result for insertion of migrated data from DB is %b",
                                ProviderMigrator.insertAll(database, contactSpans, contactSpan)
                                        & ProviderMigrator.insertAll(database, alertContacts, alertContact)
                                        & ProviderMigrator.insertAll(database, profiles, profile)
                                        & ProviderMigrator.insertAll(database, widgets, widget));
                        // The combined boolean is only logged; the transaction is committed
                        // whenever no throwable escapes, whatever insertAll returned.
                        database.setTransactionSuccessful();
                    } catch (Throwable t) {
                        Crashlytics.logException(t);
                        // Returning here skips the photo copy and the completion flag, so the
                        // whole migration runs again on the next launch; the finally block still
                        // ends the transaction and closes the cursors.
                        return null;
                    } finally {
                        database.endTransaction();
                        contactSpans.close();
                        alertContacts.close();
                        profiles.close();
                        widgets.close();
                    }

                    // Copy photos
                    Context appContext = migrator.context;
                    // Photo names are read from the local profile table after the insert, so they
                    // include the migrated rows. Each non-null name is opened from the free app's
                    // FILES_URI and written under the same name to the external Pictures
                    // directory, replacing any file already there.
                    SquidCursor cursor = AppDatabase.getInstance(appContext).query(
                            Profile.class, Query.a(Profile.PHOTO));
                    String profilePicFileName;
                    while (cursor.moveToNext()) {
                        profilePicFileName = (String) cursor.get(Profile.PHOTO);

                        if (profilePicFileName == null) {
                            continue;
                        }

                        InputStream in = null;
                        BufferedOutputStream out = null;
                        try {
                            Uri freeAppFileUri = Uri.withAppendedPath(ProviderUris.FILES_URI, profilePicFileName);
                            in = appContext.getContentResolver().openInputStream(freeAppFileUri);
                            out = new BufferedOutputStream(new FileOutputStream(new File(
                                    appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                                    profilePicFileName)));

                            // Copies until end of stream; closing the buffered output below
                            // flushes the remaining bytes.
                            ByteStreams.copy(in, out);
                        } catch (FileNotFoundException e) {
                            // Not a critical error
                            b.a.a_2.a(e, "File not found: %s", profilePicFileName);
                            Crashlytics.logException(e);
                        } catch (IOException e) {
                            // Copy error, just report to analytics and continue
                            Crashlytics.logException(e);
                        } finally {
                            // Clean resources
                            try {
                                // The two streams are closed in separate try blocks, so a failure
                                // closing the input still lets the output close and flush.
                                if (in != null) {
                                    in.close();
                                }
                            } catch (IOException e) {
                                Crashlytics.logException(e);
                            }

                            try {
                                if (out != null) {
                                    out.close();
                                }
                            } catch (IOException e) {
                                Crashlytics.logException(e);
                            }
                        }
                    }
                    // After the loop the completion flag is written even if some photo copies
                    // failed, so those files are not tried again.
                    cursor.close();

                    // Set as migrated
                    settings.internalPreferences
                            .edit()
                            .putBoolean("app.medicalid.prefs.FREE_TO_PAID_MIGRATION_COMPLETED", true)
                            .apply();
                } catch (SecurityException e) {
                    // Only a SecurityException that escapes the steps lands here, because the
                    // preference step catches its own. It leaves the flag unset, so the next
                    // launch retries.
                    Crashlytics.logException(e);
                }
            }

            return null;
        }

        /**
         * Runs on the main thread after doInBackground, and not at all once the task was
         * cancelled. The free build prompts when "app.medicalid" is installed, and the paid build
         * prompts when "app.medicalid.free" is. Right after a migration the paid build therefore
         * still prompts, because the free package remains. With the dialog shown, navigation is
         * left to its callbacks and the run counter stays put. Otherwise nbRuns goes from, say, 3
         * to 4 and launchNextScreen runs.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Check if free to paid uninstall prompt is necessary
            boolean isDialogDisplayed;
            if (MedicalId.isFreeVersion()) {
                if (PackageUtils.isPackageInstalled(getApplicationContext(), "app.medicalid")) {
                    uninstallDialog = UninstallDialog.newInstance(false);
                }
            } else if (PackageUtils.isPackageInstalled(getApplicationContext(), "app.medicalid.free")) {
                uninstallDialog = UninstallDialog.newInstance(true);
            }
            isDialogDisplayed = uninstallDialog != null;
            if (isDialogDisplayed) {
                uninstallDialog.show(getSupportFragmentManager(), "UninstallDialog");
            }

            // Update runs
            if (!isDialogDisplayed) {
                long nbRuns = settings.getNbRuns();
                settings.internalPreferences
                        .edit()
                        .putLong("app.medicalid.prefs.NB_RUNS", nbRuns + 1)
                        .apply();

                // Launch next screen
                launchNextScreen();
            }
        }
    }

    // Processes data notifications
    private DataNotifier notificationRouter;

    /**
     * Held so onDestroy can cancel the task.
     */
    private LauncherActivity.MigrationTask migrationTask;

    // App components
    private UninstallDialog uninstallDialog;

    // App settings
    private AppSettings settings;
}
