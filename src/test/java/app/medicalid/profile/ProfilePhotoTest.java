/*
 * Follows a profile photo end to end. The edit screen's photo menu fires a gallery pick, and the
 * test answers it with a red 400 by 300 PNG. The app then hands the picture to the real cropping
 * activity, whose result leads to a file name stored on the profile row. That profile is then
 * shown with ProfileFragmentTest.show. A tap on the photo opens ProfileImageActivity for the same
 * id, and a tap on its icon container closes it.
 */
package app.medicalid.profile;

import static app.medicalid.profile.ProfileTestSupport.await;
import static app.medicalid.profile.ProfileTestSupport.context;
import static app.medicalid.profile.ProfileTestSupport.newProfile;
import static app.medicalid.profile.ProfileTestSupport.persist;
import static app.medicalid.profile.ProfileTestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.medicalid.R;
import app.medicalid.db.Profile;
import app.medicalid.util.MedicalIdUtils;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePhotoTest {

    @Rule
    public final TestRule state = ProfileTestSupport.cleanState();

    @Test
    public void galleryPhotoIsCroppedStoredAndShownFullScreenOnTap() throws Exception {
        long id = persist(newProfile("Ann"));
        EditProfileActivity activity = EditProfileActivityTest.open(id);
        // Granted before the tap so the flow goes on to the gallery pick this test expects.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        activity.userPhotoView.performClick();
        // Item 0 of the photo popup leads to the gallery, as the ACTION_GET_CONTENT check below
        // shows.
        activity.photoHelper.photoPopup.performItemClick(0);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        File gallery = new File(context().getFilesDir(), "gallery.png");
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(gallery)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the pick with the file's URI, as a gallery app would return it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1003, crop.requestCode);
        // Running CropImageActivity with the app's own intent makes it produce the cropped file
        // and its result. That result is then fed back to the edit screen.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        // The file name is stored asynchronously, so this polls the row until it is set.
        await(() -> stored(id).get(Profile.photoFilename) != null);
        File photo = new File(MedicalIdUtils.getPhotoUri(context(), stored(id).get(Profile.photoFilename)).getPath());
        Bitmap cropped = BitmapFactory.decodeFile(photo.getPath());
        // The 400 by 300 picture comes back as a 300 by 300 square, limited by its shorter side,
        // and is still red at its centre.
        assertEquals(300, cropped.getWidth());
        assertEquals(300, cropped.getHeight());
        assertTrue(Color.red(cropped.getPixel(150, 150)) > 200);

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ViewGroup pager = ProfileFragmentTest.show(host, id).findViewById(R.id.profile_pager);
        // The pager fills asynchronously, so this waits for a child before clicking the first one.
        await(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        Intent fullScreen = shadowOf(host).getNextStartedActivity();
        assertEquals(ProfileImageActivity.class.getName(), fullScreen.getComponent().getClassName());
        // The default of -1 makes a missing extra fail against the real row id.
        assertEquals(id, fullScreen.getLongExtra("EXTRA_PROFILE_ID", -1));

        ProfileImageActivity image = Robolectric.buildActivity(ProfileImageActivity.class, fullScreen).setup().get();
        ImageView imageView = image.findViewById(R.id.profile_imageview);
        // Waits for the picture to load before tapping the close target.
        await(() -> imageView.getDrawable() != null);
        image.findViewById(R.id.linearlayout_icon_container).performClick();
        assertTrue(image.isFinishing());
    }
}
