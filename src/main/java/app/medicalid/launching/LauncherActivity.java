package app.medicalid.launching;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import app.compass.CompassListener;
import app.database.AppSettings;
import app.premium.PremiumViewModel;
import app.medicalid.MedicalId;
import app.medicalid.R;
import app.medicalid.compass.CompassActivity;
import app.medicalid.lockscreen.activities.LockscreenWebviewActivity;
import app.medicalid.onboarding.WelcomeActivity;
import app.medicalid.profile.CurrentLocationActivity;
import app.medicalid.profile.ProfilesActivity;
import app.medicalid.view.UninstallDialog;
import app.medicalid.util.MedicalIdUtils;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Activity to launch when the user opens the app from the app drawer. Takes care of launching the appropriate screen
 * depending on the launch status. Shows the free app uninstall dialog when the free app is installed and listens to it.
 */
public final class LauncherActivity extends AppCompatActivity implements UninstallDialog.UninstallListener {

    /**
     * Stores the launch status received from the premium view model.
     *
     * <p>A value of 0 leads to the welcome screens.
     * Set to {@code null} until the status is received.
     */
    public Integer launchState;

    /**
     * The application settings.
     */
    public AppSettings settings;

    /**
     * A dialog created on request (see {@link #onLaunchStatus(Integer)}), which asks the user if they want to uninstall
     * the free app.
     *
     * <p>May be {@code null} in case there is no request to show the dialog.
     */
    public UninstallDialog uninstallDialog;

