// Stand-in for com.theartofdev.edmodo.cropper.CropImageOptions (Android-Image-Cropper, not served by the
// registry): the crop options the app sets, checked by validate() and carried to CropImageActivity in an intent.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class CropImageOptions implements Parcelable {

    public static final Creator<CropImageOptions> CREATOR = new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            return new CropImageOptions(in);
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };

    // The stand-in's crop screen has no gestures and no rotate or flip controls: these three
    // options are carried but change nothing in it.
    public boolean autoZoomEnabled;
    public boolean fixAspectRatio;
    public int aspectRatioX;
    public int aspectRatioY;
    public Uri outputUri;
    public int outputCompressQuality;
    public int outputRequestWidth;
    public int outputRequestHeight;
    public CropImageView.RequestSizeOptions outputRequestSizeOptions;
    public boolean allowRotation;
    public boolean allowFlipping;

    /**
     * Every field starts at zero, false or null; the real constructor sets defaults such as a 1:1
     * aspect ratio, quality 90 and rotation and flipping allowed.
     */
    public CropImageOptions() {}

    protected CropImageOptions(Parcel in) {
        autoZoomEnabled = in.readByte() != 0;
        fixAspectRatio = in.readByte() != 0;
        aspectRatioX = in.readInt();
        aspectRatioY = in.readInt();
        outputUri = in.readParcelable(Uri.class.getClassLoader());
        outputCompressQuality = in.readInt();
        outputRequestWidth = in.readInt();
        outputRequestHeight = in.readInt();
        String sizeOptions = in.readString();
        outputRequestSizeOptions = sizeOptions == null ? null : CropImageView.RequestSizeOptions.valueOf(sizeOptions);
        allowRotation = in.readByte() != 0;
        allowFlipping = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (autoZoomEnabled ? 1 : 0));
        dest.writeByte((byte) (fixAspectRatio ? 1 : 0));
        dest.writeInt(aspectRatioX);
        dest.writeInt(aspectRatioY);
        dest.writeParcelable(outputUri, flags);
        dest.writeInt(outputCompressQuality);
        dest.writeInt(outputRequestWidth);
        dest.writeInt(outputRequestHeight);
        dest.writeString(outputRequestSizeOptions == null ? null : outputRequestSizeOptions.name());
        dest.writeByte((byte) (allowRotation ? 1 : 0));
        dest.writeByte((byte) (allowFlipping ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Throws when an option is out of its range.
    public void validate() {
        // Only these three ranges are checked; the real validate also rejects bad zoom, touch
        // radius and crop window size limits.
        if (fixAspectRatio && (aspectRatioX <= 0 || aspectRatioY <= 0)) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        if (outputCompressQuality < 0 || outputCompressQuality > 100) {
            throw new IllegalArgumentException("Cannot set output compress quality outside 0 to 100.");
        }
        if (outputRequestWidth < 0 || outputRequestHeight < 0) {
            throw new IllegalArgumentException("Cannot set request width or height value to a number less than 0.");
        }
    }
}
