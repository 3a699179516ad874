/*
 * Robolectric tests for the Alerts and Security preference screens and for SecurityGuardActivity,
 * the keypad that stands in front of protected screens. Values are typed into rows through the
 * SettingsScreens helpers. They are read back through an AppSettings built on the application
 * context, so each check ties a row to what the app reads. The guard tests first store codes in
 * the default preferences, then build the guard around an intent for the protected screen. They
 * then check whether that screen starts and the guard finishes after a wrong code, the right code,
 * a fingerprint, or no code at all.
 */
package app.medicalid.settings;

import static app.medicalid.settings.SettingsScreens.enter;
import static app.medicalid.settings.SettingsScreens.idle;
import static app.medicalid.settings.SettingsScreens.open;
import static app.medicalid.settings.SettingsScreens.row;
import static app.medicalid.settings.SettingsScreens.screen;
import static app.medicalid.settings.SettingsScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;

import app.database.AppDatabase;
import app.database.AppSettings;
import app.medicalid.R;
import app.medicalid.db.AlertContact;
import app.medicalid.profile.EditProfileActivity;
import app.medicalid.security.SecurityGuardActivity;
import app.medicalid.settings.fragments.AlertsPreferenceFragment;
import app.medicalid.settings.fragments.SecurityPreferenceFragment;
import app.medicalid.util.MedicalIdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class AlertsAndSecuritySettingsTest {

    /**
     * Built on the same application context the screens write to, so its getters confirm what each
     * row stored.
     */
    private final AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());

    @Test
    public void alertsStoreNumberMessageCountdownAndCode() throws Exception {
        // Two alert contacts are stored before the screen opens, so the contacts row can later sum
        // them up as "2 contacts".
        AppDatabase database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        for (String name : new String[] {"Ann", "Bob"}) {
            AlertContact contact = new AlertContact();
            contact.set(AlertContact.name, name);
            database.persist(contact);
        }
        SecondLevelSettingsActivity activity = open(AlertsPreferenceFragment.class);
        PreferenceFragmentCompat alerts = screen(activity);

        // an invalid number is flagged in its dialog; a valid one is stored
        AlertDialog dialog = type(alerts, "EMERGENCY_NUMBER", "call me");
        EditText number = dialog.findViewById(android.R.id.edit);
        // The field checks its text as it changes: "call me" gets the invalid number error, and
        // the formatted number clears it.
        assertEquals(activity.getString(R.string.invalid_phone_number), number.getError());
        number.setText("+41 44 123 45 67");
        assertNull(number.getError());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("+41 44 123 45 67", settings.getEmergencyNumber());
        assertEquals("+41 44 123 45 67", row(alerts, "EMERGENCY_NUMBER").getSummary().toString());

        enter(alerts, "ALERT_MESSAGE", "I need help");
        assertEquals("I need help", settings.getAlertMessage());

        SeekBarPreference countdown = row(alerts, "ALERT_COUNTDOWN_DELAY");
        // The summary shows the delay in seconds, and AppSettings returns milliseconds: 5 becomes
        // 5000.
        assertEquals("Alert sent after 10 seconds", countdown.getSummary().toString());
        if (countdown.callChangeListener(5)) {
            countdown.setValue(5);
        }
        assertEquals("Alert sent after 5 seconds", countdown.getSummary().toString());
        assertEquals(5000, settings.getAlertCountdownDelayMillis());

        // the hint waits for a code
        assertFalse(row(alerts, "ALERT_SECURITY_ACCESS_CODE_HINT").isEnabled());
        enter(alerts, "ALERT_SECURITY_ACCESS_CODE", "2468");
        assertEquals("2468", settings.getAlertSecurityAccessCode());
        // The code row's summary is "Code: " followed by the code itself.
        assertEquals("Code: 2468", row(alerts, "ALERT_SECURITY_ACCESS_CODE").getSummary().toString());
        assertTrue(row(alerts, "ALERT_SECURITY_ACCESS_CODE_HINT").isEnabled());
        enter(alerts, "ALERT_SECURITY_ACCESS_CODE_HINT", "even digits");
        assertEquals("even digits", settings.getAlertSecurityAccessCodeHint());
        assertEquals("even digits", row(alerts, "ALERT_SECURITY_ACCESS_CODE_HINT").getSummary().toString());

        // the contact count is read off the main thread
        for (int i = 0; i < 50 && !"2 contacts".equals(String.valueOf(row(alerts, "EMERGENCY_CONTACTS").getSummary())); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("2 contacts", row(alerts, "EMERGENCY_CONTACTS").getSummary().toString());
    }

    @Test
    public void securityStoresBothCodesWithTheirHints() {
        PreferenceFragmentCompat security = screen(open(SecurityPreferenceFragment.class));
        // With no write code stored, the summary is the undefined text and the hint row is
        // disabled.
        assertEquals(security.getString(R.string.pref_summary_security_write_access_code_undefined),
                row(security, "SECURITY_WRITE_ACCESS_CODE").getSummary().toString());
        assertFalse(row(security, "SECURITY_WRITE_ACCESS_CODE_HINT").isEnabled());

        enter(security, "SECURITY_READ_ACCESS_CODE", "1111");
        enter(security, "SECURITY_READ_ACCESS_CODE_HINT", "ones");
        enter(security, "SECURITY_WRITE_ACCESS_CODE", "2222");
        enter(security, "SECURITY_WRITE_ACCESS_CODE_HINT", "twos");

        assertEquals("1111", settings.getSecurityReadAccessCode());
        assertEquals("ones", settings.getSecurityReadAccessCodeHint());
        assertEquals("2222", settings.getSecurityWriteAccessCode());
        assertEquals("twos", settings.getSecurityWriteAccessCodeHint());
        assertEquals("Code: 2222", row(security, "SECURITY_WRITE_ACCESS_CODE").getSummary().toString());
        assertEquals("twos", row(security, "SECURITY_WRITE_ACCESS_CODE_HINT").getSummary().toString());
        assertTrue(row(security, "SECURITY_WRITE_ACCESS_CODE_HINT").isEnabled());

        // clearing the write code greys its hint again and shows the undefined summary
        enter(security, "SECURITY_WRITE_ACCESS_CODE", "");
        assertFalse(row(security, "SECURITY_WRITE_ACCESS_CODE_HINT").isEnabled());
        assertEquals(security.getString(R.string.pref_summary_security_write_access_code_undefined),
                row(security, "SECURITY_WRITE_ACCESS_CODE").getSummary().toString());
    }

    @Test
    public void aProtectedScreenOpensOnlyOnTheRightCodeTypedOnTheKeypad() {
        // apply updates the in-memory preferences at once, so the guard built next already sees
        // the code and its hint.
        SettingsScreens.defaultPrefs().edit()
                .putString("app.medicalid.prefs.SECURITY_WRITE_ACCESS_CODE", "305")
                .putString("app.medicalid.prefs.SECURITY_WRITE_ACCESS_CODE_HINT", "room number").apply();
        // The profile editor, as the profiles list opens it, goes through the keypad of the write code.
        Intent edit = MedicalIdUtils.createIntent(RuntimeEnvironment.getApplication(), settings, EditProfileActivity.class)
                .putExtra("profileId", 7L);
        SecurityGuardActivity guard = Robolectric.buildActivity(SecurityGuardActivity.class, edit).setup().get();
        // The hint from the preferences is shown above the keypad.
        assertEquals("room number", ((TextView) guard.findViewById(R.id.security_hint)).getText().toString());

        // 3, 0, 4: wrong; backspace and 5: right
        guard.findViewById(R.id.key_3).performClick();
        guard.findViewById(R.id.key_0).performClick();
        guard.findViewById(R.id.key_4).performClick();
        assertNull(shadowOf(guard).getNextStartedActivity());
        assertFalse(guard.isFinishing());
        guard.findViewById(R.id.key_backspace).performClick();
        guard.findViewById(R.id.key_5).performClick();

        // The right code starts the protected intent with its extras and then finishes the guard.
        Intent opened = shadowOf(guard).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(EditProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(7L, opened.getLongExtra("profileId", 0));
        assertTrue(guard.isFinishing());
    }

    @Test
    public void aRecognisedFingerprintOpensTheScreenWhenFingerprintUnlockIsOn() {
        // Code 99 keeps the guard from passing straight through. The permission, detected hardware
        // and one enrolled fingerprint make fingerprint unlock available.
        SettingsScreens.defaultPrefs().edit()
                .putString("app.medicalid.prefs.ALERT_SECURITY_ACCESS_CODE", "99")
                .putBoolean("app.medicalid.prefs.ALERT_SECURITY_ACCESS_FINGERPRINT_UNLOCK", true).apply();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager fingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);

        SecurityGuardActivity guard = guard(SecurityGuardActivity.AccessLevel.ALERT);
        assertFalse(guard.isFinishing());
        // The shadow reports a successful match to the guard's pending authentication, which opens
        // the screen without any typing.
        fingerprints.authenticationSucceeds();
        assertEquals(SettingsActivity.class.getName(), shadowOf(guard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guard.isFinishing());
    }

    @Test
    public void withoutACodeTheGuardLetsThrough() {
        // No read code is stored, so during setup the guard starts the screen at once and
        // finishes.
        SecurityGuardActivity guard = guard(SecurityGuardActivity.AccessLevel.READ);
        assertEquals(SettingsActivity.class.getName(), shadowOf(guard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guard.isFinishing());
    }

    /**
     * Puts SettingsActivity behind a guard of the given level and runs the guard through setup.
     */
    private static SecurityGuardActivity guard(SecurityGuardActivity.AccessLevel level) {
        Intent protectedScreen = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        return Robolectric.buildActivity(SecurityGuardActivity.class,
                SecurityGuardActivity.newIntent(RuntimeEnvironment.getApplication(), level, protectedScreen)).setup().get();
    }
}
