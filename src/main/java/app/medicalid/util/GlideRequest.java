/*
 * A typed RequestBuilder that GlideRequests creates for each resource class, which lets the load
 * methods there return GlideRequest. The constructor passes its four arguments straight to
 * RequestBuilder, and clone narrows the copied builder to this type.
 */
package app.medicalid.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType>
    implements Cloneable {

  /**
   * app.avatar.ImageRequestManager.as creates these for every resource class.
   */
  public GlideRequest(
      @NonNull Glide glide,
      @NonNull RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass,
      @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> clone() {
    return (GlideRequest<TranscodeType>) super.clone();
  }
}
