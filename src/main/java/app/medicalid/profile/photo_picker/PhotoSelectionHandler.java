package app.medicalid.profile.photo_picker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.b_2;

import app.medicalid.R;
import app.medicalid.profile.EditProfileActivity;
import app.medicalid.util.ImageLoaderBuilder;

import com.crashlytics.android.a_2;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

/***
 * This class helps with processing the photo selection process from the popup's interaction to the
 * final file crop.
 */
public class PhotoSelectionHandler
{
    /**
     * The application context of the host activity
     */
    private final Context context;
    private final EditProfileActivity activity;

    /**
     * The actions to carry on the photo selection handler
     */
    private final PhotoSelectionActions actions;

    /**
     * The image view to bind the profile photo selection to
     */
    private ImageView photoView;
    private ListPopupWindow popup;
    private Uri tempPhotoUri;
    public final PhotoListener listener;
    private Uri cacheUri;
    private final long userId;

    /*
     * Constructs a new photo selection handler
     */

    public PhotoSelectionHandler(EditProfileActivity act, PhotoSelectionActions actions, long user)
    {
        activity = act;
        // The application context outlives the activity. It serves files, resources and toasts,
        // while the activity starts requests for results and permissions.
        context = activity.getApplicationContext();
        this.actions = actions;
        userId = user;
        listener = new PhotoListener();
    }

    /**
     * Creates a new temporary jpg file in the external pictures directory, to be used as the
     * output of the crop process after the selection is done.
     */
    private Uri createTempPhotoUri()
    {
        try {
            File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

            if (directory == null) {
                reportUriAllocationFailure();
                return null;
            }

            // The prefix joins user id and current milliseconds, for example user42_<millis>,
            // followed by random digits and .jpg.
            File image = File.createTempFile("user" + userId + '_' +
                    System.currentTimeMillis(), ".jpg", directory);
            return Uri.fromFile(image);
        }
        catch (Exception e) {
            // Any failure is reported and falls through to a null return; callers must check for
            // null.
            a_2.a(e);
        }

        reportUriAllocationFailure();
        return null;
    }

    /**
     * Starts an activity for result, delegating the call to the host class
     *
     * @param intent      the intent to start from the host
     * @param requestCode the request code supplied to assign for the result
     */
    private void startIntentForResult(Intent intent, int requestCode)
    {
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Shows a photo action popup to support the user's action in selecting or taking a photo. The
     * options available are taken from the host class, which also implements a suitable handler
     * for when the selection is complete. The popup is anchored to the bound photo view.
     *
     * @param v the clicked view
     */
    private void showPopup(View v)
    {
        // Only one popup exists at a time. Clicks while it is open are ignored until the dismiss
        // callback clears the field.
        if (popup == null) {
            // The popup anchors to photoView, not to the clicked view, and reads the flags fresh
            // on each build.
            popup = PhotoActionPopup.buildPopup(context, photoView, listener, actions.getPhotoFlags());
            // Clearing the field on dismissal lets the next click build a new popup.
            popup.setOnDismissListener(() -> dismissPopup());
            popup.show();
        }
    }

    /**
     * Binds the photo view on which the selection popup will be anchored from
     * @param view the image view of the photo to bind
     */
    public final void bindPhotoView(ImageView view)
    {
        photoView = view;
        // This replaces any earlier click listener on the view, and must run before showPopup can
        // read photoView.
        photoView.setOnClickListener(this::showPopup);
    }

    /**
     * Handles the activity results of both the avatar crop activity and the photo pick process
     *
     * @param requestCode the request code for the result
     * @param resultCode  the result code
     * @param data        the result data
     *
     * @return true if the result was handled by this handler
     */
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only OK results are handled; other result codes are logged and return false, leaving
        // earlier URIs in place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The user chose an image. We copy the image to the cache uri.
                case 1001: // Camera
                // Camera and gallery share one path, because both were given cacheUri as output
                // and the crop always reads from cacheUri.
                case 1002: // Gallery
                    b.a.a_2.b("Photo taken from camera or gallery");

                    // Without a data URI the image is expected to be at cacheUri already, as when
                    // the camera writes through EXTRA_OUTPUT.
                    if (data != null && data.getData() != null) {
                        try {
                            PhotoUtils.copyUriContent(context, data.getData(), cacheUri);
                        }
                        catch (SecurityException se) {
                            b.a.a_2.c("Did not have read-access to uri: %s", data.getData());
                            // Without read access, no crop is started and the result counts as
                            // unhandled.
                            return false;
                        }
                    }

                    // We get a temp uri and start the crop intent with it as its output.
                    tempPhotoUri = createTempPhotoUri();

                    // A null URI means no crop output file could be created, so the flow ends
                    // here.
                    if (tempPhotoUri != null) {
                        Uri sourceUri = cacheUri;
                        startCropContact(sourceUri, tempPhotoUri); // Begin cropping process
                        return true;
                    }
                    else {
                        return false;
                    }

                // The avatar has been cropped. We hand the cropped photo over to the actions.
                case 1003: // Crop
                    // Grant read and write access to the cropped photo URI
                    context.grantUriPermission(context.getPackageName(), tempPhotoUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // tempPhotoUri is the value stored when the crop began; a new pick replaces
                    // it.
                    actions.onPhotoReady(tempPhotoUri);
                    return true;
            }
        }
        else {
            a_2.a("Error while handling handlePhotoActivityResult, resultCode=" + resultCode);
        }

