/*
 * Shows one medical profile at a time. Profiles load off the main thread and appear as photos in
 * an infinite cycling pager. The chosen profile's name, birth date, organ donor status, blood
 * type, height, weight and medical text sections are then bound into the fragment's view. onCreate
 * starts the load, onProfilesLoaded builds the pager and binds the selected profile, and
 * bindProfile fills the views, starting a second async load of contact spans for the medical
 * notes. Each tap on height or weight moves to the next unit through MeasurementClickListener,
 * which reads the raw value from the first value view's tag and the unit index from a shared
 * IntHolder.
 */
package app.medicalid.profile;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.medicalid.R;
import app.medicalid.util.CircularImageView;

import androidx.core.content.ContextCompat;
import androidx.core.text.util.LinkifyCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.PagerAdapter;

import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager;

import app.medicalid.util.AnimationEndListener;
import app.avatar.IntHolder;
import app.database.ContactSpanStore;
import app.database.ProfileRepository;
import app.medicalid.db.Profile;
import app.lockscreen.LinkTapMovementMethod;
import app.medicalid.profile.ui.ProfilePageChangeListener;
import app.medicalid.profile.ui.measure.unit.BaseUnit;
import app.medicalid.profile.ui.measure.unit.ScalarUnit;

import com.google.common.base.Strings;
import com.yahoo.squidb.sql.Property;

import java.util.List;

import app.medicalid.util.MedicalIdUtils;

/**
 * The fragment's layout holds the profile pager, the measurement rows and the four medical text
 * sections. Every profile shown is bound through bindProfile.
 */
public final class ProfileFragment extends AbstractProfileFragment {
    /**
     * This key is absent from the arguments when newInstance gets an id below 0, so onCreate then
     * falls back to the inherited profileId field.
     */
    private static final String ARGUMENT_PROFILE_ID = "ARGUMENT_PROFILE_ID";
    private static final String ARGUMENT_USED_ON_LOCKSCREEN = "ARGUMENT_USED_ON_LOCKSCREEN";

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_profile;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Bundle arguments = getArguments();