    /**
     * When the launch status is received, either the free app uninstall dialog is shown or the next screen is
     * launched.
     *
     * @param launchStatus the launch status.
     */
    public void onLaunchStatus(final Integer launchStatus) {
        // Stored first because launchNextScreen reads it later, including when it is reached from
        // the dialog callbacks or from onActivityResult.
        launchState = launchStatus;
        MedicalId.isDebugBuild();

        // The dialog is created only while the free package is installed. Otherwise
        // uninstallDialog stays null and the launch goes straight on.
        boolean freeAppInstalled = MedicalIdUtils.isPackageInstalled(getApplicationContext(), "app.medicalid.free");
        if (freeAppInstalled) {
            UninstallDialog dialog = new UninstallDialog();
            dialog.showNegativeButton = true;
            uninstallDialog = dialog;
        }

        boolean shouldShowUninstallDialog = uninstallDialog != null;
        if (shouldShowUninstallDialog) {
            uninstallDialog.show(getSupportFragmentManager(), "UninstallDialog");
        }
        // While the dialog is shown, the run is not counted and the next screen waits for the
        // dialog callbacks.
        if (shouldShowUninstallDialog) {
            return;
        }

        // Count this launch.
        AppSettings settings = this.settings;
        // The stored run count is raised by one, for example 4 becomes 5. Only launches without
        // the uninstall dialog are counted.
        long nbRuns = settings.getNbRuns() + 1L;
        settings.volatilePrefs.edit().putLong("app.medicalid.prefs.NB_RUNS", nbRuns).apply();

        launchNextScreen();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 7 is the uninstall request started in onUninstallConfirmed.
        switch (requestCode) {
            case 7:
                MedicalId.isDebugBuild();
                break;
        }
        // The dialog is dismissed whatever the uninstall outcome, and every result leads on to the
        // next screen.
        if (uninstallDialog != null) {
            uninstallDialog.dismiss();
        }
        launchNextScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        Context appContext = getApplicationContext();
        ViewModelProvider vmLookup = new ViewModelProvider(this);
        PremiumViewModel premiumViewModel = vmLookup.get(PremiumViewModel.class);
        settings = new AppSettings(appContext);
        MutableLiveData<Integer> vmResult = new MutableLiveData<>();

        // Runs on a background thread; the status is delivered through the live data.
        new Thread(() -> premiumViewModel.checkFreeStatus(settings, vmResult)).start();
        vmResult.observe(this, this::onLaunchStatus);

        // Dynamic shortcuts exist from API 25 (N_MR1), so older devices get no shortcuts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = appContext.getSystemService(ShortcutManager.class);

            // Call shortcut.
            String callEmergenciesId = "callEmergencies";
            String callEmergenciesLabel = appContext.getString(R.string.action_call_emergency_services);
            // The rank orders the shortcuts in the launcher menu, from call (1) to compass (5).
            ShortcutInfo callShortcut = new ShortcutInfo.Builder(appContext, callEmergenciesId)
                    .setShortLabel(callEmergenciesLabel)
                    .setLongLabel(callEmergenciesLabel)
                    .setIcon(Icon.createWithResource(appContext, R.drawable.ic_shortcut_call))
                    .setIntent(MedicalIdUtils.createIntent(settings.getEmergencyNumber(), Intent.ACTION_DIAL))
                    .setRank(1)
                    .build();

            // Current location shortcut.
            String locationId = "currentLocation";
            String locationLabel = appContext.getString(R.string.title_activity_current_location);
            Intent locationIntent = new Intent(appContext, CurrentLocationActivity.class);
            locationIntent.setAction(Intent.ACTION_VIEW);
            ShortcutInfo locationShortcut = new ShortcutInfo.Builder(appContext, locationId)
                    .setShortLabel(locationLabel)
                    .setLongLabel(locationLabel)
                    .setIcon(Icon.createWithResource(appContext, R.drawable.ic_shortcut_my_location))
                    .setIntent(locationIntent)
                    .setRank(2)
                    .build();

            // Nearby hospital shortcut.
            String hospitalId = "nearbyHospital";
            String hospitalLabel = appContext.getString(R.string.floating_action_button_nearby_hospital);
            ShortcutInfo hospitalShortcut = new ShortcutInfo.Builder(appContext, hospitalId)
                    .setShortLabel(hospitalLabel)
                    .setLongLabel(hospitalLabel)
                    .setIcon(Icon.createWithResource(appContext, R.drawable.ic_shortcut_local_hospital))
                    .setIntent(MedicalIdUtils.getNearbyHospitalsIntent(settings))
                    .setRank(3)
                    .build();

            // First aid techniques shortcut.
            String firstAidId = "firstAidTechniques";
            String firstAidLabel = appContext.getString(R.string.floating_action_button_first_aid_techniques);
            Intent firstAidIntent = new Intent(appContext, LockscreenWebviewActivity.class);
            firstAidIntent.putExtra("app.medicalid.intent.extra.TITLE", firstAidLabel);
            firstAidIntent.putExtra("app.medicalid.intent.extra.URL", settings.getFirstAidTechniquesUrl());
            firstAidIntent.setAction(Intent.ACTION_VIEW);
            ShortcutInfo firstAidShortcut = new ShortcutInfo.Builder(appContext, firstAidId)
                    .setShortLabel(firstAidLabel)
                    .setLongLabel(firstAidLabel)
                    .setIcon(Icon.createWithResource(appContext, R.drawable.ic_shortcut_book))
                    .setIntent(firstAidIntent)
                    .setRank(4)
                    .build();

            // Compass shortcut.
            String compassId = "compass";
            Intent compassIntent = new Intent(appContext, CompassActivity.class);
            compassIntent.setAction(Intent.ACTION_VIEW);

            ShortcutInfo compassShortcut = null;
            // The compass shortcut is built only on devices with the needed sensors. Otherwise it
            // stays null and is left out of the list.
            if (CompassListener.hasSensors(appContext)) {
                String compassLabel = appContext.getString(R.string.floating_action_button_compass);
                compassShortcut = new ShortcutInfo.Builder(appContext, compassId)
                        .setShortLabel(compassLabel)
                        .setLongLabel(compassLabel)
                        .setIcon(Icon.createWithResource(appContext, R.drawable.ic_shortcut_explore))
                        .setIntent(compassIntent)
                        .setRank(5)
                        .build();
            }
            ImmutableList.Builder<ShortcutInfo> shortcuts = ImmutableList.builder();
            shortcuts.add(
                    callShortcut,
                    locationShortcut,
                    hospitalShortcut,
                    firstAidShortcut);
            if (compassShortcut != null) {
                shortcuts.add(compassShortcut);
            }
            List<ShortcutInfo> shortcutInfoList = shortcuts.build();
            // This replaces all previously published dynamic shortcuts, so a shortcut omitted
            // here, such as the compass, is removed.
            shortcutManager.setDynamicShortcuts(shortcutInfoList);
        }
    }

    /**
     * Based on the launch status, take the user to the welcome screens or the profile screen of the app.
     */
    public final void launchNextScreen() {
        Class<?> nextScreen;
        // launchState is unboxed here, so this must only run after a status has arrived; null
        // would throw. Any status other than 0 leads to the profiles.
        if (launchState == 0) {
            nextScreen = WelcomeActivity.class;
        } else {
            nextScreen = ProfilesActivity.class;
        }
        Intent mainIntent = new Intent(getApplicationContext(), nextScreen);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(mainIntent);
        // Finishing removes this splash screen from the back stack, so Back does not return to it.
        finish();
    }

    @Override
    public void onUninstallConfirmed(DialogInterface dialog) {
        Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE,
                Uri.fromParts("package", "app.medicalid.free", null));
        // Asking for a result makes the uninstaller report back through onActivityResult with
        // request code 7.
        uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        startActivityForResult(uninstallIntent, 7);
    }

    @Override
    public void onUninstallCancelled(DialogInterface dialog) {
        // Cancelling goes on to the next screen without counting the run.
        dialog.cancel();
        launchNextScreen();
    }
}
