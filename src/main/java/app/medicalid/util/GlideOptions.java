/*
 * Subclasses RequestOptions so that applying options and cloning both return this type. b
 * delegates to applyOptions, and both applyOptions and clone cast the superclass result to
 * GlideOptions.
 */
package app.medicalid.util;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;

public final class GlideOptions extends RequestOptions implements Cloneable {

  public final GlideOptions applyOptions(@NonNull RequestOptions options) {
    return (GlideOptions) super.b(options);
  }

  @NonNull
  @Override
  public final RequestOptions b(@NonNull RequestOptions options) {
    return applyOptions(options);
  }

  @NonNull
  @Override
  @SuppressWarnings("CheckResult")
  public final Object clone() {
    return (GlideOptions) super.h();
  }

}
