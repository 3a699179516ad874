/*
 * Makes a stretch of text clickable for one contact: a click opens a ContactNumberPickerDialog
 * built from the stored lookup key, name, numbers and photo URI. ContactSpans creates these spans
 * from saved records and reads the public fields back when it extracts spans from edited text.
 */
package app.medicalid.util;

import android.text.style.ClickableSpan;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.medicalid.db.model.ContactNumber;
import app.medicalid.view.ContactNumberPickerDialog;

import b.a.a_2;

import java.util.ArrayList;

/**
 * Clickable span representing a contact in a text.
 */
public final class ContactSpan extends ClickableSpan {

	public final String contactLookupKey;
	public final String contactName;
	/**
	 * Not copied: the list passed to the constructor is shared with the caller.
	 */
	public final ArrayList<ContactNumber> contactNumbers;
	private final String contactPhotoUri;
	private final transient FragmentManager fragmentManager;

	public ContactSpan(FragmentManager fragmentManager, String contactLookupKey, String contactName, ArrayList<ContactNumber> contactNumbers, String contactPhotoUri) {
		this.fragmentManager = fragmentManager;
		this.contactLookupKey = contactLookupKey;
		this.contactName = contactName;
		this.contactNumbers = contactNumbers;
		this.contactPhotoUri = contactPhotoUri;
	}

	@Override
	public final void onClick(View widget) {
		a_2.b("ContactSpan clicked: mContactLookupKey=%s, contactName=%s, contactNumbers=%s", contactLookupKey, contactName, contactNumbers);

		// Without a fragment manager the dialog cannot be shown, so the click ends here.
		if (fragmentManager == null) {
			a_2.b("Fragment manager is not set, aborting bottom sheet construction");
			return;
		}

		final ContactNumberPickerDialog pickerDialog = ContactNumberPickerDialog.newInstance(contactLookupKey, contactName, contactNumbers, contactPhotoUri);
		// The tag passed is the dialog's own getTag(), which is null for a fragment that has not
		// been added yet.
		pickerDialog.show(fragmentManager, pickerDialog.getTag());
	}

	@Override
	public final String toString() {
		return "ContactSpan{" +
			"mContactLookupKey='" + contactLookupKey + '\'' +
			", contactName='" + contactName + '\'' +
			", contactNumbers=" + contactNumbers +
			", mContactPhotoUri='" + contactPhotoUri + '\'' +
			", mFragmentManager=" + fragmentManager +
			'}';
	}

}
