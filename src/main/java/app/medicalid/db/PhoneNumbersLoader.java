/*
 * Reads a contact's phone numbers from the contacts provider by lookup key and turns them into
 * ContactNumber entries with a readable type label, dropping repeats. loadNumbers runs the query
 * directly and returns the list. The same query is also offered as a loader through a(int,
 * Bundle).
 */
package app.medicalid.db;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;

import androidx.f.a.a_2;
import androidx.f.b.b_2;
import androidx.f.b.c_2;

import app.medicalid.db.model.ContactNumber;
import app.medicalid.util.Contact;

import java.util.ArrayList;

public class PhoneNumbersLoader implements a_2.a_3 {
    /**
     * Columns requested from the phone data rows; NUMBER, TYPE and LABEL are read back.
     */
    private static final String[] projection = {
            ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER,
            ContactsContract.CommonDataKinds.Phone.LABEL,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE
    };

    private Context context;
    private String lookupKey;

    public PhoneNumbersLoader(Context context, String lookupKey) {
        this.context = context;
        this.lookupKey = lookupKey;
    }

    /**
     * Compares each row's converted number with those already kept, so only the first row with a
     * given value survives, along with that row's type label. Two rows that convert to the same
     * string yield one entry.
     */
    private ArrayList<ContactNumber> readNumbers(Cursor contactNumbers) {
        ArrayList<ContactNumber> numbers = new ArrayList<>();

        while (contactNumbers.moveToNext()) {
            String number = Contact.lookupKeyOf(contactNumbers.getString(
                    contactNumbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));

            boolean isDuplicate = false;
            for (ContactNumber existing : numbers) {
                if (number.equals(existing.number)) {
                    isDuplicate = true;
                    break;
                }
            }
            if (!isDuplicate) {
                int type = contactNumbers.getInt(contactNumbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                String label = contactNumbers.getString(contactNumbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                // Custom types use the row's own label; standard types get the system label for
                // the type.
                String phoneType = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(),
                        type, label).toString();
                numbers.add(new ContactNumber(number, phoneType));
            }
        }
        return numbers;
    }

    @Override
    public final c_2<Cursor> a(int i, Bundle bundle) {
        // Same URI, projection and lookup-key selection as loadNumbers.
        return new b_2(this.context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                "lookup = ?", new String[]{lookupKey});
    }

    public final ArrayList<ContactNumber> loadNumbers() {
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                "lookup = ?", new String[]{lookupKey}, null);
        // The finally closes the cursor even when reading throws.
        try {
            return readNumbers(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public final void a(c_2 loader) {

    }

    @Override
    public final void a(c_2 loader, Object data) {
        readNumbers((Cursor) data);
    }
}