        // Without arguments no load is started, and the pager and fields stay as inflated.
        if (arguments != null) {
            // Falls back to the inherited profileId when the argument was never put, as with
            // newInstance(-1, ...).
            long thisId = arguments.getLong(ARGUMENT_PROFILE_ID, profileId);

            // The view model is scoped to this fragment, so the same instance and its repositories
            // come back after a configuration change.
            final ProfileViewModel viewModel = new ViewModelProvider(this).get(ProfileViewModel.class);

            ProfileRepository repository = viewModel.profileRepository;

            MutableLiveData<List> profilesData = new MutableLiveData<>();

            // The repository query is handed to the repository's executor, with profilesData as
            // the target it delivers the list into, so the main thread is not blocked.
            repository.executor.execute(() -> repository.getAllProfiles(profilesData));

            // LiveData calls this observer on the main thread while the fragment is at least
            // started, so onProfilesLoaded can touch views. It runs again for each new value.
            profilesData.observe(this, profiles -> onProfilesLoaded(thisId, viewModel, profiles));
        }
    }

    /**
     * Linear search by row id that returns 0 when nothing matches, so an unknown id selects the
     * first page. For example, ids [4, 7, 9] with id 7 give 1, and id 5 gives 0. If ids repeat,
     * the first match wins.
     */
    public final int indexOfProfile(List<Profile> profiles, Long profileId) {
        int selected = 0;

        for (int i = 0; i < profiles.size(); i += 1) {
            Profile profile = profiles.get(i);

            if (profile.getRowId() == profileId.longValue()) {
                selected = i;

                break;
            }
        }

        return selected;
    }

    /**
     * Returns the view with this id cast to TextView, or null when no such id exists under view.
     */
    public final TextView findTextView(View view, int id) {
        View found = view.findViewById(id);

        if (found != null) {
            return (TextView) found;
        }

        return null;
    }

    /**
     * Fills every field of the shown profile from record. Plain fields are set at once and three
     * text sections are bound synchronously, while the medical notes wait for the contact spans to
     * load.
     */
    public final void bindProfile(ProfileViewModel viewModel, final Profile record) {
        View view = getView();

        // Binding is skipped entirely when the fragment currently has no view.
        if (view != null) {
            final Context context = getContext();

            TextView textView = findTextView(view, R.id.name_textview);

            textView.setText(record.getDisplayName(context));

            // Without a birth date the birthdate view is left unchanged.
            if (record.getBirthdate() != null) {
                textView = findTextView(view, R.id.birthdate);

                textView.setText(record.getBirthdateText(context));
            }

            String dateText = record.getOrganDonorText(getContext());

            TextView textview_organ_donor = findTextView(view, R.id.organ_donor);

            // A null donor text hides the row rather than showing an empty label.
            if (dateText != null) {
                textview_organ_donor.setText(dateText);
                textview_organ_donor.setVisibility(View.VISIBLE);
            } else {
                textview_organ_donor.setVisibility(View.GONE);
            }

            String bloodTypeName = record.getBloodTypeName(context);

            // Blood type 0 is shown as a dash instead of its name.
            String bloodTypeValue = record.getBloodType() == 0 ? "-" : bloodTypeName;

            TextView textView_blood_type = findTextView(view, R.id.value_blood_type);

            textView_blood_type.setText(bloodTypeValue);

            // The raw values stay as doubles so they can be shown again in another unit after a
            // tap.
            double heightValue = record.getHeightValue();
            double weightValue = record.getWeightValue();

            // Both holders start at the index of value 0 in their unit array. Each is then
            // overwritten with the record's stored unit before the listeners use it.
            IntHolder hightKeySelection = new IntHolder(ScalarUnit.indexOfValue(ScalarUnit.compoundUnits, 0));

            IntHolder weightKeySelection = new IntHolder(ScalarUnit.indexOfValue(ScalarUnit.scalarUnits, 0));

            hightKeySelection.value = record.getHeightUnit();

            // pickUnitSet maps the stored unit to a BaseUnit in the height set. That unit's value
            // field, not the stored unit, becomes the index the click listener cycles from.
            BaseUnit selectedHeightUnit = ScalarUnit.pickUnitSet(ScalarUnit.compoundUnits, hightKeySelection.value);

            TextView height_first_value = findTextView(view, R.id.height_first_value);
            TextView height_first_unit = findTextView(view, R.id.height_first_unit);
            TextView height_second_value = findTextView(view, R.id.height_second_value);
            TextView height_second_unit = findTextView(view, R.id.height_second_unit);
            View height = view.findViewById(R.id.height);
            View height_content = view.findViewById(R.id.height_content);

            // The listener keeps this holder itself, not a copy of its value, so the assignment
            // below changes the unit the next tap starts from.
            MeasurementClickListener heightMeasurementClickListener = new MeasurementClickListener(context, ScalarUnit.compoundUnits, height_first_value, height_first_unit, height_second_value, height_second_unit, height_content, hightKeySelection);

            height.setOnClickListener(heightMeasurementClickListener);

            // This replaces the unit read from the record; onClick and the animation end both use
            // this value as an index into ScalarUnit.compoundUnits.
            heightMeasurementClickListener.selection.value = selectedHeightUnit.value;

            MedicalIdUtils.displayMeasurement(getContext(), selectedHeightUnit, "-", heightValue, height_first_value, height_first_unit, height_second_value, height_second_unit);

            // The tag carries the raw height as a boxed Double. onClick reads it to decide whether
            // the row can cycle, and the animation end shows it again in the new unit.
            height_first_value.setTag(heightValue);

            weightKeySelection.value = record.getWeightUnit();

            BaseUnit selectedWeightUnit = ScalarUnit.pickUnitSet(ScalarUnit.scalarUnits, weightKeySelection.value);

            TextView weight_first_value = findTextView(view, R.id.weight_first_value);
            TextView weight_first_unit = findTextView(view, R.id.weight_first_unit);
            TextView weight_second_value = findTextView(view, R.id.weight_second_value);
            TextView weight_second_unit = findTextView(view, R.id.weight_second_unit);
            View weight = view.findViewById(R.id.weight);
            View weight_content = view.findViewById(R.id.weight_content);

            MeasurementClickListener weightMeasurementClickListener = new MeasurementClickListener(context, ScalarUnit.scalarUnits, weight_first_value, weight_first_unit, weight_second_value, weight_second_unit, weight_content, weightKeySelection);

            weight.setOnClickListener(weightMeasurementClickListener);

            // Same shared holder as for height, indexing ScalarUnit.scalarUnits.
            weightMeasurementClickListener.selection.value = selectedWeightUnit.value;

            MedicalIdUtils.displayMeasurement(getContext(), selectedWeightUnit, "-", weightValue, weight_first_value, weight_first_unit, weight_second_value, weight_second_unit);

            // The weight tag plays the same role as the height tag.
            weight_first_value.setTag(weightValue);

            LinearLayout container_medical_conditions = view.findViewById(R.id.container_medical_conditions);
            LinearLayout container_allergies_and_reactions = view.findViewById(R.id.container_allergies_and_reactions);
            LinearLayout container_medications = view.findViewById(R.id.container_medications);
            LinearLayout container_medical_notes = view.findViewById(R.id.container_medical_notes);
            TextView textview_medical_conditions_content = findTextView(view, R.id.textview_medical_conditions_content);
            TextView textview_allergies_and_reactions_content = findTextView(view, R.id.textview_allergies_and_reactions_content);
            TextView textview_medications_content = findTextView(view, R.id.textview_medications_content);
            TextView textview_medical_notes_content = findTextView(view, R.id.textview_medical_notes_content);
            // One movement method instance is shared by all four text views.
            LinkTapMovementMethod movementMethod = new LinkTapMovementMethod(getContext());

            textview_medical_conditions_content.setMovementMethod(movementMethod);
            textview_allergies_and_reactions_content.setMovementMethod(movementMethod);
            textview_medications_content.setMovementMethod(movementMethod);
            textview_medical_notes_content.setMovementMethod(movementMethod);

            // The link colour comes from the inherited helper and applies to all four sections.
            int highlightedColor = helper.getLinksColor();

            textview_medical_conditions_content.setLinkTextColor(highlightedColor);
            textview_allergies_and_reactions_content.setLinkTextColor(highlightedColor);
            textview_medications_content.setLinkTextColor(highlightedColor);
            textview_medical_notes_content.setLinkTextColor(highlightedColor);

            Long contactId = record.getRowId();

            ContactSpanStore spanStore = viewModel.sharedRepository;

            MutableLiveData<List> spansData = new MutableLiveData<>();

            // Spans for this profile's row id are fetched on the span store's executor. The notes
            // are bound only when the spans arrive.
            spanStore.executor.execute(() -> spanStore.getSpansForContact(contactId, spansData));

            // The observer closes over record and the notes views, and each later value of
            // spansData binds the notes again.
            spansData.observe(this, spans -> bindFormattedText(record, context, textview_medical_notes_content, container_medical_notes, spans));

            // These three fields need no spans, so they are bound straight away.
            setOptionalText(record, Profile.medicalConditions, container_medical_conditions, textview_medical_conditions_content);

            setOptionalText(record, Profile.allergiesAndReactions, container_allergies_and_reactions, textview_allergies_and_reactions_content);

            setOptionalText(record, Profile.medications, container_medications, textview_medications_content);
        }
    }

    /**
     * Binds the medical notes, merging the loaded contact spans into the text. Null or empty notes
     * hide the whole container.
     */
    public void bindFormattedText(Profile record, Context context, TextView textview_medical_notes_content, LinearLayout container_medical_notes, List spans) {
        CharSequence text = record.getMedicalNotes();

        int visibility;

        if (!TextUtils.isEmpty(text)) {
            CharSequence spannableString;

            // Any failure during span formatting, including runtime errors, is logged. The
            // unstyled notes are shown instead, so the section still appears.
            try {
                spannableString = MedicalIdUtils.formatSpans(context, getFragmentManager(), text, spans);
            } catch (Throwable e) {
                timber.log.Timber.e(e);

                spannableString = SpannableString.valueOf(text);
            }

            textview_medical_notes_content.setText(spannableString);

            // Linkify runs after setText because it adds link spans to the text already set in the
            // view.
            if (helper.isAutoLinksEnabled()) {
                LinkifyCompat.addLinks(textview_medical_notes_content, Linkify.WEB_URLS
                        | Linkify.PHONE_NUMBERS);
            }

            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        container_medical_notes.setVisibility(visibility);
    }

    /**
     * Static form of bindProfile for callers that hold a fragment and its view model.
     */
    public static void updateProfile(ProfileFragment fragment, ProfileViewModel viewModel, Profile record) {
        fragment.bindProfile(viewModel, record);
    }

    /**
     * Builds the fragment with its arguments. A profileId of -1 or less is left out, so onCreate
     * uses the inherited default.
     */
    public static ProfileFragment newInstance(long profileId, boolean usedOnLockscreen) {
        ProfileFragment fragment = new ProfileFragment();

        Bundle bundle = new Bundle();

        bundle.putBoolean(ARGUMENT_USED_ON_LOCKSCREEN, usedOnLockscreen);

        if (profileId > -1L) {
            bundle.putLong(ARGUMENT_PROFILE_ID, profileId);
        }

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Builds the profile pager once the list arrives. It then binds the profile matching
     * profileId, or the first one when no row matches.
     */
    public void onProfilesLoaded(Long profileId, ProfileViewModel viewModel, List<Profile> profiles) {
        // A null or empty list is ignored and the pager is left untouched.
        if (profiles != null && !profiles.isEmpty()) {
            int selected = indexOfProfile(profiles, profileId);

            // requireView throws IllegalStateException if the fragment has no view at this point.
            View decorView = requireView();

            final HorizontalInfiniteCycleViewPager pager = decorView.findViewById(R.id.profile_pager);

            // A new adapter is made for each delivered list and replaces the previous one on the
            // pager.
            final ProfilePagerAdapter adapter = new ProfilePagerAdapter(getContext(), profiles);

            // This is set before setAdapter so that pages built from then on get a tap handler.
            // instantiateItem attaches one only when listener is already present.
            adapter.listener = position -> openProfileImage(adapter, profiles, position);

            // The page change listener is added before the adapter and current item are set, and
            // gets the same list, view model and pager.
            pager.addOnPageChangeListener(new ProfilePageChangeListener(this, viewModel, profiles, pager));
            pager.setAdapter(adapter);
            // Selects the page found above. The views are then bound directly for that profile,
            // since this call alone does not bind them.
            pager.setCurrentItem(selected);
            pager.setDrawingCacheEnabled(false);

            bindProfile(viewModel, profiles.get(selected));
        }
    }

    /**
     * Handles a tap on a pager photo by opening the contact for the profile at that position,
     * using its row id.
     */
    public void openProfileImage(ProfilePagerAdapter adapter, List<Profile> profiles, final int position) {
        FragmentActivity activity = getActivity();

        CircularImageView imageView = adapter.imageViews[position];

        Profile profile = profiles.get(position);

        Long contactId = profile.getRowId();

        MedicalIdUtils.showContact(activity, contactId, null);
    }

    /**
     * Shows the formatted field and its container only when the text is neither null nor empty;
     * otherwise the container is hidden.
     */
    public final void setOptionalText(Profile record, Property.StringProperty field, LinearLayout container, TextView textView) {
        String text = record.get(field, true);

        int visibility;

        if (!Strings.isNullOrEmpty(text)) {
            textView.setText(text);

            if (helper.isAutoLinksEnabled()) {
                LinkifyCompat.addLinks(textView, Linkify.WEB_URLS
                        | Linkify.PHONE_NUMBERS);
            }

            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        container.setVisibility(visibility);
    }

    /**
     * Callback from pager pages that receives the adapter position of the tapped photo.
     */
    public interface PositionListener {
        void onPositionSelected(int position);
    }

    /**
     * Moves a measurement row to the next unit in measurements on each tap. The row shrinks, is
     * redrawn in the next unit when the shrink ends, then grows back with a bounce. The index
     * lives in a shared IntHolder, so the creator can set the starting unit after construction.
     */
    public static final class MeasurementClickListener implements View.OnClickListener {
        public final BaseUnit[] measurements;
        public final View contentView;
        public final TextView firstValueView;
        public final TextView firstUnitView;
        public final TextView secondValueView;
        public final TextView secondUnitView;
        /**
         * The index into measurements of the unit on display. It is shared with the creator, and
         * onClick treats -1 as 0.
         */
        public final IntHolder selection;
        /**
         * One shrink animation is reused for every tap, and its end listener does the redraw.
         */
        public final ScaleAnimation shrinkAnimation;
        public final Context context;
        public final Resources resources;

        public MeasurementClickListener(Context context, BaseUnit[] measurements, TextView firstValueView, TextView firstUnitView, TextView secondValueView, TextView secondUnitView, View contentView, IntHolder selection) {
            this.context = context;
            resources = context.getResources();
            this.measurements = measurements;
            this.firstValueView = firstValueView;
            this.firstUnitView = firstUnitView;
            this.secondValueView = secondValueView;
            this.secondUnitView = secondUnitView;
            this.contentView = contentView;
            this.selection = selection;
            // Scales from full size to a tenth on both axes about the view's top-left corner,
            // which is the default pivot for this constructor.
            shrinkAnimation = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f);
            shrinkAnimation.setDuration(resources.getInteger(R.integer.duration_measurement_exit));
            shrinkAnimation.setInterpolator(new AccelerateInterpolator());
            shrinkAnimation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Without a tag no value was bound, so nothing is redrawn and no grow
                    // animation starts.
                    Object tag = MeasurementClickListener.this.firstValueView.getTag();

                    if (tag != null) {
                        // onClick has already advanced selection before the shrink began, so this
                        // picks the new unit.
                        BaseUnit measurement = MeasurementClickListener.this.measurements[MeasurementClickListener.this.selection.value];

                        MedicalIdUtils.displayMeasurement(MeasurementClickListener.this.context, measurement, "-", (Double) MeasurementClickListener.this.firstValueView.getTag(), MeasurementClickListener.this.firstValueView, MeasurementClickListener.this.firstUnitView, MeasurementClickListener.this.secondValueView, MeasurementClickListener.this.secondUnitView);

                        // Grows from a tenth back to full size, and the bounce interpolator makes
                        // it settle with bounces at the end.
                        ScaleAnimation scaleAnimationNew = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f);

                        scaleAnimationNew.setInterpolator(new BounceInterpolator());
                        scaleAnimationNew.setDuration(MeasurementClickListener.this.resources.getInteger(R.integer.duration_measurement_entry));

                        MeasurementClickListener.this.contentView.startAnimation(scaleAnimationNew);
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Cycling happens only when the tagged value is above -1. The tag is expected to be a
            // Double, as bindProfile sets it.
            if ((Double) firstValueView.getTag() > -1) {
                int selectionValue = selection.value;

                if (selectionValue == -1) {
                    selectionValue = 0;
                }

                // Advances the index with wrap-around. With 3 units, 2 becomes 0, and -1 is first
                // taken as 0 and then becomes 1.
                selection.value = (selectionValue + 1) % measurements.length;

                // The redraw waits for the shrink to finish in its end listener, so the unit
                // switch is not visible mid-size.
                contentView.startAnimation(shrinkAnimation);
            }
        }
    }

    /**
     * View model for the profile fragment.
     */
    public static class ProfileViewModel extends AndroidViewModel {
        /**
         * The process-wide ContactSpanStore.instance, shared by every ProfileViewModel.
         */
        public final ContactSpanStore sharedRepository;
        public final ProfileRepository profileRepository;

        public ProfileViewModel(Application application) {
            super(application);

            application = getApplication();

            ContactSpanStore spanStore;

            // The span store is shared and created on first use.
            synchronized (ContactSpanStore.class) {
                if (ContactSpanStore.instance == null) {
                    ContactSpanStore.instance = new ContactSpanStore(application);
                }

                spanStore = ContactSpanStore.instance;
            }

            sharedRepository = spanStore;
            // Unlike the span store, each view model builds its own profile repository.
            profileRepository = new ProfileRepository(application);
        }
    }

    /**
     * Pager adapter with one circular photo per profile. It records each created page in
     * imageViews by position and forwards photo taps to listener.
     */
    public static class ProfilePagerAdapter extends PagerAdapter {
        public final List<Profile> profiles;
        /**
         * Sized to the profile count at construction. A slot is overwritten whenever its page is
         * instantiated again.
         */
        public final CircularImageView[] imageViews;
        public final Context context;

        /**
         * Read when a page is instantiated, so pages built before it is set get no tap handler.
         */
        public PositionListener listener;

        public ProfilePagerAdapter(Context context, List<Profile> profiles) {
            this.context = context;
            imageViews = new CircularImageView[profiles.size()];
            this.profiles = profiles;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return profiles.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // -1 is PagerAdapter.POSITION_UNCHANGED, so notifyDataSetChanged keeps the existing
            // pages instead of rebuilding them.
            return -1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            CircularImageView image = new CircularImageView(context);

            image.setBorderColor(Color.WHITE);
            image.setBorderWidth(MedicalIdUtils.dpToPx(8));
            image.setElevation(MedicalIdUtils.dpToPx(1));
            image.setPosition(position);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setTransitionName("PROFILE_PICTURE");

            Profile profile = profiles.get(position);

            Uri photoUri = profile.getPhotoUri(context);

            // Profiles without a photo URI show the bundled default image.
            if (photoUri == null) {
                image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.default_profile_image));
            } else {
                image.setImageURI(photoUri);
            }

            if (listener != null) {
                // position is captured per page, so the tap reports that page's own index.
                image.setOnClickListener(v -> listener.onPositionSelected(position));
            }

            imageViews[position] = image;

            container.addView(image);

            return image;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the image view itself as the page object, so identity is enough.
            return view == object;
        }
    }
}
