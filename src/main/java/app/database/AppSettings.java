package app.database;

import app.medicalid.util.MedicalIdUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.avatar.EmergencyNumbers;
import app.medicalid.db.Profile;
import app.medicalid.R;
import app.medicalid.lockscreen.AccessibilityService;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.sql.Field;

/**
 * Wraps two SharedPreferences files. User-facing options are read from the default preferences.
 * Run count, migration flag and rating time live in the "volatile" file. Defaults come from app
 * resources and are resolved on each call, so a stored value always wins over the resource.
 */
public final class AppSettings
{
    // Default shared preferences
    public final SharedPreferences defaultPrefs;

    // Volatile shared preferences
    public final SharedPreferences volatilePrefs;

    /**
     * The context is kept so resource defaults and the accessibility check are resolved at call
     * time rather than once in the constructor.
     */
    public final Context context;



    // Lockscreen modes
    public enum LockscreenMode
    {
        /**
         * The ids are persisted, so they must never be renumbered. They do not follow declaration
         * order: BANNER is 2 even though it is listed first. Adding a mode needs a new id that no
         * existing constant uses.
         */
        BANNER  (2, "app.medicalid.prefs.LOCKSCREEN_MODE_BANNER"),
        ICON    (1, "app.medicalid.prefs.LOCKSCREEN_MODE_ICON"),
        OVERLAY (3, "app.medicalid.prefs.LOCKSCREEN_MODE_OVERLAY")
        ;

        public int id;
        public String prefKey;

        LockscreenMode(int id, String prefKey)
        {
            this.id = id;
            this.prefKey = prefKey;
        }
    }



    public AppSettings(Context context)
    {
        this.context = context;
        this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This second file keeps its own keys apart from the default preferences. Each key must be
        // written to the same file it is read from, because a value put in defaultPrefs is never
        // seen by getters that read volatilePrefs.
        this.volatilePrefs = this.context.getSharedPreferences("volatile", Context.MODE_PRIVATE);
    }

    /**
     * Getter for shared preference that holds the number of app runs
     * @return number of runs
     */
    public long getNbRuns()
    {
        // Returns 0 until a count has been stored. This class only reads the counter and never
        // increments it.
        return this.volatilePrefs.getLong("app.medicalid.prefs.NB_RUNS", 0);
    }

    /**
     * Getter & setter for shared preference that says whether the user has migrated from a free to a paid license
     * @return true if migration is complete
     */
    public boolean isFreeToPaidMigrationCompleted()
    {
        return this.volatilePrefs.getBoolean("app.medicalid.prefs.FREE_TO_PAID_MIGRATION_COMPLETED", false);
    }

    public void setFreeToPaidMigrationCompleted(boolean completed)
    {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // read right after this call already sees the new flag.
        this.volatilePrefs.edit().putBoolean("app.medicalid.prefs.FREE_TO_PAID_MIGRATION_COMPLETED", completed).apply();
    }

    /**
     * Setters for shared preference that holds the rating date and time
     */
    public void setRatingDateTimeToNow()
    {
        // Uses wall-clock milliseconds since the epoch, so a change to the device clock shifts the
        // stored value.
        this.setRatingDateTime(System.currentTimeMillis());
    }

    public void setRatingDateTime(long dateTime)
    {
        // The value is written with apply(), so it is visible to reads in this process immediately
        // and reaches disk later.
        this.volatilePrefs.edit().putLong("app.medicalid.prefs.RATING_DATETIME", dateTime).apply();
    }

    /**
     * Getter for shared preference whether lockscreen is enabled
     * @return true if lockscreen is enabled
     */
    public boolean isLockscreenEnabled()
    {
        // Both conditions must hold. The preference defaults to true, so a fresh install reports
        // enabled only once the accessibility service is on. A stored true alone is never enough.
        return this.defaultPrefs.getBoolean("app.medicalid.prefs.LOCKSCREEN_ENABLED", true) && AccessibilityService.isServiceEnabled(this.context);
    }

    /**
     * Getter for shared preference alert countdown delay (stored in seconds)
     * @return Delay in milliseconds
     */
    public int getAlertCountdownDelayMillis()
    {
        // The stored value is in seconds and the result is in milliseconds, so a stored 5 returns
        // 5000. The product is an int, so stored values must stay at or below 2,147,483 seconds to
        // fit.
        return this.defaultPrefs.getInt("app.medicalid.prefs.ALERT_COUNTDOWN_DELAY", this.context.getResources().getInteger(R.integer.default_alert_countdown_delay)) * 1000;
    }

