// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper, not served by the
// registry): only the request size options the app passes.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum RequestSizeOptions {
        RESIZE_INSIDE
    }
}
