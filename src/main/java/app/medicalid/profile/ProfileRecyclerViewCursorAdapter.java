/*
 * Shows profiles in a RecyclerView. The creation method inflates a row, registers this adapter as
 * the click listener of the row's profile view and wraps the row in a ProfileViewHolder. That
 * holder's bind fills in the photo, name, birthdate and organ-donor label and wires the BMI and
 * edit buttons. A row click moves the cursor to the clicked position and passes it to
 * itemClickListener. After a drag, onItemMove pairs each attached child's profile id with its
 * current position, and an AsyncTask writes these pairs to the database as view positions.
 */
package app.medicalid.profile;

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
import app.medicalid.db.Database;
import app.medicalid.db.SharedPreferencesHelper;
import app.medicalid.db.model.Profile;
import app.medicalid.db.model.ProfileSpec;
import app.medicalid.util.DisplayMetrics;
import app.medicalid.util.Intents;
import app.medicalid.util.ItemTouchHelperAdapter;
import app.medicalid.util.ItemTouchHelperViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.yahoo.squidb.c.a_2;
import com.yahoo.squidb.c.b_2;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.SquidDatabase;
import com.yahoo.squidb.sql.Property;

/**
 * RecyclerView adapter to display a list of profiles.
 */
public class ProfileRecyclerViewCursorAdapter extends a_2 implements View.OnClickListener, ItemTouchHelperAdapter {

	private final Context context;
	private final ProfilesActivityFragment fragment;
	private SharedPreferencesHelper preferences;

	/**
	 * One preferences helper is created here and shared by every holder this adapter builds.
	 */
	ProfileRecyclerViewCursorAdapter(final Context context, final ProfilesActivityFragment fragment) {
		this.context = context;
		this.fragment = fragment;
		this.preferences = new SharedPreferencesHelper(this.context);
	}

	/** Section: Listeners **/

	interface OnItemClickListener {
		void onItemClicked(final View view, final SquidCursor<? extends Profile> cursor);
	}

	/**
	 * Set by the owner after construction; while it is null, row clicks are ignored.
	 */
	OnItemClickListener itemClickListener;

	public void onClick(final View v) {
		if (itemClickListener == null) {
			return;
		}

		v.getParent().getParent();

		// position of the clicked row in the list
		final int itemPosition = RecyclerView.e((LinearLayout) v.getParent());

		if (itemPosition != RecyclerView.NO_POSITION) {
			final SquidCursor<? extends Profile> cursor = d;
			// The listener receives the cursor itself, moved to the clicked row, not a copy of
			// that row.
			cursor.moveToPosition(itemPosition);
			itemClickListener.onItemClicked(v, cursor);
		}
	}

	/** Section: ViewHolder **/

	static class ProfileViewHolder extends b_2<Profile> implements ItemTouchHelperViewHolder {

		// reference to app context / the fragment that owns this view
		private final Context context;
		private final ProfilesActivityFragment fragment;

		/** The id of the displayed profile */
		public long profileId;

		/** The root view */
		private final View rootView;

		/** Open the edit profile activity */
		private final View editView;

		/** Open the bmi activity */
		private final View bmiView;

		/** Profile image (optional) */
		public ImageView photoView;

		/** Profile name */
		public final TextView nameView;

		/** Profile birthdate */
		final TextView birthdateView;

		/** Organ donor text */
		final TextView organStatusView;

		private SharedPreferencesHelper preferences;

		ProfileViewHolder(final Context context, final ProfilesActivityFragment fragment,
						  final SharedPreferencesHelper preferences, final View rootView) {
			super(rootView, new Profile());
			this.rootView = rootView;

			this.fragment = fragment;
			this.context = context;

			this.preferences = preferences;

			View photooptionalview =  rootView.findViewById(R.id.profile_photo) ;
			// The photo is optional in the layout; when it is missing, photoView stays null and
			// bind skips loading the image and setting its description.
			if(photooptionalview != null) this.photoView = (ImageView) photooptionalview;
			this.nameView = (TextView) rootView.findViewById(R.id.profile_name);
			this.birthdateView = (TextView) rootView.findViewById(R.id.profile_birthdate);
			this.organStatusView = (TextView) rootView.findViewById(R.id.profile_organ_status);
			this.bmiView = rootView.findViewById(R.id.bmi);
			this.editView = rootView.findViewById(R.id.edit_profile);
		}

		/** Section: Listeners **/

		private void onEditClicked(final View v) {
			Intent intent = Intents.editProfileIntent(context, w.c());
			// Started through the fragment, so the result returns to the fragment under request
			// code 2000.
			fragment.startActivityForResult(intent, 2000);
		}

		private static void setLeftMargin(final View view, int dp) {
			// The cast requires the view to sit in a LinearLayout. setMargins also resets the top,
			// right and bottom margins to 0.
			ViewGroup.LayoutParams params = view.getLayoutParams();
			((LinearLayout.LayoutParams) params).setMargins(DisplayMetrics.dpToPx(dp), 0, 0, 0);
		}

		private void onBmiClicked(final View v) {
			final Intent intent = new Intent();
			intent.setClass(context, BmiActivity.class);
			// The profile id travels under the key EXTRA_PROFILE_ID; no result is requested,
			// unlike the edit flow.
			intent.putExtra("EXTRA_PROFILE_ID", w.c());
			context.startActivity(intent);
		}

