/*
 * Makes a run of text clickable for one contact. The constructor stores the contact's key, name,
 * numbers and photo URI as given. onClick packs them into a Bundle, attaches it to a new
 * ContactNumberPickerDialog and shows that dialog through the stored FragmentManager. When no
 * FragmentManager was given, a click only logs.
 */
package app.avatar;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import app.medicalid.R;
import app.medicalid.db.ContactNumber;
import app.medicalid.view.ContactNumberPickerDialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import timber.log.Timber;

import java.util.ArrayList;

/**
 * Wraps AlertContact attributes and launch a {@link ContactNumberPickerDialog} when clicked.
 */
public final class  ContactSpan extends ClickableSpan {

    /**
     * May be null; onClick then shows nothing.
     */
    public final transient FragmentManager fragmentManager;
    public final String contactLookupKey;
    public final String contactName;
    /**
     * Must be an ArrayList of a Parcelable type, because putParcelableArrayList in onClick
     * requires one.
     */
    public final ArrayList<ContactNumber> contactNumbers;
    public final String contactPhotoUri;

    public ContactSpan(FragmentManager fragmentManager, String contactLookupKey,
                       String contactName, ArrayList<ContactNumber> contactNumbers,
                       String contactPhotoUri) {
        this.fragmentManager = fragmentManager;
        this.contactLookupKey = contactLookupKey;
        this.contactName = contactName;
        this.contactNumbers = contactNumbers;
        this.contactPhotoUri = contactPhotoUri;
    }

    @Override
    public void onClick(View widget) {
        Timber.d("ContactSpan clicked: mContactLookupKey=%s, contactName=%s, contactNumbers=%s",
                contactLookupKey, contactName, contactNumbers);

        if (fragmentManager == null) {
            Timber.d("Fragment manager is not set, aborting bottom sheet construction");
            return;
        }

        ContactNumberPickerDialog dialog = new ContactNumberPickerDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MedicalId_BottomSheetDialog);
        Bundle arguments = new Bundle();
        // Whatever reads these arguments must use these same key strings.
        arguments.putString("contactLookupKey", contactLookupKey);
        arguments.putString("contactName", contactName);
        arguments.putParcelableArrayList("contactNumbers", contactNumbers);
        arguments.putString("contactPhotoUri", contactPhotoUri);
        dialog.setArguments(arguments);
        // getTag() is read before the dialog has been added to a FragmentManager, so it returns
        // null and the dialog is shown without a tag.
        dialog.show(fragmentManager, dialog.getTag());
    }

    @Override
    public String toString() {
        return "ContactSpan{" +
                "mContactLookupKey='" + contactLookupKey + '\'' +
                ", contactName='" + contactName + '\'' +
                ", contactNumbers=" + contactNumbers +
                ", mContactPhotoUri='" + contactPhotoUri + '\'' +
                ", mFragmentManager=" + fragmentManager +
                '}';
    }
}