    /**
     * Getter for shared preference maximum location acquisition period (stored in seconds)
     * @return Period in milliseconds
     */
    public int getLocationMaxAcquisitionTimeoutMillis()
    {
        // The same seconds-to-milliseconds rule applies here: a stored 30 returns 30000, and
        // stored values above 2,147,483 do not fit in the int result.
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCATION_MAX_ACQUISITION_TIMEOUT", this.context.getResources().getInteger(R.integer.default_location_max_acquisition_period)) * 1000;
    }

    /**
     * Getter for shared preference lockscreen mode
     * @return Lockscreen mode
     */
    public LockscreenMode getLockscreenMode()
    {
        // A missing key falls back to ICON (id 1), but a stored id that matches no constant is not
        // replaced by a default. The loop compares the persisted int with each mode's id, not with
        // its ordinal or position.
        int id = this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_MODE", LockscreenMode.ICON.id);

        for (LockscreenMode mode: LockscreenMode.values())
        {
            if (mode.id == id)
            {
                return mode;
            }
        }

        // If we reach here, the ID of lockscreen mode does not exist
        throw new IllegalArgumentException("Unknown lock screen mode ID: " + id);
    }

    /**
     * Getter for shared preference alert security access code
     * @return Security access code
     */
    public String getAlertSecurityAccessCode()
    {
        // Returns null when no code has been stored, and callers must handle that case.
        return this.defaultPrefs.getString("app.medicalid.prefs.ALERT_SECURITY_ACCESS_CODE", null);
    }

    /**
     * Getter for shared preference alert security access code hint
     * @return Security access code hint
     */
    public String getAlertSecurityAccessCodeHint()
    {
        // Returns null when no hint has been stored.
        return this.defaultPrefs.getString("app.medicalid.prefs.ALERT_SECURITY_ACCESS_CODE_HINT", null);
    }

    /**
     * Getter for shared preference emergency number
     * @return Emergency number
     */
    public String getEmergencyNumber()
    {
        // The default is computed before the preference is read because it serves twice: as the
        // getString default and as the fallback for an empty value.
        String defaultValue = EmergencyNumbers.getEmergencyNumber(this.context);

        // The getString default only covers a missing key. A key that exists but holds an empty
        // string is handled on the next line.
        String emergencyNumber = this.defaultPrefs.getString("app.medicalid.prefs.EMERGENCY_NUMBER", defaultValue);

        // An empty stored number falls back to the default computed above, so clearing the field
        // restores the default instead of leaving no number. The default is looked up on every
        // call.
        return (emergencyNumber == null || emergencyNumber.isEmpty()) ? defaultValue : emergencyNumber;
    }

    /**
     * Getters for user security access codes
     */
    public String getSecurityReadAccessCode()
    {
        // Returns null when no read access code is set.
        return this.defaultPrefs.getString("app.medicalid.prefs.SECURITY_READ_ACCESS_CODE", null);
    }

    public String getSecurityWriteAccessCode()
    {
        // Returns null when no write access code is set.
        return this.defaultPrefs.getString("app.medicalid.prefs.SECURITY_WRITE_ACCESS_CODE", null);
    }

    public String getSecurityReadAccessCodeHint()
    {
        // Returns null when no hint is set.
        return this.defaultPrefs.getString("app.medicalid.prefs.SECURITY_READ_ACCESS_CODE_HINT", null);
    }

    public String getSecurityWriteAccessCodeHint()
    {
        // Returns null when no hint is set.
        return this.defaultPrefs.getString("app.medicalid.prefs.SECURITY_WRITE_ACCESS_CODE_HINT", null);
    }

    /**
     * Getter for shared preference auto links
     * @return true if links should be automatically created, false otherwise
     */
    public boolean isAutoLinksEnabled()
    {
        return this.defaultPrefs.getBoolean("app.medicalid.prefs.AUTO_LINKS", true);
    }

    /**
     * Getter for shared preference links color
     * @return links color integer
     */
    public int getLinksColor()
    {
        // The stored int is a packed color value. The resource color is used only when the key is
        // missing.
        return this.defaultPrefs.getInt("app.medicalid.prefs.LINKS_COLOR", this.context.getResources().getColor(R.color.default_links_color));
    }

