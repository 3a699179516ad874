// Stand-in for com.theartofdev.edmodo.cropper.CropImage (Android-Image-Cropper, not served by the
// registry): the intent keys CropImageActivity reads.
package com.theartofdev.edmodo.cropper;

public final class CropImage {

    public static final String CROP_IMAGE_EXTRA_BUNDLE = "CROP_IMAGE_EXTRA_BUNDLE";
    public static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    public static final String CROP_IMAGE_EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS";

    private CropImage() {}
}
