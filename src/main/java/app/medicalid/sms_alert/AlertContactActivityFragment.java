/*
 * Keeps the app's list of alert contacts: it shows the stored contacts, adds a contact picked from
 * the system contacts, and removes a contact when its remove icon is tapped. A result with request
 * code 1 carries a contact Uri into loader 2. That loader's row is handed to AddContactTask, which
 * writes the contact inside a database transaction and then calls reloadContacts().
 * reloadContacts() restarts loader 0, whose ContactLoaderCallbacks builds a fresh ContactAdapter
 * and ItemTouchHelper, swaps in the cursor and switches between the list and the empty view.
 * RemoveContactTask deletes a row by id, slides the row out and reloads through the same loader 0.
 */
package app.medicalid.sms_alert;

import app.medicalid.util.MedicalIdUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.medicalid.R;
import app.database.AppDatabase;
import app.medicalid.db.AlertContact;
import app.avatar.ActionCallback;
import app.avatar.AvatarLoader;
import app.avatar.ContactQueries;
import app.avatar.DividerItemDecoration;
import app.avatar.RecyclerEventListener;
import app.avatar.SwipeFadeCallback;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.SquidDatabase;
import com.yahoo.squidb.recyclerview.SquidRecyclerAdapter;
import com.yahoo.squidb.recyclerview.SquidViewHolder;
import com.yahoo.squidb.sql.Order;
import com.yahoo.squidb.sql.Query;
import com.yahoo.squidb.support.SquidSupportCursorLoader;

import timber.log.Timber;

import java.lang.ref.WeakReference;

/**
 * Acts as the callbacks only for loader 2, the single picked-contact query; the stored contact
 * list runs on loader 0 through loaderCallbacks.
 */