    /**
     * Getter for shared preference for alert message to emergency contacts
     * @return alert message for emergency contacts
     */
    public String getAlertMessage()
    {
        String alertMessage = this.defaultPrefs.getString("app.medicalid.prefs.ALERT_MESSAGE", null);

        // Whitespace-only text counts as unset, so a message of spaces is replaced by the default.
        // A non-blank message is returned untrimmed.
        if (alertMessage == null || alertMessage.trim().isEmpty())
        {
            // Use default message if user has not added one (based on gender)
            AbstractModel profile = MedicalIdUtils.findFirst(AppDatabase.getInstance(this.context), new Field[] { Profile.gender });

            // Gender value 2 selects the female message
            boolean isFemale = profile != null && profile.get(Profile.gender).intValue() == 2;

            // When no profile is found, or the gender has any value other than 2, the male message
            // is returned.
            return this.context.getString(isFemale ? R.string.alert_message_for_emergency_contacts_female : R.string.alert_message_for_emergency_contacts_male);
        }

        return alertMessage;
    }

    public int getDefaultBannerPositionY()
    {
        return MedicalIdUtils.dpToPx(36);
    }

    /**
     * Getter for shared preference First Aid techniques URL
     * @return URL
     */
    public String getFirstAidTechniquesUrl()
    {
        // Unlike the emergency number, an empty stored URL is returned as is. The resource default
        // applies only when the key is missing.
        String url = this.defaultPrefs.getString("app.medicalid.prefs.FIRST_AID_TECHNIQUES_URL", this.context.getString(R.string.url_first_aid_techniques));

        return url;
    }

