/*
 * Lets the user edit one stored profile. onCreate reads profileId from the launching intent, finds
 * the views, asks ProfileViewModel to load that profile and observes its LiveData. Each snapshot
 * goes to bindProfile, which changes a view only where the stored value differs, and on the first
 * snapshot attaches the listeners that send edits back through the view model. The birth date is
 * set through a date picker or a reset icon. Height and weight are edited in
 * EditMeasurementActivity, and the profile is reloaded when it returns. A picked photo is copied,
 * cropped and stored by file name, and the options menu can delete the profile.
 */
package app.medicalid.profile;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.text.util.LinkifyCompat;
import androidx.lifecycle.ViewModelProvider;

import app.medicalid.R;
import app.avatar.AvatarLoader;
import app.database.ProfileRepository;
import app.medicalid.db.Profile;
import app.medicalid.profile.measurement.EditMeasurementActivity;
import app.medicalid.profile.model.ProfileSnapshot;
import app.medicalid.profile.ui.BaseProfileActivity;
import app.medicalid.profile.ui.EditProfileColumnProvider;
import app.medicalid.profile.ui.EditProfileSpinnerOneListener;
import app.medicalid.profile.ui.EditProfileSpinnerThreeListener;
import app.medicalid.profile.ui.EditProfileSpinnerTwoListener;
import app.medicalid.profile.ui.ProfileViewModel;
import app.medicalid.profile.ui.measure.unit.BaseUnit;
import app.medicalid.profile.ui.measure.unit.ScalarUnit;
import app.photo.ProfilePhotoManager;
import app.textwatch.EditTextWatcher;
import app.textwatch.SerializingTextFilter;
import app.textwatch.SpanSavingTextWatcher;
import app.medicalid.util.MedicalIdUtils;
import app.medicalid.view.ContactAutoCompleteTextView;

import com.bumptech.glide.Glide;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Activity for editing a user's profile
 */
public class EditProfileActivity extends BaseProfileActivity implements DatePickerDialog.OnDateSetListener {
    /**
     * Created in onCreate before anything is observed. The reset icon, the date picker and the
     * result handlers all save through it.
     */
    public ProfileViewModel viewModel;
    /**
     * Comes from the "profileId" intent extra and is -1 when the extra is absent. It is passed to
     * the measurement screens and to ProfilePhotoManager.
     */
    public long profileId;
    /**
     * Stays null until bindProfile first runs. onActivityResult checks for null before any photo
     * step uses it.
     */
    public ProfilePhotoManager photoHelper;

    public ImageView userPhotoView;
    public ImageView genderIconView;
    public AppCompatSpinner bloodTypeSpinner;
    public AppCompatSpinner genderSpinner;
    public AppCompatSpinner organDonationSpinner;
    public EditText firstNameField, middleNameField, lastNameField;
    public View heightContainer;
    public TextView heightValueView1, heightUnitView1, heightValueView2, heightUnitView2;
    public View weightContainer;
    public TextView weightValueView1, weightUnitView1, weightValueView2, weightUnitView2;
    public EditText medicalConditionsField, allergiesField, medicationsField;
    public ContactAutoCompleteTextView medicalNotesField;
    public TextView birthDateView;
    public ImageView birthDateResetView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra yields -1, and that value is still handed to loadProfile below.
        profileId = intent.getLongExtra("profileId", -1L);

        genderIconView = findViewById(R.id.imageview_gender);
        userPhotoView = findViewById(R.id.imageview_user_main);

        bloodTypeSpinner = findViewById(R.id.spinner_blood_type);
        ArrayAdapter<String> adapter = createArrayAdapter(R.array.blood_types);
        bloodTypeSpinner.setAdapter(adapter);

        genderSpinner = findViewById(R.id.spinner_gender);
        adapter = createArrayAdapter(R.array.genders);
        genderSpinner.setAdapter(adapter);

        organDonationSpinner = findViewById(R.id.spinner_organ_donation);
        adapter = createArrayAdapter(R.array.organ_donation_options);
        organDonationSpinner.setAdapter(adapter);

        birthDateView = findViewById(R.id.edittext_birthdate);

        birthDateResetView = findViewById(R.id.imageview_birthdate_reset);
        // A birth date of 0 means unknown. Saving 0 and then calling setBirthDate(0) shows the
        // unknown text and hides this icon.
        birthDateResetView.setOnClickListener(v -> {
            viewModel.saveField(Profile.birthdate, 0L);
            setBirthDate(0L);
        });

