package app.medicalid.profile.photo_picker;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.medicalid.R;

import b.a.a_2;

import com.google.a.d.c_2;
import com.google.a.d.d;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Utility class for specific photo utility functions
 */
public class PhotoUtils
{
    /**
     * Returns a new cache image URI. The URI is used for saving and retrieving images. These images
     * are temporary, full-size images. The files are saved to the application's cache directory,
     * and the URI is leveraged through {@link FileProvider#getUriForFile(Context, String, File)}.
     *
     * @return A new temporary image URI.
     */
    public static Uri createCacheImageUri(Context context)
    {
        // The authority must equal the one declared for the FileProvider, or getUriForFile throws.
        String authority = context.getResources().getString(R.string.file_provider_authorities);

        // Names have one-second resolution, as user-yyyyMMdd-HHmmss.jpg, so two calls in the same
        // second share one file. Locale.US keeps the digits ASCII.
        SimpleDateFormat sdf = new SimpleDateFormat("'user-'yyyyMMdd-HHmmss", Locale.US);
        long now = System.currentTimeMillis();
        String imageName = sdf.format(new Date(now)) + ".jpg";

        File cameraImagePath = context.getCacheDir();
        cameraImagePath.mkdirs();
        String filename = new File(cameraImagePath, imageName).getAbsolutePath();
        // A FileProvider content URI, not a file URI, lets another app write here once the grant
        // flags apply.
        Uri uri = FileProvider.getUriForFile(context, authority, new File(filename));

        a_2.b("generateTempImageUri %s", uri);
        return uri;
    }

    @TargetApi(16)
    public static void attachOutputUri(Intent cameraIntent, Uri cacheImageUri)
    {
        // EXTRA_OUTPUT alone carries no URI grant. On API 16 and above, the ClipData copy makes
        // the read and write flags below cover this URI.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cacheImageUri);
        if (Build.VERSION.SDK_INT >= 16) {
            // Intent#setClipData is only available from API 16
            cameraIntent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, cacheImageUri));
        }
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /**
     * Copy data from input URI to a cache URI. This method pipes a photo from a potentially external source
     * to the application's internal storage. This method takes advantage of both {@link
     * InputStream} as well as {@link AssetFileDescriptor#createOutputStream}.
     *
     * @param context Context used to access file.
     * @param inUri   The {@link Uri} containing the content to be written.
     * @param outUri  The {@link Uri} where the image should be written.
     *
     * @return True if the copy was successful
     */
    public static boolean copyUriContent(Context context, Uri inUri, Uri outUri)
    {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = context.getContentResolver().openInputStream(inUri);
            // Opened in rw mode on the cache URI, so the copied image replaces the file's content.
            fos = context
                    .getContentResolver()
                    .openAssetFileDescriptor(outUri, "rw")
                    .createOutputStream();

            long byteCount = c_2.a(is, fos);
            a_2.a("Wrote %s bytes for mContactPhoto %s", byteCount, inUri.toString());
            return true;
        }
        catch (IOException e) {
            a_2.b(e, "Failed to write mContactPhoto: %s", inUri.toString());
            com.crashlytics.android.a_2.a(e);
            return false;
        }
        catch (NullPointerException e) {
            com.crashlytics.android.a_2.a(e);
            return false;
        }
        finally {
            // Both streams are closed whether or not the copy succeeded, and either may still be
            // null.
            d.a(is);
            d.a(fos);
        }
    }

}
