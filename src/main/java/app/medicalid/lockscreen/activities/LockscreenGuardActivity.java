/*
 * Guards the lock-screen profile behind the stored security code or an enrolled fingerprint, then
 * opens the next activity. onCreate sets up the hint text, its font, the PasswordWatcher and the
 * fingerprint callback. onResume starts fingerprint authentication when hardware, enrolment and
 * permission allow it, and onPause calls b() on the stored signal. Either success path sets
 * PasswordWatcher.completed, starts the activity named by EXTRA_NEXT_ACTIVITY (LockscreenActivity
 * by default) without animation, and finishes. onDestroy reads completed to decide whether to
 * broadcast ACTION_SHOW_FLOATING_ICON.
 */
package app.medicalid.lockscreen.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.a.a.a_2$1;
import androidx.core.content.ContextCompat;

import app.medicalid.R;
import app.medicalid.util.Roboto;

import com.crashlytics.android.Crashlytics;

public class LockscreenGuardActivity extends LockscreenBaseActivity {

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_lockscreen_guard;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All setup, including the superclass onCreate, runs inside this try, so any Throwable is
        // logged to Crashlytics instead of propagating, and later setup steps are skipped.
        try {
            super.onCreate(savedInstanceState);

            final TextView securityHintMessageTextView = (TextView) findViewById(R.id.security_hint_message);
            // Reads the user's hint from preferences and falls back to the default security
            // message resource when the key is unset.
            securityHintMessageTextView.setText(preferences.sharedPreferences.getString(
                    "app.medicalid.prefs.SECURITY_HINT_MESSAGE",
                    preferences.context.getString(R.string.pref_default_security_message)));

            // Font file name is built from the enum name, e.g. "Roboto-Light.ttf"
            final Roboto roboto = Roboto.LIGHT;
            final Context context = getApplicationContext();
            try {
                final AssetManager assets = context.getAssets();
                // Each underscore-separated part of the enum name is passed through
                // Roboto.capitalize and appended with no separator, then ".ttf" is added to form
                // the asset path.
                final String[] nameParts = roboto.name().split("_");
                final StringBuilder fontFileName = new StringBuilder();
                fontFileName.append("Roboto-");
                for (String namePart : nameParts) {
                    fontFileName.append(Roboto.capitalize(namePart));
                }
                securityHintMessageTextView.setTypeface(
                        Typeface.createFromAsset(assets, fontFileName.append(".ttf").toString()));
            } catch (Exception e) {
                // A missing or unreadable font is only logged, and the TextView keeps the typeface
                // it already had.
                Crashlytics.logException(e);
            }

            final EditText securityCodeEditText = (EditText) findViewById(R.id.security_code);
            // Kept in a field because the fingerprint callback and onDestroy both read its
            // completed flag.
            passwordWatcher = new PasswordWatcher(securityCodeEditText);
            securityCodeEditText.addTextChangedListener(passwordWatcher);

            // The helper's field a is what onResume passes to a_2.a to get a FingerprintManager.
            this.fingerprintHelper = new androidx.core.a.a.a_2(this);
            // Only b() acts on the outcome. The other three methods just pass a label to
            // b.a.a_2.b, so the code field stays usable after a fingerprint error or mismatch.
            authCallback = new androidx.core.a.a.a_2.a_3() {
                @Override
                public final void a() {
                    b.a.a_2.b("onAuthenticationHelp");
                }

                @Override
                public final void a(CharSequence errString) {
                    b.a.a_2.b("onAuthenticationError: %s", errString);
                }

                @Override
                public final void b() {
                    b.a.a_2.b("onAuthenticationSucceeded");
                    // Set before finish() so that onDestroy does not send the floating-icon
                    // broadcast.
                    passwordWatcher.completed = true;

                    // The caller may pass a Class under EXTRA_NEXT_ACTIVITY. If there are no
                    // extras or the value is null, LockscreenActivity is used.
                    // onCorrectCodeEntered applies the same rule.
                    Class nextActivity = LockscreenActivity.class;
                    if (getIntent().getExtras() != null) {
                        Object objectReference = getIntent().getExtras().get("EXTRA_NEXT_ACTIVITY");
                        if (objectReference != null) {
                            nextActivity = (Class) objectReference;
                        }
                    }
                    final Intent intent = new Intent(LockscreenGuardActivity.this, nextActivity);
                    // Opens the next screen without a transition, then finish() removes the guard
                    // so that Back cannot return to it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                }

                @Override
                public final void c() {
                    b.a.a_2.b("onAuthenticationFailed");
                }
            };
        } catch (Throwable error) {
            Crashlytics.logException(error);
        }
    }

