/*
 * Onboarding page that asks whether anonymous data collection is allowed; accepting needs location
 * access, and declining does not. Either answer stores the choice as a boolean in the default
 * preferences and then opens the first profile through loadFirstProfileId. On API 30 and up,
 * accepting shows a dialog that sends the user to the app settings, and the return from settings
 * (request code 1001) rechecks background location. Below API 30 the runtime prompt is used
 * instead (request code 2001), and its callback decides whether to save the choice.
 */
package app.medicalid.onboarding;

import app.medicalid.util.MedicalIdUtils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.medicalid.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import androidx.core.content.ContextCompat;

import timber.log.Timber;

@SuppressLint("InlinedApi")
public class WelcomeFragment5 extends WelcomeFinalFragment {

    public FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(requireContext());
    }

    @Override
    public int getLayoutId() {
        return R.layout.welcome_fragment5;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView textView = view.findViewById(R.id.textview_fragment5_learn_more);
        // The text is built from an HTML string, and LinkMovementMethod lets its links open when
        // tapped.
        textView.setText(MedicalIdUtils.fromHtml(
                        getString(R.string.onboarding_fragment5_learn_more)));
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        final View button = view.findViewById(R.id.button_yes_sure);
        button.setOnClickListener(v -> {
            analytics.logEvent("anonymous_data_collection_accepted", new Bundle());

            boolean missingPermissionExists;
            // From API 30 this branch never requests permissions itself. It always counts as
            // missing, so the choice is saved only later, in onActivityResult.
            if (Build.VERSION.SDK_INT >= 30) {
                missingPermissionExists = true;
                Activity activity = requireActivity();
                showBackgroundLocationDialog(activity);
            } else {
                missingPermissionExists = requestLocationPermissions();
            }
            // If some permissions are missing, wait for user's grant.
            if (!missingPermissionExists) {
                // Reached only below API 30, when the location permissions were already granted.
                saveDataCollectionChoice(/* anonymousDataCollectionAllowed= */ true);
            }
        });
        final View noButton = view.findViewById(R.id.button_no_thanks);
        noButton.setOnClickListener(v -> {
            analytics.logEvent("anonymous_data_collection_declined", new Bundle());
            // Declining saves false at once, without checking or asking for any permission.
            saveDataCollectionChoice(/* anonymousDataCollectionAllowed= */ false);
        });
    }

    /**
     * The message embeds the device's own label for the background-location option and is
     * formatted as HTML. The only button opens the app settings; dismissing the dialog leaves the
     * page as it is and saves nothing.
     */
    public void showBackgroundLocationDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        CharSequence devicePermissionName = context.getPackageManager().getBackgroundPermissionOptionLabel();
        @SuppressWarnings("deprecation")
        CharSequence explanation = Html.fromHtml(context.getString(R.string.enable_background_location_permission_explanation,
                devicePermissionName));
        builder.setMessage(explanation);
        // Navigate to the app settings, so the user can change its background location configuration.
        builder.setPositiveButton(R.string.action_ok, (dialog, which) -> openAppSettings());
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Filter out non-location permissions check code.
        if (requestCode == 2001) {
            // Both flags start so that an empty grantResults array, where the loop never runs,
            // leaves allPermissionsGranted true and the choice is saved.
            boolean allPermissionsGranted = true,
                    backgroundLocationNeverAskAgain = false;

            for (int i = 0; i < grantResults.length; i++) {
                allPermissionsGranted = allPermissionsGranted && grantResults[i] == PackageManager.PERMISSION_GRANTED;

                // Only the background permission is checked for a rationale; false after a request
                // means the system will not show that prompt again.
                if (permissions[i].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    boolean shouldShowRationale = shouldShowRequestPermissionRationale(permissions[i]);
                    backgroundLocationNeverAskAgain |= !shouldShowRationale;
                }
            }

            Timber.d("Are all permissions granted? %b", new Object[] { allPermissionsGranted });
            Timber.d("Should never ask again? %b", new Object[] { backgroundLocationNeverAskAgain });

            // Example: fine location is granted and background is denied with no rationale.
            // allPermissionsGranted is then false but backgroundLocationNeverAskAgain is true, so
            // the choice is still saved as accepted. If background was denied and a rationale
            // would show, nothing is saved and the user stays on the page.
            if (allPermissionsGranted || backgroundLocationNeverAskAgain) {
                saveDataCollectionChoice(/* anonymousDataCollectionAllowed= */ true);
            }
        }
    }

    /**
     * Returns true when at least one location permission is not granted, after asking for the full
     * set under code 2001. False means every listed permission is already held and nothing is
     * requested.
     */
    public final boolean requestLocationPermissions() {
        boolean missingPermissionError = false;
        final String[] permissions;
        // Background location exists as a separate permission only from API 29, so earlier
        // versions ask for fine location alone.
        if (Build.VERSION.SDK_INT >= 29) {
            permissions = new String[] {
                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
            };
        } else {
            permissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION };
        }
        for (String permission : permissions) {
            int permissionState = ContextCompat.checkSelfPermission(requireContext(), permission);
            missingPermissionError = missingPermissionError || (permissionState != PackageManager.PERMISSION_GRANTED);
        }
        if (missingPermissionError) {
            final int REQUEST_PERMISSION_CODE = 2001;
            requestPermissions(permissions, REQUEST_PERMISSION_CODE);
        }

        return missingPermissionError;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check if the specific background permission has been granted.
        // If so we can directly save user's choice as accepting
        if (requestCode == 1001) {
            // The result code is ignored; only the current permission state decides.
            int result = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            if (result == PackageManager.PERMISSION_GRANTED) {
                saveDataCollectionChoice(/* anonymousDataCollectionAllowed= */ true);
            } else {
                // The user stays on the page after the toast and can try again.
                Toast.makeText(requireContext(), getString(R.string.access_background_location_configuration_failure), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens this app's details page in the system settings; code 1001 ties the return to
     * onActivityResult.
     */
    public final void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", requireContext().getPackageName(), null);
        intent.setData(uri);
        final int REQUEST_BACKGROUND_LOCATION_PERMISSION_CODE = 1001;
        startActivityForResult(intent, REQUEST_BACKGROUND_LOCATION_PERMISSION_CODE);
    }

    public final void saveDataCollectionChoice(boolean anonymousDataCollectionAllowed) {
        Context context = requireContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences volatilePreferences = context.getSharedPreferences("volatile", Context.MODE_PRIVATE);

        // Written with apply(), so the write runs in the background while loading the profile
        // starts immediately.
        preferences.edit()
            .putBoolean("app.medicalid.prefs.ANONYMOUS_DATA_COLLECTION", anonymousDataCollectionAllowed)
            .apply();

        loadFirstProfileId();
    }

}
