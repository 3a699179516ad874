/*
 * Adapts a list of alert contacts to rows that show the name, a photo or letter avatar, and one
 * line per phone number. Each time a row is drawn, getView records the status icon of every number
 * in photoViews under a rowId-number key, so other code can reach the icon for a given contact and
 * number. Icons left over from a recycled row's previous content are dropped from that map first.
 */
package app.medicalid.sms_alert;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.b.a_2;

import app.medicalid.R;
import app.medicalid.db.model.AlertContact;
import app.medicalid.util.Contact;
import app.medicalid.util.ImageLoaderBuilder;
import app.medicalid.util.Permissions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AlertContactsAdapter extends BaseAdapter {

	final Context context;

	/**
	 * Starts empty; the adapter only reads it, by position.
	 */
	List<AlertContact> contacts;
	Map<String, ImageView> photoViews; //Used for accessing to sending status for a particular number

	AlertContactsAdapter(Context context) {
		this.context = context;
		this.contacts = new ArrayList<>();
		this.photoViews = new a_2<>();
	}

	private AlertContact getContact(int position) {
		return contacts.get(position);
	}

	@Override
	public final int getCount() {
		return contacts.size();
	}

	@Override
	public final Object getItem(int position) {
		return getContact(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position doubles as the id, so ids change when the list is reordered.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final AlertContact contact = getContact(position);

		if (convertView == null) {
			// Rows are filled in each time, whether the view is new or recycled.
			convertView = inflater.inflate(R.layout.row_sms_forwarding_contact, parent, false);
		}

			// Contact name
			((TextView) convertView.findViewById(R.id.name)).setText(contact.getName());

			final LinearLayout container = convertView.findViewById(R.id.numbers);
			// The old number rows' status icons are removed from the map values before the rows
			// are cleared, so a recycled row that showed another contact leaves no stale entries.
			for (int i = 0; i < container.getChildCount(); i++) {
				photoViews.values().remove(container.getChildAt(i).findViewById(R.id.sms_forwarding_status));
			}
			container.removeAllViews();
			for (final String number : contact.getNumbers()) {
				final View numberView = inflater.inflate(R.layout.row_sms_forwarding_contact_textview, container, false);
				((TextView) numberView.findViewById(R.id.phone_number)).setText(number);
				container.addView(numberView);
				// Keys join the row id and the number, e.g. row 7 with number 555 gives "7-555".
				photoViews.put(contact.getRowId() + "-" + number, (ImageView) numberView.findViewById(R.id.sms_forwarding_status));
			}

			// Photo
			final ImageView photoView = convertView.findViewById(R.id.photo);

			Uri photoUri = null;
			// A negative row id or a missing contacts permission skips the lookup, and the loader
			// then gets a null photo URI along with the letter taken from the name.
			if (contact.getRowId() > -1 && Permissions.hasContactsPermission(context)) {
				photoUri = Contact.getContactPhotoUri(context, contact.getContactLookupKey());
			}

			ImageLoaderBuilder builder = new ImageLoaderBuilder(context, R.dimen.photo_diameter_tiny)
				.withLetter(contact.getName());
			builder.noAnimation = true;
			builder.build()
				.load(photoView, photoUri);

		return convertView;
	}
}
