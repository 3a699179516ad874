/*
 * Onboarding page that needs location, phone and SMS permissions before it finishes onboarding.
 * Continue first checks every required permission. If any is missing, it asks for the full set and
 * waits; otherwise it loads the first profile. The permission result callback resumes the same
 * path, and the swipe-blocking pager also calls requestMissingPermissions on forward swipes from
 * this page.
 */
package app.medicalid.onboarding;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import app.medicalid.MedicalId;
import app.medicalid.R;

import androidx.core.content.ContextCompat;

import java.util.Arrays;

@SuppressLint("InlinedApi")
public class WelcomeFragment4 extends WelcomeFinalFragment {

    @Override
    public int getLayoutId() {
        return R.layout.welcome_fragment4;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View continueButton = view.findViewById(R.id.button_continue);
        continueButton.setOnClickListener(button -> onContinueClicked());
    }

    /**
     * Returns early while a request is in flight; onRequestPermissionsResult continues the flow.
     */
    public final void onContinueClicked() {
        boolean missingPermissionExists = requestMissingPermissions();
        if (missingPermissionExists) {
            return;
        }
        loadFirstProfileId();
    }

    public final String[] getRequiredPermissions() {
        MedicalId.isDebugBuild();

        // Background location is added only from API 29, where it exists as a separate permission.
        // The order matters because the result callback compares the lists in order.
        return Build.VERSION.SDK_INT >= 29 ? new String[] {
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.SEND_SMS,
        } : new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.SEND_SMS,
        };
    }

    /**
     * Requests missing critical permissions to the user.
     *
     * @return {@code true} if some permissions are missing and the request is being performed.
     */
    public boolean requestMissingPermissions() {
        boolean missingPermissionExists = false;
        String[] permissions = getRequiredPermissions();

        // Every permission is checked, and a single one that is not granted makes the result true.
        for (String permission : permissions) {
            int permissionState = ContextCompat.checkSelfPermission(requireContext(), permission);
            missingPermissionExists = missingPermissionExists || (permissionState != PackageManager.PERMISSION_GRANTED);
        }

        if (missingPermissionExists) {
            final int REQUEST_PERMISSIONS_CODE = 3333;
            // The whole list is requested, granted permissions included, so the callback gets back
            // the same names in the same order. Code 3333 must match the code checked in
            // onRequestPermissionsResult.
            requestPermissions(permissions, REQUEST_PERMISSIONS_CODE);
        }

        return missingPermissionExists;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        final int REQUEST_PERMISSIONS_CODE = 3333;
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            String[] requiredPermissions = getRequiredPermissions();
            // Proceeds when the returned permission names equal the required list element by
            // element. For example, on API 28 the four names must come back in the same four
            // positions.
            boolean hasAllRequiredPermissions = Arrays.asList(requiredPermissions).equals(Arrays.asList(permissions));

            if (hasAllRequiredPermissions) {
                loadFirstProfileId();
            }
        }
    }
}
