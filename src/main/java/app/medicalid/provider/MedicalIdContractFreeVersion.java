/*
 * Mirrors the table URIs of MedicalIdContract under the app.medicalid.free.provider authority,
 * using the same path names for shared preferences, widgets, profiles, emergency contacts and
 * contact spans. Its SharedPreferences class, unlike that contract's, has no per-setting URIs.
 */
package app.medicalid.provider;

import android.net.Uri;

public class MedicalIdContractFreeVersion {
    public final static Uri baseUri = Uri.parse("content://app.medicalid.free.provider");
    public static final class SharedPreferences{
        public final static Uri sharedPreferencesUri = Uri.withAppendedPath(baseUri, "sharedpreferences");


    }
    public static final class Widgets{
        public final static Uri widgetsUri = Uri.withAppendedPath(baseUri, "widgets");
    }
    public static final class Profiles{
        public final static Uri profilesUri = Uri.withAppendedPath(baseUri, "profiles");
    }
    public static final class EmergencyContacts{
        public final static Uri emergencyContactsUri = Uri.withAppendedPath(baseUri, "emergencycontacts");
    }
    public static final class ContactSpans{
        public final static Uri contactSpansUri = Uri.withAppendedPath(baseUri, "contactspans");
    }

}