public class AlertContactActivityFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Created in onCreate so onViewCreated has an adapter to attach, then replaced by a new
     * instance on every loader 0 result.
     */
    public ContactAdapter contactAdapter;

    public RecyclerView recyclerView;

    public View emptyView;

    public LinearLayout contentLayout;

    /**
     * Held so the helper from the previous load can be detached before a new one is attached to
     * the same RecyclerView.
     */
    public ItemTouchHelper itemTouchHelper;

    public ContactLoaderCallbacks loaderCallbacks;

    /**
     * Only the first row of loader 2's cursor is used, and its columns are found by name, so they
     * must match PROJECTION; an empty or null cursor adds nothing.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // the picked contact's row, if any
        if (cursor != null && cursor.moveToFirst())
        {
            final String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String number = cursor.getString(cursor.getColumnIndex(Phone.DATA));

            Timber.d(
                    "loaderId=%d, lookupKey=%s, displayName=%s, number=%s",
                    new Object[]{loader.getId(), lookupKey, name, number}
            );

            // store the picked contact in the background
            new AddContactTask(this, lookupKey, name, number)
                    .execute();
        }
    }

    /**
     * Depends on onCreate having built contactAdapter and loaderCallbacks and on onCreateView
     * having set recyclerView, so this must run after both.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(lm);

        recyclerView.setAdapter(contactAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(
                requireContext(),
                1
        ));

        // Loader ids must stay distinct: 0 goes to loaderCallbacks, 2 to this fragment's onCreateLoader().
        LoaderManager.getInstance(this).restartLoader(0, null, loaderCallbacks);
    }

    /**
     * Called by both background tasks once their database write ends; restartLoader rather than
     * initLoader forces a new query, so the list shows the change.
     */
    public void reloadContacts()
    {
        LoaderManager.getInstance(this).restartLoader(0, null, this.loaderCallbacks);
    }

    /**
     * The columns loader 2 queries for the picked contact; onLoadFinished() reads them by name.
     */
    public static final String[] PROJECTION = {
            ContactsContract.Contacts.LOOKUP_KEY,
            Phone.DISPLAY_NAME,
            Phone.DATA
    };

    /**
     * Only id 2 is handled, and args must hold the "contactUri" set in onActivityResult; any other
     * id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        switch (id)
        {
            case 2:
                return new CursorLoader(
                        getActivity(), (Uri) args.getParcelable("contactUri"),
                        PROJECTION, null, null, null
                );
        }

        return null;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {

    }

    /**
     * Only request code 1 with RESULT_OK is handled, so a cancelled pick changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 1:
                if (resultCode == Activity.RESULT_OK)
                {
                    Uri contactUri = data.getData();

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("contactUri", contactUri);

                    // restartLoader discards any earlier query for id 2, so each pick runs again
                    // with the new Uri even if loader 2 already exists.
                    LoaderManager.getInstance(this).restartLoader(
                            2,
                            bundle,
                            this
                    );
                }
                break;
        }
    }

    /**
     * The loader callbacks and the adapter are created here, before any view exists, because
     * onViewCreated uses both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // loader callbacks and adapter for the contact list
        loaderCallbacks = new ContactLoaderCallbacks(this);
        contactAdapter = new ContactAdapter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_manage_emergency_contacts, container, false);

        contentLayout = root.findViewById(R.id.content_manage_alert_contacts);
        emptyView = root.findViewById(R.id.empty_view);
        recyclerView = root.findViewById(R.id.recycler_view);

        return root;
    }

    /**
     * The fragment is held through a WeakReference, so a running task does not keep a destroyed
     * fragment alive; the AsyncTask parameters are not read, and execute() is called with none.
     */
    public static final class AddContactTask extends AsyncTask<ContactAdapter, Boolean, Boolean>
    {
        public final String lookupKey, displayName, phoneNumber;

        public final WeakReference<AlertContactActivityFragment> fragmentRef;

        public AddContactTask(
                AlertContactActivityFragment fragment,
                String lookupKey,
                String displayName,
                String phoneNumber
        )
        {
            this.lookupKey = lookupKey;
            this.displayName = displayName;
            fragmentRef = new WeakReference<>(fragment);
            this.phoneNumber = phoneNumber;
        }

        /**
         * Returns false at once if the fragment is already gone. Otherwise it looks up the contact
         * by lookup key and creates a new record only when none exists. So picking the same
         * contact twice, with different numbers, adds the second number to the one record instead
         * of making a duplicate.
         */
        @Override
        public Boolean doInBackground(ContactAdapter... params)
        {
            if (fragmentRef.get() == null)
                return false;

            boolean success = false;

            SquidDatabase db = AppDatabase.getInstance(fragmentRef.get().requireContext());
            // The lookup and the persist share one transaction, so they act as one unit.
            db.beginTransaction();

            try
            {
                // see if we already have a contact record for that lookup key
                AlertContact contact = db.fetchByQuery(
                        AlertContact.class,
                                Query.select(AlertContact.allColumns).where(
                                        AlertContact.contactLookupKey.eq(lookupKey)
                                )
                );

                if (contact == null)
                {
                    contact = new AlertContact();
                    contact.set(AlertContact.contactLookupKey, lookupKey);
                    contact.set(AlertContact.createdAt, System.currentTimeMillis());
                    contact.set(AlertContact.name, displayName);
                }

                contact.addNumber(this.phoneNumber);
                db.persist(contact);
                // Reached only when nothing above threw; if any step fails, the transaction ends
                // without being marked successful and its changes are not committed.
                db.setTransactionSuccessful();
                success = true;
            }
            catch (Exception e) {
                Timber.e(e);
            }
            finally {
                // Runs on both the success and the failure path, so it always follows the
                // beginTransaction() above.
                db.endTransaction();
            }

            return success;
        }

        /**
         * The list is reloaded whether or not the write succeeded, as long as the fragment still
         * exists.
         */
        @Override
        public void onPostExecute(Boolean success)
        {
            Timber.d("AddAlertContactTask#onPostExecute", new Object[0]);

            super.onPostExecute(success);
            AlertContactActivityFragment fragment = fragmentRef.get();
            if (fragment != null)
                fragment.reloadContacts();
        }
    }

    /**
     * Removes an alert contact from the database, then animates its row out and reloads
     * the list.
     */
    public static final class RemoveContactTask extends AsyncTask<ContactAdapter, Boolean, Boolean>
    {
        public final WeakReference<AlertContactActivityFragment> fragmentRef;

        /**
         * Weak, because the row's view may be recycled or detached before the delete finishes.
         */
        public final WeakReference<View> viewRef;

        public final long contactId;

        /**
         * @param deleteViewRef the view inside the row being removed, held weakly since rows
         *                      may be recycled meanwhile
         * @param rowId         the primary key of the row to delete
         */
        public RemoveContactTask(
                AlertContactActivityFragment fragment,
                View deleteViewRef,
                long rowId
        )
        {
            fragmentRef = new WeakReference<>(fragment);
            contactId = rowId;
            viewRef = new WeakReference<>(deleteViewRef);
        }

        /**
         * Returns false when the fragment is gone; otherwise the result is the database's delete
         * result for this row id.
         */
        @Override
        public Boolean doInBackground(ContactAdapter... params)
        {
            if (fragmentRef.get() == null)
                return false;
            else
                return AppDatabase
                        .getInstance(fragmentRef.get().requireContext())
                        .delete(AlertContact.class, contactId);
        }

        /**
         * Does nothing if either the fragment or the view has been collected. Otherwise it
         * animates, whatever the delete returned, and the reload runs only as the animation's end
         * action, so the row leaves the screen before the list is requeried.
         */
        @Override
        public void onPostExecute(Boolean result)
        {
            AlertContactActivityFragment fragment = fragmentRef.get();
            if (viewRef.get() == null || fragment == null)
                return;

            super.onPostExecute(result);

            // The animated view is the parent of the remove icon, so the whole enclosing layout
            // slides out, not only the icon.
            View v = (View) viewRef.get().getParent();

            // Slides the view right by its own width while fading it to alpha 0, over a duration
            // taken from a resource integer.
            v.animate()
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(
                            fragment
                                    .getResources()
                                    .getInteger(R.integer.duration_emergency_contact_exit)
                    )
                    .translationXBy(v.getWidth())
                    .alpha(0.0f)
                    .withEndAction(fragment::reloadContacts);
        }
    }

    /**
     * An inner class, so besides the fragment passed in it reaches the enclosing fragment's
     * recyclerView, emptyView and contactAdapter directly.
     */
    public class ContactLoaderCallbacks implements LoaderManager.LoaderCallbacks<SquidCursor<AlertContact>>
    {
        public final AlertContactActivityFragment fragment;

        public ContactLoaderCallbacks(AlertContactActivityFragment f)
        {
            this.fragment = f;
        }

        /**
         * Ignores id and bundle; it always queries every alert contact in ascending viewPosition
         * order.
         */
        @Override
        public Loader<SquidCursor<AlertContact>> onCreateLoader(int id, Bundle bundle)
        {
            return new SquidSupportCursorLoader<>(
                    requireContext(),
                    AppDatabase.getInstance(getContext()),
                    AlertContact.class,
                    Query.select(AlertContact.allColumns)
                            .from(AlertContact.tableInfo)
                            .orderBy(Order.asc(AlertContact.viewPosition))
            );
        }

        /**
         * Detaches the cursor from the adapter when the loader resets, so the adapter stops
         * reading a cursor the loader no longer provides.
         */
        @Override
        public void onLoaderReset(Loader<SquidCursor<AlertContact>> loader)
        {
            AlertContactActivityFragment.this.contactAdapter.swapCursor(null);
        }

        /**
         * Builds a new adapter on every result. The old touch helper is detached first, because
         * two helpers attached to one RecyclerView would both handle swipes and drags.
         */
        @Override
        public void onLoadFinished(Loader<SquidCursor<AlertContact>> loader, SquidCursor<AlertContact> contacts)
        {
            contactAdapter = new ContactAdapter(this.fragment);
            recyclerView.setAdapter(contactAdapter);

            // Implements drag / swipe for the RecyclerView
            if (itemTouchHelper != null)
                itemTouchHelper.attachToRecyclerView(null);
            SwipeFadeCallback callback = new SwipeFadeCallback(contactAdapter);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);

            // pass this loader data to the adapter
            contactAdapter.swapCursor(contacts);

            // Read after swapCursor, so the count reflects the cursor just delivered.
            final int nbItems = contactAdapter.getItemCount();
            Timber.d("AlertContactLoader#onLoadFinished, nb items is %d", new Object[]{nbItems});

            // show the empty view when there are no contacts
            if (nbItems == 0)
            {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                // A tap on the empty view forwards to the activity's floating action button; a
                // null activity is skipped, since the fragment may already be detached.
                emptyView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Activity activity = getActivity();
                        if (activity != null)
                        {
                            activity.findViewById(R.id.floating_action_button)
                                    .performClick();
                        }
                    }
                });

                // With no list to show, the empty view is centred vertically; with contacts, the
                // layout goes back to top gravity.
                contentLayout.setGravity(Gravity.CENTER_VERTICAL);
            }
            else
            {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                contentLayout.setGravity(Gravity.TOP);
            }
        }
    }

    public final class ContactAdapter extends SquidRecyclerAdapter implements RecyclerEventListener, View.OnClickListener
    {
        public final AlertContactActivityFragment fragment;

        /**
         * The row's own click listener is this adapter, whose onClick does nothing; only the
         * remove icon and the photo react to taps.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.row_alert_contact, parent, false);

            v.setOnClickListener(this);

            return new ContactViewHolder(fragment, v);
        }

        /**
         * Fills one recycled row from holder.item: a photo or letter avatar, an optional photo
         * click, one text view per stored number, and the name.
         */
        @Override
        public void onBindSquidViewHolder(
                SquidViewHolder vh, int position
        )
        {
            ContactViewHolder holder = (ContactViewHolder) vh;

            LayoutInflater inflater = LayoutInflater.from(getContext());

            Timber.d("Bind data %d to view %d ", new Object[]{holder.item.getRowId(), holder.itemView.getId()});

            // Both stay null when the lookup key no longer resolves or contacts access throws
            // SecurityException; loadUri then gets a null Uri and no photo click is bound.
            Uri photoUri = null, contactUri = null;

            try
            {
                if ((contactUri = ContactQueries.lookupContactUri(
                        holder.context,
                        holder.item.get(AlertContact.contactLookupKey)
                )) != null)
                {

                    // try to fetch photo corresponding to contact, will return null if there
                    // isn't one.
                    photoUri = Uri.withAppendedPath(
                            contactUri,
                            ContactsContract.Contacts.Photo.CONTENT_DIRECTORY
                    );
                }
            }
            catch (SecurityException ignored) { }

            AvatarLoader.LetterOptions options = new AvatarLoader.LetterOptions();
            // For an empty name, letter and displayName stay unset, leaving only resourceId as the
            // placeholder.
            String padded = holder.item.getName();

            // try to get a clever placeholder
            if (padded.length() > 0)
            {
                options.letter = padded.charAt(0);
                options.displayName = padded;
            }

            options.resourceId = R.drawable.default_profile_image;

            new AvatarLoader(
                    holder.context,
                    false,
                    true,
                    options,
                    R.dimen.photo_diameter_small
            ).loadUri(holder.profileImage, photoUri);

            // try to fetch & bind click events to a contact's photo
            if (contactUri != null)
            {
                // The lambda needs an effectively final variable, and contactUri is assigned
                // inside the if condition above, so it cannot be captured directly.
                final Uri finalUri = contactUri;
                holder.profileImage.setOnClickListener(view -> holder.onPhotoClick(
                            finalUri,
                            view
                    ));
            }

            // empty the linear layout of all its children, create new view with data for
            // each stored phone number
            holder.numbersLayout.removeAllViewsInLayout();
            for (String number : holder.item.getNumbers())
            {
                TextView numberText = (TextView) inflater.inflate(
                        R.layout.row_emergency_contact_textview, holder.numbersLayout, false );
                numberText.setText(number);
                holder.numbersLayout.addView(numberText);
            }

            holder.nameText.setText(holder.item.getName());
            // The holder is the listener, and its onClick reacts only when the clicked view is
            // removeIcon.
            holder.removeIcon.setOnClickListener(holder);
        }

        public ContactAdapter(AlertContactActivityFragment fragment)
        {
            this.fragment = fragment;
        }

        /**
         * Only moves the row on screen, using the fragment's current adapter; returning true
         * accepts the move.
         */
        @Override
        public boolean onItemMoved(RecyclerView recyclerView, int from, int to)
        {
            contactAdapter.notifyItemMoved(from, to);
            return true;
        }

        @Override
        public void onPositionSelected(int adapterPosition)
        {

        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Row holder for an alert contact.
     */
    public class ContactViewHolder extends SquidViewHolder<AlertContact> implements ActionCallback, View.OnClickListener
    {
        public final ImageView profileImage, removeIcon;

        public final TextView nameText;

        public final LinearLayout numbersLayout;

        public final AlertContactActivityFragment fragment;

        public final Context context;

        /**
         * Opens the contact behind the lookup-based Uri that onBindSquidViewHolder resolved.
         */
        public void onPhotoClick(Uri uri, View v)
        {
            MedicalIdUtils.showContact(
                    AlertContactActivityFragment.this.getActivity(),
                    -1L,
                    uri
            );
        }

        /**
         * requireContext() is called here, so holders can only be created while the fragment is
         * attached.
         */
        public ContactViewHolder(AlertContactActivityFragment fragment, View root)
        {
            super(root, new AlertContact());
            this.fragment = fragment;
            this.context = fragment.requireContext();

            profileImage = root.findViewById(R.id.profile_imageview);
            nameText = root.findViewById(R.id.name_textview);
            numbersLayout = root.findViewById(R.id.numbers_linearlayout);
            removeIcon = root.findViewById(R.id.icon_remove);
        }

        @Override
        public void onShown() {
        }

        @Override
        public void onHidden() {
        }

        /**
         * Passes removeIcon as the view, which RemoveContactTask later uses through its parent for
         * the slide-out animation.
         */
        @Override
        public void onClick(View v)
        {
            // Only the remove icon reacts. item.getRowId() supplies the row id to delete.
            if (v.equals(removeIcon))
            {
                new RemoveContactTask(
                        fragment,
                        removeIcon,
                        item.getRowId()
                )
                .execute();
            }
        }
    }
}
