/*
 * Runs the profile photo flow for the edit-profile screen. showPhotoOptions opens a popup wired to
 * a GalleryPicker. Its pickPhoto either asks for storage-read permission or, once that is granted,
 * calls resetTempImage to get a fresh cache-backed content URI and launches a content chooser.
 * resetTempImage deletes every ".jpg" in the cache directory before naming a new timestamped file,
 * so only the newest temporary image is kept. createCropIntent builds a square-crop request for
 * the cropper library that writes a resized image to a given destination. tempPhotoUri is the
 * state shared between these steps.
 */
package app.photo;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.medicalid.R;
import app.medicalid.profile.EditProfileActivity;

import app.medicalid.util.MedicalIdUtils;

import app.medicalid.profile.ui.EditProfileColumnProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProfilePhotoManager {
  public final EditProfileActivity activity;
  public final Context context;
  public final ProfileFormOwner host;
  public final long profileId;
  /**
   * Content URI of the newest temporary file. It is replaced on each resetTempImage call, which
   * also deletes the file behind the previous value.
   */
  public Uri tempPhotoUri;
  public Uri cropOutputUri;
  public ImageView photoView;
  /**
   * Non-null only while a popup is showing, which stops a second tap from stacking another popup.
   */
  public ListPopupWindow photoPopup;

  public final GalleryPicker galleryPicker;

  public ProfilePhotoManager(
      EditProfileActivity activity,
      ProfileFormOwner host,
      long profileId) {
    this.activity = activity;
    this.context = activity.getApplicationContext();
    this.host = host;
    this.profileId = profileId;
    this.galleryPicker = new GalleryPicker();
  }

  /**
   * Does nothing while a popup is already open. host must also implement
   * EditProfileColumnProvider, or the cast throws ClassCastException.
   */
  public void showPhotoOptions(View v) {
    if (photoPopup == null) {
      photoPopup = MedicalIdUtils.createPhotoPopup(
          context,
          photoView,
          galleryPicker,
          ((EditProfileColumnProvider) host).getColumnCount());
      // Clearing the field on dismiss lets the next tap build a fresh popup.
      photoPopup.setOnDismissListener(() -> {
        photoPopup.dismiss();
        photoPopup = null;
      });
      photoPopup.show();
    }
  }

  /**
   * Allocates a new temporary image URI, cleaning up any now-unnecessary
   * image files created by prior operations in the process.
   */
  public static void resetTempImage(ProfilePhotoManager manager) {
    timber.log.Timber.d("allocateNewTempPhotoUri", new Object[0]);

    File cacheDir = manager.context.getCacheDir();
    // When a cache directory exists, every .jpg in it is deleted. A failed delete is only logged
    // and the loop moves on.
    if (cacheDir != null) {
      timber.log.Timber.d("Clearing temp photos", new Object[0]);
      // To keep things tidy, let's clean up any old generated photos
      // from the cache directory before creating a new one
      File[] tempPhotos = cacheDir.listFiles(JpegFileFilter.INSTANCE);
      for (File tempPhoto : tempPhotos) {
        if (tempPhoto.delete()) {
          timber.log.Timber.d("Deleted %s", new Object[] {tempPhoto.getName()});
        } else {
          timber.log.Timber.d("Deletion failed for %s", new Object[] {tempPhoto.getName()});
        }
      }
    } else {
      timber.log.Timber.d("No temp mContactPhoto to delete", new Object[0]);
    }

    // generate a temp URI where we will store the next new image
    Context context = manager.context;
    // This authority must name a FileProvider whose configured paths include the cache directory,
    // or getUriForFile fails.
    String tag = context.getResources().getString(R.string.file_provider_authorities);
    // names include a date/time stamp to prevent re-use of the same file names
    SimpleDateFormat format = new SimpleDateFormat("'user-'yyyyMMdd-HHmmss", Locale.US);
    // Resolution is whole seconds: a call at 14:05:09 gives a name ending "-140509.jpg", so two
    // calls in the same second produce the same name.
    String imageFileName = format.format(new Date(System.currentTimeMillis())) + ".jpg";
    File baseDir = context.getCacheDir();
    baseDir.mkdirs();
    File photoFile = new File(new File(baseDir, imageFileName).getAbsolutePath());
    // content URI for the file, resolved through the provider's path strategy
    Uri photoUri = FileProvider.getUriForFile(context, tag, photoFile);

    timber.log.Timber.d("generateTempImageUri %s", new Object[] {photoUri});
    manager.tempPhotoUri = photoUri;
  }



  /**
   * Inner class so it can reach the outer activity, context and tempPhotoUri.
   */
  public class GalleryPicker implements PhotoPickCallback {
    public void pickPhoto() {
      timber.log.Timber.d("PICK PHOO", new Object[0]);
      // Without the permission, only the request (code 4001) is made and nothing is launched, so
      // pickPhoto must be called again after the grant.
      if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        androidx.core.app.ActivityCompat.requestPermissions(activity,
            new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
            4001);
      } else {
        try {
          // Allocates the URI first, so outputUri below is the freshly created file, not a
          // previous one.
          resetTempImage(ProfilePhotoManager.this);
          Uri outputUri = tempPhotoUri;
          Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
          intent.setType("image/*");
          intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
          // The output URI is also put in ClipData so the read/write grant flags cover it; on
          // their own, the flags apply to the intent's data and ClipData URIs, not to extras.
          intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outputUri));
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          // Request code 1002 is how the activity's result handling recognises this pick.
          activity.startActivityForResult(intent, 1002);
        } catch (ActivityNotFoundException anfe) {
          // Reached when no installed app handles ACTION_GET_CONTENT for images.
          Toast.makeText(
              context,
              R.string.photo_picker_not_found_text,
              Toast.LENGTH_LONG)
              .show();
        }
      }
    }
  }

  public final Intent createCropIntent(Uri sourceUri, Uri destUri) {
    // getDimension returns pixels for the current density, truncated here to int; for example 96dp
    // at density 2.0 gives 192.
    int photoDimen = (int) activity.getApplicationContext().getResources().getDimension(R.dimen.photo_profile_large);
    timber.log.Timber.d("Cropped image size is %d px", new Object[] {photoDimen});
    timber.log.Timber.d("Input URI is '%s'", new Object[] {sourceUri});
    com.theartofdev.edmodo.cropper.CropImageOptions options = new com.theartofdev.edmodo.cropper.CropImageOptions();
    // A fixed 1:1 ratio keeps the crop square, matching the equal width and height requested
    // below.
    options.aspectRatioX = 1;
    options.aspectRatioY = 1;
    options.fixAspectRatio = true;
    options.allowFlipping = false;
    options.allowRotation = true;
    options.autoZoomEnabled = true;
    options.fixAspectRatio = true;
    // RESIZE_INSIDE scales the result uniformly so neither side exceeds photoDimen.
    com.theartofdev.edmodo.cropper.CropImageView.RequestSizeOptions scaleType =
        com.theartofdev.edmodo.cropper.CropImageView.RequestSizeOptions.RESIZE_INSIDE;
    options.outputRequestWidth = photoDimen;
    options.outputRequestHeight = photoDimen;
    options.outputRequestSizeOptions = scaleType;
    options.outputUri = destUri;
    // JPEG-style compression quality on a 0–100 scale.
    options.outputCompressQuality = 98;

    Context ctxt = context;

    // Checks the option values now, so bad combinations fail here rather than inside the crop
    // screen.
    options.validate();

    Intent intent = new Intent();
    intent.setClass(ctxt, com.theartofdev.edmodo.cropper.CropImageActivity.class);

    Bundle bundle = new Bundle();
    // The crop activity finds the source and options under these keys, nested in one bundle, so
    // the key strings must stay as written.
    bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", sourceUri);
    bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options);
    intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
    return intent;
  }

  /**
   * Declared type of host, although showPhotoOptions casts host to EditProfileColumnProvider
   * instead.
   */
  public interface ProfileFormOwner {
    int getColumnCount();
  }
}
