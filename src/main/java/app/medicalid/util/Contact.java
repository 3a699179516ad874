package app.medicalid.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

public class Contact {

	private static final String[] projection = new String[]{
		ContactsContract.Data._ID,
		ContactsContract.Data.DISPLAY_NAME,
		ContactsContract.Data.LOOKUP_KEY
	};

	public static Uri getPhotoUri(Uri contactUri) {
		return contactUri != null ?
			Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY) :
			null;
	}

	/**
	 * Get lookup key of contact from content resolver,
	 * with given contact ID.
	 *
	 * @param context Context
	 * @param contactId Contact ID
	 * @return Lookup key
	 */
	public static String getLookupKeyById(Context context, long contactId) {
		// Returns the lookup key of the first matching data row, or null when none matches; the
		// cursor is always closed.
		Cursor cursor = null;

		try {
			cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					projection,
					ContactsContract.Data.CONTACT_ID + " = ?",
					new String[]{Long.toString(contactId)},
					null);

			if (cursor != null && cursor.moveToNext()) {
				return cursor.getString(cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * Get display name of contact from content resolver,
	 * with given lookup key.
	 *
	 * @param context   Context
	 * @param lookupKey Lookup key
	 * @return Display name
	 */
	public static String getDisplayNameByLookupKey(Context context, String lookupKey) {
		// First matching row wins; null when the lookup key matches nothing or the query returns
		// no cursor.
		Cursor cursor = null;

		try {
			cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					projection,
					ContactsContract.Data.LOOKUP_KEY + " = ?",
					new String[]{lookupKey},
					null);

			if (cursor != null && cursor.moveToNext()) {
				return cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * Returns the given lookup key unchanged.
	 */
	public static String lookupKeyOf(String lookupKey) {
		return lookupKey;
	}

	/**
	 * Return URI from lookup key.
	 *
	 * @param context   Context
	 * @param lookupKey Lookup key
	 * @return Contact URI
	 */
	public static Uri getContactUri(Context context, String lookupKey) {
		// Resolves the lookup key to a current contact URI through the content resolver.
		return ContactsContract.Contacts.lookupContact(context.getContentResolver(), Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey));
	}

	/**
	 * Return photo URI of contact based on lookup key.
	 *
	 * @param context   Context
	 * @param lookupKey Contact lookup key
	 * @return Photo URI
	 */
	public static Uri getContactPhotoUri(Context context, String lookupKey) {
		return getPhotoUri(getContactUri(context, lookupKey));
	}

	/**
	 * Return photo URI if app has Contacts Read permission granted.
	 *
	 * @param context   Context
	 * @param lookupKey Lookup key
	 * @return Photo URI or null
	 */
	public static String getPhotoUriIfPermitted(Context context, String lookupKey) {
		// Below API 23 permissions are granted at install time, so they are treated as held.
		boolean hasPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
			ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;

		Uri photoUri = null;
		if (hasPermission) {
			photoUri = getContactPhotoUri(context, lookupKey);
		}

		// Null when permission is missing or no contact URI was found.
		return photoUri != null ? photoUri.toString() : null;
	}
}