        firstNameField = findEditTextById(R.id.edittext_firstname);
        middleNameField = findEditTextById(R.id.edittext_middlename);
        lastNameField = findEditTextById(R.id.edittext_lastname);

        heightContainer = findViewById(R.id.container_height);
        heightValueView1 = findTextViewById(R.id.textview_height_value1);
        heightValueView2 = findTextViewById(R.id.textview_height_value2);
        heightUnitView1 = findTextViewById(R.id.textview_height_unit1);
        heightUnitView2 = findTextViewById(R.id.textview_height_unit2);

        weightContainer = findViewById(R.id.container_weight);
        weightValueView1 = findTextViewById(R.id.textview_weight_value1);
        weightValueView2 = findTextViewById(R.id.textview_weight_value2);
        weightUnitView1 = findTextViewById(R.id.textview_weight_unit1);
        weightUnitView2 = findTextViewById(R.id.textview_weight_unit2);

        medicalConditionsField = findEditTextById(R.id.edittext_medical_conditions);
        allergiesField = findEditTextById(R.id.edittext_allergies_and_reactions);
        medicationsField = findEditTextById(R.id.edittext_medications);

        medicalNotesField = findViewById(R.id.autocomplete_textview_medical_notes);
        medicalNotesField.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        medicalNotesField.setLinksClickable(false);
        // The notes field offers contact suggestions, so focusing it asks for the contacts
        // permission. The rationale dialog is shown first only when the platform says one is due,
        // and both branches send request code 3001.
        medicalNotesField.setOnFocusChangeListener((v, hasFocus) -> {
            // Prompt for read contacts permission if not already permitted
            if (hasFocus && !MedicalIdUtils.hasContactsPermission(getApplicationContext())) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                    // Show dialog explaining why we use read contacts permission

                    AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
                    builder.setMessage(R.string.permission_rationale_read_contacts)
                            .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                                // User pressed OK button
                                // Request permission
                                MedicalIdUtils.requestContactsPermission(this, 3001);
                            });
                    builder.show();
                } else {
                    // Request permission
                    MedicalIdUtils.requestContactsPermission(this, 3001);
                }
            }
        });

        // One link color is applied to all four free-text fields, so links added by Linkify look
        // the same everywhere.
        int linkColor = preferences.getLinksColor();
        medicationsField.setLinkTextColor(linkColor);
        allergiesField.setLinkTextColor(linkColor);
        medicalConditionsField.setLinkTextColor(linkColor);
        medicalNotesField.setLinkTextColor(linkColor);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        // Shared by every call to bindProfile for this activity instance, so the listener block at
        // its end runs once. Because that block runs after the first bind's setText and
        // setSelection calls, filling the form the first time does not trigger the listeners that
        // save edits.
        AtomicBoolean isFirstBind = new AtomicBoolean(true);

        viewModel = new ViewModelProvider(this).get(ProfileViewModel.class);
        viewModel.loadProfile(profileId);

        // Every new snapshot, including the reload after a measurement edit, runs bindProfile
        // again with the same flag and action bar.
        viewModel.profileLiveData.observe(this, profileSnapshot -> bindProfile(actionBar, isFirstBind, profileSnapshot));
    }

    /**
     * Pushes one snapshot into the form. It is called for each LiveData emission, so most steps
     * compare with what is on screen and write only on a difference. This leaves text the user is
     * typing alone unless the stored value really changed.
     */
    public void bindProfile(ActionBar actionBar, AtomicBoolean isFirstBind, ProfileSnapshot profileSnapshot) {
        // A profile whose created and updated stamps are equal has never been saved after
        // creation, so the title reads as creating rather than editing.
        if (profileSnapshot.profile.get(Profile.createdAt).equals(profileSnapshot.profile.get(Profile.updatedAt)) && actionBar != null) {
            actionBar.setTitle(R.string.title_activity_create_profile);
        }

        Context context = getApplicationContext();

        // The default profile drawable is used when the photo URI yields no image.
        Uri photoUri = profileSnapshot.profile.getPhotoUri(context);
        AvatarLoader.LetterOptions options = new AvatarLoader.LetterOptions();
        options.resourceId = R.drawable.default_profile_image;

        AvatarLoader loader = new AvatarLoader(getApplicationContext(), false, false, options, R.dimen.photo_diameter_medium);
        loader.activity = this;
        loader.loadUri(userPhotoView, photoUri);

        Long birthDateMilliseconds = profileSnapshot.getBirthdate();
        // A null birth date leaves the view as it is, and a stored 0 shows the unknown text
        // through setBirthDate.
        if (birthDateMilliseconds != null) {
            setBirthDate(birthDateMilliseconds);
        }

        int bloodType = profileSnapshot.profile.getBloodType();
        // Passing false to setSelection selects without animation. The check skips work when the
        // spinner already matches.
        if (bloodTypeSpinner.getSelectedItemPosition() != bloodType) {
            //noinspection ConstantConditions
            bloodTypeSpinner.setSelection(bloodType, false);
        }

        int gender = profileSnapshot.profile.get(Profile.gender);
        // The icon changes only together with the spinner. A matching selection leaves the icon as
        // the gender listener last set it.
        if (genderSpinner.getSelectedItemPosition() != profileSnapshot.profile.get(Profile.gender)) {
            //noinspection ConstantConditions
            genderSpinner.setSelection(gender, false);
            setGenderIcon(gender);
        }

        int organDonation = profileSnapshot.profile.get(Profile.organDonation);
        if (organDonationSpinner.getSelectedItemPosition() != organDonation) {
            //noinspection ConstantConditions
            organDonationSpinner.setSelection(organDonation, false);
        }

        // After the text is replaced, the cursor is moved to its end. Middle and last names are
        // replaced without moving the cursor.
        if (isNewValue(firstNameField, profileSnapshot.profile.getFirstName())) {
            //noinspection ConstantConditions
            firstNameField.setText(profileSnapshot.profile.getFirstName());
            firstNameField.setSelection(firstNameField.getText().length());
        }

        if (isNewValue(middleNameField, profileSnapshot.profile.get(Profile.middleName))) {
            middleNameField.setText(profileSnapshot.profile.get(Profile.middleName));
        }
        if (isNewValue(lastNameField, profileSnapshot.profile.getLastName())) {
            lastNameField.setText(profileSnapshot.profile.getLastName());
        }

        // Height is shown through the compound unit set, which fills both value and unit pairs.
        // Weight is shown through the scalar set. In both cases the decline text is shown when the
        // value is missing.
        BaseUnit heightUnit = ScalarUnit.pickUnitSet(ScalarUnit.compoundUnits, profileSnapshot.profile.getHeightUnit());
        BaseUnit weightUnit = ScalarUnit.pickUnitSet(ScalarUnit.scalarUnits, profileSnapshot.profile.getWeightUnit());
        MedicalIdUtils.displayMeasurement(getApplicationContext(), heightUnit, getString(R.string.decline_to_state),
                profileSnapshot.profile.getHeightValue(), heightValueView1, heightUnitView1, heightValueView2, heightUnitView2);
        MedicalIdUtils.displayMeasurement(getApplicationContext(), weightUnit, getString(R.string.decline_to_state),
                profileSnapshot.profile.getWeightValue(), weightValueView1, weightUnitView1, weightValueView2, weightUnitView2);

        // Focus the missing height, otherwise the weight, if the intent extra was set
        if (getIntent().getExtras().getBoolean("focusFieldRequiredForBmi", false)) {
            // If height shows the decline text it is the missing one and gets focus. Otherwise
            // weight gets focus, even when it is filled.
            TextView viewToFocus = heightValueView1.getText().equals(getString(R.string.decline_to_state)) ? heightValueView1 : weightValueView1;
            viewToFocus.requestFocus();
        }

        // Height opens EditMeasurementActivity with request 2001. The handler in onActivityResult
        // reloads the profile when it returns, whatever its result code.
        heightContainer.setOnClickListener((v) -> {
            Intent intent = new Intent(getBaseContext(), EditMeasurementActivity.class);
            intent.putExtra("profileId", profileId);
            intent.putExtra("measurementType", "height");
            startActivityForResult(intent, 2001);
        });

        // Weight uses request 2002, which is handled the same way as height.
        weightContainer.setOnClickListener((v) -> {
            Intent intent = new Intent(getBaseContext(), EditMeasurementActivity.class);
            intent.putExtra("profileId", profileId);
            intent.putExtra("measurementType", "weight");
            startActivityForResult(intent, 2002);
        });

        // noinspection ConstantConditions
        setTextIfChanged(medicalConditionsField, profileSnapshot.profile.get(Profile.medicalConditions));
        // noinspection ConstantConditions
        setTextIfChanged(allergiesField, profileSnapshot.profile.get(Profile.allergiesAndReactions));
        // noinspection ConstantConditions
        setTextIfChanged(medicationsField, profileSnapshot.profile.get(Profile.medications));
        // noinspection ConstantConditions
        String medicalNotes = profileSnapshot.profile.getMedicalNotes();
        // The raw notes are compared first. setTextIfChanged then compares again against the text
        // after formatSpans has turned the stored items into spans.
        if (isNewValue(medicalNotesField, medicalNotes)) {
            setTextIfChanged(medicalNotesField, MedicalIdUtils.formatSpans(getApplicationContext(), getSupportFragmentManager(), medicalNotes, profileSnapshot.items));
        }

        // getAndSet(false) returns true only on the first call, so these listeners are never
        // attached twice.
        if (isFirstBind.getAndSet(false)) {
            birthDateView.setOnClickListener(this::onBirthDateClick);
            bloodTypeSpinner.setOnItemSelectedListener(new EditProfileSpinnerOneListener(this));
            genderSpinner.setOnItemSelectedListener(new EditProfileSpinnerTwoListener(this));
            organDonationSpinner.setOnItemSelectedListener(new EditProfileSpinnerThreeListener(this));

            firstNameField.addTextChangedListener(new SerializingTextFilter(viewModel, Profile.firstName));
            middleNameField.addTextChangedListener(new SerializingTextFilter(viewModel, Profile.middleName));
            lastNameField.addTextChangedListener(new SerializingTextFilter(viewModel, Profile.lastName));

            // The auto-link preference is read once here and fixed in each watcher.
            // setTextIfChanged reads it again each time it runs.
            boolean isAutoFormatEnabled = preferences.isAutoLinksEnabled();
            medicalConditionsField.addTextChangedListener(new EditTextWatcher(medicalConditionsField, viewModel, Profile.medicalConditions, isAutoFormatEnabled));
            allergiesField.addTextChangedListener(new EditTextWatcher(allergiesField, viewModel, Profile.allergiesAndReactions, isAutoFormatEnabled));
            medicationsField.addTextChangedListener(new EditTextWatcher(medicationsField, viewModel, Profile.medications, isAutoFormatEnabled));
            medicalNotesField.addTextChangedListener(new SpanSavingTextWatcher(medicalNotesField, viewModel, Profile.medicalNotes, isAutoFormatEnabled));

            // ProfilePhotoManager is built with this activity, a column provider and the profile
            // id. The avatar view becomes its photoView, and tapping it opens the photo options.
            photoHelper = new ProfilePhotoManager(this, new EditProfileColumnProvider(this), profileId);
            (photoHelper.photoView = userPhotoView).setOnClickListener(photoHelper::showPhotoOptions);
        }
    }

    /**
     * Creates a spinner adapter for the given string array resource.
     */
    public final ArrayAdapter<String> createArrayAdapter(int arrayId) {
        // Each spinner position indexes into this string array. bindProfile selects by the stored
        // integer, so the array order must match the stored values.
        String[] dataArray = getResources().getStringArray(arrayId);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, dataArray);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        return dataAdapter;
    }

    public final boolean isNewValue(EditText editText, CharSequence newValue) {
        // Returns true only for a non-empty value that differs from the current text. For a field
        // holding "Ann": "Ann" gives false, "" gives false and "Anna" gives true, so a stored
        // empty value never clears a field.
        return !TextUtils.isEmpty(newValue) && !editText.getText().toString().contentEquals(newValue);
    }

    /**
     * Sets the text if it differs and adds links when auto formatting is enabled.
     */
    public final void setTextIfChanged(EditText editText, CharSequence contents) {
        // With auto links on, Linkify marks web URLs and phone numbers in the newly set text. When
        // the value is empty or unchanged, nothing is set and no links are added.
        if (isNewValue(editText, contents)) {
            editText.setText(contents);
            boolean isAutoFormatEnabled = preferences.isAutoLinksEnabled();
            if (isAutoFormatEnabled) {
                LinkifyCompat.addLinks(editText, android.text.util.Linkify.WEB_URLS | android.text.util.Linkify.PHONE_NUMBERS);
            }
        }
    }

    public final void setGenderIcon(int genderValue) {
        // Values 0 and -1 share the non-binary icon, 1 is male and 2 is female. Any other value
        // leaves the current icon in place.
        switch (genderValue) {
            case 0:
            case -1:
                genderIconView.setImageResource(R.drawable.ic_gender_non_binary_24dp);
                break;

            case 1:
                genderIconView.setImageResource(R.drawable.ic_gender_male_24dp);
                break;

            case 2:
                genderIconView.setImageResource(R.drawable.ic_gender_female_24dp);
                break;

            default:
                break;
        }
    }

    /**
     *
     * @param menu    the menu that will be inflated
     * @return        true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    // Hide Delete Profile if there is at most one profile
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Counts every stored profile, not only this one. With one profile or none, the delete
        // item is hidden, so the last profile cannot be removed from here.
        int profileCount = database.count(Profile.class, null);
        if (profileCount <= 1) {
            menu.findItem(R.id.action_delete_profile).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Deletion waits for confirmation. Cancel only closes the dialog.
            case R.id.action_delete_profile: {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.dialog_delete_profile))
                        .setPositiveButton(android.R.string.ok, this::onDeleteProfileConfirmed)
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return true;
            }

            case R.id.action_done:
            case android.R.id.home: {
                // Done and Up both just close the screen. finish() saves nothing itself, since
                // edits were sent to the view model by the listeners as they happened.
                finish();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * User pressed the positive button; they wish to delete the profile
     */
    public void onDeleteProfileConfirmed(DialogInterface dialog, int id) {
        ProfileViewModel model = viewModel;
        ProfileRepository repository = model.repository;
        // Uses the view model's own profile id rather than the activity's profileId field.
        Long deletedProfileId = model.profileId;
        // The delete runs on the repository's executor, and the activity finishes at once without
        // waiting for it to complete.
        repository.executor.submit(() -> repository.deleteProfile(deletedProfileId));
        finish();
    }

    public void onBirthDateClick(View view) {
        // A tap before the first snapshot arrives is ignored because the value is still null.
        ProfileSnapshot profileSnapshot = viewModel.profileLiveData.getValue();
        if (profileSnapshot != null) {
            Long birthDateMilliseconds = profileSnapshot.getBirthdate();
            Calendar calendar = Calendar.getInstance();
            // An unknown birth date of 0 or null opens the picker at the epoch.
            calendar.setTimeInMillis(birthDateMilliseconds == null ? 0 : birthDateMilliseconds);

            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                    this,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );

            // The dialog closes when the activity pauses instead of being kept open.
            datePickerDialog.dismissOnPause(true);

            datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
            Calendar earliestDate = Calendar.getInstance();
            // The picker allows dates from 122 years before today up to today.
            earliestDate.add(Calendar.YEAR, -122);
            datePickerDialog.setMinDate(earliestDate);
            datePickerDialog.setMaxDate(Calendar.getInstance());

            // An unknown birth date of 0 opens the year list first.
            if (birthDateMilliseconds == 0L) {
                datePickerDialog.showYearPickerFirst(true);
            }

            datePickerDialog.show(getSupportFragmentManager(), "DatePickerDialog");
        }
    }

    /**
     * The picked day is saved at the current time of day, then shown.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // monthOfYear is zero-based like Calendar.MONTH, which is the value passed to newInstance,
        // so it goes into set unchanged.
        calendar.set(year, monthOfYear, dayOfMonth);
        viewModel.saveField(Profile.birthdate, calendar.getTimeInMillis());
        setBirthDate(calendar.getTimeInMillis());
    }

    public final void setBirthDate(long millis) {
        if (millis == 0L) {
            birthDateView.setText(R.string.unknown_birth_date);
            birthDateResetView.setVisibility(View.GONE);
            return;
        }
        // A nonzero time is formatted with DateUtils using a fixed flags value, and the reset icon
        // is shown again.
        birthDateView.setText(DateUtils.formatDateTime(getApplicationContext(), millis, 32790));
        birthDateResetView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 2001:
            case 2002:
                if (viewModel != null) {
                    // Reloading into profileLiveData makes the observer run bindProfile, which
                    // refreshes the height and weight views after the measurement screen closes.
                    viewModel.repository.loadProfileWithContacts(viewModel.profileId, viewModel.profileLiveData);
                }
                break;

            case 1001:
            case 1002: {
                // Only successful results are handled, and only once photoHelper exists, since it
                // is created on the first bind.
                if (photoHelper == null || resultCode != RESULT_OK) {
                    break;
                }
                timber.log.Timber.d("Photo taken from camera or gallery");
                // A result that carries a URI is first copied into the helper's temp photo. An
                // IOException is logged and the crop still starts from the temp file, while a
                // SecurityException stops before cropping.
                if (data != null && data.getData() != null) {
                    Uri pickedUri = data.getData();
                    try {
                        MedicalIdUtils.copyUriContent(photoHelper.context, pickedUri, photoHelper.tempPhotoUri, false);
                    } catch (IOException e) {
                        timber.log.Timber.e(e);
                    } catch (SecurityException e) {
                        timber.log.Timber.w("Did not have read-access to uri: %s", pickedUri);
                        break;
                    }
                }

                // Allocate a new file for the cropped photo
                Uri croppedUri = null;
                try {
                    File externalFilesDir = photoHelper.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    // A null directory fails the allocation, as below, so no crop starts.
                    if (externalFilesDir == null) {
                        throw new IOException("External storage not available");
                    }
                    // createTempFile adds its own unique part after the prefix
                    // "user<profileId>_<millis>" and uses the ".jpg" suffix. For example, profile
                    // 5 gets a file named like user5_<millis><unique>.jpg in the pictures
                    // directory.
                    croppedUri = Uri.fromFile(File.createTempFile("user" + photoHelper.profileId + "_"
                            + System.currentTimeMillis(), ".jpg", externalFilesDir));
                } catch (Exception e) {
                    timber.log.Timber.e(e);
                    timber.log.Timber.w("Failed to allocate new cropped photo URI. External storage state: %s",
                            Environment.getExternalStorageState());
                }
                // Stored even when null, so a failed allocation clears any earlier crop target and
                // no crop starts.
                photoHelper.cropOutputUri = croppedUri;
                if (croppedUri != null) {
                    Uri sourceUri = photoHelper.tempPhotoUri;
                    try {
                        Intent cropIntent = photoHelper.createCropIntent(sourceUri, croppedUri);
                        // The crop result comes back as request 1003, which the next case handles.
                        // A failed launch is logged and shown as a toast.
                        photoHelper.activity.startActivityForResult(cropIntent, 1003);
                    } catch (Exception e) {
                        timber.log.Timber.e(e, "Cannot crop image");
                        Toast.makeText(photoHelper.activity.getApplicationContext(),
                                R.string.photo_picker_not_found_text, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }

            case 1003: {
                if (photoHelper == null || resultCode != RESULT_OK) {
                    break;
                }
                Context photoContext = photoHelper.context;
                // Grants this app's own package read and write access to the crop output before
                // its path is used.
                photoContext.grantUriPermission(photoContext.getPackageName(), photoHelper.cropOutputUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Uri croppedUri = photoHelper.cropOutputUri;
                timber.log.Timber.d("Handling new cropped image: %s", croppedUri);
                // Only the file name is saved, not the full path.
                viewModel.saveField(Profile.photoFilename, new File(croppedUri.getPath()).getName());
                // Clearing the old Glide request before loading stops it from putting the previous
                // image back over the new one.
                Glide.with(this).clear(userPhotoView);

                AvatarLoader.LetterOptions options = new AvatarLoader.LetterOptions();
                options.resourceId = R.drawable.default_profile_image;
                AvatarLoader loader = new AvatarLoader(getApplicationContext(), false, false, options,
                        R.dimen.photo_diameter_medium);
                loader.activity = this;
                loader.loadUri(userPhotoView, croppedUri);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public int getLayoutResId() {
        // The base activity inflates this layout, so every findViewById in onCreate runs after
        // super.onCreate.
        return R.layout.activity_edit_profile;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 4001 is handled here. When its first result is granted, the gallery picker
        // starts through photoHelper.
        if (requestCode == 4001 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            photoHelper.galleryPicker.pickPhoto();
        }
    }
}