		/** Section: Update **/

		/**
		 * Bind this viewholder to its current profile
		 */
		final void bind() {
			// Cached on the holder so that onItemMove can read each row's id directly from its
			// holder.
			profileId = w.c();

			if(photoView != null) {
				final Uri uri = ProfileSpec.getPhotoUriForProfile(w, context);
				// Loaded at high priority, with default_profile_image passed to the request
				// options.
				Glide
					.with(context)
					.load(uri)
					.apply(RequestOptions.i()
						.a(R.drawable.default_profile_image)
						.b(R.drawable.default_profile_image)
						.priority(Priority.HIGH))
					.into(photoView);
			}

			final String name = ProfileSpec.getShortDisplayName(w, context);
			nameView.setText(name);
			if (photoView != null) photoView.setContentDescription(name);
			birthdateView.setText(ProfileSpec.getBirthdateDisplay(w, context));
			organStatusView.setText(ProfileSpec.getOrganDonorLabel(w, context));

			b.a.a_2.b("Binding data profileId=%s, name=%s", w.c(), name);

			// The BMI button shows unless the preference is stored as false, since it defaults to
			// true. With BMI shown the edit button gets no left margin; with it hidden the margin
			// is 16 dp, so the edit button does not sit flush.
			if (preferences.defaultPrefs.getBoolean("app.medicalid.prefs.DISPLAY_BMI", true)) {
				bmiView.setVisibility(View.VISIBLE);
				bmiView.setOnClickListener(this::onBmiClicked);
				setLeftMargin(editView, 0);
			} else {
				bmiView.setVisibility(View.GONE);
				setLeftMargin(editView, 16);
			}

			editView.setOnClickListener(this::onEditClicked);
		}

	}

	/** Section: Adapter **/

	@Override
	public final RecyclerView.ViewHolder a(final ViewGroup parent, final int viewType) {
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// Inflated against the parent so the row gets the parent's layout params, but not
		// attached, because the RecyclerView adds the row itself.
		final View view = inflater.inflate(R.layout.item_profile, parent, false);

		// Attach a click listener to the view we are configuring
		final View profile = view.findViewById(R.id.profile);
		// The same adapter instance handles clicks for every row; onClick works out the position
		// from the view.
		profile.setOnClickListener(this);

		return new ProfileViewHolder(context, fragment, preferences, view);
	}

	@Override
	public final void a(final b_2 holder) {
		final ProfileViewHolder h = (ProfileViewHolder) holder;
		d.getCount();

		// bind the data
		h.bind();
	}

	/** Section: Drag and swipe listener implementations **/

	@Override
	public final boolean onItemMove(final RecyclerView r, final int fromPosition, final int toPosition) {
		a(fromPosition, toPosition);

		// Only children currently attached to the RecyclerView are visited, so rows scrolled out
		// of view get no new position written.
		final int count = r.getChildCount();
		final Pair[] conditions = new Pair[count];
		for(int i = 0; i < count; i++) {
			// get viewholder for this item
			ProfileViewHolder holder = (ProfileViewHolder) r.a(r.getChildAt(i));
			long id = holder.profileId;

			// get the current position of this view in the recyclerview - store so we can commit it to the database
			int position = holder.e();

			b.a.a_2.b("Items moved, id=%s, name=%s, position=%s", id, holder.nameView.getText(), position);

			// For example, a holder with profile id 7 at position 2 yields the pair (7, 2).
			conditions[i] = new Pair(id, position);
		}

		// write to the database
		final UpdateProfilePositionTask task = new UpdateProfilePositionTask(context);
		// A new task is started on every move event, so a long drag can queue several database
		// writes.
		task.execute(conditions);

		return true;
	}

	/**
	 * Task to asynchronously update the {@link Profile#viewPositionField} of given profiles in the database.
	 */
	static class UpdateProfilePositionTask extends AsyncTask<Pair<Long, Integer>,Object,Object> {

		private final Context context;

		UpdateProfilePositionTask(final Context context) {
			this.context = context;
		}

		@SafeVarargs
		@Override
		protected final Object doInBackground(final Pair<Long, Integer>... positions) {
			// Running total of rows changed across all pairs, returned as the task's result.
			int affected = 0;

			// Get database instance
			final SquidDatabase database = Database.getInstance(this.context);

			for(Pair<Long, Integer> pos : positions) {
				final long id = pos.first;
				final Property<Integer> field = Profile.viewPositionField;
				Integer value = pos.second;

				// The update object carries only the timestamp and the new position, so only those
				// values are written to the matched row.
				final Profile profile = new Profile();
				profile.setUpdatedAt(System.currentTimeMillis());
				profile.set(field, value);

				// The returned count is 0 when no row matched the criteria built from this id.
				final int i = database.update(Profile.rowIdField.a(id), profile);

				if(i == 0) {
					// Reports when no row was changed, naming the field and the value that was not
					// stored.
					Crashlytics.a("Failed to update database property '" + field.d() + "' with value '" + value + "'");
				}

				affected += i;
			}

			return affected;
		}
	}

	@Override
	public final void onItemDismiss(final int position) {
		d(position);
	}

}
