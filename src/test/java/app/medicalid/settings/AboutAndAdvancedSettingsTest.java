/*
 * Robolectric tests for the settings header list, the second-level host activity, and the About
 * and Advanced preference screens. The SettingsScreens helpers drive each screen: open yields a
 * SecondLevelSettingsActivity for a fragment class, screen returns its preference fragment, and
 * row, click and enter find and act on rows by key. Results are checked through started intents,
 * row summaries, and the values that AppSettings and the default preferences read back.
 */
package app.medicalid.settings;

import static app.medicalid.settings.SettingsScreens.click;
import static app.medicalid.settings.SettingsScreens.defaultPrefs;
import static app.medicalid.settings.SettingsScreens.enter;
import static app.medicalid.settings.SettingsScreens.open;
import static app.medicalid.settings.SettingsScreens.row;
import static app.medicalid.settings.SettingsScreens.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;

import app.database.AppSettings;
import app.medicalid.R;
import app.medicalid.settings.fragments.AboutPreferenceFragment;
import app.medicalid.settings.fragments.AdvancedPreferenceFragment;
import app.medicalid.util.MedicalIdUtils;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutAndAdvancedSettingsTest {

    @Test
    public void theSettingsHeadersOpenEachScreenBackupIncluded() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = activity.getListView();
        // Six headers are shown. Index 3 is checked by title before it is clicked, so a reordered
        // list fails here instead of opening another screen.
        assertEquals(6, list.getAdapter().getCount());
        int backup = 3;
        assertEquals("Backup", ((SettingsActivity.Header) list.getAdapter().getItem(backup)).getTitle(activity.getResources()));
        // performItemClick needs the row view, the position and an id; the position is used for
        // both.
        list.performItemClick(list.getAdapter().getView(backup, null, list), backup, backup);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecondLevelSettingsActivity.class.getName(), opened.getComponent().getClassName());
        // A header opens the second-level activity and names the fragment to show by its class
        // name in EXTRA_FRAGMENT_CLASS.
        assertEquals("app.medicalid.backup.BackupFragment", opened.getStringExtra("EXTRA_FRAGMENT_CLASS"));
    }

    @Test
    public void anUnknownScreenLeavesTheSecondLevelEmptyWithoutClosingIt() {
        // The class name given here does not exist, to check that the activity survives it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondLevelSettingsActivity.class)
                .putExtra("EXTRA_FRAGMENT_CLASS", "app.medicalid.settings.fragments.NoSuchFragment");
        SecondLevelSettingsActivity activity = Robolectric.buildActivity(SecondLevelSettingsActivity.class, intent).setup().get();
        // No fragment is placed in the R.id.fragment container, yet the activity stays open.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndOpensLinksShareAndLicences() {
        SecondLevelSettingsActivity activity = open(AboutPreferenceFragment.class);
        PreferenceFragmentCompat about = screen(activity);
        ShadowActivity shadow = shadowOf(activity);

        // Each click on the VERSION row toggles its summary between the version name and the
        // version code: "Version 1.0", then "Code 1", then back.
        assertEquals("Version 1.0", row(about, "VERSION").getSummary().toString());
        click(about, "VERSION");
        assertEquals("Code 1", row(about, "VERSION").getSummary().toString());
        click(about, "VERSION");
        assertEquals("Version 1.0", row(about, "VERSION").getSummary().toString());

        click(about, "FREQUENTLY_ASKED_QUESTIONS");
        Intent faq = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals(activity.getString(R.string.url_faq), faq.getDataString());

        click(about, "SHARE_WITH_FRIENDS");
        // The share row starts a chooser, so the ACTION_SEND intent is the one wrapped in
        // EXTRA_INTENT.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getString(R.string.invitation_deep_link_paid_version)));

        click(about, "OPEN_SOURCE_LICENSES");
        Intent licences = shadow.getNextStartedActivity();
        assertEquals(OssLicensesMenuActivity.class.getName(), licences.getComponent().getClassName());
        // Starting the licences activity with the captured intent checks that it runs; a dialog
        // shows once setup completes.
        Robolectric.buildActivity(OssLicensesMenuActivity.class, licences).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        click(about, "REPORT_ISSUE");
        // Report issue also goes through a chooser that wraps an ACTION_SEND.
        Intent report = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, report.getAction());
    }

    @Test
    public void advancedStoresWhatTheAppReads() {
        PreferenceFragmentCompat advanced = screen(open(AdvancedPreferenceFragment.class));
        // AppSettings reads the same preferences the screen writes, so its getters show that each
        // row stores a value where the app reads it.
        AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());

        // BMI display, read by the profile cards
        click(advanced, "DISPLAY_BMI");
        // The fallback of true makes the check meaningful: the click must have written false.
        assertFalse(defaultPrefs().getBoolean("app.medicalid.prefs.DISPLAY_BMI", true));

        // The summary starts as the URL that AppSettings reports and then follows each entered
        // value.
        assertEquals(settings.getFirstAidTechniquesUrl(), row(advanced, "FIRST_AID_TECHNIQUES_URL").getSummary().toString());
        enter(advanced, "FIRST_AID_TECHNIQUES_URL", "https://first-aid.example/");
        assertEquals("https://first-aid.example/", settings.getFirstAidTechniquesUrl());
        assertEquals("https://first-aid.example/", row(advanced, "FIRST_AID_TECHNIQUES_URL").getSummary().toString());

        enter(advanced, "NEARBY_HOSPITALS_QUERY", "emergency room");
        // The query is URL-encoded into the q parameter of the hospitals intent, so the space
        // becomes %20.
        assertTrue(MedicalIdUtils.getNearbyHospitalsIntent(settings).getDataString().contains("q=emergency%20room"));

        SeekBarPreference timeout = row(advanced, "LOCATION_MAX_ACQUISITION_TIMEOUT");
        assertEquals("30 seconds", timeout.getSummary().toString());
        // callChangeListener runs the row's listener the way a drag does, and the value is set
        // only if the listener accepts it.
        if (timeout.callChangeListener(45)) {
            timeout.setValue(45);
        }
        assertEquals("45 seconds", timeout.getSummary().toString());
        // The seek bar value is in seconds and AppSettings returns milliseconds: 45 becomes 45000.
        assertEquals(45000, settings.getLocationMaxAcquisitionTimeoutMillis());

        // the anonymous data row is taken off the screen
        assertNull(row(advanced, "ANONYMOUS_DATA_COLLECTION"));
    }
}
