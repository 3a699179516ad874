// Stand-in for com.theartofdev.edmodo.cropper.CropImageActivity (Android-Image-Cropper, not served by the
// registry): crops the source image at once to the centred window of the requested aspect ratio, scales it
// inside the requested size and writes it as JPEG to the output uri. It has no crop window to drag.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE);
        Uri source = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        CropImageOptions options = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        Uri output = options.outputUri;
        try {
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                throw new IOException("Cannot decode " + source);
            }
            Bitmap cropped = options.fixAspectRatio ? crop(bitmap, options.aspectRatioX, options.aspectRatioY) : bitmap;
            // Only RESIZE_INSIDE changes the size; the real activity also honours the other size
            // options such as RESIZE_EXACT.
            if (options.outputRequestSizeOptions == CropImageView.RequestSizeOptions.RESIZE_INSIDE) {
                cropped = scaleInside(cropped, options.outputRequestWidth, options.outputRequestHeight);
            }
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, options.outputCompressQuality, out);
            }
            // Only the output uri comes back; the real activity also puts its
            // CROP_IMAGE_EXTRA_RESULT extra in the intent.
            setResult(RESULT_OK, new Intent().setData(output));
        } catch (IOException | RuntimeException e) {
            // Any failure gives RESULT_CANCELED; the real activity reports a failed crop with its
            // own error result code.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static Bitmap crop(Bitmap bitmap, int aspectX, int aspectY) {
        int width = bitmap.getWidth();
        int height = Math.min(bitmap.getHeight(), width * aspectY / aspectX);
        width = height * aspectX / aspectY;
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, width, height);
    }

    private static Bitmap scaleInside(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (maxWidth <= 0 || maxHeight <= 0
                || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
            return bitmap;
        }
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
