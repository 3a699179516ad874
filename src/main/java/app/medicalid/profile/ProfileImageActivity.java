/*
 * Shows a single profile photo full screen. The photo comes either from a stored profile, whose
 * photo URI the repository resolves on its executor, or from a contact URI read through the
 * contacts provider. EXTRA_PROFILE_ID is checked first and wins when both extras are present. With
 * neither extra, or when the contact photo can't be read, the activity finishes.
 */
package app.medicalid.profile;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.ImageView;

import app.medicalid.R;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import app.avatar.AvatarLoader;
import app.database.ProfileRepository;
import app.medicalid.profile.ui.BaseProfileActivity;

import java.io.IOException;
import java.io.InputStream;

import app.medicalid.util.MedicalIdUtils;

public final class ProfileImageActivity extends BaseProfileActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MedicalIdUtils.setupActivity(this);

        // Tapping the icon container closes the activity, running the shared element return
        // transition where the platform supports it.
        findViewById(R.id.linearlayout_icon_container).setOnClickListener(v -> ActivityCompat.finishAfterTransition(ProfileImageActivity.this));

        ImageView photoView = findViewById(R.id.profile_imageview);

        ProfileImageViewModel viewModel = new ViewModelProvider(this).get(ProfileImageViewModel.class);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.containsKey("EXTRA_PROFILE_ID")) {
                Long contactId = extras.getLong("EXTRA_PROFILE_ID");

                ProfileRepository repository = viewModel.profileRepository;

                Context context = viewModel.getApplication();

                long profileId = contactId;

                MutableLiveData<Uri> photoUri = new MutableLiveData<>();

                // The photo URI is resolved off the main thread and delivered through photoUri.
                // The observer then loads it into the image view.
                repository.executor.execute(() -> repository.loadProfilePhoto(profileId, photoUri, context));

                photoUri.observe(this, uri -> createImageLoader().loadUri(photoView, uri));

                return;
            }

            if (extras.containsKey("EXTRA_CONTACT_URI")) {
                Uri contactUri = extras.getParcelable("EXTRA_CONTACT_URI");

                // The URI goes through the view model's LiveData, so loadContactPhoto runs once
                // the activity is started.
                viewModel.photoUri.setValue(contactUri);

                viewModel.photoUri.observe(this, (Uri uri) -> loadContactPhoto(photoView, uri));

                return;
            }
        }

        finish();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Passing 0 and 0 turns off the window animation for the transition that follows this
        // pause.
        overridePendingTransition(0, 0);
    }

    public static class ProfileImageViewModel extends AndroidViewModel {
        public final MutableLiveData<Uri> photoUri = new MutableLiveData<>();
        public final ProfileRepository profileRepository;

        public ProfileImageViewModel(Application application) {
            super(application);

            profileRepository = new ProfileRepository(application.getApplicationContext());
        }
    }

    /**
     * Asks the provider for the high-resolution contact photo where one exists. A null stream or a
     * read error ends with finish.
     */
    public void loadContactPhoto(ImageView photoView, Uri profileUri) {
        InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), profileUri, true);

        if (inputStream != null) {
            try {
                byte[] bytes = com.google.common.io.ByteStreams.toByteArray(inputStream);

                createImageLoader().loadBytes(photoView, bytes);

                // The finally block still closes the stream on this return.
                return;
            } catch (IOException e) {
                timber.log.Timber.e(e);
            } finally {
                com.google.common.io.Closeables.closeQuietly(inputStream);
            }
        }

        finish();
    }

    /**
     * Each call builds a new loader that falls back to the default profile image and uses the
     * large photo diameter.
     */
    public final AvatarLoader createImageLoader() {
        AvatarLoader.LetterOptions options = new AvatarLoader.LetterOptions();

        options.resourceId = R.drawable.default_profile_image;

        AvatarLoader loader = new AvatarLoader(getApplicationContext(), false, false, options, R.dimen.photo_diameter_large);

        loader.activity = this;

        return loader;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_profile_image;
    }
}
