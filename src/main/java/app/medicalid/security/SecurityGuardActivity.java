/*
 * Shows a keypad that asks for the access code of one level and opens a return intent once access
 * is granted. onCreate reads the level and return intent from the extras, then picks that level's
 * code, hint and fingerprint setting. A blank code grants access at once; otherwise each key is
 * bound to the input field, whose watcher checks the typed code. onResume starts fingerprint
 * authentication when it is enabled and onPause cancels it. grantAccess passes the caller's other
 * extras on to the return intent, starts it and finishes with RESULT_OK.
 */
package app.medicalid.security;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.database.AppSettings;
import app.medicalid.R;
import app.medicalid.keypad.KeypadClickListener;
import app.medicalid.keypad.KeypadKey;
import app.medicalid.keypad.PinTextWatcher;
import app.medicalid.util.MedicalIdUtils;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Asks for the access code of one access level on a keypad, and opens the return intent once the
 * right code is typed. With no code set for that level, access is granted at once.
 */
public class SecurityGuardActivity extends AppCompatActivity {

    /**
     * Key under which the level travels, both in the guard's intent and in the result set by
     * grantAccess.
     */
    public static final String EXTRA_ACCESS_LEVEL = "EXTRA_ACCESS_LEVEL";
    public static final String EXTRA_RETURN_INTENT = "EXTRA_RETURN_INTENT";

    /** Which code guards the screen: reading profiles, editing them, or cancelling an alert. */
    public enum AccessLevel {
        READ, WRITE, ALERT
    }

    /**
     * Listed in KeypadKey order, so KEY_IDS[i] pairs with KeypadKey.values()[i] for i from 0 to 9;
     * reordering either list breaks the mapping. Backspace is bound separately.
     */
    private static final int[] KEY_IDS = {
            R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
            R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9
    };

    public AccessLevel accessLevel;
    public Intent returnIntent;
    /**
     * Read in onCreate and used in onResume.
     */
    private boolean fingerprintUnlock;
    /**
     * Non-null only between the authenticate call in onResume and the cancel in onPause.
     */
    private CancellationSignal cancellationSignal;

    /**
     * The intent that opens returnIntent behind the code of the given level.
     */
    public static Intent newIntent(Context context, AccessLevel accessLevel, Intent returnIntent) {
        return new Intent(context, SecurityGuardActivity.class)
                .putExtra(EXTRA_ACCESS_LEVEL, accessLevel)
                .putExtra(EXTRA_RETURN_INTENT, returnIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_guard);

        // A missing extra falls back to READ, the level IntentFactory.secureIntent asks for.
        accessLevel = (AccessLevel) getIntent().getSerializableExtra(EXTRA_ACCESS_LEVEL);
        if (accessLevel == null) {
            accessLevel = AccessLevel.READ;
        }
        // May be null; grantAccess then only sets the result and finishes.
        returnIntent = getIntent().getParcelableExtra(EXTRA_RETURN_INTENT);

        AppSettings settings = new AppSettings(this);
        String code;
        String hint;
        int defaultHint;
        String fingerprintKey;
        // The default branch handles READ, including the fallback above.
        switch (accessLevel) {
            case WRITE:
                code = settings.getSecurityWriteAccessCode();
                hint = settings.getSecurityWriteAccessCodeHint();
                defaultHint = R.string.security_write_access_code_hint_default;
                fingerprintKey = "app.medicalid.prefs.SECURITY_WRITE_ACCESS_FINGERPRINT_UNLOCK";
                break;
            case ALERT:
                code = settings.getAlertSecurityAccessCode();
                hint = settings.getAlertSecurityAccessCodeHint();
                defaultHint = R.string.security_alerts_access_code_hint_default;
                fingerprintKey = "app.medicalid.prefs.ALERT_SECURITY_ACCESS_FINGERPRINT_UNLOCK";
                break;
            default:
                code = settings.getSecurityReadAccessCode();
                hint = settings.getSecurityReadAccessCodeHint();
                defaultHint = R.string.security_read_access_code_hint_default;
                fingerprintKey = "app.medicalid.prefs.SECURITY_READ_ACCESS_FINGERPRINT_UNLOCK";
                break;
        }
        fingerprintUnlock = settings.defaultPrefs.getBoolean(fingerprintKey, false);

        // A code of only spaces, e.g. "  ", counts as no code. The return skips binding the keypad
        // because the activity is already finishing.
        if (code == null || code.trim().isEmpty()) {
            grantAccess(this, accessLevel, returnIntent);
            return;
        }

        TextView hintView = findViewById(R.id.security_hint);
        // A hint that is empty or only spaces shows the level's default hint.
        hintView.setText(TextUtils.isEmpty(hint) || hint.trim().isEmpty() ? getString(defaultHint) : hint);

        TextInputLayout inputLayout = findViewById(R.id.access_code_layout);
        inputLayout.getEditText().addTextChangedListener(new AccessCodeWatcher(this, inputLayout, code));
        // Binds the ten digit keys; i runs from 0 to 9.
        for (int i = 0; i < KEY_IDS.length; i++) {
            findViewById(KEY_IDS[i]).setOnClickListener(new KeypadClickListener(inputLayout, KeypadKey.values()[i]));
        }
        findViewById(R.id.key_backspace).setOnClickListener(new KeypadClickListener(inputLayout, KeypadKey.KEY_BACKSPACE));
    }

    /**
     * With fingerprint unlock on for this level, and a fingerprint enrolled, a recognised finger
     * grants access as the right code does.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // isFinishing skips the sensor when onCreate has already granted access. The M check is
        // needed because FingerprintManager exists only from API 23.
        if (fingerprintUnlock && !isFinishing() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && MedicalIdUtils.isFingerprintHardwareAvailable(this) && MedicalIdUtils.hasEnrolledFingerprints(this)) {
            cancellationSignal = new CancellationSignal();
            getSystemService(FingerprintManager.class).authenticate(null, cancellationSignal, 0,
                    new FingerprintManager.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                            // Only success is handled, so a failed or unreadable finger leaves the
                            // keypad in use.
                            grantAccess(SecurityGuardActivity.this, accessLevel, returnIntent);
                        }
                    }, null);
        }
    }

    @Override
    protected void onPause() {
        // Stops listening while the guard is not in front; the next onResume starts a new request
        // with a fresh signal.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        super.onPause();
    }

    /**
     * Opens the guarded screen, if any, and closes the guard with RESULT_OK.
     */
    public static void grantAccess(SecurityGuardActivity activity, AccessLevel accessLevel, Intent returnIntent) {
        if (returnIntent != null) {
            // Callers such as MedicalIdUtils.createIntent put their extras, e.g. a profile id, on
            // the guard's intent. Only those are forwarded, after the guard's own two keys are
            // removed.
            Bundle extras = activity.getIntent().getExtras();
            if (extras != null) {
                extras.remove(EXTRA_ACCESS_LEVEL);
                extras.remove(EXTRA_RETURN_INTENT);
                returnIntent.putExtras(extras);
            }
            activity.startActivity(returnIntent);
        }
        // The result carries the level, so the caller can tell which code was passed.
        activity.setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCESS_LEVEL, accessLevel));
        activity.finish();
    }

    /**
     * Grants access once the typed text equals the expected code.
     */
    public static class AccessCodeWatcher extends PinTextWatcher {
        public final SecurityGuardActivity activity;

        public AccessCodeWatcher(SecurityGuardActivity activity, TextInputLayout inputLayout, String expectedValue) {
            // The expected code goes to PinTextWatcher, which compares it with the typed text.
            super(inputLayout, expectedValue);
            this.activity = activity;
        }
    }
}
