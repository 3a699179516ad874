package app.medicalid.sms_alert2;

import app.medicalid.util.MedicalIdUtils;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import app.medicalid.R;

import com.google.common.io.ByteStreams;

import app.avatar.AvatarLoader;
import app.avatar.ContactQueries;
import app.medicalid.db.AlertContact;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses the raw Adapter type, so onBindViewHolder casts each holder to ContactViewHolder. Only
 * holders created by onCreateViewHolder may reach it.
 */
public final class ContactsAdapter extends RecyclerView.Adapter {
    public final Context context;
    public List<AlertContact> contacts = new ArrayList<>();
    /** Tracks the ImageViews associated with <ContactId, Number> so the status icons can be set once the SMS is sent. */
    public ArrayMap<String, ImageView> photoViewsByKey = new ArrayMap<>();

    public ContactsAdapter(final Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final ViewGroup parentView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sms_forwarding_contact, parent, false);

        // viewType is the contact's number count (see getItemViewType), so the holder is built
        // with exactly that many number rows.
        return new ContactViewHolder(parentView, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ContactViewHolder contactViewHolder = (ContactViewHolder) holder;

        final AlertContact contact = contacts.get(position);
        contactViewHolder.nameView.setText(contact.getName());
        InputStream avatarDataStream = null;
        // The photo is looked up only for a contact id of 0 or more and only with contacts
        // permission. Otherwise the stream stays null and the letter avatar path is taken.
        if (contact.getRowId() > -1 && MedicalIdUtils.hasContactsPermission(context)) {
            String lookupKey = contact.get(AlertContact.contactLookupKey);
            if (context != null && lookupKey != null) {
                Uri contactUri = ContactQueries.lookupContactUri(context, lookupKey);
                if (contactUri != null) {
                    avatarDataStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
                }
            }
        }
        // The letter comes from the name's first character; an empty name leaves the letter
        // options at their defaults. An IOException while reading the photo bytes falls back to
        // the letter avatar.
        AvatarLoader.LetterOptions letterOptions = new AvatarLoader.LetterOptions();
        String name = contact.getName();
        if (name.length() > 0) {
            letterOptions.letter = name.charAt(0);
            letterOptions.displayName = name;
        }
        AvatarLoader avatarLoader = new AvatarLoader(context, false, true, letterOptions, R.dimen.photo_diameter_tiny);
        try {
            if (avatarDataStream != null) {
                avatarLoader.loadBytes(contactViewHolder.photoView, ByteStreams.toByteArray(avatarDataStream));
            } else {
                avatarLoader.loadUri(contactViewHolder.photoView, null);
            }
        } catch (IOException e) {
            avatarLoader.loadUri(contactViewHolder.photoView, null);
        } finally {
            if (avatarDataStream != null) {
                try {
                    avatarDataStream.close();
                } catch (IOException ignored) {}
            }
        }
        // We assume that we have as many numbers as we had ViewHolder's numberHolders.
        List<String> numbers = contact.getNumbers();
        // A contact with 2 numbers gets view type 2, so its holder has two rows and indexes 0 and
        // 1 are valid.
        for (int index = 0; index < numbers.size(); index++) {
            String number = numbers.get(index);
            ContactNumberHolder numberHolder = contactViewHolder.numberHolders.get(index);
            numberHolder.numberView.setText(number);
            // Builds a key like "7-555" from row id 7 and number 555. SmsResultReceiver builds
            // the same string, from the CONTACT_ID extra, to find the status icon.
            String contactKey = contact.getRowId() + "-" + number;
            // Keys still pointing at this recycled view are dropped first; a duplicate key
            // replaces the previously stored view.
            while (photoViewsByKey.values().remove(numberHolder.statusView)) { }
            photoViewsByKey.put(contactKey, numberHolder.statusView);
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /** The view type is the contact's number count, so each holder gets one row per number. */
    @Override
    public int getItemViewType(int position) {
        return contacts.get(position).getNumbers().size();
    }

    /**
     * ViewHolder that manages TextViews for a contact name,
     * a avatarView to display an icon and a variable number
     * of phone numbers the user has configured for this contact.
     */
    public final class ContactViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView photoView;
        public List<ContactNumberHolder> numberHolders;

        /**
         * RecyclerView reuses holders only within one view type, so every contact bound to this
         * holder has nbNumbers numbers.
         */
        public ContactViewHolder(final ViewGroup parent, final int nbNumbers) {
            super(parent);
            nameView = parent.findViewById(R.id.display_name_textview);
            numberHolders = new ArrayList<>(nbNumbers);
            photoView = parent.findViewById(R.id.profile_imageview);
            LinearLayout childLayout = parent.findViewById(R.id.numbers_linearlayout);
            for (int i = 0; i < nbNumbers; i++) {
                // Inflated against childLayout for its layout params but not attached, then added
                // explicitly below.
                View numberLayout = LayoutInflater.from(context)
                        .inflate(R.layout.row_sms_forwarding_contact_textview, childLayout, false);
                TextView numberView = numberLayout.findViewById(R.id.phone_number);
                ImageView statusView = numberLayout.findViewById(R.id.sms_forwarding_status);
                numberHolders.add(new ContactNumberHolder(numberView, statusView));
                childLayout.addView(numberLayout);
            }
        }
    }

    /**
     * Wraps the TextView and ImageView to
     * display a phone number and the status
     * for sending the SMS to that number.
     */
    public final class ContactNumberHolder {
        public TextView numberView;
        public ImageView statusView;

        public ContactNumberHolder(TextView numberView, ImageView sentView) {
            this.numberView = numberView;
            this.statusView = sentView;
        }
    }
}
