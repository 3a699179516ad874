package app.medicalid.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType>
    implements Cloneable {

  /**
   * Package-private; GlideRequests.a creates these for every resource class.
   */
  GlideRequest(
      @NonNull Glide glide,
      @NonNull RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass,
      @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @NonNull
  @Override
  public Object clone() {
    // The cast assumes super.a returns the same subtype; a plain RequestBuilder would throw.
    return (GlideRequest<TranscodeType>) super.a();
  }
}
