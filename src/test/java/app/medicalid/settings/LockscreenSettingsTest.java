/*
 * Robolectric tests for the lockscreen preference screens: the main screen with its enable switch
 * and mode rows, the banner and floating icon screens, and the overlay with a screen for each
 * button. Rows are driven through the SettingsScreens helpers, and stored values are read back
 * from the default preferences or through AppSettings. Banner and icon positions are kept in the
 * separate store that volatilePrefs returns. The reset rows write default positions there after a
 * confirm dialog.
 */
package app.medicalid.settings;

import static app.medicalid.settings.SettingsScreens.click;
import static app.medicalid.settings.SettingsScreens.defaultPrefs;
import static app.medicalid.settings.SettingsScreens.enter;
import static app.medicalid.settings.SettingsScreens.idle;
import static app.medicalid.settings.SettingsScreens.open;
import static app.medicalid.settings.SettingsScreens.row;
import static app.medicalid.settings.SettingsScreens.screen;
import static app.medicalid.settings.SettingsScreens.volatilePrefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SeekBarPreference;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import app.database.AppSettings;
import app.medicalid.R;
import app.medicalid.settings.fragments.LockscreenBannerSettingsFragment;
import app.medicalid.settings.fragments.LockscreenIconSettingsFragment;
import app.medicalid.settings.fragments.LockscreenOverlayEmergencyCallButtonSettingsFragment;
import app.medicalid.settings.fragments.LockscreenOverlayIceButtonSettingsFragment;
import app.medicalid.settings.fragments.LockscreenOverlaySendAlertButtonSettingsFragment;
import app.medicalid.settings.fragments.LockscreenOverlaySettingsFragment;
import app.medicalid.settings.fragments.LockscreenOverlayUnlockButtonSettingsFragment;
import app.medicalid.settings.fragments.LockscreenPreferenceFragment;
import app.medicalid.util.MedicalIdUtils;
import app.medicalid.view.ConfigurableAppearanceColorPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LockscreenSettingsTest {

    private final AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());

    @Test
    public void enablingAsksForTheServiceAndTheModeIsStored() {
        SecondLevelSettingsActivity activity = open(LockscreenPreferenceFragment.class);
        PreferenceFragmentCompat lockscreen = screen(activity);
        // The enable row's title shows the state: the disabled text before the click and the
        // enabled text after it.
        assertEquals(activity.getString(R.string.pref_title_lockscreen_disabled), row(lockscreen, "LOCKSCREEN_ENABLED").getTitle().toString());

        // the service is off: enabling stores the choice and asks for it; OK leads to the system settings
        click(lockscreen, "LOCKSCREEN_ENABLED");
        // The choice is stored even though the accessibility service is off; a dialog then asks
        // the user to turn the service on.
        assertTrue(defaultPrefs().getBoolean("app.medicalid.prefs.LOCKSCREEN_ENABLED", false));
        assertEquals(activity.getString(R.string.pref_title_lockscreen_enabled), row(lockscreen, "LOCKSCREEN_ENABLED").getTitle().toString());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // OK starts the accessibility settings for a result, so the intent is read with
        // getNextStartedActivityForResult and not getNextStartedActivity.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // Clicking a mode row stores that mode and checks its row, while the icon row stays
        // unchecked.
        click(lockscreen, "LOCKSCREEN_MODE_OVERLAY");
        assertEquals(AppSettings.LockscreenMode.OVERLAY, settings.getLockscreenMode());
        assertTrue(((TwoStatePreference) row(lockscreen, "LOCKSCREEN_MODE_OVERLAY")).isChecked());
        assertFalse(((TwoStatePreference) row(lockscreen, "LOCKSCREEN_MODE_ICON")).isChecked());
        click(lockscreen, "LOCKSCREEN_MODE_BANNER");
        assertEquals(AppSettings.LockscreenMode.BANNER, settings.getLockscreenMode());

        // the settings icon of a mode row opens that mode's screen
        RecyclerView list = lockscreen.getListView();
        // Each mode row has its own settings icon. The banner row's adapter position is looked up
        // so the R.id.settings view inside its view holder can be clicked.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(row(lockscreen, "LOCKSCREEN_MODE_BANNER"));
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.settings).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The icon opens the second-level screen and names the banner fragment as the one to show.
        assertEquals(LockscreenBannerSettingsFragment.class.getName(), opened.getStringExtra("EXTRA_FRAGMENT_CLASS"));
    }

    @Test
    public void bannerAndIconStoreTheirLooksAndResetTheirPositions() {
        PreferenceFragmentCompat banner = screen(open(LockscreenBannerSettingsFragment.class));
        // A fresh screen shows the looks the banner is drawn with.
        assertEquals(settings.getLockscreenBannerBackgroundColor(),
                defaultPrefs().getInt("app.medicalid.prefs.LOCKSCREEN_BANNER_BACKGROUND_COLOR", Color.BLACK));
        // The seek bar starts at the elevation that AppSettings reports, so the banner and this
        // screen agree before any change.
        assertEquals(settings.getLockscreenBannerElevation(), ((SeekBarPreference) row(banner, "LOCKSCREEN_BANNER_ELEVATION")).getValue());
        enter(banner, "LOCKSCREEN_BANNER_TITLE", "Allergic to penicillin");
        assertEquals("Allergic to penicillin", defaultPrefs().getString("app.medicalid.prefs.LOCKSCREEN_BANNER_TITLE", null));
        ((ConfigurableAppearanceColorPreference) row(banner, "LOCKSCREEN_BANNER_BACKGROUND_COLOR")).saveValue(0xFF123456);
        assertEquals(0xFF123456, settings.getLockscreenBannerBackgroundColor());
        ((SeekBarPreference) row(banner, "LOCKSCREEN_BANNER_ELEVATION")).setValue(12);
        assertEquals(12, settings.getLockscreenBannerElevation());

        // Both positions are moved away from their defaults first, so the reset must overwrite
        // them: X becomes 0 and Y becomes dpToPx(36).
        volatilePrefs().edit().putInt("app.medicalid.prefs.LOCKSCREEN_BANNER_POSITION_X", 50)
                .putInt("app.medicalid.prefs.LOCKSCREEN_BANNER_POSITION_Y", 60).apply();
        // The reset asks for confirmation first, and only the positive button applies it.
        click(banner, "LOCKSCREEN_BANNER_RESET_POSITION");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, volatilePrefs().getInt("app.medicalid.prefs.LOCKSCREEN_BANNER_POSITION_X", -1));
        assertEquals(MedicalIdUtils.dpToPx(36), volatilePrefs().getInt("app.medicalid.prefs.LOCKSCREEN_BANNER_POSITION_Y", -1));

        PreferenceFragmentCompat icon = screen(open(LockscreenIconSettingsFragment.class));
        click(icon, "FLOATING_ICON_DISMISS_ON_EDGES");
        assertTrue(defaultPrefs().getBoolean("app.medicalid.prefs.FLOATING_ICON_DISMISS_ON_EDGES", false));
        enter(icon, "FLOATING_ICON_LABEL", "SOS");
        assertEquals("SOS", defaultPrefs().getString("app.medicalid.prefs.FLOATING_ICON_LABEL", null));
        // Only Y is moved and checked for the icon; after reset it becomes dpToPx(24).
        volatilePrefs().edit().putInt("app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_POSITION_Y", 400).apply();
        click(icon, "LOCKSCREEN_ICON_RESET_POSITION");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MedicalIdUtils.dpToPx(24), volatilePrefs().getInt("app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_POSITION_Y", -1));
    }

    @Test
    public void theOverlayAndItsButtonsStoreTheirValues() {
        SecondLevelSettingsActivity activity = open(LockscreenOverlaySettingsFragment.class);
        PreferenceFragmentCompat overlay = screen(activity);
        click(overlay, "LOCKSCREEN_OVERLAY_DIGITAL_CLOCK");
        assertFalse(defaultPrefs().getBoolean("app.medicalid.prefs.LOCKSCREEN_OVERLAY_DIGITAL_CLOCK", true));
        ((SeekBarPreference) row(overlay, "LOCKSCREEN_OVERLAY_MARGIN_TOP")).setValue(80);
        assertEquals(80, settings.getLockscreenOverlayMarginTop());
        click(overlay, "LOCKSCREEN_OVERLAY_ICE_BUTTON_SETTINGS");
        // The ICE button settings row opens the ICE button screen through the second-level
        // activity.
        assertEquals(LockscreenOverlayIceButtonSettingsFragment.class.getName(),
                shadowOf(activity).getNextStartedActivity().getStringExtra("EXTRA_FRAGMENT_CLASS"));

        PreferenceFragmentCompat unlock = screen(open(LockscreenOverlayUnlockButtonSettingsFragment.class));
        enter(unlock, "LOCKSCREEN_OVERLAY_UNLOCK_BUTTON_LABEL", "Open");
        assertEquals("Open", defaultPrefs().getString("app.medicalid.prefs.LOCKSCREEN_OVERLAY_UNLOCK_BUTTON_LABEL", null));

        PreferenceFragmentCompat sendAlert = screen(open(LockscreenOverlaySendAlertButtonSettingsFragment.class));
        ((SeekBarPreference) row(sendAlert, "LOCKSCREEN_OVERLAY_SEND_ALERT_BUTTON_CORNER_RADIUS")).setValue(3);
        assertEquals(3, settings.getLockscreenOverlaySendAlertButtonCornerRadius());

        PreferenceFragmentCompat call = screen(open(LockscreenOverlayEmergencyCallButtonSettingsFragment.class));
        click(call, "LOCKSCREEN_OVERLAY_EMERGENCY_CALL_BUTTON");
        assertFalse(defaultPrefs().getBoolean("app.medicalid.prefs.LOCKSCREEN_OVERLAY_EMERGENCY_CALL_BUTTON", true));

        // the ICE margins show the stored margins, not the elevation
        defaultPrefs().edit().putInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_ELEVATION", 3)
                .putInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_MARGINS_LEFT_RIGHT", 20).apply();
        PreferenceFragmentCompat ice = screen(open(LockscreenOverlayIceButtonSettingsFragment.class));
        assertEquals(20, ((SeekBarPreference) row(ice, "LOCKSCREEN_OVERLAY_ICE_BUTTON_MARGINS_LEFT_RIGHT")).getValue());
        enter(ice, "LOCKSCREEN_OVERLAY_ICE_BUTTON_LABEL", "ICE");
        assertEquals("ICE", defaultPrefs().getString("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_LABEL", null));
    }
}
