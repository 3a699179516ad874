/*
 * Edits the one profile row named by the "profileId" intent extra. In onPostCreate a loader reads
 * the row and ProfileLoaderCallbacks fills every view; a second loader then fetches the contact
 * spans and attaches the watchers that record each user change in cache, keyed by profile
 * property. cache is the record of pending edits: onSaveInstanceState writes it out,
 * restoreCachedValues reads it back, and SaveProfileTask writes its entries and the medical-notes
 * spans to the database, then finishes. Height and weight are edited in EditMeasurementActivity
 * and reloaded by MeasurementLoaderCallbacks; deleting and discarding go through
 * ClearContactSpansTask.
 */
package app.medicalid.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.r;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.medicalid.R;
import app.medicalid.db.AppDatabase;
import app.medicalid.db.model.ContactSpan;
import app.medicalid.db.model.Profile;
import app.medicalid.fragments.ProfileWidgetRefresher;
import app.medicalid.fragments.WidgetRefreshException;
import app.medicalid.measurement.MeasurementFormatter;
import app.medicalid.measurement.tables.MeasurementTable;
import app.medicalid.measurement.tables.MeasurementTables;
import app.medicalid.photo.PhotoHelper;
import app.medicalid.photo.PhotoHelper$1;
import app.medicalid.text.style.ContactClickableSpan;
import app.medicalid.util.FieldTextWatcher;
import app.medicalid.util.LocaleUtil;
import app.medicalid.util.PhotoLoader;
import app.medicalid.view.ContactAutoCompleteTextView;

import com.crashlytics.android.Crashlytics;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.yahoo.squidb.a.i;
import com.yahoo.squidb.d.j;
import com.yahoo.squidb.d.s;
import com.yahoo.squidb.d.x;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is passed as the listener when EditProfileActivity$2 builds the date picker, so
 * a(year, month, day) below receives the picked birthdate.
 */
public class EditProfileActivity extends ProfileActivity implements DatePickerDialog.b_2 {

    EditText firstNameEdit, middleNameEdit, lastNameEdit;
    ImageView genderImage;
    AppCompatSpinner genderSpinner;
    TextView birthdateText;
    private ImageView birthdateResetImage;
    AppCompatSpinner bloodTypeSpinner;
    CheckBox organDonorCheckBox;
    private View heightContainer;
    /**
     * Each measurement shows up to two value and unit pairs, filled by
     * MeasurementFormatter.display.
     */
    private TextView heightValue1, heightValue2, heightUnit1, heightUnit2;
    private View weightContainer;
    private TextView weightValue1, weightValue2, weightUnit1, weightUnit2;
    EditText medicalConditionsEdit, allergiesEdit, medicationsEdit;
    ContactAutoCompleteTextView medicalNotesView;
    /**
     * A key is present only for fields changed in this session or restored from saved state, so an
     * empty map means there is nothing to save. A value may be null, as PHOTO can be, and
     * getPhotoState reads that as no photo.
     */
    public Map<com.yahoo.squidb.d.r, Serializable> cache;
    /**
     * Set when the profile loads: it stays true while the creation and modification dates are
     * equal, which holds until SaveProfileTask stamps a new modification date.
     */
    private boolean isNewProfile;
    /**
     * Holds -1 when the intent carries no id.
     */
    long profileId;
    /**
     * Rebuilt by SpanTextWatcher on every medical notes change and null until the notes field
     * first changes. SaveProfileTask writes it only when MEDICAL_NOTES is in the cache.
     */
    ArrayList<ContactSpan> contactSpans;
    /**
     * Created in onCreate and handed to the loader manager in onPostCreate.
     */
    private r.a_2<i<Profile>> loaderCallbacks;

