/*
 * Request manager that builds every request as a GlideRequest and stores every option set as
 * GlideOptions. GlideApp casts Glide's managers to this type. loadUri and loadBytes call the
 * superclass b and cast the result, and the b(Uri) and b(byte[]) overrides route back to them, so
 * every load returns a GlideRequest.
 */
package app.medicalid.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 *  @see GlideApp
 */
public class GlideRequests extends RequestManager {

  public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                       @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  /**
   * A GlideOptions instance is passed through unchanged; any other RequestOptions is first applied
   * to a new GlideOptions, so the stored options always have that type.
   */
  @Override
  public final void a(@NonNull RequestOptions requestOptions) {
    if (requestOptions instanceof GlideOptions) {
      super.a(requestOptions);
      return;
    }
    super.a(new GlideOptions().applyOptions(requestOptions));
  }

  @NonNull
  @Override
  public final <ResourceType> RequestBuilder<ResourceType> a(@NonNull Class<ResourceType> resourceClass) {
    // Builds the GlideRequest from the inherited fields a and b and this manager; the casts in
    // loadUri and loadBytes depend on it.
    return new GlideRequest<>(a, this, resourceClass, b);
  }

  @NonNull
  public final GlideRequest<Drawable> loadUri(@Nullable Uri uri) {
    // Calls super.b rather than b, because this class's b overrides call loadUri and loadBytes,
    // and calling them here would loop forever.
    return (GlideRequest<Drawable>) super.b(uri);
  }

  @NonNull
  public final GlideRequest<Drawable> loadBytes(byte[] bytes) {
    return (GlideRequest<Drawable>) super.b(bytes);
  }

  @Override
  public final RequestBuilder<Drawable> b(Uri uri) {
    return loadUri(uri);
  }

  @Override
  public final RequestBuilder<Drawable> b(byte[] bytes) {
    return loadBytes(bytes);
  }

}
