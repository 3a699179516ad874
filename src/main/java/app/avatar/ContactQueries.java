/*
 * Reads details of one device contact from the platform contacts provider, keyed by its lookup key
 * or contact id. Each method returns null when no matching contact or row is found. The two cursor
 * queries close their cursor in a finally block, even when they return early.
 */
package app.avatar;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;

import androidx.core.content.ContextCompat;

public class ContactQueries {

    /**
     * Columns requested from the Data table; each query reads one of them by name.
     */
    public static final String[] PROJECTION = new String[]{
            ContactsContract.Data._ID, ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.LOOKUP_KEY
    };

    /**
     * Returns the contact URI with the photo directory appended, as a string. It returns null when
     * READ_CONTACTS isn't granted or when the key resolves to no contact. Below Android M the
     * permission counts as granted, since it was granted at install time.
     */
    public static String getContactPhotoUri(Context context, String contactLookupKey) {
        boolean hasContactsPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) ==
                        PackageManager.PERMISSION_GRANTED;

        Uri photoUri = null;
        if (hasContactsPermission) {
            Uri contactUri = lookupContactUri(context, contactLookupKey);
            if (contactUri != null) {
                photoUri = Uri.withAppendedPath(contactUri, Contacts.Photo.CONTENT_DIRECTORY);
            }
        }

        if (photoUri == null) {
            return null;
        } else {
            return photoUri.toString();
        }
    }

    public static Uri lookupContactUri(Context context, String contactLookupKey) {
        // Appending the key to CONTENT_LOOKUP_URI and passing the result to lookupContact yields
        // the contact's current URI, or null if none matches.
        Uri lookupUri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, contactLookupKey);
        return Contacts.lookupContact(context.getContentResolver(), lookupUri);
    }

    public static String getContactDisplayName(Context context, String contactLookupKey) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    PROJECTION, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ?",
                    new String[]{contactLookupKey}, null);

            // Only the first matching Data row is read.
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static String getContactLookupKey(Context context, long contactId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    PROJECTION, ContactsContract.Data.CONTACT_ID + " = ?",
                    new String[]{Long.toString(contactId)}, null);

            if (cursor != null && cursor.moveToNext()) {
                // Several Data rows can share one contact id; the lookup key of the first row is
                // returned.
                return cursor.getString(cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