    public ImageView userPhotoView;
    PhotoHelper photoHelper;

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_edit_profile;
    }

    /** Displays the birthdate, or the unknown birthdate state when it is 0 */
    void setBirthdate(long date) {
        // 0 is the marker for an unknown birthdate, set by the reset button and read by the
        // picker. The reset image is hidden because there is nothing to reset.
        if (date == 0) {
            birthdateText.setText(R.string.unknown_birthdate);
            birthdateResetImage.setVisibility(View.GONE);
        }
        else {
            // abbreviated weekday followed by the date and year
            birthdateText.setText(DateUtils.formatDateTime(
                    getApplicationContext(),
                    date,
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY
                            | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
            birthdateResetImage.setVisibility(View.VISIBLE);
        }
    }

    /** Update the gender image depending on the gender */
    void updateGenderImage(int gender) {
        // The position comes from the gender spinner, so it follows the order of the genders
        // array. -1, meaning no selection, gets the neutral icon, and any value above 2 leaves the
        // icon unchanged.
        switch (gender) {
            case -1:
            case 0:
                genderImage.setImageResource(R.drawable.ic_gender_male_female_grey600_24dp);
                break;
            case 1:
                genderImage.setImageResource(R.drawable.ic_gender_male_grey600_24dp);
                break;
            case 2:
                genderImage.setImageResource(R.drawable.ic_gender_female_grey600_24dp);
                break;
            default:
                break;
        }
    }

    /** Add the field and value to the cache to be persisted when the database update task runs. */
    final void cacheValue(com.yahoo.squidb.d.r field, Serializable value) {
        // Replaces any earlier value for the same field, so only the latest edit is kept.
        cache.put(field, value);
    }

    private void saveProfile(boolean refreshContactWidget) {
        // The task copies the cache when it is constructed, so edits made after this call are not
        // part of the save.
        new SaveProfileTask(this, refreshContactWidget).execute(profileId);
    }

    /**
     * Builds a spinner adapter over a string array resource; the listeners store the selected
     * position, not the string.
     */
    private ArrayAdapter<String> createAdapter(int arrayResId) {
        String[] strings = getResources().getStringArray(arrayResId);
        ArrayAdapter<String> result =
                new ArrayAdapter<>(this, R.layout.spinner_item, strings);
        result.setDropDownViewResource(R.layout.spinner_dropdown_item);

        return result;
    }

    private void confirmExit() {
        // With no pending edits the screen closes without asking, and a freshly created profile is
        // deleted.
        if (cache.isEmpty()) {
            discardNewProfile();
            finish();
        }
        else {
            // Otherwise the user is asked first: discarding runs EditProfileActivity$9, while the
            // continue button has no listener and only closes the dialog.
            android.support.v7.app.a_2.a_3 builder = new android.support.v7.app.a_2.a_3(this);
            builder.b(getString(R.string.dialog_discard_changes)).a(R.string.dialog_button_discard_and_exit,
                new EditProfileActivity$9(this));
            builder.b(R.string.dialog_button_continue_edition, null);

            builder.b();
        }
    }

    private void discardNewProfile() {
        // A newly created profile is deleted, unless it is the only one in the database
        if (isNewProfile && database.b(Profile.class) > 1) {
            // The task deletes the profile row as well as its contact spans.
            new ClearContactSpansTask(getApplicationContext()).execute(profileId);
            finish();
        }
        else {
            // An existing profile, or the only one left, is kept unchanged.
            finish();
        }
    }

    /** Start watching all the fields that might change */
    void watchFieldChanges() {
        // Called after the contact spans have loaded rather than in onCreate, so the values the
        // loaders write into the views are not taken for user edits.
        birthdateText.setOnClickListener(new EditProfileActivity$2(this));
        bloodTypeSpinner.setOnItemSelectedListener(new EditProfileActivity$3(this));
        genderSpinner.setOnItemSelectedListener(new EditProfileActivity$4(this));
        organDonorCheckBox.setOnCheckedChangeListener(new EditProfileActivity$5(this));
        // The name fields cache through ProfileFieldWatcher, the three medical fields through
        // CacheTextWatcher, and the notes through SpanTextWatcher, which also refreshes
        // contactSpans.
        firstNameEdit.addTextChangedListener(new ProfileFieldWatcher(Profile.FIRST_NAME, cache));
        middleNameEdit.addTextChangedListener(new ProfileFieldWatcher(Profile.MIDDLE_NAME, cache));
        lastNameEdit.addTextChangedListener(new ProfileFieldWatcher(Profile.LAST_NAME, cache));
        medicalConditionsEdit.addTextChangedListener(
                new CacheTextWatcher(medicalConditionsEdit, Profile.MEDICAL_CONDITIONS));
        allergiesEdit.addTextChangedListener(
                new CacheTextWatcher(allergiesEdit, Profile.ALLERGIES_AND_REACTIONS));
        medicationsEdit.addTextChangedListener(
                new CacheTextWatcher(medicationsEdit, Profile.MEDICATIONS));
        medicalNotesView.addTextChangedListener(new SpanTextWatcher(medicalNotesView));
    }

    @Override
    public final void a(int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // set keeps the current hour, minute and second of now, and monthOfYear is zero-based like
        // Calendar.MONTH, so the third month of a year arrives as 2.
        calendar.set(year, monthOfYear, dayOfMonth);
        cacheValue(Profile.BIRTHDATE, Long.valueOf(calendar.getTimeInMillis()));
        setBirthdate(calendar.getTimeInMillis());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 2001 and 2002 are the request codes that EditProfileActivity$e$1 and $e$2 use to launch
        // the measurement editor. The result code is not checked; the values are simply reloaded
        // from the database.
        if (requestCode == 2001) {
            // refresh the height displayed
            d().a(2001, null, new MeasurementLoaderCallbacks(
                    getApplicationContext(),
                    profileId,
                    MeasurementTables.HEIGHTS,
                    Profile.HEIGHT_UNIT,
                    Profile.HEIGHT,
                    heightValue1,
                    heightValue2,
                    heightUnit1,
                    heightUnit2));
        }
        else if (requestCode == 2002) {
            // refresh the weight displayed
            d().a(2002, null, new MeasurementLoaderCallbacks(
                    getApplicationContext(),
                    profileId,
                    MeasurementTables.WEIGHTS,
                    Profile.WEIGHT_UNIT,
                    Profile.WEIGHT,
                    weightValue1,
                    weightValue2,
                    weightUnit1,
                    weightUnit2));
        }
        else {
            // Every other request code is passed to photoHelper.
            photoHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        profileId = getIntent().getLongExtra("profileId", -1L);
        // A new map is made on every creation, so pending edits from before a restart come back
        // only through the saved bundle.
        cache = new HashMap<>();

        if (profileId == -1L) {
            // If we don't have a valid profile ID, close this screen
            Crashlytics.log("Trying to edit a profile with no id specified");
            // finish() does not end onCreate, so the views below are still set up.
            finish();
        }

        // Get the actionbar and enable the home button
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);
        ActionBar actionBar = e().a();
        if (actionBar != null) {
            actionBar.a(true);
        }

        genderImage = (ImageView) findViewById(R.id.imageview_gender);

        userPhotoView = (ImageView) findViewById(R.id.imageview_user_main);

        // Set a spinner with values in the blood type string array
        bloodTypeSpinner = (AppCompatSpinner) findViewById(R.id.spinner_blood_type);
        ArrayAdapter<String> spinnerArrayAdapter = createAdapter(R.array.blood_types);
        bloodTypeSpinner.setAdapter(spinnerArrayAdapter);

        // Set a spinner with values in the gender string array
        genderSpinner = (AppCompatSpinner) findViewById(R.id.spinner_gender);
        spinnerArrayAdapter = createAdapter(R.array.genders);
        genderSpinner.setAdapter(spinnerArrayAdapter);

        organDonorCheckBox = (CheckBox) findTextView(R.id.switch_organ_donor);

        // The birthdate field displays a date picker when clicked
        birthdateText = (TextView) findViewById(R.id.edittext_birthdate);
        birthdateResetImage = (ImageView) findViewById(R.id.imageview_birthdate_reset);

        birthdateResetImage.setOnClickListener(new EditProfileActivity$6(this));

        firstNameEdit = findEditText(R.id.edittext_firstname);
        middleNameEdit = findEditText(R.id.edittext_middlename);
        lastNameEdit = findEditText(R.id.edittext_lastname);
        heightContainer = findViewById(R.id.container_height);
        heightValue1 = findTextView(R.id.textview_height_value1);
        heightValue2 = findTextView(R.id.textview_height_value2);
        heightUnit1 = findTextView(R.id.textview_height_unit1);
        heightUnit2 = findTextView(R.id.textview_height_unit2);
        weightContainer = findViewById(R.id.container_weight);
        weightValue1 = findTextView(R.id.textview_weight_value1);
        weightValue2 = findTextView(R.id.textview_weight_value2);
        weightUnit1 = findTextView(R.id.textview_weight_unit1);
        weightUnit2 = findTextView(R.id.textview_weight_unit2);
        medicalConditionsEdit = findEditText(R.id.edittext_medical_conditions);
        allergiesEdit = findEditText(R.id.edittext_allergies_and_reactions);
        medicationsEdit = findEditText(R.id.edittext_medications);
        medicalNotesView = (ContactAutoCompleteTextView) findViewById(R.id.autocomplete_textview_medical_notes);
        // Links in the notes are not clickable while they are being edited.
        medicalNotesView.setLinksClickable(false);
        // Ask for the contacts permission when the medical notes field gains focus
        medicalNotesView.setOnFocusChangeListener(new EditProfileActivity$7(this));

        photoHelper = new PhotoHelper(this, new PhotoHelper.PhotoCallbacks() {
            
            @Override
            public final int getPhotoState() {
                // The cache overrides the database. With a stored photo but PHOTO cached as null
                // the state is 2; with no stored photo but a cached file name it is 3; with no
                // cache entry the database decides.
                final boolean profileHasPhoto = database.a(Profile.class, profileId, Profile.PHOTO)
                        .c(Profile.PHOTO);
                final boolean cacheHasPhoto = cache.containsKey(Profile.PHOTO);
                b.a.a_2.b("Database has photo? %b", profileHasPhoto);
                b.a.a_2.b("Cache contains photo? %b", cacheHasPhoto);
                int result = profileHasPhoto ? 3 : 2;
                if (cacheHasPhoto) {
                    result = cache.get(Profile.PHOTO) == null ? 2 : 3;
                }
                return result;
            }
            
            @Override
            public final void onPhotoCropped(Uri photoUri) {
                b.a.a_2.b("Handling new cropped image");
                // Only the file name is cached, so a cropped file at .../photos/crop.jpg is stored
                // as crop.jpg; SaveProfileTask commits it later.
                cacheValue(Profile.PHOTO, new File(photoUri.getPath()).getName());
                // set the profile picture of the activity
                PhotoLoader photoLoader = new PhotoLoader(
                        EditProfileActivity.this, R.dimen.photo_diameter_medium);
                photoLoader.circular().centerCrop().fit().load(userPhotoView, photoUri);
            }
        }, profileId);
        photoHelper.photoView = userPhotoView;
        photoHelper.photoView.setOnClickListener(new PhotoHelper$1(photoHelper));

        // Only created here; the loader is started in onPostCreate.
        loaderCallbacks = new ProfileLoaderCallbacks();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        final int menuItemId = item.getItemId();

        /* Display a confirmation dialog, then erase the profile and the related data then finish
           the activity */
        switch (menuItemId) {
            case R.id.action_delete_profile:
                // Confirming deletes the profile and its contact spans in the background and
                // closes the screen at once; cancel has no listener.
                android.support.v7.app.a_2.a_3 builder = new android.support.v7.app.a_2.a_3(this);
                builder.b(getString(R.string.dialog_delete_profile)).a(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {

                        // Delete the profile
                        new ClearContactSpansTask(getApplicationContext()).execute(profileId);

                        // End the activity
                        finish();
                    }
                });
                builder.b(android.R.string.cancel, null);

                builder.b();
                break;

                // Save the changes, if any
            case R.id.action_done:
                // With no pending edits, Done acts like leaving: a new profile is discarded and an
                // existing one just closes.
                if (cache.isEmpty()) {
                    // Delete the new profile
                    discardNewProfile();
                }
                else {
                    // The widget is not refreshed here; SaveProfileTask finishes the activity when
                    // it is done.
                    saveProfile(false);
                }
                break;

            case android.R.id.home:
                confirmExit();
                break;

            default:
                // Unhandled items fall through to the parent's handling, and its return value is
                // used.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        b.a.a_2.b("onPostCreate savedInstanceState=%s", savedInstanceState);
        super.onPostCreate(savedInstanceState);

        // Passes the saved bundle as the loader args. ProfileLoaderCallbacks keeps it as
        // savedState, so the contact span loader can restore edits after the profile is displayed.
        d().a(0, savedInstanceState, loaderCallbacks);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // If the only profile in the database is the current one, then prevent its deletion
        if (database.b(Profile.class) <= 1) {
            // Hide the deletion menu item
            MenuItem item = menu.findItem(R.id.action_delete_profile);
            item.setVisible(false);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {

        switch (requestCode) {
            case 4001:
                // An empty grantResults, as from an interrupted request, counts as denied; a
                // denied request 4001 does nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    photoHelper.photoChooser.takePhoto();
                }
                break;

            case 5001:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The save runs either way; the grant only decides whether the profile widget
                    // is refreshed.
                    saveProfile(true);
                }
                else {
                    saveProfile(false);
                }
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        b.a.a_2.b("onRestoreInstanceState with savedInstanceState=%s", savedInstanceState);

        super.onRestoreInstanceState(savedInstanceState);
        // This runs before onPostCreate, so croppedPhotoUri is back in place before
        // restoreCachedValues redisplays a restored photo.
        photoHelper.croppedPhotoUri = savedInstanceState.getParcelable("croppedPhotoUri");
        photoHelper.tempPhotoUri = savedInstanceState.getParcelable("tempPhotoUri");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Persist values that have been set temporarily by the user
        for (Map.Entry<com.yahoo.squidb.d.r, Serializable> entry : cache.entrySet()) {
            // Each cached field is stored under its property's d() name, the same key that
            // restoreCachedValues matches, so a pending first name survives a rotation. A PHOTO
            // value may be stored as null.
            outState.putSerializable(entry.getKey().d(), entry.getValue());
        }

        if (contactSpans != null) {
            // Persist annotations with a Parcelable list
            outState.putParcelableArrayList("contactSpans", contactSpans);
        }

        // Persist uris
        outState.putParcelable("croppedPhotoUri", photoHelper.croppedPhotoUri);
        // These URIs are read back in onRestoreInstanceState, not by restoreCachedValues.
        outState.putParcelable("tempPhotoUri", photoHelper.tempPhotoUri);
    }

    /**
     * Writes the pending edits of one profile in the background, then finishes the activity
     * whatever the outcome.
     */
    private static final class SaveProfileTask extends AsyncTask<Long, Object, Boolean> {

        private EditProfileActivity activity;
        private final boolean refreshContacts;
        private final Map<com.yahoo.squidb.d.r, Serializable> cache;

        SaveProfileTask(EditProfileActivity activity, boolean refreshContacts) {
            this.activity = activity;
            this.refreshContacts = refreshContacts;
            // Snapshot of the cache at creation; later edits in the activity do not change this
            // save.
            this.cache = new HashMap<>(activity.cache);
        }

        @Override
        protected final Boolean doInBackground(Long... profileId) {

            final Map<com.yahoo.squidb.d.r, Serializable> cache = this.cache;
            final AppDatabase database = AppDatabase.getInstance(activity.getApplicationContext());
            final PhotoHelper photoHelper = activity.photoHelper;

            // delete existing photo if we have a new one, we don't want to keep it
            if (cache.containsKey(Profile.PHOTO)) {
                // The new photo is committed before the row is read. The row still holds the old
                // photo because the update below has not run yet, so the file deleted is the
                // previous photo.
                photoHelper.commitPhoto();

                Profile profileToUpdate = AppDatabase.getInstance(photoHelper.context)
                        .a(Profile.class, photoHelper.profileId, Profile.PHOTO);
                Uri existingPhotoUri = profileToUpdate.getPhotoUri(photoHelper.context);

                if (existingPhotoUri != null) {
                    File existingPhotoFile = new File(existingPhotoUri.getPath());
                    b.a.a_2.b("File %s deleted? %b", existingPhotoFile,
                            existingPhotoFile.delete());
                }
            }

            // nothing to do
            if (cache.isEmpty()) {
                // onPostExecute ignores the result, so the activity finishes in this case too.
                return false;
            }

            // A fresh Profile is filled with only the cached columns, plus the modification date
            // below.
            Profile profileToUpdate = new Profile();
            Iterator<Map.Entry<com.yahoo.squidb.d.r, Serializable>> cacheIterator =
                    cache.entrySet().iterator();
            Map.Entry<com.yahoo.squidb.d.r, Serializable> entry;

            // save the current values at once (cache)
            while (cacheIterator.hasNext()) {
                entry = cacheIterator.next();
                profileToUpdate.a(entry.getKey(), entry.getValue());
            }
            // Stamping the modification date makes it differ from the creation date, so the
            // profile is no longer treated as new on the next load.
            profileToUpdate.setModificationDate(Long.valueOf(System.currentTimeMillis()));

            Long id = profileId[0];

            // f() here is paired with h() in the finally block, and g() is reached only when every
            // step in the try completed.
            database.f();

            try {
                // saves the profile to the database
                database.a(Profile.ID.a(id), profileToUpdate);

                // if the user has modified the medical notes text, then save the updated annotations
                if (cache.containsKey(Profile.MEDICAL_NOTES)) {
                    // Remove existing annotations for that profile id
                    j deleteQuery = j
                            .a(ContactSpan.TABLE).a(ContactSpan.PROFILE_ID.a(id));

                    if (database.a(deleteQuery) > 0) {
                        int operationType = com.yahoo.squidb.a.b_2.a_2.c;
                        database.a(deleteQuery.a);
                    }

                    // Save the new or modified annotations
                    for (ContactSpan annotation : activity.contactSpans) {
                        final boolean persisted = database.a(annotation);
                        b.a.a_2.b("Persist %b", persisted);
                    }
                }

                database.g();
            }
            catch (Throwable throwable) {
                // A failure is logged, and the method still goes on to the widget refresh and
                // returns true.
                b.a.a_2.d(throwable, throwable.getMessage());
            }
            finally {
                database.h();
            }

            // refresh the profile widget
            if (refreshContacts) {
                // Done only when refreshContacts is true; a refresh failure is logged and does not
                // stop the task.
                try {
                    ProfileWidgetRefresher widgetRefresher =
                            new ProfileWidgetRefresher(activity.getApplicationContext());
                    widgetRefresher.refresh(false);
                }
                catch (WidgetRefreshException e) {
                    b.a.a_2.b(e);
                }
            }

            return true;
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            // Dropping the activity reference lets the activity be collected once the task is
            // cancelled.
            activity = null;
        }

        @Override
        protected final void onPostExecute(Boolean profileUpdated) {
            // Finishes whether or not anything was written, then releases the activity.
            activity.finish();
            activity = null;
        }
    }

    /** Deletes the profile and its contact spans. */
    private static final class ClearContactSpansTask extends AsyncTask<Long, Object, Boolean> {

        private Context context;

        ClearContactSpansTask(Context context) {
            this.context = context;
        }

        @Override
        protected final Boolean doInBackground(Long... arg0) {

            // With no id passed, nothing is deleted and the result is false.
            if (arg0.length <= 0) {
                return Boolean.valueOf(false);
            }

            final AppDatabase database = AppDatabase.getInstance(context);
            final Long id = arg0[0];

            // The profile row is removed first, then the spans whose profile id matches. The
            // returned result reflects only the profile deletion.
            boolean profileDeleted = database.a(Profile.class, id.longValue());

            final com.yahoo.squidb.d.g contactSpanProfileIdCondition =
                    ContactSpan.PROFILE_ID.a(id);

            x contactSpanTable = database.a(ContactSpan.class);
            j deleteQuery = j.a(contactSpanTable);
            deleteQuery.a(contactSpanProfileIdCondition);

            if (database.a(deleteQuery) > 0) {
                int operationType = com.yahoo.squidb.a.b_2.a_2.c;
                database.a(contactSpanTable);
            }

            return Boolean.valueOf(profileDeleted);
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            // Releases the context once the work is done.
            context = null;
        }
    }

    /**
     * Stores the name fields in the cache through FieldTextWatcher, converting the text to a plain
     * String so that no spans are kept.
     */
    public final class ProfileFieldWatcher
            extends FieldTextWatcher {

        public ProfileFieldWatcher(
                com.yahoo.squidb.d.r<String> field,
                Map<com.yahoo.squidb.d.r, Serializable> cache) {
            super(field, cache);
        }

        @Override
        protected final Serializable toValue(CharSequence text) {
            return text.toString();
        }
    }

    /**
     * Copies the text into the outer cache on every change. Clearing a field stores an empty
     * string rather than removing the key, so an emptied field still counts as a pending edit.
     */
    public class CacheTextWatcher implements TextWatcher {

        private com.yahoo.squidb.d.r.g field;
        private EditText editText;

        CacheTextWatcher(EditText editText, com.yahoo.squidb.d.r.g field) {
            this.field = field;
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs only when the accessibility setting is on.
            if (settings.isAccessibilityEnabled()) {
                android.support.v4.f.a.a_2.a(editText);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // This space intentionally left blank
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The key is the field given at construction, so each watcher writes to one cache
            // entry.
            cache.put(field, s.toString());
        }
    }

    /**
     * Caches the medical notes text like CacheTextWatcher and, after each change, rebuilds
     * contactSpans from the ContactClickableSpan objects in the text.
     */
    public final class SpanTextWatcher
            extends CacheTextWatcher {

        SpanTextWatcher(EditText editTextView) {
            super(editTextView, Profile.MEDICAL_NOTES);
        }

        private ArrayList<ContactSpan> extractSpans(
                SpannableStringBuilder editable, long profileId) {

            // Find all the contact clickable span instances
            ContactClickableSpan[] spans =
                    editable.getSpans(0, editable.length(),
                            ContactClickableSpan.class);
            ArrayList<ContactSpan> result = new ArrayList<>(spans.length);

            for (ContactClickableSpan element : spans) {
                try {
                    // The offsets are positions in the current notes text: a span over the word
                    // Doctor in "call Doctor" gives start 5 and end 11.
                    final int start = editable.getSpanStart(element);
                    final int end = editable.getSpanEnd(element);

                    ContactSpan persistentAnnotation = new ContactSpan();
                    persistentAnnotation.setLookupKey(element.lookupKey);
                    persistentAnnotation.setDisplayName(element.displayName);
                    persistentAnnotation.setContactUri(element.contactUri);
                    persistentAnnotation.setProfileId(Long.valueOf(profileId));
                    persistentAnnotation.setStart(Integer.valueOf(start));
                    persistentAnnotation.setEnd(Integer.valueOf(end));

                    result.add(persistentAnnotation);
                }
                catch (Throwable throwable) {
                    // A span that fails to convert is reported and left out; the others are still
                    // returned.
                    Crashlytics.logException(throwable);
                }
            }

            return result;
        }

        @Override
        public final void onTextChanged(CharSequence s, int start,
                int before, int count) {
            // The super call caches the text first, then the span list is replaced as a whole.
            super.onTextChanged(s, start, before, count);

            // Save the new span information
            contactSpans = extractSpans((SpannableStringBuilder) s, profileId);
        }
    }

    /**
     * Loads the profile row with every property and fills the views; the bundle given as loader
     * args is kept in savedState for the later restore.
     */
    final class ProfileLoaderCallbacks implements r.a_2 {

        Bundle savedState;

        private ProfileLoaderCallbacks() {
            // Empty constructor
        }

        /** Loads the given photo into the profile picture view. */
        private void setPhoto(Uri photoUri) {
            PhotoLoader photoLoader = new PhotoLoader(
                    EditProfileActivity.this, R.dimen.photo_diameter_medium);
            photoLoader.circular().centerCrop().fit().load(userPhotoView, photoUri);
        }

        void setFieldText(EditText editText, CharSequence text) {
            editText.setText(text);

            // The same accessibility step as CacheTextWatcher.afterTextChanged, applied after
            // setting text directly.
            if (settings.isAccessibilityEnabled()) {
                android.support.v4.f.a.a_2.a(editText);
            }
        }

        /**
         * Restores the photo, names, gender, birthdate, blood type, organ donor state and medical
         * fields the user had changed before the state was saved.
         */
        void restoreCachedValues(Bundle savedInstanceState) {
            // Does nothing on a fresh start. Otherwise each bundle key equal to a profile property
            // name is reapplied, and other keys, such as contactSpans or the photo URIs, are
            // skipped.
            if (savedInstanceState != null) {
                b.a.a_2.b("Restoring cache values");
                EditProfileActivity activity = getActivity();
                for (String key : savedInstanceState.keySet()) {

                    if (key.equals(Profile.PHOTO.d())) {
                        final String uriText =
                                savedInstanceState.getString(key);
                        // The bundle holds the cached file name, not a URI. When a name is
                        // present, the view shows the photoHelper.croppedPhotoUri restored in
                        // onRestoreInstanceState; when it is null, the cache records the removal
                        // and the view gets a null URI.
                        final Uri uri = uriText == null ? null : activity.photoHelper.croppedPhotoUri;
                        activity.cacheValue(Profile.PHOTO, uriText);
                        // set the profile picture of the activity
                        setPhoto(uri);
                    }
                    else if (key.equals(Profile.FIRST_NAME.d())) {
                        // The watchers are already attached, so setting the names, spinners,
                        // checkbox and medical fields puts those values back into the cache.
                        activity.firstNameEdit.setText(savedInstanceState.getString(key));
                    }
                    else if (key.equals(Profile.MIDDLE_NAME.d())) {
                        activity.middleNameEdit.setText(savedInstanceState.getString(key));
                    }
                    else if (key.equals(Profile.LAST_NAME.d())) {
                        activity.lastNameEdit.setText(savedInstanceState.getString(key));
                    }
                    else if (key.equals(Profile.GENDER.d())) {
                        activity.genderSpinner.setSelection(
                                savedInstanceState.getInt(key));
                    }
                    else if (key.equals(Profile.BIRTHDATE.d())) {
                        // Birthdate has no watcher on its text, so it is cached explicitly before
                        // it is displayed.
                        activity.cacheValue(Profile.BIRTHDATE,
                                Long.valueOf(savedInstanceState.getLong(key)));
                        activity.setBirthdate(savedInstanceState.getLong(key));
                    }
                    else if (key.equals(Profile.BLOOD_TYPE.d())) {
                        activity.bloodTypeSpinner.setSelection(
                                savedInstanceState.getInt(key));
                    }
                    else if (key.equals(Profile.ORGAN_DONOR.d())) {
                        activity.organDonorCheckBox.setChecked(
                                savedInstanceState.getBoolean(key));
                    }
                    else if (key.equals(Profile.MEDICAL_CONDITIONS.d())) {
                        setFieldText(activity.medicalConditionsEdit,
                                savedInstanceState.getString(key));
                    }
                    else if (key.equals(Profile.ALLERGIES_AND_REACTIONS.d())) {
                        setFieldText(activity.allergiesEdit,
                                savedInstanceState.getString(key));
                    }
                    else if (key.equals(Profile.MEDICATIONS.d())) {
                        setFieldText(activity.medicationsEdit,
                                savedInstanceState.getString(key));
                    }
                }
            }
        }

        @Override
        public final android.support.v4.content.e<i<Profile>> a(int id, Bundle args) {
            // args is the savedInstanceState passed in onPostCreate.
            savedState = args;
            // Prepare the load of profile data
            s query =
                    s.a(Profile.PROPERTIES)
                            .a(Profile.ID.a(Long.valueOf(profileId)));

            // The loader reads the single row with this profile id from the activity's database.
            return new com.yahoo.squidb.e.a_2<>(
                    getApplicationContext(), database, Profile.class,
                    query);
        }

        @Override
        public final void a(android.support.v4.content.e loader) {
            // This space intentionally left blank
        }

        @Override
        public final void a(android.support.v4.content.e loader, Object data) {

            // Move the cursor to the beginning
            i cursor = (i) data;
            // Assumes that the query returned this profile's row.
            cursor.moveToFirst();

            Profile profile = new Profile(cursor);
            // A profile that was never modified since its creation is a new one
            isNewProfile = profile.getCreationDate().equals(profile.getModificationDate());
            // Starts from the stored organ donor flag; the French default below may override it.
            boolean shouldDonateOrgans = profile.isOrganDonor();

            // If the profile has just been created, change the title
            if (isNewProfile) {
                ActionBar actionBar = getActivity().e().a();
                if (actionBar != null) {
                    actionBar.a(R.string.title_activity_create_profile);
                }

                // If we are in France, we should set the donate organ switch setting to true by default
                if (Locale.FRANCE.getCountry().equals(LocaleUtil.getCurrentLocale().getCountry())) {
                    shouldDonateOrgans = true;
                    Profile organDonorValues = new Profile();
                    organDonorValues.setOrganDonor(Boolean.TRUE);

                    // Update the value right now for consistency with the displayed one
                    int rowsUpdated = database.a(
                            Profile.ID.a(Long.valueOf(profileId)), organDonorValues);

                    // If no row matched the id, the switch falls back to unchecked.
                    if (rowsUpdated == 0) {
                        shouldDonateOrgans = false;
                    }
                }
            }

            // Show the profile picture
            setPhoto(profile.getPhotoUri(getApplicationContext()));

            // Height and weight have a default unit to be scaled to
            MeasurementTable heightMeasurementTable =
                    MeasurementTables.findByUnit(MeasurementTables.HEIGHTS,
                            profile.getHeightUnit().intValue());
            // The stored unit codes pick the tables that scale the raw height and weight for
            // display.
            MeasurementTable weightMeasurementTable =
                    MeasurementTables.findByUnit(MeasurementTables.WEIGHTS,
                            profile.getWeightUnit().intValue());

            // Update the birthdate if any is specified
            if (profile.getBirthdate() != null) {
                // With no stored birthdate the text keeps its layout default.
                long birthdateTimestamp = profile.getBirthdate();
                setBirthdate(birthdateTimestamp);
            }

            // Select the correct blood type in the spinner
            bloodTypeSpinner.setSelection(profile.getBloodType().intValue(), false);

            // Select the appropriate gender spinner item and update the gender image
            int gender = profile.getGender();
            // The false argument selects without animation; no item listener is attached yet at
            // this point.
            genderSpinner.setSelection(gender, false);
            updateGenderImage(gender);

            organDonorCheckBox.setChecked(shouldDonateOrgans);

            if (!com.google.common.a.h.a(profile.getFirstName())) {
                firstNameEdit.setText(profile.getFirstName());
                // Puts the cursor at the end of the first name.
                firstNameEdit.setSelection(firstNameEdit.getText().length());
            }

            if (!com.google.common.a.h.a(profile.getMiddleName())) {
                middleNameEdit.setText(profile.getMiddleName());
            }

            if (!com.google.common.a.h.a(profile.getLastName())) {
                lastNameEdit.setText(profile.getLastName());
            }

            // Shown in place of a measurement when MeasurementFormatter has no value to display.
            final String declineToState = getString(R.string.decline_to_state);

            // Update the height measurement edit texts
            MeasurementFormatter.display(
                    getApplicationContext(),
                    heightMeasurementTable,
                    declineToState,
                    profile.getHeight().doubleValue(),
                    heightValue1,
                    heightUnit1,
                    heightValue2,
                    heightUnit2);

            // Update the weight measurement edit texts
            MeasurementFormatter.display(
                    getApplicationContext(),
                    weightMeasurementTable,
                    declineToState,
                    profile.getWeight().doubleValue(),
                    weightValue1,
                    weightUnit1,
                    weightValue2,
                    weightUnit2);

            // Check whether we should place the focus on height or weight
            if (getIntent().getExtras().getBoolean("focusFieldRequiredForBmi",
                    false)) {

                // An empty first height value means the height is missing, so height gets focus;
                // otherwise weight does.
                if (heightValue1.getText().length() == 0) {
                    heightValue1.requestFocus();
                }
                else {
                    weightValue1.requestFocus();
                }
            }

            // Set click listeners for the height and weight containers
            heightContainer.setOnClickListener(new EditProfileActivity$e$1(this));
            // These listeners launch EditMeasurementActivity with request codes 2001 and 2002.
            weightContainer.setOnClickListener(new EditProfileActivity$e$2(this));

            // Now we want to query the contact spans for the specific profile
            getActivity()
                    .d()
                    .a(1001, null,
                            new EditProfileActivity$e$3(this, getApplicationContext(),
                                    profileId, profile));

            // The medical notes field is not filled here; EditProfileActivity$e$3 fills it once
            // the spans are loaded.
            setFieldText(medicalConditionsEdit,
                    profile.getMedicalConditions());
            setFieldText(allergiesEdit,
                    profile.getAllergiesAndReactions());
            setFieldText(medicationsEdit,
                    profile.getMedications());
        }

        /**
         * Gives the listener classes in the other files access to the activity.
         */
        EditProfileActivity getActivity() {
            return EditProfileActivity.this;
        }
    }

    /**
     * Reloads one measurement, the profile's unit column and value column, after the measurement
     * editor returns. It redraws the value and unit views with the same formatter as the initial
     * load. Height and weight differ only in the constructor arguments.
     */
    private static final class MeasurementLoaderCallbacks implements r.a_2 {

        private final MeasurementTable[] units;
        private final com.yahoo.squidb.d.r.c_2 unitField;
        private final com.yahoo.squidb.d.r.b_2 valueField;
        private final long profileId;
        private final TextView valueText1;
        private final TextView valueText2;
        private final TextView unitText1;
        private final TextView unitText2;
        private final Context context;

        public MeasurementLoaderCallbacks(Context context,
                long profileId,
                MeasurementTable[] units,
                com.yahoo.squidb.d.r.c_2 unitField,
                com.yahoo.squidb.d.r.b_2 valueField,
                TextView valueText1,
                TextView valueText2,
                TextView unitText1,
                TextView unitText2) {

            this.context = context;
            this.profileId = profileId;
            this.units = units;
            this.unitField = unitField;
            this.valueField = valueField;
            this.valueText1 = valueText1;
            this.valueText2 = valueText2;
            this.unitText1 = unitText1;
            this.unitText2 = unitText2;
        }

        @Override
        public final android.support.v4.content.e<i<Profile>> a(int id, Bundle args) {
            final s query = s.a(unitField, valueField)
                    .a(Profile.ID.a(Long.valueOf(profileId)));

            // Uses AppDatabase.getInstance because this static class cannot reach the activity's
            // database field.
            return new com.yahoo.squidb.e.a_2<>(context,
                    AppDatabase.getInstance(context), Profile.class,
                    query);
        }

        @Override
        public final void a(android.support.v4.content.e loader) {
            // This space intentionally left blank
        }

        @Override
        public final void a(android.support.v4.content.e loader,
                Object data) {
            // Move the cursor to the beginning
            i cursor = (i) data;
            cursor.moveToFirst();

            Profile profile = new Profile(cursor);

            MeasurementTable measurementTable =
                    MeasurementTables.findByUnit(units, profile.a(unitField).intValue());

            // Update the profile view
            MeasurementFormatter.display(
                    context,
                    measurementTable, context.getString(R.string.decline_to_state),
                    profile.a(valueField).doubleValue(),
                    valueText1,
                    unitText1,
                    valueText2,
                    unitText2);
        }
    }
}
