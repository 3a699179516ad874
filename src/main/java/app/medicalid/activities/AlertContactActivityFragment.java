/*
 * Lists the saved alert contacts from AppDatabase and adds or removes them. ContactLoaderCallbacks
 * runs the list query and, on every result, rebuilds the adapter and the touch helper and switches
 * between the list and the empty view. The fragment itself is the callback for a second loader,
 * which reads the lookup key, name and number of the contact URI returned by the picker in
 * onActivityResult. That row goes to AddContactTask, which merges it into the database off the UI
 * thread. DeleteContactTask removes a row when its remove icon is tapped. Both tasks end by
 * calling loadContacts, which refreshes the list.
 */
package app.medicalid.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.r;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.x;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.medicalid.R;
import app.medicalid.activities.profiles.ItemMoveListener;
import app.medicalid.activities.profiles.ItemTouchCallback;
import app.medicalid.db.AppDatabase;
import app.medicalid.db.model.AlertContact;
import app.medicalid.util.ContactUtils;
import app.medicalid.util.GenderUtils;
import app.medicalid.util.ListDividerDecoration;
import app.medicalid.util.PhotoLoader;

import com.yahoo.squidb.a.i;
import com.yahoo.squidb.c.b_2;
import com.yahoo.squidb.d.q;
import com.yahoo.squidb.d.s;

public class AlertContactActivityFragment extends Fragment implements r.a_2 {

