/*
 * Collects settings for an ImageLoader and creates the loader in build, starting from either an
 * activity or a plain context plus a dimension resource for the placeholder size. withLetter and
 * withDefaultPlaceholder fill the single Placeholder object that this builder owns;
 * withoutAnimation sets the no-animation flag.
 */
package app.medicalid.util;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.medicalid.R;

public class ImageLoaderBuilder {
    private android.app.Activity activity;
    private Fragment fragment;
    private Context context;

    private boolean circle;
    public boolean noAnimation;
    /**
     * Never null, so ImageLoader always gets a Placeholder. The same object goes to every loader
     * built, so changing the builder after build also changes loaders already built.
     */
    private ImageLoader.Placeholder placeholder = new ImageLoader.Placeholder();
    private int sizeRes;

    public ImageLoaderBuilder(android.app.Activity activity, int sizeRes) {
        this.activity = activity;
        this.sizeRes = sizeRes;
    }

    public ImageLoaderBuilder(Context context, int sizeRes) {
        this.context = context;
        this.sizeRes = sizeRes;
    }

    private ImageLoaderBuilder setPlaceholderLetter(char letter, String displayName) {
        placeholder.letter = letter;
        placeholder.displayName = displayName;
        return this;
    }

    public final ImageLoaderBuilder withoutAnimation() {
        noAnimation = true;
        return this;
    }

    public final ImageLoaderBuilder withLetter(String name) {
        // A null name throws NullPointerException, and an empty name sets no letter, so no tile is
        // drawn. For "Anna" the letter is 'A' and displayName is "Anna".
        if(name.length() > 0) setPlaceholderLetter(name.charAt(0), name);
        return this;
    }

    /**
     * If a letter is also set, ImageLoader draws the letter tile and ignores this resource.
     */
    public final ImageLoaderBuilder withDefaultPlaceholder() {
        placeholder.drawableRes = R.drawable.default_profile_image;
        return this;
    }

    /**
     * The activity takes precedence over the context, the same order ImageLoader uses when it
     * picks a request manager.
     */
    public final ImageLoader build() {
        if(activity != null) {
            return new ImageLoader(activity, circle, noAnimation, placeholder, sizeRes);
        } else if(context != null) {
            return new ImageLoader(context, circle, noAnimation, placeholder, sizeRes);
        } else {
            return new ImageLoader(fragment, circle, noAnimation, placeholder, sizeRes);
        }
    }
}
