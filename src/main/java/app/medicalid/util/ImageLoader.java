/*
 * Loads a profile image from a Uri or a byte array into an ImageView through a GlideRequests
 * manager, with an optional circle transform, a no-animation option and a placeholder. A
 * Placeholder with a letter gets a tile from LetterTileProvider, sized to the pixel value of
 * sizeRes; a Placeholder with only a drawable resource uses that resource. The public load methods
 * pick a request manager and start the request. The private load then builds the RequestOptions
 * and attaches them and the target view.
 */
package app.medicalid.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.medicalid.R;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.d.c.c_2;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {
    private Context context;
    private android.app.Activity activity;
    private Fragment fragment;

    private boolean circle;
    private boolean noAnimation;
    private Placeholder placeholder;
    private int sizeRes;
    private LetterTileProvider letterTiles;

    public static final class Placeholder {
        public Character letter;
        public String displayName;
        public Integer drawableRes;
    }

    public ImageLoader(android.app.Activity activity, boolean circle, boolean noAnimation, Placeholder placeholder, int sizeRes) {
        // Keeps the application context as context and the activity itself only for choosing the
        // request manager.
        this(activity.getApplicationContext(), circle, noAnimation, placeholder, sizeRes);
        this.activity = activity;
    }

    public ImageLoader(Fragment fragment, boolean circle, boolean noAnimation, Placeholder placeholder, int sizeRes) {
        // fragment.getContext() is null when the fragment is not attached; only in that case does
        // requestManager fall through to the fragment.
        this(fragment.getContext(), circle, noAnimation, placeholder, sizeRes);
        this.fragment = fragment;
    }

    public ImageLoader(Context context, boolean circle, boolean noAnimation, Placeholder placeholder, int sizeRes) {
        this.context = context;
        this.circle = circle;
        this.sizeRes = sizeRes;
        this.noAnimation = noAnimation;
        this.placeholder = placeholder;
        // The tile provider is created only when a letter is set, so any use of letterTiles must
        // first check hasLetterPlaceholder.
        if(hasLetterPlaceholder()) {
            letterTiles = new LetterTileProvider(context);
        }
    }

    private void load(ImageView imageView, RequestBuilder<Drawable> task) {
        RequestOptions options = RequestOptions.i().a(R.drawable.default_profile_image)
                .a(Priority.HIGH);
        // The letter check comes first: a Placeholder that has both a letter and drawableRes gets
        // the letter tile, and the resource is ignored.
        if(hasLetterPlaceholder()) {
            // Converts the dimension resource to whole pixels by truncation, so a 40.5 px
            // dimension gives a 40×40 tile.
            int size = (int) context.getResources().getDimension(sizeRes);
            BitmapDrawable letterDrawable = new BitmapDrawable(context.getResources(), letterTiles.createTile(placeholder.letter, placeholder.displayName, size, size));
            options = options.a(letterDrawable)
                    .b(letterDrawable);
        } else if(hasDrawablePlaceholder()) {
            options = options.a(placeholder.drawableRes.intValue())
                             .b(placeholder.drawableRes.intValue());
        }
        if(noAnimation) options = options.b(RequestOptions.j());
        if(circle) task = task.a(c_2.b());
        // Options are rebuilt on every call, so no setting carries over from one load to the next.
        task.a(options).a(imageView);
    }

    private boolean hasDrawablePlaceholder() {
        return placeholder != null && placeholder.drawableRes != null;
    }

    private boolean hasLetterPlaceholder() {
        return placeholder != null && placeholder.letter != null;
    }

    /**
     * The activity takes precedence, then the context. The fragment is used only when context is
     * null.
     */
    private GlideRequests requestManager() {
        if(activity != null) {
            return GlideApp.with(activity);
        } else if(context != null) {
            return GlideApp.with(context);
        } else {
            return GlideApp.with(fragment);
        }
    }

    public final void load(ImageView imageView, Uri uri) {
        load(imageView, requestManager().loadUri(uri));
    }

    public final void load(ImageView imageView, byte[] bytes) {
        load(imageView, requestManager().loadBytes(bytes));
    }

}