    @Override
    public void onDestroy() {
        /* Re-show the floating icon if the guard activity has been closed without entering the correct code */
        if (!passwordWatcher.completed) {
            getApplicationContext().sendBroadcast(new Intent("app.medicalid.ACTION_SHOW_FLOATING_ICON"));
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Stays null until onResume has passed every fingerprint check at least once, so b() is
        // only called on a signal that was created.
        if (cancellationSignal != null) {
            cancellationSignal.b();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean isHardwareDetected = false;
        // The fingerprint prompt starts only if all three checks pass: API 23 or later with a
        // non-null manager and detected hardware, at least one enrolled fingerprint, and the
        // USE_FINGERPRINT permission granted. Otherwise only code entry works.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = androidx.core.a.a.a_2.a(fingerprintHelper.a);
            isHardwareDetected = fingerprintManager != null && fingerprintManager.isHardwareDetected();
        }
        if (isHardwareDetected) {
            boolean hasEnrolledFingerprints = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerprintManager fingerprintManager = androidx.core.a.a.a_2.a(fingerprintHelper.a);
                hasEnrolledFingerprints = fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
            }
            if (hasEnrolledFingerprints) {
                // The permission is checked only after enrolment succeeded, and it reuses the same
                // flag, so a denied permission turns the whole check false.
                hasEnrolledFingerprints = ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
            }
            if (hasEnrolledFingerprints) {
                // A new signal is made on every resume and replaces the one from the previous
                // resume.
                cancellationSignal = new androidx.core.d.a_2();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    FingerprintManager fingerprintManager = androidx.core.a.a.a_2.a(fingerprintHelper.a);
                    if (fingerprintManager != null) {
                        // Runs with no crypto object, flags 0 and a null handler. The a_2$1
                        // wrapper routes the platform callbacks to authCallback.
                        fingerprintManager.authenticate(null,
                                cancellationSignal != null ? (CancellationSignal) cancellationSignal.c() : null,
                                0, new a_2$1(authCallback), null);
                    }
                }
            }
        }
    }

    /**
     * Created in onCreate and used in onResume to reach the FingerprintManager.
     */
    private androidx.core.a.a.a_2 fingerprintHelper;
    private androidx.core.a.a.a_2.a_3 authCallback;
    /**
     * Holds the signal from the latest onResume, and onPause calls b() on it.
     */
    private androidx.core.d.a_2 cancellationSignal;
    private PasswordWatcher passwordWatcher;

    /**
     * Checks the code field against the stored security code on every text change and drives the
     * code-entry success path.
     */
    class PasswordWatcher implements TextWatcher {

        /**
         * True once either the code or a fingerprint succeeded. It is read only in onDestroy.
         */
        boolean completed;
        private EditText codeField;

        PasswordWatcher(EditText editText) {
            this.codeField = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        @TargetApi(17)
        public void onTextChanged(CharSequence str, int start, int before, int count) {
            final String securityCodeInput = str.toString();
            // Clearing the field resets the neutral background and removes any check icon, so no
            // wrong-code state is shown for empty input.
            if (securityCodeInput.isEmpty()) {
                codeField.setBackgroundResource(R.drawable.security_code_background);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    codeField.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0, 0, 0, 0);
                }
                return;
            }

            // The whole text must exactly equal getSecurityCode(), with no trimming. For example,
            // with a stored code "1234", typing "123" shows the wrong background and "1234"
            // matches.
            boolean correctPassword = securityCodeInput.equals(LockscreenGuardActivity.this.preferences.getSecurityCode());
            if (correctPassword) {
                codeField.setBackgroundResource(R.drawable.security_code_background_correct_password);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    final Drawable rightIcon = ContextCompat.getDrawable(
                            LockscreenGuardActivity.this.getApplicationContext(),
                            R.drawable.ic_done_white_24dp);
                    // The relative order is start, top, end, bottom, so the done icon appears at
                    // the end side of the field.
                    codeField.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            null,
                            null,
                            rightIcon,
                            null);
                }
                codeField.clearFocus();

                // The correct-state background and icon stay on screen for 800 ms, then navigation
                // runs on the main thread.
                new Handler(Looper.getMainLooper()).postDelayed(this::onCorrectCodeEntered, 800L);

            } else {
                codeField.setBackgroundResource(R.drawable.security_code_background_wrong_password);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

        private void onCorrectCodeEntered() {
            // Marks success first, so the finish() below does not cause the floating-icon
            // broadcast in onDestroy.
            completed = true;

            Class nextActivity = LockscreenActivity.class;
            if (getIntent().getExtras() != null) {
                Object objectReference = getIntent().getExtras().get("EXTRA_NEXT_ACTIVITY");
                if (objectReference != null) {
                    nextActivity = (Class) objectReference;
                }
            }
            final Intent intent = new Intent(LockscreenGuardActivity.this, nextActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        }
    }
}
