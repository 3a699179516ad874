/*
 * Shows one profile's medical details and a three-photo carousel for moving between profiles. The
 * fragment is the callback for a list query that reads the ID and photo of profiles, ordered by
 * two sort keys, into profileList. ProfileLoaderCallbacks loads every property of the single
 * profile whose id is given and binds it to the views. A tap on a side photo runs an AnimatorSet
 * that moves each photo toward another slot's layer. Past halfway, the next side photo and the
 * incoming profile's details are loaded, and at the end the three ImageView references rotate and
 * currentIndex and profileId advance. The height and weight rows cycle their units through
 * UnitToggleListener.
 */
package app.medicalid.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.medicalid.R;
import app.medicalid.measurement.MeasurementFormatter;
import app.medicalid.measurement.tables.MeasurementTable;
import app.medicalid.measurement.tables.MeasurementTables;
import app.medicalid.db.AppDatabase;
import app.medicalid.db.model.ContactSpan;
import app.medicalid.db.model.Profile;
import app.medicalid.lockscreen.LockscreenMovementMethod;
import app.medicalid.util.AnimationEndListener;
import app.medicalid.util.CircularList;
import app.medicalid.util.DisplayUtils;
import app.medicalid.util.GenderUtils;
import app.medicalid.util.IntHolder;
import app.medicalid.util.PhotoLoader;

import com.google.common.base.Strings;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.sql.Order;
import com.yahoo.squidb.sql.Property.StringProperty;
import com.yahoo.squidb.sql.Query;

import java.util.List;

/**
 * This fragment loads data for a given profile and displays it. The profileId
 * to load for may be set as an argument. If not specified, the profile chosen
 * by {@link ProfileFragment} is used.
 *
 */
