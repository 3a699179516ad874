/*
 * Shows a bottom sheet for one contact that lists its phone numbers and places a call when a row
 * is tapped. newInstance packs the lookup key, name, number list and photo URI into the fragment
 * arguments. onCreateDialog reads them back into fields, and onCreateView then builds the number
 * list, the name labels and two photo views from those fields. Tapping either photo swaps a small
 * and a large header container. The nested adapter and view holder turn each ContactNumber into a
 * row, with a phone icon on the first row only.
 */
package app.medicalid.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.medicalid.R;
import app.medicalid.db.model.ContactNumber;
import app.medicalid.util.ActionLauncher;
import app.medicalid.util.ContactUtils;
import app.medicalid.util.ImageLoader;
import app.medicalid.util.PhotoLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Bottom dialog sheet for picking a contact number.
 */
public class ContactNumberPickerDialog extends BottomSheetDialogFragment {
    private RecyclerView recyclerView;
    private NumberAdapter adapter;
    /**
     * Starts empty and is replaced in onCreateDialog by the list from the arguments; the adapter
     * keeps a reference to whichever list it is given.
     */
    private List<ContactNumber> contactNumbers = new ArrayList<>();
    /**
     * Used only to build the contact URI when opening the large photo.
     */
    private String lookupKey;
    private String contactName;
    /**
     * Kept as a string so it fits in the arguments bundle; null means there is no photo, and both
     * images are loaded with no photo source.
     */
    private String contactPhotoUri;

    /**
     * The values go into the arguments rather than straight into fields, so a fragment re-created
     * by the system still finds them when onCreateDialog runs.
     */
    public static ContactNumberPickerDialog newInstance( String lookupKey,
                                                         String contactName,
                                                         ArrayList<ContactNumber> numbers,
                                                         String contactPhotoUri ) {
        ContactNumberPickerDialog instance = new ContactNumberPickerDialog();
        instance.a();
        Bundle args = new Bundle();
        args.putString( "contactLookupKey", lookupKey );
        args.putString( "contactName", contactName );
        args.putParcelableArrayList(
            "contactNumbers", numbers );
        args.putString( "contactPhotoUri", contactPhotoUri );
        instance.setArguments( args );
        return instance;
    }

    @Override
    public final Dialog onCreateDialog( Bundle savedInstanceState ) {
        final Dialog dialog = super.onCreateDialog( savedInstanceState );

        // Draw the system bar backgrounds and show the dialog over the lock screen
        Window window = dialog.getWindow();
        if (window != null) {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exists only from Lollipop on, hence the version
            // check; showing over the lock screen is set on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
            }
            window.addFlags( WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED );
        }

        // Configure the bottom sheet's behaviour once the dialog is shown
        dialog.setOnShowListener(
           new DialogInterface.OnShowListener() {
                @Override
                public void onShow( DialogInterface dialog ) {
                    // The sheet view is looked up once the dialog is shown and cast to
                    // FrameLayout; if it is not found, the behaviour is left unchanged.
                    FrameLayout bottomSheet = (FrameLayout) ((android.support.design.widget.BottomSheetDialog) dialog)
                       .findViewById(R.id.design_bottom_sheet);

                    if (bottomSheet != null) {
                        BottomSheetBehavior.from( bottomSheet ).a();
                    }
                }
           } );