    /**
     * Getter for shared preference lockscreen mode banner background color
     * @return color integer
     */
    public int getLockscreenBannerBackgroundColor()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_BANNER_BACKGROUND_COLOR", this.context.getResources().getColor(R.color.default_lockscreen_banner_background_color));
    }

    /**
     * Getter for shared preference lockscreen mode banner background ripple color
     * @return color integer
     */
    public int getLockscreenBannerBackgroundRippleColor()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_BANNER_BACKGROUND_RIPPLE_COLOR", this.context.getResources().getColor(R.color.default_lockscreen_banner_background_ripple_color));
    }

    /**
     * Getter for shared preference lockscreen mode banner elevation
     * @return elevation
     */
    public int getLockscreenBannerElevation()
    {
        // The stored value is a raw int, returned without conversion. Any unit conversion happens
        // where it is used, and the same applies to the other elevation, radius and margin getters
        // below.
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_BANNER_ELEVATION", this.context.getResources().getInteger(R.integer.default_lockscreen_banner_elevation));
    }

    /**
     * Getter for shared preference lockscreen mode banner corner radius
     * @return corner radius
     */
    public int getLockscreenBannerCornerRadius()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_BANNER_CORNER_RADIUS", this.context.getResources().getInteger(R.integer.default_lockscreen_banner_corner_radius));
    }

    /**
     * Getter for shared preference lockscreen mode banner right and left margins
     * @return the margins
     */
    public int getLockscreenBannerMarginsLeftRight()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_BANNER_MARGINS_LEFT_RIGHT", this.context.getResources().getInteger(R.integer.default_lockscreen_banner_margins_left_right));
    }

    /**
     * Getter for shared preference lockscreen mode banner Star of Life color
     * @return color integer
     */
    public int getLockscreenBannerStarOfLifeColor()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_BANNER_STAR_OF_LIFE_COLOR", this.context.getResources().getColor(R.color.default_lockscreen_banner_star_of_life_color));
    }

    /**
     * Getter for shared preference lockscreen mode banner title color
     * @return color integer
     */
    public int getLockscreenBannerTitleColor()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_BANNER_TITLE_COLOR", this.context.getResources().getColor(R.color.default_lockscreen_banner_title_color));
    }

    /**
     * Getter for shared preference lockscreen mode banner description color
     * @return color integer
     */
    public int getLockscreenBannerDescriptionColor()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_BANNER_DESCRIPTION_COLOR", this.context.getResources().getColor(R.color.default_lockscreen_banner_description_color));
    }

    /**
     * Getter for shared preference lockscreen mode overlay button margins at top
     * @return margins
     */
    public int getLockscreenOverlayMarginTop()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_MARGIN_TOP", this.context.getResources().getInteger(R.integer.default_lockscreen_overlay_margin_top));
    }

    /**
     * Getter for shared preference lockscreen mode overlay unlock button label color
     * @return color integer
     */
    public int getLockscreenOverlayUnlockButtonLabelColor()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_UNLOCK_BUTTON_LABEL_COLOR", this.context.getResources().getColor(R.color.default_lockscreen_overlay_unlock_button_label_color));
    }

    /**
     * Getter for shared preference lockscreen mode overlay unlock button circle color
     * @return color integer
     */
    public int getLockscreenOverlayUnlockButtonCircleColor()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_UNLOCK_BUTTON_CIRCLE_COLOR", this.context.getResources().getColor(R.color.default_lockscreen_overlay_unlock_button_circle_color));
    }

    /**
     * Getter for shared preference lockscreen mode overlay unlock button padlock color
     * @return color integer
     */
    public int getLockscreenOverlayUnlockButtonPadlockColor()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_UNLOCK_BUTTON_PADLOCK_COLOR", this.context.getResources().getColor(R.color.default_lockscreen_overlay_unlock_button_padlock_color));
    }

    /**
     * Getter for shared preference lockscreen mode overlay Send Alert button background color
     * @return color integer
     */
    public int getLockscreenOverlaySendAlertButtonBackgroundColor()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_SEND_ALERT_BUTTON_BACKGROUND_COLOR", this.context.getResources().getColor(R.color.default_lockscreen_overlay_send_alert_button_background_color));
    }

    /**
     * Getter for shared preference lockscreen mode overlay Send Alert button background ripple color
     * @return color integer
     */
    public int getLockscreenOverlaySendAlertButtonBackgroundRippleColor()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_SEND_ALERT_BUTTON_BACKGROUND_RIPPLE_COLOR", this.context.getResources().getColor(R.color.default_lockscreen_overlay_send_alert_button_background_ripple_color));
    }

    /**
     * Getter for shared preference lockscreen mode overlay Send Alert button label color
     * @return color integer
     */
    public int getLockscreenOverlaySendAlertButtonLabelColor()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_SEND_ALERT_BUTTON_LABEL_COLOR", this.context.getResources().getColor(R.color.default_lockscreen_overlay_send_alert_button_label_color));
    }

    /**
     * Getter for shared preference lockscreen mode overlay Send Alert button elevation
     * @return elevation
     */
    public int getLockscreenOverlaySendAlertButtonElevation()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_SEND_ALERT_BUTTON_ELEVATION", this.context.getResources().getInteger(R.integer.default_lockscreen_overlay_send_alert_button_elevation));
    }

    /**
     * Getter for shared preference lockscreen mode overlay Send Alert button corner radius
     * @return corner radius
     */
    public int getLockscreenOverlaySendAlertButtonCornerRadius()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_SEND_ALERT_BUTTON_CORNER_RADIUS", this.context.getResources().getInteger(R.integer.default_lockscreen_overlay_send_alert_button_corner_radius));
    }

    /**
     * Getter for shared preference lockscreen mode overlay Send Alert button right and left margins
     * @return the margins
     */
    public int getLockscreenOverlaySendAlertButtonMarginsLeftRight()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_SEND_ALERT_BUTTON_MARGINS_LEFT_RIGHT", this.context.getResources().getInteger(R.integer.default_lockscreen_overlay_send_alert_button_margins_left_right));
    }

    /**
     * Getter for shared preference lockscreen mode overlay Emergency Call button background color
     * @return color integer
     */
    public int getLockscreenOverlayEmergencyCallButtonBackgroundColor()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_EMERGENCY_CALL_BUTTON_BACKGROUND_COLOR", this.context.getResources().getColor(R.color.default_lockscreen_overlay_emergency_call_button_background_color));
    }

    /**
     * Getter for shared preference lockscreen mode overlay Emergency Call button background ripple color
     * @return color integer
     */
    public int getLockscreenOverlayEmergencyCallButtonBackgroundRippleColor()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_EMERGENCY_CALL_BUTTON_BACKGROUND_RIPPLE_COLOR", this.context.getResources().getColor(R.color.default_lockscreen_overlay_emergency_call_button_background_ripple_color));
    }

    /**
     * Getter for shared preference lockscreen mode overlay Emergency Call button label color
     * @return color integer
     */
    public int getLockscreenOverlayEmergencyCallButtonLabelColor()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_EMERGENCY_CALL_BUTTON_LABEL_COLOR", this.context.getResources().getColor(R.color.default_lockscreen_overlay_emergency_call_button_label_color));
    }

    /**
     * Getter for shared preference lockscreen mode overlay Emergency Call button elevation
     * @return elevation
     */
    public int getLockscreenOverlayEmergencyCallButtonElevation()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_EMERGENCY_CALL_BUTTON_ELEVATION", this.context.getResources().getInteger(R.integer.default_lockscreen_overlay_emergency_call_button_elevation));
    }

    /**
     * Getter for shared preference lockscreen mode overlay Emergency Call button corner radius
     * @return corner radius
     */
    public int getLockscreenOverlayEmergencyCallButtonCornerRadius()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_EMERGENCY_CALL_BUTTON_CORNER_RADIUS", this.context.getResources().getInteger(R.integer.default_lockscreen_overlay_emergency_call_button_corner_radius));
    }

    /**
     * Getter for shared preference lockscreen mode overlay Emergency Call button right and left margins
     * @return the margins
     */
    public int getLockscreenOverlayEmergencyCallButtonMarginsLeftRight()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_EMERGENCY_CALL_BUTTON_MARGINS_LEFT_RIGHT", this.context.getResources().getInteger(R.integer.default_lockscreen_overlay_emergency_call_button_margins_left_right));
    }

    /**
     * Getter for shared preference lockscreen mode overlay In Case of Emergency button background color
     * @return color integer
     */
    public int getLockscreenOverlayIceButtonBackgroundColor()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_BACKGROUND_COLOR", this.context.getResources().getColor(R.color.default_lockscreen_overlay_ice_button_background_color));
    }

    /**
     * Getter for shared preference lockscreen mode overlay In Case of Emergency button background ripple color
     * @return color integer
     */
    public int getLockscreenOverlayIceButtonBackgroundRippleColor()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_BACKGROUND_RIPPLE_COLOR", this.context.getResources().getColor(R.color.default_lockscreen_overlay_ice_button_background_ripple_color));
    }

    /**
     * Getter for shared preference lockscreen mode overlay In Case of Emergency button label color
     * @return color integer
     */
    public int getLockscreenOverlayIceButtonLabelColor()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_LABEL_COLOR", this.context.getResources().getColor(R.color.default_lockscreen_overlay_ice_button_label_color));
    }

    /**
     * Getter for shared preference lockscreen mode overlay In Case of Emergency button Star of Life color
     * @return color integer
     */
    public int getLockscreenOverlayIceButtonStarOfLifeColor()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_STAR_OF_LIFE_COLOR", this.context.getResources().getColor(R.color.default_lockscreen_overlay_ice_button_star_of_life_color));
    }

    /**
     * Getter for shared preference lockscreen mode overlay In Case of Emergency button elevation
     * @return elevation
     */
    public int getLockscreenOverlayIceButtonElevation()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_ELEVATION", this.context.getResources().getInteger(R.integer.default_lockscreen_overlay_ice_button_elevation));
    }

    /**
     * Getter for shared preference lockscreen mode overlay In Case of Emergency button corner radius
     * @return corner radius
     */
    public int getLockscreenOverlayIceButtonCornerRadius()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_CORNER_RADIUS", this.context.getResources().getInteger(R.integer.default_lockscreen_overlay_ice_button_corner_radius));
    }

    /**
     * Getter for shared preference lockscreen mode overlay In Case of Emergency button right and left margins
     * @return the margins
     */
    public int getLockscreenOverlayIceButtonMarginsLeftRight()
    {
        return this.defaultPrefs.getInt("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_MARGINS_LEFT_RIGHT", this.context.getResources().getInteger(R.integer.default_lockscreen_overlay_ice_button_margins_left_right));
    }

    /**
     * Getter for the date the terms were accepted (written by the onboarding)
     * @return milliseconds since the epoch, 0 when never accepted
     */
    public long getTermsAcceptationDatetime()
    {
        return this.volatilePrefs.getLong("app.medicalid.prefs.TERMS_ACCEPTATION_DATETIME", 0L);
    }

    /**
     * Stores the body of the last push message (read by FirebaseNotificationHandler)
     */
    public void setFirebaseNotificationBody(String body)
    {
        this.volatilePrefs.edit().putString("app.medicalid.prefs.FIREBASE_NOTIFICATION_BODY", body).apply();
    }

    /**
     * Stores the link of the last push message (read by FirebaseNotificationHandler)
     */
    public void setFirebaseNotificationUrl(String url)
    {
        this.volatilePrefs.edit().putString("app.medicalid.prefs.FIREBASE_NOTIFICATION_URL", url).apply();
    }
}
