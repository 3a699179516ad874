package app.medicalid.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

/**
 * Single entry point to the generated Glide request managers.
 */
@SuppressWarnings("unused")
public final class GlideApp {

  private GlideApp() {
    // private constructor to ensure no instances
  }

  /**
   * Each cast assumes Glide is set up to return GlideRequests. Any other RequestManager throws
   * ClassCastException here.
   */
  public static GlideRequests with(@NonNull Fragment fragment) {
    return (GlideRequests) Glide.with(fragment);
  }

  public static GlideRequests with(@NonNull android.app.Activity activity) {
    return (GlideRequests) Glide.with(activity);
  }

  public static GlideRequests with(@NonNull Context context) {
    return (GlideRequests) Glide.with(context);
  }
}
