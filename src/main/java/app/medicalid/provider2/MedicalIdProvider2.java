/*
 * Holds the content URIs for the provider: one base URI plus a nested class per data kind. Each
 * nested URI appends one path segment to the base, so profiles resolve to the base followed by
 * /profiles.
 */
package app.medicalid.provider2;

import android.net.Uri;

public class MedicalIdProvider2 {
    /** Base URI for the content provider. */
    public static final Uri CONTENT_URI = Uri.parse("content://app.medicalid.free.provider");

    /**
     * Class to store static URIs for SharedPreferences.
     */
    public static final class SharedPreferencesUris {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(MedicalIdProvider2.CONTENT_URI, "sharedpreferences");
    }

    /**
     * Class to store static URIs for Profiles.
     */
    public static final class ProfilesUris {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(MedicalIdProvider2.CONTENT_URI, "profiles");
    }

    /**
     * Child URI for emergency contacts, ending in /emergencycontacts.
     */
    public static final class EmergencyContactsUris {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(MedicalIdProvider2.CONTENT_URI, "emergencycontacts");
    }

    /**
     * Child URI for contact spans, ending in /contactspans.
     */
    public static final class ContactSpansUris {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(MedicalIdProvider2.CONTENT_URI, "contactspans");
    }

    /**
     * Child URI for widgets, ending in /widgets.
     */
    public static final class WidgetsUris {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(MedicalIdProvider2.CONTENT_URI, "widgets");
    }
}