        // Read the arguments
        Bundle arguments = getArguments();
        // onCreateView builds the adapter and both photos from these four fields, so they have to
        // be filled here from the arguments set by newInstance.
        lookupKey = arguments.getString( "contactLookupKey" );
        contactName = arguments.getString( "contactName" );
        contactNumbers = arguments.getParcelableArrayList( "contactNumbers" );
        contactPhotoUri = arguments.getString( "contactPhotoUri" );

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_contact_number_picker, container);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        adapter = new NumberAdapter( getContext(), contactNumbers );
        recyclerView.setAdapter(adapter);

        // Get the containers for the big/small contact images
        final View smallContainer = view.findViewById(R.id.contact_container_small);
        final View largeContainer = view.findViewById(R.id.contact_container_large);

        // Set the contact's name
        TextView smallContactName = (TextView) view.findViewById(R.id.textview_contact_name_small);
        final TextView largeContactName = (TextView) view.findViewById(R.id.textview_contact_name_large);
        smallContactName.setText(contactName);
        largeContactName.setText(contactName);

        // Set the contact's photo
        ImageView smallImageView = (ImageView) view.findViewById(R.id.imageview_user_main_small);
        final ImageView largeImageView = (ImageView) view.findViewById(R.id.imageview_user_main_large);

        // Tapping the small photo hides the small header and shows the large one, and the listener
        // on the large photo below does the reverse, so the two taps swap the headers back and
        // forth.
        smallImageView.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                // Toggle the visibility of the two contact images
                smallContainer.setVisibility(View.GONE);
                largeContainer.setVisibility(View.VISIBLE);
            }
        } );

        largeImageView.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                // Toggle the visibility of the two contact images
                largeContainer.setVisibility(View.GONE);
                smallContainer.setVisibility(View.VISIBLE);
            }
        } );

        // Load a smaller version of the contact image
        Context context = getContext();
        // The small image is loaded straight from the photo URI; with no URI, null is passed and
        // the loader is left to the name and text fallback set on its builder.
        new PhotoLoader( context, R.dimen.photo_diameter_tiny )
            .circular().withName( contactName ).withTextFallback().build()
            .load( smallImageView, contactPhotoUri != null ? Uri.parse(contactPhotoUri) : null );

        // Load a larger version of the contact image
        try {
            ImageLoader imageLoader = new PhotoLoader( context, R.dimen.photo_diameter_medium )
               .circular().withName( contactName ).withTextFallback().build();

            // No photo URI available
            if (contactPhotoUri == null) {
                imageLoader.load( largeImageView, (byte[]) null );
            }

            // If a photo is available, load it from the device content resolver
            else {
                // The final true asks the contacts provider for the high-resolution photo when
                // there is one, otherwise the thumbnail; a null stream means the contact has no
                // photo.
                InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(
                    context.getContentResolver(), ContactUtils.getContactUri( context, lookupKey ), true );

                // The photo could not be opened
                if (stream == null) {
                    imageLoader.load( largeImageView, (byte[]) null );
                }
                else {
                    try {
                        imageLoader.load (
                            largeImageView, com.google.common.c.c_2.a( stream ) );
                    }
                    finally {
                        // Closed in finally so the stream is released even when loading its bytes
                        // throws.
                        stream.close();
                    }
                }
            }
        }

        // Report any failure to Crashlytics
        catch (Throwable e) {
            // Any failure while loading the large photo, errors included, is logged and swallowed;
            // the view is still returned, and the large image may stay empty.
            com.crashlytics.android.Crashlytics.logException( e );
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setHasFixedSize tells the RecyclerView that changes to the adapter's contents do not
        // change its own size, so it can skip re-measuring for them.
        recyclerView.setHasFixedSize( true );
        recyclerView.setLayoutManager( new LinearLayoutManager( getActivity() ) );
        recyclerView.setAdapter( adapter );
    }

    /**
     * Holds the row's views, found once when the row is inflated, so binding does not search the
     * view tree again.
     */
    static final class NumberViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;

        private final TextView numberText;
        private final TextView typeText;
        private final ImageView phoneIcon;

        /**
         * Manages the views for a number entry.
         *
         * @param itemView     a itemView that is inflated from contact_number_picker_list_item
         */
        NumberViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;

            numberText = (TextView) itemView.findViewById(R.id.textview_number);
            typeText = (TextView) itemView.findViewById(R.id.textview_type);
            phoneIcon = (ImageView) itemView.findViewById(R.id.icon_phone);
        }
    }

    /**
     * Binds the ContactNumber list to rows; the item count is the list's size, so an empty list
     * shows no rows.
     */
    static final class NumberAdapter extends RecyclerView.Adapter {
        Context context;
        private List<ContactNumber> contacts;

        NumberAdapter(Context context, List<ContactNumber> contacts) {
            this.context = context;
            this.contacts = contacts;
        }

        @Override
        public final int getItemCount() {
            return contacts.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent,
                                                         int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View viewItem = inflater.inflate(R.layout.contact_number_picker_list_item, parent, false);
            return new NumberViewHolder(viewItem);
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final NumberViewHolder numberViewHolder = (NumberViewHolder) holder;
            final ContactNumber contactNumber = contacts.get(position);

            // Populate the information
            numberViewHolder.numberText.setText(contactNumber.number);
            numberViewHolder.typeText.setText(contactNumber.type);

            // Set the on click listener
            numberViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                // A new listener is set on each bind, so a recycled row calls the number it now
                // shows, not the one it showed before.
                @Override
                public void onClick(View v) {
                    ActionLauncher.callNumber(context, contactNumber.number);
                }
            });

            // Show the phone icon on the first entry
            if (position == 0) {
                // Both branches are needed because rows are recycled: without the else, a view
                // that once held the first row would keep its icon. INVISIBLE rather than GONE
                // keeps the icon's space, so the numbers on all rows line up.
                numberViewHolder.phoneIcon.setVisibility(View.VISIBLE);
            } else {
                numberViewHolder.phoneIcon.setVisibility(View.INVISIBLE);
            }
        }
    }
}
