/*
 * Reads one contact's phone rows from the Android Contacts provider by lookup key and turns them
 * into ContactNumber entries that carry readable labels. loadPhones queries synchronously through
 * ContentResolver. The LoaderManager callbacks build the same query as a CursorLoader. Both paths
 * go through readPhones, which skips repeated numbers.
 */
package app.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;

import app.medicalid.db.ContactNumber;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;

public class PhoneLabelLoader implements LoaderManager.LoaderCallbacks {

    /**
     * readPhones looks columns up by name, so the order here does not matter.
     */
    public static final String[] PHONE_PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER,
            ContactsContract.CommonDataKinds.Phone.LABEL,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE,
    };

    public Context context;
    public String lookupKey;

    public PhoneLabelLoader(Context context, String contactLookupKey) {
        this.context = context;
        this.lookupKey = contactLookupKey;
    }

    public ArrayList<ContactNumber> loadPhones() {

        ContentResolver cr = context.getContentResolver();

        // The lookup key is bound as a selection argument rather than joined into the SQL text. A
        // null sort order leaves row order to the provider.
        Cursor cursor = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PHONE_PROJECTION,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ?",
                new String[]{lookupKey},
                null);

        try {
            return readPhones(cursor);
        } finally {
            cursor.close();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PHONE_PROJECTION,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ?",
                new String[]{lookupKey},
                null
        );
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        readPhones((Cursor) data);
    }

    /**
     * Starts from the cursor's current position, so a fresh cursor yields every row. Numbers are
     * compared as exact strings. For example, rows 123 with the Home type and 123 with the Work
     * type give a single entry labelled from the first row, while 123 and +123 stay separate.
     */
    public final ArrayList<ContactNumber> readPhones(Cursor cursor) {
        ArrayList<ContactNumber> contactNumbers = new ArrayList<>();

        while (cursor.moveToNext()) {
            String number = (cursor.getString(
                    cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));

            boolean exists = false;

            // A linear scan of the numbers collected so far, so the work grows with the square of
            // the row count.
            for (ContactNumber contactNumber : contactNumbers) {
                if (number.equals(contactNumber.number)) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                int typeIndex = cursor.getInt(cursor.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.TYPE));

                String labelString = cursor.getString(cursor.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.LABEL));

                // For the custom type, getTypeLabel returns labelString. Otherwise it returns the
                // platform's localized name for the type.
                String label = ContactsContract.CommonDataKinds.Phone
                        .getTypeLabel(context.getResources(), typeIndex, labelString)
                        .toString();

                contactNumbers.add(new ContactNumber(number, label));
            }
        }

        return contactNumbers;
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
