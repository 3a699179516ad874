/*
 * Shows one photo at full size, taken from a stored profile or from a device contact depending on
 * which intent extra is present. onCreate picks the source, gets a LiveData of the photo URI and
 * observes it, so each URI it emits is loaded into the image view. A missing extra, an absent
 * contact photo or a failed read closes the activity.
 */
package app.medicalid.activities;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;

import app.medicalid.R;
import app.medicalid.db.ProfileRepository;
import app.medicalid.util.ActivityHelper;
import app.medicalid.util.PhotoLoaderBuilder;
import app.medicalid.util.PhotoLoader;

import com.google.a.d.c_2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Activity for displaying a profile photo.
 */
public final class ProfileImageActivity extends ProfileActivity {

  public static class ProfileImageViewModel extends AndroidViewModel {

    final MutableLiveData<Uri> contactUri;

    final ProfileRepository repository;

    public ProfileImageViewModel(Application application) {
      super(application);
      this.contactUri = new MutableLiveData<>();
      this.repository = ProfileRepository.a(application.getApplicationContext());
    }
  }

  private void onContainerClick(View view) {
    android.support.v4.app.a_2.b(this);
  }

  /**
   * Reads the high-resolution contact photo as a stream and hands it to a fresh loader; a contact
   * with no photo yields a null stream, and that, like a read error, finishes the activity.
   */
  private void loadContactPhoto(ImageView photo, Uri uri) {
    InputStream inputStream =
        ContactsContract.Contacts.openContactPhotoInputStream(
            getContentResolver(), uri, true /* preferHighres */);
    if (inputStream == null) {
      finish();
      return;
    }
    try {
      createPhotoLoader().a(photo, c_2.a(inputStream));
    } catch (IOException e) {
      com.crashlytics.android.a_2.a(e);
      finish();
    } finally {
      // Runs on success and failure alike; a failed close is only reported and does not finish the
      // activity.
      try {
        inputStream.close();
      } catch (IOException e) {
        com.crashlytics.android.a_2.a(e);
      }
    }
  }

  private void loadPhoto(ImageView photo, Uri uri) {
    createPhotoLoader().a(photo, uri);
  }

  /**
   * A new loader is built on each call, sized by the large photo diameter dimension.
   */
  private PhotoLoader createPhotoLoader() {
    return new PhotoLoaderBuilder(
            this /* context */, R.dimen.photo_diameter_large /* rawSizeResId */)
        .a()
        .b();
  }

  @Override
  protected final int getLayoutResId() {
    return R.layout.activity_profile_image;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActivityHelper.a(this /* activity */);

    findViewById(R.id.container)
        .setOnClickListener(
            view -> {
              onContainerClick(view);
            });

    final ImageView photo = (ImageView) findViewById(R.id.photo);
    final ProfileImageViewModel viewModel =
        ViewModelProviders.of(this).get(ProfileImageViewModel.class);

    Bundle extras = getIntent().getExtras();
    if (extras == null) {
      finish();
      return;
    }

    LiveData<Uri> uriData;
    Observer<Uri> observer;
    // The profile id is checked first, so if both extras are present the contact URI is ignored.
    if (extras.containsKey("EXTRA_PROFILE_ID")) {
      Long id = extras.getLong("EXTRA_PROFILE_ID");
      uriData = viewModel.repository.a(id);
      observer =
          (Uri uri) -> {
            loadPhoto(photo, uri);
          };
    } else if (extras.containsKey("EXTRA_CONTACT_URI")) {
      Uri contactUri = extras.getParcelable("EXTRA_CONTACT_URI");
      // Storing the URI in the view model's LiveData lets the observer below receive it through
      // the same path as the profile case.
      viewModel.contactUri.setValue(contactUri);
      uriData = viewModel.contactUri;
      observer =
          (Uri uri) -> {
            loadContactPhoto(photo, uri);
          };
    } else {
      finish();
      return;
    }
    // Observing with the activity as owner delivers values only while it is started and drops the
    // observer when it is destroyed.
    uriData.observe(this /* owner */, observer);
  }

  @Override
  public final void onPause() {
    super.onPause();
    // Zero for both animations suppresses the transition when leaving.
    overridePendingTransition(0 /* enterAnim */, 0 /* exitAnim */);
  }
}
