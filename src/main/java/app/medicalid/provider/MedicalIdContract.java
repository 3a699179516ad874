/*
 * Defines the content URIs exposed under the app.medicalid.provider authority, grouped in nested
 * classes for shared preferences, widgets, profiles, emergency contacts and contact spans. Every
 * URI is built from baseUri with Uri.withAppendedPath, so the authority lives in one place.
 */
package app.medicalid.provider;

import android.net.Uri;

public class MedicalIdContract {
    public final static Uri baseUri = Uri.parse("content://app.medicalid.provider");
    public static final class SharedPreferences{
        public final static Uri sharedPreferencesUri = Uri.withAppendedPath(MedicalIdContract.baseUri, "sharedpreferences");

        /**
         * Each URI here ends in a preference key of the form app.medicalid.prefs.NAME under the
         * sharedpreferences/settings path, one per lockscreen setting.
         */
        public static class Settings{
            public final static Uri lockscreenEnabledUri = Uri.withAppendedPath(
                    MedicalIdContract.baseUri,
                    "sharedpreferences/settings/app.medicalid.prefs.LOCKSCREEN_ENABLED");
            public final static Uri lockscreenNotificationUri = Uri.withAppendedPath(
                    MedicalIdContract.baseUri,
                    "sharedpreferences/settings/app.medicalid.prefs.LOCKSCREEN_NOTIFICATION");
            public final static Uri lockscreenNotificationStatusBarUri = Uri.withAppendedPath(
                    MedicalIdContract.baseUri,
                    "sharedpreferences/settings/app.medicalid.prefs.LOCKSCREEN_NOTIFICATION_STATUS_BAR_NOTIFICATION");
            public final static Uri lockscreenModeUri = Uri.withAppendedPath(
                    MedicalIdContract.baseUri,
                    "sharedpreferences/settings/app.medicalid.prefs.LOCKSCREEN_MODE");

        }
    }
    public static final class Widgets{
        public final static Uri widgetsUri = Uri.withAppendedPath(MedicalIdContract.baseUri, "widgets");
    }
    public static final class Profiles{
        public final static Uri profilesUri = Uri.withAppendedPath(MedicalIdContract.baseUri, "profiles");
    }
    public static final class EmergencyContacts{
        public final static Uri emergencyContactsUri = Uri.withAppendedPath(MedicalIdContract.baseUri, "emergencycontacts");
    }
    public static final class ContactSpans{
        public final static Uri contactSpansUri = Uri.withAppendedPath(MedicalIdContract.baseUri, "contactspans");
    }

}