    /**
     * The columns are read back by name with getColumnIndex, so their order here does not matter.
     */
    private static final String[] CONTACT_PROJECTION = new String[]{
            ContactsContract.Data.LOOKUP_KEY,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    /**
     * The list loader uses 0 and the picked-contact loader uses 2. The fragment's own a(int,
     * Bundle) builds a loader only for 2.
     */
    private static final int ADD_MEDICAL_IDS_LOADER = 0;
    private static final int CONTACT_PICKED_LOADER = 2;

    // Intent request code
    static final int REQUEST_CODE = 1;

    /**
     * Replaced on every finished list load. The previous helper is detached from recyclerView
     * first.
     */
    private android.support.v7.widget.a.a_2 touchHelper;
    /**
     * Created in onCreate and replaced by a new instance each time the list data arrives, so a
     * reference kept elsewhere can become stale.
     */
    private ContactAdapter adapter;
    private View emptyView;
    private RecyclerView recyclerView;
    private LinearLayout contentLayout;


    /**
     * Uses loaderCallbacks, so it must not run before onCreate has set that field. It is called on
     * first view setup, after each add, and after each delete.
     */
    void loadContacts() {
        getLoaderManager().a(ADD_MEDICAL_IDS_LOADER, null, loaderCallbacks);
    }

    // Loads the lookup key, name and number of the picked contact
    @Override
    public android.support.v4.content.e<Cursor> a(int id, Bundle args) {
        // The URI comes from the "contactUri" entry that onActivityResult stores.
        // CONTACT_PROJECTION is passed as the columns, and null is passed for the last two
        // arguments. Any other id yields a null loader.
        android.support.v4.content.d loader;
        switch (id) {
            case CONTACT_PICKED_LOADER:
                loader = new android.support.v4.content.d(getActivity(), (Uri) args.getParcelable("contactUri"),
                        CONTACT_PROJECTION, null, null);
                break;
            default:
                loader = null;
                break;
        }
        return loader;
    }

    @Override
    public void a(android.support.v4.content.e loader) {
    }

    @Override
    public void a(android.support.v4.content.e loader, Object data) {
        Cursor cursor = (Cursor) data;
        // A null or empty cursor adds nothing. Only the first row is used, so a single number is
        // saved for each pick.
        if (cursor != null && cursor.moveToFirst()) {
            String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
            String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            b.a.a_2.b("loaderId=%d, lookupKey=%s, displayName=%s, number=%s", loader.n, lookupKey, displayName,
                    number);
            // The database write runs in AddContactTask off the UI thread, and that task reloads
            // the list when it ends.
            new AddContactTask(getContext(), lookupKey, displayName, number).execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE:
                // This is the result of a contact pick result
                if ((resultCode == -1) && (requestCode == 1)) {
                    Uri contactUri = data.getData();
                    Bundle args = new Bundle();
                    args.putParcelable("contactUri", contactUri);
                    // The picked URI travels in the Bundle under "contactUri", the key a(int,
                    // Bundle) reads back. This fragment, not loaderCallbacks, receives the row.
                    getLoaderManager().a(CONTACT_PICKED_LOADER, args, this);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are created before any view exists. onViewCreated can then set the adapter and call
        // loadContacts with a non-null callbacks object.
        loaderCallbacks = new ContactLoaderCallbacks();
        adapter = new ContactAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_emergency_contacts, container, false);
        // These three views are kept so ContactLoaderCallbacks can switch between the list and the
        // empty state after every load.
        contentLayout = (LinearLayout) view.findViewById(R.id.content_manage_alert_contacts);
        emptyView = view.findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new x());
        recyclerView.a(new ListDividerDecoration(getContext()));

        // Load the content for the first time
        loadContacts();
    }

    //region AlertContactLoader

    /**
     * This loader is reponsible to load the 'alert contacts' data from the database.
     */
    final class ContactLoaderCallbacks implements r.a_2 {

        @Override
        public android.support.v4.content.e<i<AlertContact>> a(int id, Bundle args) {
            // The id and args are ignored. Every call builds the same query over
            // AlertContact.TABLE with all AlertContact.PROPERTIES and AlertContact.POSITION, run
            // against the shared AppDatabase instance.
            return new com.yahoo.squidb.e.a_2<>(
                    getContext(),
                    AppDatabase.getInstance(getContext()),
                    AlertContact.class,
                    s.a(AlertContact.PROPERTIES)
                            .a(AlertContact.TABLE)
                            .a(q.a(AlertContact.POSITION))
            );
        }

        @Override
        public void a(android.support.v4.content.e loader) {
            adapter.a((i) null);
        }

        @Override
        public void a(android.support.v4.content.e loader, Object data) {
            i list = (i) data;
            // Use a fresh adapter for the new data
            adapter = new ContactAdapter();
            recyclerView.setAdapter(adapter);
            // Recreate the touchHelper since we have a new adapter and need to make it point to the new adapter
            if (touchHelper != null) {
                touchHelper.a((RecyclerView) null);
            }
            touchHelper = new android.support.v7.widget.a.a_2(new app.medicalid.activities.profiles.ItemTouchCallback(adapter));
            touchHelper.a(recyclerView);
            // The data is handed over only after recyclerView and the new touch helper point at
            // this adapter. The count below is then read from that same adapter.
            adapter.a(list);

            final int count = adapter.a();
            b.a.a_2.b("AlertContactLoader#onLoadFinished, nb items is %d", count);

            // With no contacts, the list is hidden and tapping the empty view clicks the floating
            // action button. This runs the same permission check and picker flow, and the content
            // is centred vertically. Any other count restores the list and top alignment.
            if (count == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        FragmentActivity activity = getActivity();
                        // getActivity() is null once the fragment is detached; the tap is then
                        // ignored.
                        if (activity != null) {
                            activity.findViewById(R.id.floating_action_button).performClick();
                        }
                    }
                });
                contentLayout.setGravity(Gravity.CENTER_VERTICAL);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                contentLayout.setGravity(Gravity.TOP);
            }
        }
    }

    /**
     * This is the callback that will actually load the data
     */
    private ContactLoaderCallbacks loaderCallbacks;

    //endregion

    //region AlertContactAdapter

    /**
     * The 'alert contact' adapter associating the loaded data to views
     */
    private final class ContactAdapter extends com.yahoo.squidb.c.a_2 implements View.OnClickListener, ItemMoveListener {

        @Override
        public RecyclerView.u a(ViewGroup parent, int viewType) {
            // Create a new layout view
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.row_alert_contact, parent, false);
            // Whole-row clicks go to the adapter's onClick, which does nothing, so only the photo
            // and the remove icon react to taps.
            v.setOnClickListener(this);

            //Create a new ViewHolder to hold it
            ContactViewHolder vh = new AlertContactActivityFragment.ContactViewHolder(getContext(), v);
            return vh;
        }

        @Override
        public void a(b_2 holderBase) {
            final ContactViewHolder holder = (ContactViewHolder)holderBase;
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            b.a.a_2.b("Bind data %d to view %d ", holder.w.getId(), holder.a.getId());
            Uri photoUri = null;
            Uri imageUri = null;
            // The tries are nested so photoUri survives when only getPhotoUri throws. If either
            // call throws, imageUri stays null, and PhotoLoader gets the display name and a null
            // image.
            try {
                photoUri = ContactUtils.getContactUri(holder.context, holder.w.getLookupKey());
                try {
                    imageUri = ContactUtils.getPhotoUri(photoUri);
                } catch (SecurityException e) {
                    // Permission was revoked
                }
            } catch (SecurityException e) {
                // Permission was revoked
            }

            new PhotoLoader(holder.context, R.dimen.photo_diameter_small)
                    .newRequest()
                    .withName(holder.w.getDisplayName())
                    .withPlaceholder()
                    .withFallback()
                    .into(holder.photo, imageUri);

            // Access contact photo
            if (photoUri != null) {
                // photoUri is assigned more than once, so the anonymous listener needs this final
                // copy.
                final Uri photoUriFinal = photoUri;
                holder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        GenderUtils.openContact(getActivity(), holder.photo, -1L, photoUriFinal);
                    }
                });
            }

            // Add contact numbers to the UI
            holder.numbers.removeAllViewsInLayout();
            // The numbers layout was emptied just above, so a recycled row shows only this
            // contact's numbers. Each number becomes one TextView formatted by
            // ContactUtils.formatNumber.
            for (String number : holder.w.getNumbers()) {

                TextView textView = (TextView) inflater.inflate(R.layout.row_emergency_contact_textview, holder.numbers, false);
                textView.setText(ContactUtils.formatNumber(number));
                holder.numbers.addView(textView);
            }

            holder.name.setText(holder.w.getDisplayName());
            // The holder handles the remove icon and starts a DeleteContactTask for the row it is
            // bound to.
            holder.removeIcon.setOnClickListener(holder);
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public void onItemDismiss(int position) {
        }

        @Override
        public boolean onItemMove(RecyclerView recyclerView, int fromPosition, int toPosition) {
            // Every drag is accepted by returning true after passing both positions to a(int,
            // int).
            a(fromPosition, toPosition);
            return true;
        }
    }

    //endregion

    //region AddAlertContactTask

    private final class AddContactTask extends AsyncTask<ContactAdapter, Void, Boolean> {
        private final Context context;
        private final String lookupKey;
        private final String displayName;
        private final String number;

        AddContactTask(Context context, String lookupKey, String displayName, String number) {
            this.context = context;
            this.lookupKey = lookupKey;
            this.displayName = displayName;
            this.number = number;
        }

        /**
         * Runs inside one database transaction. If a contact with this lookup key exists, the
         * picked number is added to it, and its stored name and creation date are kept. Otherwise
         * a new contact is made with the lookup key, the current time and the display name.
         * Picking a second number of an already saved contact therefore adds it to the same row.
         * An exception returns false, and the finally block ends the transaction on both paths.
         */
        private Boolean saveContact() {
            AppDatabase database = AppDatabase.getInstance(context);
            database.beginTransaction();
            boolean success;
            try {
                // Reuse the contact saved with this lookup key, or create a new one
                AlertContact re = database.fetchByQuery(AlertContact.class,
                        s.a(AlertContact.PROPERTIES)
                                .a(AlertContact.LOOKUP_KEY.a((Object) lookupKey)));
                if (re == null) {
                    re = new AlertContact();
                    re.setLookupKey(lookupKey);
                    // The creation date is stored as milliseconds since the epoch.
                    Long now = System.currentTimeMillis();
                    re.set(AlertContact.CREATION_DATE, now);
                    re.setDisplayName(displayName);
                }
                // Add the picked number and save the contact
                re.addNumber(number);
                database.persist(re);

                database.setTransactionSuccessful();
                success = true;
            } catch (Exception e) {
                com.crashlytics.android.a_2.a(e);
                success = false;
            } finally {
                database.endTransaction();
            }
            return success;
        }

        @Override
        protected Boolean doInBackground(ContactAdapter... params) {
            return saveContact();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            b.a.a_2.b("AddAlertContactTask#onPostExecute");
            super.onPostExecute(success);
            // The list is reloaded on success and on failure alike.
            loadContacts();
        }
    }

    //endregion

    //region RemoveAlertContactTask

    final class DeleteContactTask extends AsyncTask<ContactAdapter, Void, Boolean> {
        private final Context context;
        private final long contactId;
        /**
         * This is the remove icon of the tapped row. Its direct parent is what the exit animation
         * moves.
         */
        private final View contactView;

        DeleteContactTask(final Context context, final View contactView, final long contactId) {
            this.context = context;
            this.contactId = contactId;
            this.contactView = contactView;
        }

        @Override
        protected Boolean doInBackground(ContactAdapter... params) {
            // Deletes by the row id taken from the holder when the icon was tapped.
            return AppDatabase.getInstance(context).delete(AlertContact.class, contactId);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // On API 16 and later the row slides right by its own width while fading out. The
            // reload runs in the end action, after the animation. withEndAction needs API 16, so
            // older versions reload at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                View actualParentView = (View) contactView.getParent();
                actualParentView.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(
                        context.getResources().getInteger(R.integer.duration_emergency_contact_exit)).translationXBy(
                        actualParentView.getWidth()).alpha(0.0f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        loadContacts();
                    }
                });
            } else {
                loadContacts();
            }
        }
    }

    //endregion

    //region AlertContactViewHolder

    final class ContactViewHolder extends b_2<AlertContact> implements View.OnClickListener
    {
        final Context context;
        public final ImageView photo;
        public final TextView name;
        final LinearLayout numbers;
        public final ImageView removeIcon;

        ContactViewHolder(final Context context, final View itemView)
        {
            super(itemView, new AlertContact());
            this.context = context;
            photo = (ImageView) itemView.findViewById(R.id.photo);
            name = (TextView) itemView.findViewById(R.id.name);
            numbers = (LinearLayout) itemView.findViewById(R.id.numbers);
            removeIcon = (ImageView) itemView.findViewById(R.id.icon_remove);
        }

        @Override
        public void onClick(View v) {
            // Only taps on removeIcon act. The id is read from w at click time, so it belongs to
            // the contact the holder is bound to then.
            if (v.equals(removeIcon)) {
                new DeleteContactTask(context, removeIcon, w.getId()).execute();
            }
        }
    }

    //endregion
}
