/*
 * Binds profile rows from a SquidDB cursor into a RecyclerView and saves the order the user drags
 * rows into. Each holder shows the photo, name, birthdate and organ donor text, plus a BMI button
 * when a display preference allows it, and its buttons open other screens for the bound row. A
 * drag calls onItemMoved, which collects an id and position pair for every visible holder and
 * passes them to a background task. That task writes viewPosition and updatedAt for each row. Taps
 * on the profile image go through onClick to the optional ProfileClickListener, which receives the
 * cursor moved to that row.
 */
package app.medicalid.profile.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.medicalid.R;
import app.database.AppDatabase;
import app.database.AppSettings;
import app.medicalid.db.Profile;
import app.avatar.ActionCallback;
import app.avatar.RecyclerEventListener;
import app.medicalid.profile.BmiActivity;
import app.medicalid.profile.EditProfileActivity;
import app.medicalid.profile.ProfilesActivityFragment;
import app.medicalid.util.MedicalIdUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.SquidDatabase;
import com.yahoo.squidb.recyclerview.SquidRecyclerAdapter;
import com.yahoo.squidb.recyclerview.SquidViewHolder;
import com.yahoo.squidb.sql.Property;

import timber.log.Timber;

import java.lang.ref.WeakReference;

public class ProfileAdapter extends SquidRecyclerAdapter<Profile, ProfileAdapter.ProfileViewHolder> implements RecyclerEventListener, View.OnClickListener {

    /**
     * Writes new list positions off the main thread. It holds the context only weakly, so the task
     * does not keep a finished screen reachable.
     */
    public static class UpdateProfileOrderTask extends AsyncTask<Pair<Long, Integer>, Void, Integer> {

        public final WeakReference<Context> contextRef;

        public UpdateProfileOrderTask(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public Integer doInBackground(Pair<Long, Integer>... params) {
            // If the context has already been collected, nothing is written and 0 is returned.
            if (contextRef.get() == null) {
                return 0;
            }
            SquidDatabase database = AppDatabase.getInstance(contextRef.get());
            int updatedRows = 0;
            for (Pair<Long, Integer> item : params) {
                long id = item.first;
                Property.IntegerProperty field = Profile.viewPosition;
                Integer value = item.second;
                // A fresh Profile carries only the two values set below, so the update changes
                // just viewPosition and updatedAt on the matching row.
                Profile values = new Profile();
                Long now = System.currentTimeMillis();
                // updatedAt is stamped with the current time on every reordered row.
                values.set(Profile.updatedAt, now);
                values.set(field, value);
                int rows = database.update(Profile.rowId.eq(id), values);
                // Zero rows means no profile has that id any more. This is logged as a warning,
                // and the loop moves on to the next pair.
                if (rows == 0) {
                    String message = "Failed to update database property '" + field.getName()
                            + "' with value '" + value + "'";
                    Timber.w(message, new Object[0]);
                }
                updatedRows += rows;
            }
            // Total of the rows changed; for example, three pairs whose ids all exist return 3.
            return updatedRows;
        }
    }

    public final Context context;
    public final ProfilesActivityFragment fragment;
    /**
     * Optional; while it is null, taps on a row's image are ignored.
     */
    public ProfileClickListener listener;
    public AppSettings preferences;

    public ProfileAdapter(Context context, ProfilesActivityFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        this.preferences = new AppSettings(this.context);
    }

    @Override
    public void onPositionSelected(int position) {
        // Redraws only the selected row.
        notifyItemRangeChanged(position, 1);
    }

    @Override
    public boolean onItemMoved(RecyclerView recyclerView, int fromPosition, int toPosition) {
        // The adapter is told first, so the holder positions read below already reflect this move.
        notifyItemMoved(fromPosition, toPosition);
        // Persist the current position of every visible profile
        int childrenCount = recyclerView.getChildCount();
        // Rows that are off screen keep their stored viewPosition. For example, dragging a row
        // within five visible rows writes five pairs, one per visible row.
        Pair[] pairs = new Pair[childrenCount];
        for (int i = 0; i < childrenCount; i++) {
            ProfileViewHolder holder = (ProfileViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            long id = holder.profileId;
            int newPosition = holder.getAdapterPosition();
            Object[] args = new Object[] {id, holder.nameView.getText(), newPosition};
            Timber.d("Items moved, id=%s, name=%s, position=%s", args);
            pairs[i] = new Pair<>(id, newPosition);
        }
        // The write runs asynchronously and this method returns true at once, so the database can
        // lag behind the on-screen order.
        new UpdateProfileOrderTask(this.context).execute(pairs);
        return true;
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_profile, parent, false);

        // The adapter itself handles clicks on every row's image, and onClick works out the row
        // from the view hierarchy.
        view.findViewById(R.id.profile_imageview).setOnClickListener(this);
        // All holders share the adapter's context, fragment and settings.
        return new ProfileViewHolder(context, fragment, this.preferences, view);
    }