        return false;
    }

    /**
     * Filter predicate of the temp directory files based on their extension which must be jpg
     *
     * @param dir  the containing directory of the inner file
     * @param name the inner file's name
     * @return true if the extension matches the jpg file type.
     */
    private static boolean isJpegFile(File dir, String name)
    {
        // Serves the cache clearing in PhotoListener. The directory is ignored and only the
        // case-sensitive .jpg suffix counts.
        return name.endsWith(".jpg");
    }

    private static void reportUriAllocationFailure()
    {
        // The storage state goes into the report, since getExternalFilesDir returns null when
        // external storage is unavailable.
        a_2.a("Failed to allocate new cropped photo URI. External storage state: "
                + Environment.getExternalStorageState());
    }

    /**
     * Dismissal callback that sets the popup to null for new popups to be constructed.
     */
    private void dismissPopup()
    {
        // This is reached from the dismiss listener as well. Clearing the field lets showPopup
        // build a new popup.
        popup.dismiss();
        popup = null;
    }

    private void startCropContact(Uri source, Uri output)
    {
        try {
            // getDimension returns pixels, and the cast truncates, so 96.6 becomes 96.
            int cropDimension = (int) activity.getApplicationContext().getResources().getDimension(R.dimen.photo_profile_large);
            b.a.a_2.b("Cropped image size is %d px", cropDimension);
            b.a.a_2.b("Input URI is '%s'", source);

            // Configure the crop options
            CropImage.a_2 helper = new CropImage.a_2(source, (byte) 0);
            helper.b.m = 1;
            helper.b.n = 1;
            helper.b.l = true;
            helper.b.P = false;
            helper.b.O = true;
            helper.b.h = true;
            helper.b.l = true;
            helper.b.I = cropDimension;
            helper.b.J = cropDimension;
            helper.b.K = CropImageView.i.c;
            helper.b.F = output;
            helper.b.H = 98;
            helper.b.a();

            // Build the crop activity intent
            Intent startIntent = new Intent();
            // An explicit class intent, so starting the crop depends on no other app handling it.
            startIntent.setClass(context, CropImageActivity.class);
            Bundle bundle = new Bundle();
            // These keys must match the ones CropImageActivity reads; source and options travel
            // inside one bundle.
            bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", helper.a);
            bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", helper.b);
            startIntent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
            // Request code 1003 selects the crop branch of onActivityResult.
            startIntentForResult(startIntent, 1003); // Crop intent
        }
        catch (Exception e) {
            // Any failure while building or starting the crop ends in a toast, and no crop result
            // will arrive.
            b.a.a_2.b(e, "Cannot crop image");
            Toast.makeText(activity.getApplicationContext(), R.string.photo_picker_not_found_text, Toast.LENGTH_LONG).show();
        }
    }

    public class PhotoListener
            implements PhotoActionPopup.Listener
    {
        /**
         * Resets the photo view to the default placeholder
         */
        @Override
        public final void onRemovePhoto()
        {
            ImageLoaderBuilder builder = new ImageLoaderBuilder(context, R.dimen.photo_diameter_medium);
            builder.noAnimation = true;
            builder.withDefaultPlaceholder().build().loadPhoto(photoView, (byte[]) null);
        }

        /**
         * Clears the temp photos, allocates a new cache uri and starts the camera with it
         */
        @Override
        public final void onTakePhoto()
        {
            try {
                b.a.a_2.b("allocateNewTempPhotoUri");

                // Clear cache
                File dir = context.getCacheDir();
                // Every .jpg in the cache directory is deleted before a new capture, including
                // leftovers from earlier picks.
                if (dir != null) {
                    b.a.a_2.b("Clearing temp photos");
                    for (File f : dir.listFiles(PhotoSelectionHandler::isJpegFile)) {
                        if (f.delete()) {
                            b.a.a_2.b("Deleted %s", f.getName());
                        }
                        else {
                            b.a.a_2.b("Deletion failed for %s", f.getName());
                        }
                    }
                }
                else {
                    b.a.a_2.b("No temp mContactPhoto to delete");
                }

                // cacheUri must be set before the camera starts, because onActivityResult crops
                // from it when the result returns.
                cacheUri = PhotoUtils.createCacheImageUri(context);
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes straight into cacheUri, with read and write grants attached to
                // the intent.
                PhotoUtils.attachOutputUri(cameraIntent, cacheUri);
                // Request code 1001 selects the camera branch of onActivityResult.
                startIntentForResult(cameraIntent, 1001);
            }
            catch (ActivityNotFoundException ex) {
                // ActivityNotFoundException comes from starting the intent when no app can handle
                // it.
                Toast noCameraToast = Toast.makeText(context, R.string.photo_picker_not_found_text, Toast.LENGTH_LONG);
                noCameraToast.show();
            }
        }

        /**
         * Starts a new image view that gets the photo from external storage
         */
        @Override
        public final void onPickPhoto()
        {
            b.a.a_2.b("PICK PHOO");

            // Without read permission, the request goes out under code 4001 and this call returns.
            // Nothing here retries the pick after a grant.
            if (b_2.a(activity, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[] {"android.permission.READ_EXTERNAL_STORAGE"}, 4001);
                return;
            }

            try {
                b.a.a_2.b("allocateNewTempPhotoUri");

                // Clear the cache folder
                File dir = context.getCacheDir();
                if (dir != null) {
                    b.a.a_2.b("Clearing temp photos");
                    for (File f : dir.listFiles(PhotoSelectionHandler::isJpegFile)) {
                        if (f.delete()) {
                            b.a.a_2.b("Deleted %s", f.getName());
                        }
                        else {
                            b.a.a_2.b("Deletion failed for %s", f.getName());
                        }
                    }
                }
                else {
                    b.a.a_2.b("No temp mContactPhoto to delete");
                }

                // A fresh cacheUri gives the gallery result a target for the copy in
                // onActivityResult.
                cacheUri = PhotoUtils.createCacheImageUri(context);

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.setType("image/*");
                PhotoUtils.attachOutputUri(intent, cacheUri);

                // Request code 1002 selects the gallery branch of onActivityResult.
                startIntentForResult(intent, 1002);
            }
            catch (ActivityNotFoundException ex) {
                Toast noCameraToast = Toast.makeText(context, R.string.photo_picker_not_found_text, Toast.LENGTH_LONG);
                noCameraToast.show();
            }
        }
    }

    /**
     * The callback interface for a profile photo selection action
     */
    public interface PhotoSelectionActions
    {
        /**
         * The flags applied at the set of options the photo selection UI shows
         *
         * @return the flags applied
         *
         * @see app.medicalid.profile.photo_picker.PhotoActionPopup.Flags
         */
        int getPhotoFlags();

        /**
         * Invoked once the photo is ready to be set to the UI
         *
         * @param uri   the URI of the cropped photo
         */
        void onPhotoReady(Uri uri);
    }
}