public final class DisplayProfileFragment extends ProfileFragment implements
        LoaderManager.LoaderCallbacks<SquidCursor<Profile>>, View.OnClickListener {

    /**
     * Pixel values converted from 64dp and 12dp. onViewCreated shifts the side photos and their
     * layers by these amounts, so the left and right slots sit lower than the main photo and to
     * either side of it.
     */
    private static final int horizontalOffset = DisplayUtils.dpToPx(64);		// px
    private static final int verticalOffset = DisplayUtils.dpToPx(12);		// px
    /**
     * Read from the arguments in onCreate. In this class it only appears in the report sent when a
     * profile can't be loaded.
     */
    private boolean usedOnLockscreen;

    /**
     * Set at the start of a carousel animation and cleared at its end. onClick ignores photo taps
     * while it is true, so a second rotation can't start and rotate the view references twice.
     */
    private boolean animating = false;
    /**
     * Null until the list loader first finishes, and onClick does nothing while it is null.
     * onLoadFinished rebuilds it from scratch each time.
     */
    private CircularList<Profile> profileList;
    /**
     * Position in profileList of the profile in the main slot. The animation listeners keep it in
     * step with profileId.
     */
    private int currentIndex;
    private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * These layers mark each slot's position and size, and createPhotoTransition moves a photo
     * toward a layer's translation and size. The layers never swap; only the photo references
     * rotate.
     */
    private View mainPhotoLayer;
    private View rightPhotoLayer;
    private View leftPhotoLayer;

    /**
     * Used when the right photo moves to the main slot. On end it advances the index and rotates
     * the references so each name again matches the slot its view now occupies. For example, with
     * views A in main, B in left and C in right, the result is main=C, left=A and right=B.
     */
    private AnimatorListenerAdapter nextAnimationListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
        }
        @Override
        public void onAnimationEnd(Animator animation) {
            currentIndex = profileList.nextIndex(currentIndex);
            // Rotate views to get correct stacking
            ImageView temp = rightPhoto;
            rightPhoto = leftPhoto;
            leftPhoto = mainPhoto;
            // Complete rotation
            mainPhoto = temp;
            // Keeps profileId on the profile now in front, so a later onResume reloads that
            // profile.
            profileId = profileList.get(currentIndex).getId();
            animating = false;
        }
    };

    /**
     * Mirror of nextAnimationListener for a tap on the left photo: left moves to main, main to
     * right, and right to left. With A in main, B in left and C in right, the result is main=B,
     * left=C and right=A.
     */
    private AnimatorListenerAdapter previousAnimationListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
        }
        @Override
        public void onAnimationEnd(Animator animation) {
            currentIndex = profileList.previousIndex(currentIndex);
            // Rotate views to get correct stacking
            ImageView temp = leftPhoto;
            leftPhoto = rightPhoto;
            rightPhoto = mainPhoto;
            // Complete rotation
            mainPhoto = temp;
            profileId = profileList.get(currentIndex).getId();
            animating = false;
        }
    };

	/**
	 * Cycles a height or weight row through its measurement tables on each tap. The raw value is
	 * stored as a Double tag on firstValueText, and the shared IntHolder holds the current table
	 * index. A tap shrinks the row content. When the shrink ends, the row is reformatted with the
	 * newly selected table and grows back with a bounce.
	 */
	public static final class UnitToggleListener implements View.OnClickListener {
		private final Context context;
		private final Resources resources;
		private final TextView firstValueText;
		private final TextView firstUnitText;
		private final TextView secondValueText;
		private final TextView secondUnitText;
		private final View contentView;
		private final MeasurementTable[] measurementTables;
		/**
		 * The same IntHolder the fragment writes when a profile loads, so the tap cycle continues
		 * from the loaded profile's table.
		 */
		private final IntHolder selection;
		private final ScaleAnimation exitAnimation;

		public UnitToggleListener(Context context, MeasurementTable[] measurementTables,
				TextView firstValueText, TextView firstUnitText,
				TextView secondValueText, TextView secondUnitText,
				View contentView, IntHolder selection) {
			this.context = context;
			this.resources = context.getResources();
			this.measurementTables = measurementTables;
			this.firstValueText = firstValueText;
			this.firstUnitText = firstUnitText;
			this.secondValueText = secondValueText;
			this.secondUnitText = secondUnitText;
			this.contentView = contentView;
			this.selection = selection;
			// Shrinks to 10% in both axes. No pivot is given, so the scale is around the view's
			// top-left corner.
			exitAnimation = new ScaleAnimation(1, 0.1f, 1, 0.1f);
			exitAnimation.setDuration(
					resources.getInteger(R.integer.duration_measurement_exit));
			exitAnimation.setInterpolator(new AccelerateInterpolator());
			exitAnimation.setAnimationListener(new AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// If no value has been bound yet, the row is not reformatted and no entry
					// animation plays.
					if (firstValueText.getTag() != null) {
						// onClick has already advanced selection.value before starting this
						// animation, so the new table is used here.
						MeasurementTable table = measurementTables[selection.value];
						MeasurementFormatter.format(
								context,
								table,
								"-",
								(Double) firstValueText.getTag(),
								firstValueText,
								firstUnitText,
								secondValueText,
								secondUnitText);
						ScaleAnimation entryAnim = new ScaleAnimation(0.1f, 1, 0.1f, 1);
						entryAnim.setInterpolator(new BounceInterpolator());
						entryAnim.setDuration(resources.getInteger(R.integer.duration_measurement_entry));
						contentView.startAnimation(entryAnim);
					}
				}
			});
		}

		/**
		 * Called after a profile loads, so the next tap steps on from the table that matches the
		 * profile's stored unit.
		 */
		final void setIndex(int index) {
			selection.value = index;
		}

		@Override
		public void onClick(View v) {
			// Only toggle if there's a value
			if (firstValueText.getTag() != null && (Double) firstValueText.getTag() > -1) {
				// An index of -1 is treated as 0 before stepping. With 2 tables: -1 becomes 0,
				// then (0+1)%2 gives 1; from 1, (1+1)%2 gives 0.
				if (selection.value == -1) {
					selection.value = 0;
				}
				selection.value = (selection.value + 1)
						% measurementTables.length;
				// The old values stay visible while the row shrinks; the reformat happens in
				// exitAnimation's end listener.
				contentView.startAnimation(exitAnimation);
			}
		}
	}

    /**
     * Returns null when the id isn't in the layout. A view with that id that is not a TextView
     * throws ClassCastException.
     */
    private static TextView findTextView(View parent, int id) {
        View view = parent.findViewById(id);
        return (view != null) ? (TextView) view : null;
    }

    /**
     * -1 stores no id, so the profile that ProfileFragment.onCreate chose is kept.
     */
    public static DisplayProfileFragment newInstance() {
        return newInstanceForProfile(-1L);
    }

    public static DisplayProfileFragment newInstanceForProfile(long profileId) {
        DisplayProfileFragment fragment = new DisplayProfileFragment();
        Bundle args = new Bundle();
        // Set to true for both factory methods.
        args.putBoolean("ARGUMENT_USED_ON_LOCKSCREEN", true);
        // Negative ids are not stored, so onCreate falls back to the base class's profileId.
        if (profileId > -1L) {
            args.putLong("ARGUMENT_PROFILE_ID", profileId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    private ImageView mainPhoto;
    private ImageView leftPhoto;
    private ImageView rightPhoto;
    private TextView nameText;
    private TextView birthdateText;
    private TextView bloodTypeText;
    private TextView organDonorText;
    private TextView heightFirstValue;
    private TextView heightFirstUnit;
    private TextView heightSecondValue;
    private TextView heightSecondUnit;
    private TextView weightFirstValue;
    private TextView weightFirstUnit;
    private TextView weightSecondValue;
    private TextView weightSecondUnit;
    private View heightRow;
    private View weightRow;
    private View heightContent;
    private View weightContent;
    private LinearLayout medicalConditionsContainer;
    private LinearLayout allergiesContainer;
    private LinearLayout medicationsContainer;
    private LinearLayout medicalNotesContainer;
    private TextView medicalConditionsText;
    private TextView allergiesText;
    private TextView medicationsText;
    TextView medicalNotesText;

    private IntHolder heightSelection;
    private IntHolder weightSelection;
    private UnitToggleListener heightToggleListener;
    private UnitToggleListener weightToggleListener;


    /**
     * Stores the id and photo flag under the keys that ProfileLoaderCallbacks.onCreateLoader
     * reads, with loader id 0. Carousel moves pass false because the view arriving in the main
     * slot already shows that profile's photo from its time as a side photo.
     */
    private void loadProfile(long newId, boolean includePhoto) {
        b.a.a_2.b("Loading profile %d", newId);
        Bundle args = new Bundle();
        args.putLong("ARGUMENT_PROFILE_ID", newId);
        args.putBoolean("loadPhoto", includePhoto);
        getLoaderManager().a(0, args, loaderCallbacks);
    }

    /**
     * Crops the profile's photo, applies the circle transform and shows a placeholder, all into
     * the given view.
     */
    private void loadPhoto(ImageView imageView, Profile profile) {
        new PhotoLoader(this)
                .withCrop()
                .withCircleTransform()
                .withPlaceholder()
                .into(
                        imageView,
                        profile.getPhoto(getContext()));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile;
    }

    /**
     * The super call must come first, because it sets database, settings and the default
     * profileId. The id argument below overrides that default.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        usedOnLockscreen = getArguments().getBoolean(
                "ARGUMENT_USED_ON_LOCKSCREEN", false);

        // Falls back to the profileId the base class found when no id argument was given.
        profileId = getArguments().getLong("ARGUMENT_PROFILE_ID", profileId);

        // Must exist before onResume, because loadProfile hands this object over.
        loaderCallbacks = new ProfileLoaderCallbacks();
        getActivity().d().a(0, savedInstanceState, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume with the photo included, so the main slot's details and photo are
        // bound again each time the fragment returns to the foreground.
        loadProfile(profileId, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Find simple fields
        birthdateText = findTextView(view, R.id.birthdate);
        bloodTypeText = findTextView(view, R.id.value_blood_type);
        nameText = findTextView(view, R.id.name);
        organDonorText = findTextView(view, R.id.organ_donor);
        mainPhoto = (ImageView) view
                .findViewById(R.id.imageview_user_main);
        leftPhoto = (ImageView) view
                .findViewById(R.id.imageview_user_left);
        rightPhoto = (ImageView) view
                .findViewById(R.id.imageview_user_right);
        mainPhotoLayer = view.findViewById(R.id.imageview_user_main_layer);
        leftPhotoLayer = view.findViewById(R.id.imageview_user_left_layer);
        rightPhotoLayer = view.findViewById(R.id.imageview_user_right_layer);
        heightFirstValue = findTextView(view, R.id.height_first_value);
        heightFirstUnit = findTextView(view, R.id.height_first_unit);
        heightSecondValue = findTextView(view, R.id.height_second_value);
        heightSecondUnit = findTextView(view, R.id.height_second_unit);
        heightRow = view.findViewById(R.id.height);
        heightContent = view.findViewById(R.id.height_content);
        weightFirstValue = findTextView(view, R.id.weight_first_value);
        weightFirstUnit = findTextView(view, R.id.weight_first_unit);
        weightSecondValue = findTextView(view, R.id.weight_second_value);
        weightSecondUnit = findTextView(view, R.id.weight_second_unit);
        weightRow = view.findViewById(R.id.weight);
        weightContent = view.findViewById(R.id.weight_content);

        medicalConditionsContainer = (LinearLayout) view
                .findViewById(R.id.container_medical_conditions);
        allergiesContainer = (LinearLayout) view
                .findViewById(R.id.container_allergies_and_reactions);
        medicationsContainer = (LinearLayout) view
                .findViewById(R.id.container_medications);
        medicalNotesContainer = (LinearLayout) view
                .findViewById(R.id.container_medical_notes);

        medicalConditionsText = findTextView(view, R.id.textview_medical_conditions_content);
        allergiesText = findTextView(view, R.id.textview_allergies_and_reactions_content);
        medicationsText = findTextView(view, R.id.textview_medications_content);
        medicalNotesText = findTextView(view, R.id.textview_medical_notes_content);

        // A single movement method instance is shared by all four section texts.
        final LockscreenMovementMethod lockscreenMovementMethod = new LockscreenMovementMethod(getContext());
        medicalConditionsText.setMovementMethod(lockscreenMovementMethod);
        allergiesText.setMovementMethod(lockscreenMovementMethod);
        medicationsText.setMovementMethod(lockscreenMovementMethod);
        medicalNotesText.setMovementMethod(lockscreenMovementMethod);

        // Setup height and weight toggle
        heightSelection = new IntHolder(MeasurementTables.indexForUnit(
                MeasurementTables.HEIGHT,
                0));
        // Both rows start at the table index for unit 0. ProfileLoaderCallbacks.onLoadFinished
        // replaces these with the loaded profile's units.
        weightSelection = new IntHolder(MeasurementTables.indexForUnit(
                MeasurementTables.WEIGHT,
                0));

        // Prepare for carousel
        mainPhoto.setOnClickListener(this);
        // All three photos share this fragment's onClick, which tells them apart by view id.
        leftPhoto.setOnClickListener(this);
        rightPhoto.setOnClickListener(this);

        // The right photo moves right and down and the left photo moves left and down, leaving
        // main centred. Each layer moves with its photo, so the layer translations become the
        // targets for the carousel transitions.
        rightPhoto.setX(rightPhoto.getX() + horizontalOffset);
        rightPhotoLayer.setX(rightPhotoLayer.getX() + horizontalOffset);

        leftPhoto.setX(leftPhoto.getX() - horizontalOffset);
        leftPhotoLayer.setX(leftPhotoLayer.getX() - horizontalOffset);

        rightPhoto.setY(rightPhoto.getY() + verticalOffset);
        rightPhotoLayer.setY(rightPhotoLayer.getY() + verticalOffset);

        leftPhoto.setY(leftPhoto.getY() + verticalOffset);
        leftPhotoLayer.setY(leftPhotoLayer.getY() + verticalOffset);

        Context context = getContext();
        // Each listener shares its IntHolder with the fragment, so the unit set on load and the
        // tap cycle read and write one value.
        heightToggleListener = new UnitToggleListener(
                context,
                MeasurementTables.HEIGHT,
                heightFirstValue,
                heightFirstUnit,
                heightSecondValue,
                heightSecondUnit,
                heightContent,
                heightSelection);
        heightRow.setOnClickListener(heightToggleListener);

        weightToggleListener = new UnitToggleListener(
                context,
                MeasurementTables.WEIGHT,
                weightFirstValue,
                weightFirstUnit,
                weightSecondValue,
                weightSecondUnit,
                weightContent,
                weightSelection);
        weightRow.setOnClickListener(weightToggleListener);

    }

	
	/**
	 * Callbacks for the single-profile query. Created in onCreate and passed on by loadProfile.
	 */
	private LoaderManager.LoaderCallbacks<SquidCursor<Profile>> loaderCallbacks;

    /**
     * The query reads only ID and photo, ordered by sort key and then secondary sort key. That is
     * enough for the carousel; full details come from ProfileLoaderCallbacks.
     */
    @Override
    public Loader<SquidCursor<Profile>> onCreateLoader(int id, Bundle args) {
        Query query = Query.a(Profile.ID, Profile.PHOTO)
                .orderBy(Order.a(Profile.SORT_KEY), Order.a(Profile.SECONDARY_SORT_KEY));
        return new com.yahoo.squidb.e.a_2<>(getContext(), AppDatabase.getInstance(getContext()), Profile.class, query);
    }

    @Override
    public void onLoaderReset(Loader<SquidCursor<Profile>> loader) {
    }

    /**
     * currentIndex becomes the position of the row whose id equals profileId. If no row matches,
     * currentIndex keeps its previous value. Side photos are loaded and shown by count: one
     * profile hides both, two show only the left, and three or more show both.
     */
    @Override
    public void onLoadFinished(Loader<SquidCursor<Profile>> loader, SquidCursor<Profile> cursor) {
        profileList = new CircularList<>();
        Profile p;
        while (cursor.moveToNext()) {
            p = new Profile(cursor);
            profileList.items.add(p);
            if (profileId == p.getId())
                currentIndex = profileList.size() - 1;
        }
        int size = profileList.size();
        // With exactly two profiles only the left photo is loaded, and the right one is hidden
        // below.
        if (size > 1)
            loadPhoto(leftPhoto, profileList.get(profileList.previousIndex(currentIndex)));
        if (size > 2)
            loadPhoto(rightPhoto, profileList.get(profileList.nextIndex(currentIndex)));

        if (size == 1) {
            leftPhoto.setVisibility(View.INVISIBLE);
            rightPhoto.setVisibility(View.INVISIBLE);
        } else if (size == 2) {
            leftPhoto.setVisibility(View.VISIBLE);
            rightPhoto.setVisibility(View.INVISIBLE);
        } else {
            leftPhoto.setVisibility(View.VISIBLE);
            rightPhoto.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Taps are ignored until the list has loaded and while a rotation runs. The right photo steps
     * to the next profile and the left photo to the previous one, each as three 1000 ms
     * transitions played together. A tap on the main photo passes that view and the current
     * profile's id to GenderUtils.showProfile.
     */
    @Override
    public void onClick(View v) {
        if (profileList != null && !animating) {
            int id = v.getId();
            if (id == rightPhoto.getId()) {
                AnimatorSet set = new AnimatorSet();
                set.setInterpolator(decelerateInterpolator);
                set.addListener(nextAnimationListener);
                // Only the photo heading to the main slot is brought to the front and ends fully
                // opaque. The two photos heading to side slots end at alpha 0.45.
                set.setDuration(1000).play(
                        createPhotoTransition(
                                rightPhoto,
                                mainPhotoLayer,
                                true,
                                1f
                        )
                ).with(
                        createPhotoTransition(
                                mainPhoto,
                                leftPhotoLayer,
                                false,
                                0.45f
                        )
                ).with(
                        createPhotoTransition(
                                leftPhoto,
                                rightPhotoLayer,
                                false,
                                0.45f
                        )
                );
                set.start();
            } else if (id == leftPhoto.getId()) {
                AnimatorSet set = new AnimatorSet();
                set.setInterpolator(decelerateInterpolator);
                set.addListener(previousAnimationListener);
                set.setDuration(1000).play(
                        createPhotoTransition(
                                rightPhoto,
                                leftPhotoLayer,
                                false,
                                0.45f
                        )
                ).with(
                        createPhotoTransition(
                                mainPhoto,
                                rightPhotoLayer,
                                false,
                                0.45f
                        )
                ).with(
                        createPhotoTransition(
                                leftPhoto,
                                mainPhotoLayer,
                                true,
                                1f
                        )
                );
                set.start();
            } else if (id == mainPhoto.getId()) {
                GenderUtils.showProfile(getActivity(),
                        mainPhoto, profileList.get(currentIndex).getId(), null);
            }

        }
    }

    /**
     * Animates translationX and translationY from the view's current values to the destination's.
     * On each frame, layout width, height and alpha move linearly by the animated fraction from
     * the values captured before the start. Past halfway, the view crossing between the side slots
     * gets the photo two steps away, and the profile arriving in front is loaded without its
     * photo.
     */
    private ValueAnimator createPhotoTransition(View imageView, final View destination, final boolean bringToFront, final float finalAlpha) {
        PropertyValuesHolder xHolder = PropertyValuesHolder.ofFloat(
                View.TRANSLATION_X,
                imageView.getTranslationX(),
                destination.getTranslationX()
        );
        PropertyValuesHolder yHolder = PropertyValuesHolder.ofFloat(
                View.TRANSLATION_Y,
                imageView.getTranslationY(),
                destination.getTranslationY()
        );
        // A one-element array so the anonymous listeners can set it. It becomes true after the
        // midpoint reload or at the end, so the reload runs at most once per transition.
        final boolean[] updateViewHolders = {false};
        ValueAnimator animator = ObjectAnimator.ofPropertyValuesHolder(imageView, xHolder, yHolder);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                updateViewHolders[0] = true;
            }
        });
        final View rotatedView = imageView;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Captured when this listener is built, before the animation starts, so every frame
            // interpolates from the original size and alpha.
            private int startHeight = rotatedView.getHeight();
            private int startWidth = rotatedView.getWidth();
            private float startAlpha = rotatedView.getAlpha();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // Truncated to int. For example, a start height of 100, a destination of 200 and a
                // fraction of 0.25 give 125.
                int height = (int) (startHeight +
                        (destination.getHeight() - startHeight) * fraction);
                int width = (int) (startWidth +
                        (destination.getWidth() - startWidth) * fraction);
                float alpha = startAlpha + (finalAlpha - startAlpha) * fraction;

                // The params object is changed in place; the requestLayout or bringToFront call
                // below follows it on every frame.
                ViewGroup.LayoutParams layoutParams = rotatedView.getLayoutParams();
                layoutParams.height = height;
                layoutParams.width = width;

                // Update alpha
                rotatedView.setAlpha(alpha);
                // currentIndex has not advanced yet, because that happens only in the set's end
                // listener. For a next move from index 0 of 4 profiles, the left view heading
                // right gets profile 2's photo and profile 1's details are loaded.
                if (fraction > 0.5 && !updateViewHolders[0]) {
                    // Update view holders
                    if (rotatedView == leftPhoto &&
                            destination == rightPhotoLayer) {
                        Profile temp = profileList.get(profileList.nextIndex(currentIndex));
                        Profile nextProfile = profileList.get(profileList.nextIndex(profileList.nextIndex(currentIndex)));
                        loadPhoto(leftPhoto, nextProfile);
                        loadProfile(temp.getId(), false);
                        updateViewHolders[0] = true;
                    } else if (rotatedView == rightPhoto &&
                            destination == leftPhotoLayer) {
                        // Previous-move counterpart: the right view heading left gets the photo
                        // two steps back, and the details of the profile one step back are loaded.
                        Profile temp = profileList.get(profileList.previousIndex(currentIndex));
                        Profile nextProfile = profileList.get(profileList.previousIndex(profileList.previousIndex(currentIndex)));
                        loadPhoto(rightPhoto, nextProfile);
                        loadProfile(temp.getId(), false);
                        updateViewHolders[0] = true;
                    }
                }
                // The arriving photo is raised once it is 45% of the way, so it draws over the
                // others for the rest of the move. Every other frame only requests layout to apply
                // the new size.
                if (bringToFront && fraction >= 0.45) {
                    rotatedView.bringToFront();
                } else {
                    rotatedView.requestLayout();
                }
            }
        });
        return animator;
    }

    /**
     * Loads every property of one profile by id and binds it to the fragment's views. The photo
     * flag comes from the loader arguments and is kept for onLoadFinished.
     */
    final class ProfileLoaderCallbacks implements LoaderManager.LoaderCallbacks<SquidCursor<Profile>> {
        private boolean loadPhoto = false;

		@Override
        public Loader<SquidCursor<Profile>> onCreateLoader(int id, Bundle args) {
            // Saved in a field because onLoadFinished gets no arguments. A missing key means the
            // photo is not reloaded.
            loadPhoto = args.getBoolean("loadPhoto", false);
            // Falls back to the fragment's current profileId when the arguments carry no id.
            long profileId = args.getLong(
                    "ARGUMENT_PROFILE_ID",
                    DisplayProfileFragment.this.profileId);
            Query query = Query.a(Profile.PROPERTIES).a(Profile.ID
                    .a(Long.valueOf(profileId)));
            return new com.yahoo.squidb.e.a_2<>(DisplayProfileFragment.this.getContext(),
                    database, Profile.class, query);
        }

        @Override
        public void onLoaderReset(Loader<SquidCursor<Profile>> loader) {
        }

        /**
         * Convenience method for enabling/disabling the appropriate view based on whether or not the
         * given field has data for the given profile. If it does, the container view will be made visible
         * and its text view will be populated with the appropriate data. If not, the container will
         * be hidden.
         * @return if the given field had non-empty data.
         */
        private boolean bindSection(Profile profile, StringProperty field, LinearLayout container, TextView text) {
            boolean hasData = false;
            String val = profile.get(field);
            if (!Strings.isNullOrEmpty(val)) {
                text.setText(val);
                if (settings.isTextFormattingEnabled()) {
                    android.support.v4.f.a.a_2.a(text);
                }
                container.setVisibility(View.VISIBLE);
                hasData = true;
            } else {
                container.setVisibility(View.GONE);
            }
            return hasData;
        }

        @Override
        public void onLoadFinished(Loader<SquidCursor<Profile>> loader, SquidCursor<Profile> cursor) {
			// The requested profile could not be found
			if (!cursor.moveToFirst()) {
				// When the id matches no row, only a report is sent, and the views keep the
				// previous profile's content.
				com.crashlytics.android.a_2.a("Failed to load profile from DisplayProfileFragment, " +
						 "mIsUsedOnLockScreen=" + usedOnLockscreen + ", " +
								 "mProfileId=" + profileId);
			} else {
				final Profile profile = new Profile(cursor);

                /* Medical notes */
                if (bindSection(profile, Profile.MEDICAL_NOTES, medicalNotesContainer, medicalNotesText)) {
                    // We have medical notes. Enable contact spans
                    getActivity().d().a(1, null, new ContactSpanLoader(DisplayProfileFragment.this.getContext(), profile.getId()){
                        // Returns the fragment manager of this fragment, not of its activity.
                        @Override
                        protected FragmentManager getHostFragmentManager() {
                            return DisplayProfileFragment.this.getFragmentManager();
                        }

                        // The spans are applied on a background thread. If applySpans throws, the
                        // error is reported and the plain notes are shown instead, or an empty
                        // string when the notes are null.
                        @Override
                        protected void onContactSpansLoaded(final List<ContactSpan> contactSpans) {
                            // Parsing and creation of contact spans happens on a background thread.
                            new AsyncTask<Void, Void, Spannable>() {
                                private Spannable loadSpannable() {
                                    String text = profile.getMedicalNotes();
                                    Spannable spannable;
                                    try {
                                        spannable = applySpans(text, contactSpans);
                                    } catch (Throwable t) {
                                        com.crashlytics.android.a_2.a(t);
                                        spannable = text == null ? SpannableString.valueOf("") : SpannableString.valueOf(text);
                                    }
                                    return spannable;
                                }

                                @Override
                                protected Spannable doInBackground(Void... params) {
                                    return loadSpannable();
                                }

                                @Override
                                protected void onPostExecute(Spannable result) {
                                    // Runs on the UI thread and replaces the plain text that
                                    // bindSection set earlier.
                                    medicalNotesText.setText(result);
                                    if (settings.isTextFormattingEnabled()) {
                                        android.support.v4.f.a.a_2.a(medicalNotesText);
                                    }
                                }
                            }.execute();
                        }
                    });
                }

                /* Photo */
                if (loadPhoto) {
                    // Skipped for carousel loads, which pass loadPhoto=false.
                    DisplayProfileFragment.this.loadPhoto(mainPhoto, profile);
                }

                /* Basic info */
                nameText.setText(profile.getDisplayName(getContext()));
                // Clears the text when there is no birthdate, so a previous profile's date doesn't
                // remain.
                if (profile.getBirthdate() != null) {
                    birthdateText.setText(profile.getFormattedBirthdate(getContext()));
                } else {
                    birthdateText.setText("");
                }

                /* Blood type */
                String bloodType = profile.getBloodTypeText(getContext());
                // Blood type value 0 is shown as "-" instead of the text from getBloodTypeText.
                if (profile.getBloodType() == 0) {
                    bloodType = "-";
                }
                bloodTypeText.setText(bloodType);

                /* Organ donor */
                String organDonor = profile.getOrganDonorText(getContext());
                organDonorText.setText(organDonor);

                /* Height and weight */
                final double height = profile.getHeight();
                final double weight = profile.getWeight();
                // The stored unit is converted to its table. setIndex then writes the table's
                // index into this same holder, so heightSelection.value ends as a table index, not
                // a unit.
                heightSelection.value = profile.getHeightUnit();
                final MeasurementTable heightTable = MeasurementTables.tableForUnit(MeasurementTables.HEIGHT, heightSelection.value);
                heightToggleListener.setIndex(heightTable.index);

                MeasurementFormatter.format(getContext(), heightTable, "-", height,
                        heightFirstValue, heightFirstUnit, heightSecondValue, heightSecondUnit);
                // Set after formatting. UnitToggleListener reads this raw value to decide whether
                // a tap applies and to reformat the row.
                heightFirstValue.setTag(height);

                weightSelection.value = profile.getWeightUnit();
                final MeasurementTable weightTable = MeasurementTables.tableForUnit(MeasurementTables.WEIGHT, weightSelection.value);
                weightToggleListener.setIndex(weightTable.index);

                MeasurementFormatter.format(getContext(), weightTable, "-", weight,
                        weightFirstValue, weightFirstUnit, weightSecondValue, weightSecondUnit);
                // Same raw-value tag for the weight row's UnitToggleListener.
                weightFirstValue.setTag(weight);

                /* Medical conditions */
                bindSection(profile, Profile.MEDICAL_CONDITIONS, medicalConditionsContainer, medicalConditionsText);

                /* Allergies and reactions */
                bindSection(profile, Profile.ALLERGIES_AND_REACTIONS, allergiesContainer, allergiesText);

                /* Medications */
                bindSection(profile, Profile.MEDICATIONS, medicationsContainer, medicationsText);
            }
        }
    }
}