    @Override
    public void onBindSquidViewHolder(ProfileViewHolder holder, int position) {
        final ProfileViewHolder viewHolder = (ProfileViewHolder) holder;
        getCursor().getCount();
        // The row id is cached on the holder so onItemMoved can read it without touching the
        // cursor.
        viewHolder.profileId = viewHolder.item.getRowId();

        // The photo view is optional in the layout. When it is absent, both the image load and the
        // content description are skipped.
        if (viewHolder.photo != null) {
            Uri uri = viewHolder.item.getPhotoUri(viewHolder.context);
            // The default profile image shows while loading and on error. HIGH priority asks Glide
            // to run these loads ahead of normal-priority requests.
            Glide.with(viewHolder.context).load(uri)
                    .apply(RequestOptions.centerCropTransform().error(R.drawable.default_profile_image).placeholder(R.drawable.default_profile_image).priority(Priority.HIGH))
                    .into(viewHolder.photo);
        }

        final String name = viewHolder.item.getDisplayName(viewHolder.context);
        viewHolder.nameView.setText(name);

        if (viewHolder.photo != null) {
            viewHolder.photo.setContentDescription(name);
        }

        viewHolder.birthdateView.setText(viewHolder.item.getBirthdateText(viewHolder.context));

        String organStatus = viewHolder.item.getOrganDonorText(viewHolder.context);
        // A null organ donor text hides the line completely instead of leaving an empty gap.
        if (organStatus != null) {
            viewHolder.organStatusView.setText(organStatus);
            viewHolder.organStatusView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.organStatusView.setVisibility(View.GONE);
        }

        {
            Object[] items = new Object[] {viewHolder.item.getRowId(), name};
            Timber.d("Binding data profileId=%s, name=%s", items);
        }

        // The BMI button shows unless this preference is false. The edit button's left margin is 0
        // dp when the BMI button is beside it and 16 dp when the BMI button is hidden.
        if (viewHolder.preferences.defaultPrefs.getBoolean("app.medicalid.prefs.DISPLAY_BMI", true)) {
            viewHolder.bmiButton.setVisibility(View.VISIBLE);
            viewHolder.bmiButton.setOnClickListener((view) -> {
                viewHolder.openBmi(view);
            });
            viewHolder.bmiButton.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.editButton.getLayoutParams();
            layoutParams.setMargins(MedicalIdUtils.dpToPx(0), 0, 0, 0);
        } else {
            viewHolder.bmiButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.editButton.getLayoutParams();
            layoutParams.setMargins(MedicalIdUtils.dpToPx(16), 0, 0, 0);
        }

        // The edit listener reads the holder's item when clicked, so it opens whichever profile
        // the holder shows at that moment.
        viewHolder.editButton.setOnClickListener((view) -> {
            viewHolder.openEditProfile(view);
        });
    }

    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            // Assumes the image's parent is a LinearLayout whose own parent is the RecyclerView,
            // meaning the image sits directly in the row's root layout. A different item layout
            // makes these casts fail.
            RecyclerView el = (RecyclerView) v.getParent().getParent();
            LinearLayout parent = (LinearLayout) v.getParent();
            RecyclerView.ViewHolder child = el.findContainingViewHolder(parent);
            // -1 covers both a view not found in the list and a row that has no adapter position,
            // for example one being removed.
            int itemPosition = child != null ? child.getAdapterPosition() : -1;
            if (itemPosition != -1) {
                SquidCursor<? extends Profile> profiles = getCursor();
                // The cursor is moved to the tapped row before it is passed on. The listener gets
                // the adapter's own cursor, not a copy.
                profiles.moveToPosition(itemPosition);
                this.listener.onProfileClick(v, profiles);
            }
        }
    }

    /**
     * Keeps references to a row's views along with its bound Profile, which the base adapter
     * refills for each bind.
     */
    public static class ProfileViewHolder extends SquidViewHolder<Profile> implements ActionCallback {

        public final Context context;
        public final ProfilesActivityFragment fragment;
        public AppSettings preferences;
        public long profileId;
        public ImageView photo;
        public final TextView nameView;
        public final TextView birthdateView;
        public final TextView organStatusView;
        public final View bmiButton;
        public final View editButton;

        public ProfileViewHolder(Context context, ProfilesActivityFragment fragment, AppSettings preferences, View view) {
            // Each holder has one Profile instance, reused across binds.
            super(view, new Profile());
            this.fragment = fragment;
            this.context = context;
            this.preferences = preferences;
            View findViewById = view.findViewById(R.id.profile_photo);
            // photo stays null when the layout has no profile_photo view.
            if (findViewById != null) {
                this.photo = (ImageView) findViewById;
            }
            nameView = (TextView) view.findViewById(R.id.profile_name);
            birthdateView = (TextView) view.findViewById(R.id.profile_birthdate);
            organStatusView = (TextView) view.findViewById(R.id.profile_organ_status);
            bmiButton = view.findViewById(R.id.bmi);
            editButton = view.findViewById(R.id.edit_profile);
        }

        @Override
        public void onShown() {}

        @Override
        public void onHidden() {}

        public void openBmi(View view) {
            Intent intent = new Intent();
            intent.setClass(this.context, BmiActivity.class);
            // The BMI screen receives the row id under EXTRA_PROFILE_ID.
            intent.putExtra("EXTRA_PROFILE_ID", item.getRowId());
            this.context.startActivity(intent);
        }

        public void openEditProfile(View view) {
            // Started from the fragment with request code 2000, so the result comes back to the
            // fragment. The row id is passed under profileId.
            Intent intent = MedicalIdUtils.createIntent(this.context, this.preferences, EditProfileActivity.class);
            intent.putExtra("profileId", item.getRowId());
            this.fragment.startActivityForResult(intent, 2000);
        }

    }

    /**
     * Receives the tapped image view and the adapter's cursor, already moved to that row.
     */
    public interface ProfileClickListener {
        void onProfileClick(View view, SquidCursor<? extends Profile> profiles);
    }

}
