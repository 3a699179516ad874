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
        Bundle options = getIntent().getBundleExtra(CropImage.EXTRA_BUNDLE);
        Uri source = options.getParcelable(CropImage.EXTRA_SOURCE);
        Uri output = options.getParcelable(CropImage.EXTRA_OUTPUT);
        try {
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                throw new IOException("Cannot decode " + source);
            }
            Bitmap cropped = crop(bitmap, options.getInt(CropImage.EXTRA_ASPECT_X, 0),
                    options.getInt(CropImage.EXTRA_ASPECT_Y, 0));
            cropped = scaleInside(cropped, options.getInt(CropImage.EXTRA_WIDTH, 0),
                    options.getInt(CropImage.EXTRA_HEIGHT, 0));
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, options.getInt(CropImage.EXTRA_QUALITY, 90), out);
            }
            setResult(RESULT_OK, new Intent().setData(output));
        } catch (IOException | RuntimeException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static Bitmap crop(Bitmap bitmap, int aspectX, int aspectY) {
        if (aspectX <= 0 || aspectY <= 0) {
            return bitmap;
        }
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
