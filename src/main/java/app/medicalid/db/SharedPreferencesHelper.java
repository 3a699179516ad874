/*
 * Centralizes reads and writes of two SharedPreferences stores. The first is a private file named
 * "volatile" that holds runtime state such as run counts, timestamps and floating icon
 * coordinates. The second is the app's default preferences, which hold user settings. The
 * constructor opens both stores once from the given Context. Getters read a key with a fallback
 * value, and every setter writes through edit().apply(). Several setting fallbacks come from
 * string, color and emergency-number resources of the same Context.
 */
package app.medicalid.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.medicalid.R;
import app.medicalid.lockscreen.AccessibilityService;
import app.medicalid.util.EmergencyNumbers;

/**
 * This class is a helper class to access a centralized place for accessing the
 * various SharedPreferences instances used in this application.
 */
public final class SharedPreferencesHelper {

    /**
     * Each mode carries an explicit number that differs from its position in the declaration.
     * FLOATING_BANNER has ordinal 0 but value 2, so code that maps stored numbers to modes must
     * use value and not ordinal().
     */
    public enum LockscreenMode {
        FLOATING_BANNER(2),
        FLOATING_ICON(1),
        OVERLAY(3);

        public int value;

        LockscreenMode(int value) {
            this.value = value;
        }
    }

    /**
     * The setting getters use this to resolve resource-based fallbacks and to check whether the
     * accessibility service is enabled.
     */
    public final Context context;

    public final SharedPreferences volatilePrefs;
    public final SharedPreferences defaultPrefs;

    public SharedPreferencesHelper(Context context) {
        this.context = context;

        // MODE_PRIVATE limits the file to this app. Keeping runtime counters in a store apart from
        // the default preferences means their keys do not share a namespace with settings keys.
        this.volatilePrefs = this.context.getSharedPreferences("volatile", Context.MODE_PRIVATE);
        this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    //region Volatile preferences

    public final long getTermsAcceptationDatetime() {
        // The result is 0 when no acceptance time has ever been written.
        return volatilePrefs.getLong("app.medicalid.prefs.TERMS_ACCEPTATION_DATETIME", 0L);
    }

    public final void setRatingDatetime(long datetime) {
        // apply() updates the in-memory values at once and writes to disk in the background. A
        // getter called afterwards in the same process therefore already sees the new value.
        volatilePrefs.edit().putLong("app.medicalid.prefs.RATING_DATETIME", datetime).apply();
    }

    public final void setFirebaseNotificationBody(String body) {
        volatilePrefs.edit().putString("app.medicalid.prefs.FIREBASE_NOTIFICATION_BODY", body).apply();
    }

    /**
     * Generic writer for any key in the volatile store, paired with getVolatileLong below.
     */
    public final void setVolatileLong(String key, long value) {
        volatilePrefs.edit().putLong(key, value).apply();
    }

    public final void setAccessibilityServiceActivationSuggestionAnswer(boolean answer) {
        volatilePrefs.edit().putBoolean("app.medicalid.prefs.ACCESSIBILITY_SERVICE_ACTIVATION_SUGGESTION_ANSWER", answer).apply();
    }

    public final long getNbRuns() {
        // A store with no run count reads as 0.
        return volatilePrefs.getLong("app.medicalid.prefs.NB_RUNS", 0L);
    }

    public final void setAccessibilityServiceActivationSuggestionTimestamp(long timestamp) {
        volatilePrefs.edit().putLong("app.medicalid.prefs.ACCESSIBILITY_SERVICE_ACTIVATION_SUGGESTION_TIMESTAMP", timestamp).apply();
    }

    public final void setFirebaseNotificationUrl(String url) {
        volatilePrefs.edit().putString("app.medicalid.prefs.FIREBASE_NOTIFICATION_URL", url).apply();
    }

    /**
     * A missing key reads as 0, so an unset key cannot be told apart from a stored 0.
     */
    public final long getVolatileLong(String key) {
        return volatilePrefs.getLong(key, 0L);
    }

    /**
     * With no saved position, both coordinates read as 0, so the icon starts at 0,0.
     */
    public final int getFloatingIconPositionX() {
        return volatilePrefs.getInt("app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_POSITION_X", 0);
    }

    public final int getFloatingIconPositionY() {
        return volatilePrefs.getInt("app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_POSITION_Y", 0);
    }

    //endregion

    //region Settings

    public final boolean isFloatingIconDismissOnEdges() {
        return defaultPrefs.getBoolean("app.medicalid.prefs.FLOATING_ICON_DISMISS_ON_EDGES", false);
    }

    public final String getFloatingIconLabel() {
        // When no label has been saved, the label falls back to the app_name_unqualified string.
        // That string is resolved on each call, so it follows the Context's current resources.
        return defaultPrefs.getString("app.medicalid.prefs.FLOATING_ICON_LABEL", context.getString(R.string.app_name_unqualified));
    }

    public final boolean isFloatingIconPositionLocked() {
        return defaultPrefs.getBoolean("app.medicalid.prefs.FLOATING_ICON_LOCK_POSITION", false);
    }

    public final boolean isAutoLinksEnabled() {
        // Enabled by default: this returns true until false is stored.
        return defaultPrefs.getBoolean("app.medicalid.prefs.AUTO_LINKS", true);
    }

    public final String getEmergencyNumber() {
        // The default is computed first because it is used twice. It is the getString fallback
        // when the key is missing, and it is the result when the stored value is an empty string.
        String defaultNumber = EmergencyNumbers.getDefaultNumber(context);
        String number = defaultPrefs.getString("app.medicalid.prefs.EMERGENCY_NUMBER", defaultNumber);
        // an empty setting falls back to the default number
        if (number.isEmpty()) {
            return defaultNumber;
        }
        return number;
    }

    public final boolean isSecurityEnabled() {
        return defaultPrefs.getBoolean("app.medicalid.prefs.SECURITY_ENABLED", false);
    }

    public final boolean isLockscreenEnabled() {
        // Both conditions must hold. The setting defaults to true, but the result is false while
        // the accessibility service is disabled. Because of &&, the service is checked only when
        // the setting is true.
        return defaultPrefs.getBoolean("app.medicalid.prefs.LOCKSCREEN_ENABLED", true) && AccessibilityService.isEnabled(context);
    }

    public final String getFirstAidTechniquesUrl() {
        return defaultPrefs.getString("app.medicalid.prefs.FIRST_AID_TECHNIQUES_URL",
                context.getString(R.string.url_first_aid_techniques));
    }

    public final int getLinksColor() {
        // When no color has been stored, the value comes from the default_links_color resource.
        return defaultPrefs.getInt("app.medicalid.prefs.LINKS_COLOR", context.getResources().getColor(R.color.default_links_color));
    }

    public final String getNearbyHospitalsQuery() {
        return defaultPrefs.getString("app.medicalid.prefs.NEARBY_HOSPITALS_QUERY", context.getString(R.string.nearby_hospitals_query));
    }

    public final String getSecurityCode() {
        // Unlike the other string settings, this has no resource fallback: it is null when no code
        // has been stored.
        return defaultPrefs.getString("app.medicalid.prefs.SECURITY_CODE", null);
    }

    //endregion

    //region Others

    public static LockscreenMode getDefaultLockscreenMode() {
        // FLOATING_ICON, whose value field is 1.
        return LockscreenMode.FLOATING_ICON;
    }

    public static final class VolatileKeys {}

    public static final class SettingKeys {}

    public static final class IdentityKeys {}

    //endregion
}
