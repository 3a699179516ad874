// Stand-in for com.theartofdev.edmodo.cropper.CropImage (Android-Image-Cropper, not served by the
// registry): builds the intent that starts CropImageActivity for a source image.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class CropImage {

    static final String EXTRA_BUNDLE = "CROP_IMAGE_EXTRA_BUNDLE";
    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_OUTPUT = "CROP_IMAGE_EXTRA_OUTPUT";
    static final String EXTRA_ASPECT_X = "CROP_IMAGE_EXTRA_ASPECT_X";
    static final String EXTRA_ASPECT_Y = "CROP_IMAGE_EXTRA_ASPECT_Y";
    static final String EXTRA_WIDTH = "CROP_IMAGE_EXTRA_WIDTH";
    static final String EXTRA_HEIGHT = "CROP_IMAGE_EXTRA_HEIGHT";
    static final String EXTRA_QUALITY = "CROP_IMAGE_EXTRA_QUALITY";

    private CropImage() {}

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static final class ActivityBuilder {
        private final Bundle bundle = new Bundle();

        ActivityBuilder(Uri source) {
            bundle.putParcelable(EXTRA_SOURCE, source);
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            bundle.putInt(EXTRA_ASPECT_X, aspectRatioX);
            bundle.putInt(EXTRA_ASPECT_Y, aspectRatioY);
            return this;
        }

        // The stand-in's crop screen has no gestures and no rotate or flip controls: these
        // three options change nothing in it.
        public ActivityBuilder setAllowFlipping(boolean allowFlipping) {
            return this;
        }

        public ActivityBuilder setAllowRotation(boolean allowRotation) {
            return this;
        }

        public ActivityBuilder setMultiTouchEnabled(boolean multiTouchEnabled) {
            return this;
        }

        public ActivityBuilder setRequestedSize(int width, int height, CropImageView.RequestSizeOptions options) {
            bundle.putInt(EXTRA_WIDTH, width);
            bundle.putInt(EXTRA_HEIGHT, height);
            return this;
        }

        public ActivityBuilder setOutputUri(Uri outputUri) {
            bundle.putParcelable(EXTRA_OUTPUT, outputUri);
            return this;
        }

        public ActivityBuilder setOutputCompressQuality(int quality) {
            bundle.putInt(EXTRA_QUALITY, quality);
            return this;
        }

        public Intent getIntent(Context context) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(EXTRA_BUNDLE, bundle);
            return intent;
        }
    }
}
