/*
 * Multi-token text field that suggests contacts with phone numbers from the device contacts
 * provider and turns a picked suggestion into a ContactSpan. Typing runs the adapter's filter,
 * which calls queryContacts with the current token; the cursor it returns fills a one-line list,
 * and each row converts back to its display name for insertion. WordTokenizer decides where that
 * token begins and ends. On selection the contact's phones are loaded by lookup key, and the
 * inserted name is replaced by a spanned copy carrying the key, name, phones and photo URI.
 */
package app.medicalid.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;
import android.widget.SimpleCursorAdapter.CursorToStringConverter;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import app.avatar.ContactQueries;
import app.avatar.ContactSpan;
import app.database.PhoneLabelLoader;
import app.preference.SpaceTokenizer;
import app.medicalid.util.MedicalIdUtils;

import java.util.ArrayList;

public class ContactAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView {

	public ContactAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The adapter starts with no cursor; rows appear only once filtering supplies one.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getContext(), android.R.layout.simple_list_item_1, null,
				new String[] { Contacts.DISPLAY_NAME }, new int[] { android.R.id.text1 }, 0);
		adapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override public Cursor runQuery(CharSequence constraint) {
				return queryContacts(constraint);
			}
		});
		adapter.setCursorToStringConverter(new CursorToStringConverter() {
			@Override public CharSequence convertToString(Cursor cursor) {
				// The string returned here is what the field inserts for a chosen row.
				return cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
			}
		});
		setAdapter(adapter);

		setTokenizer(new WordTokenizer());
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked item is the adapter's cursor moved to that row, so the key and name
				// come from the queryContacts projection.
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				int indexKey = cursor.getColumnIndex(Contacts.LOOKUP_KEY);
				int indexName = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
				final String contactKey = cursor.getString(indexKey);
				final String contactName = cursor.getString(indexName);
				PhoneLabelLoader loader = new PhoneLabelLoader(getContext(), contactKey);
				// The phones are copied into a new list that the span keeps.
				ArrayList contactMethodList = new ArrayList<>(loader.loadPhones());
				int start = getSelectionStart();
				int end = getSelectionEnd();
				// Only a collapsed selection, a plain cursor, is handled; with a range selected
				// nothing is replaced.
				if (start == end) {
					final SpannableStringBuilder ssb = new SpannableStringBuilder(contactName);
					ssb.setSpan(new ContactSpan(null, contactKey, contactName, contactMethodList,
							ContactQueries.getContactPhotoUri(getContext(), contactKey)), 0, contactName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The replaced range ends one character before the cursor and is as long as
					// the name, e.g. name "Ann" with the cursor at 10 replaces characters 6 to 9
					// with the spanned name.
					getEditableText().replace(end - contactName.length() - 1, end - 1, ssb);
				}
			}
		});
	}

	public Cursor queryContacts(CharSequence constraint) {
		// Without contacts permission the filter gets a null cursor, so no suggestions show.
		if (!MedicalIdUtils.hasContactsPermission(getContext())) {
			return null;
		}
		String selection = Contacts.HAS_PHONE_NUMBER+"='1'";
		String[] selectionArgs = null;
		// An empty token lists every contact that has a phone; otherwise the token may match
		// anywhere in the name, e.g. "jo" becomes the argument "%jo%".
		if (!TextUtils.isEmpty(constraint)) {
			selection += " AND "+Contacts.DISPLAY_NAME+" LIKE ?";
			selectionArgs = new String[] { "%"+constraint+"%" };
		}
		ContentResolver contentResolver = getContext().getContentResolver();
		// The projection must keep _ID for the cursor adapter and LOOKUP_KEY and DISPLAY_NAME,
		// because the click handler and string converter read those columns by name.
		return contentResolver.query(Contacts.CONTENT_URI, new String[] {
				Contacts._ID,
				Contacts.LOOKUP_KEY,
				Contacts.DISPLAY_NAME,
				Contacts.HAS_PHONE_NUMBER,
		}, selection, selectionArgs, Contacts.DISPLAY_NAME+" ASC");
	}

	/** Splits tokens at spaces and line breaks. */
	public static class WordTokenizer extends SpaceTokenizer {
		@Override
		public int findTokenStart(CharSequence text, int cursor) {
			// Scans back from the character before the cursor until the character before i is a
			// space or newline or the text start is reached, e.g. "ab cd" with cursor 5 returns 3.
			int i = cursor - 1;

			while (i >= 0) {
				if (i == 0) {
					return i;
				} else {
					char c = text.charAt(i - 1);
					if (c == ' ' || c == '\n') {
						return i;
					}
				}
				i--;
			}

			// Reached only when the cursor is 0 or less, and returns it unchanged.
			return cursor;
		}

		@Override
		public int findTokenEnd(CharSequence text, int cursor) {
			int i = cursor;
			int len = text.length();

			// Empty text has no token, so its end is 0.
			if (len == 0) {
				return 0;
			}

			while (i < len) {
				char c = text.charAt(i);
				if (c == ' ' || c == '\n') {
					// A separator at or after the cursor gives its own index. E.g. "ab
					// cd" with cursor 0 gives 2. A separator at index 0 gives 0.
					return i;
				}
				i++;
			}

			// No separator after the cursor, so the token runs to the end of the text.
			return len;
		}
	}

}
