/*
 * Loads avatar images into ImageViews through Glide, showing either a generated letter tile or a
 * resource image as the placeholder and error image. Callers use loadUri or loadBytes, which take
 * a request manager from getRequestManager and build a drawable request. loadImage then assembles
 * the request options and starts the load. The letter tile needs tileProvider, which the
 * constructor creates only when options carries a letter, and each call reuses that provider's
 * canvas, paint and buffers.
 */
package app.avatar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextPaint;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.medicalid.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import app.medicalid.util.GlideRequest;

public class AvatarLoader {
    public LetterTileProvider tileProvider;
    public LetterOptions options;
    public Context context;
    public Activity activity;
    public Fragment fragment;
    public boolean crossFade;
    public boolean circleCrop;
    public int imageSizeRes;

    /**
     * imageSizeRes is a dimension resource id; its pixel size sets the letter tile's width and
     * height.
     */
    public AvatarLoader(Context context, boolean crossFade, boolean circleCrop, LetterOptions options, int imageSizeRes) {
        this.context = context;
        this.crossFade = crossFade;
        this.imageSizeRes = imageSizeRes;
        this.circleCrop = circleCrop;
        this.options = options;

        if (options != null && options.letter != null)
            this.tileProvider = new LetterTileProvider(context);
    }

    public final void loadImage(ImageView imageView, RequestBuilder<Drawable> requestBuilder) {
        // These are the defaults: default_profile_image as error image, and HIGH priority. The branches
        // below may add a placeholder on top.
        RequestOptions requestOptions = RequestOptions.centerCropTransform().error(R.drawable.default_profile_image).priority(Priority.HIGH);

        if (options != null && options.letter != null) {
            // Letter tile: a coloured circle with the upper-case letter centred on it
            int tileSize = (int) context.getResources().getDimension(imageSizeRes);
            char letter = options.letter;
            String key = options.displayName;
            Bitmap bitmap = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_8888);
            int radius = tileSize / 2;
            Canvas canvas = tileProvider.canvas;
            canvas.setBitmap(bitmap);

            TextPaint textPaint = tileProvider.textPaint;
            int color = tileProvider.color;
            if (color == 0) {
                // A provider colour of 0 means no fixed colour, so the display name's hash picks a
                // palette entry, and one name keeps the same colour on every call; for example, a
                // hash of 23 with 8 palette colours gives index 7.
                int index = Math.abs(key.hashCode()) % tileProvider.colors.length();
                color = tileProvider.colors.getColor(index, Color.BLACK);
            }
            textPaint.setColor(color);
            canvas.drawCircle(tileSize / 2.0f, tileSize / 2.0f, radius, textPaint);

            textPaint.setColor(Color.WHITE);
            tileProvider.letterChars[0] = Character.toUpperCase(letter);
            textPaint.setTextSize(radius);
            textPaint.getTextBounds(tileProvider.letterChars, 0, 1, tileProvider.textBounds);
            Rect textBounds = tileProvider.textBounds;
            // The paint's CENTER alignment centres the letter horizontally; the baseline sits half
            // the glyph height below the middle, so a 96 px tile with a 48 px letter 34 px tall
            // puts it at y 48 + 17 = 65.
            canvas.drawText(tileProvider.letterChars, 0, 1, tileSize / 2, tileSize / 2 + (textBounds.bottom - textBounds.top) / 2, textPaint);

            Drawable tile = new BitmapDrawable(context.getResources(), bitmap);
            // The same tile serves as both error and placeholder image, replacing the default
            // error image.
            RequestOptions placeholderOptions = requestOptions.error(tile);
            requestOptions = placeholderOptions.placeholder(tile);
        } else if (options != null && options.resourceId != null) {
            requestOptions = requestOptions.error(options.resourceId);
            requestOptions = requestOptions.placeholder(options.resourceId);
        }

        if (circleCrop) {
            // shared circle-crop options
            requestOptions = requestOptions.apply(RequestOptions.circleCropTransform());
        }

        if (crossFade) {
            // The transition goes on the builder rather than into requestOptions, so cross-fade
            // and circle crop are chosen independently.
            requestBuilder.transition(DrawableTransitionOptions.withCrossFade(300));
        }

        requestBuilder.apply(requestOptions).into(imageView);
    }

    /**
     * Picks the host in order activity, then context, then fragment; because the constructor
     * stores the context it is given, the fragment is reached only when that context was null and
     * no activity was set.
     */
    public final ImageRequestManager getRequestManager() {
        if (activity != null)
            return (ImageRequestManager) Glide.with(activity);

        if (context != null)
            return (ImageRequestManager) Glide.with(context);

        // Glide throws when the fragment has no context.
        return (ImageRequestManager) Glide.with(fragment);
    }

    /**
     * This builds the same builder as ImageRequestManager.load(Uri), then applies the placeholder,
     * crop and transition options.
     */
    public void loadUri(ImageView holder, Uri uri) {
        GlideRequest<Drawable> requestBuilder = (GlideRequest<Drawable>) getRequestManager().asDrawable().load(uri);
        loadImage(holder, requestBuilder);
    }

    /**
     * The raw bytes become the request's model.
     */
    public void loadBytes(ImageView imageView, byte[] data) {
        GlideRequest<Drawable> requestBuilder = (GlideRequest<Drawable>) getRequestManager().asDrawable().load(data);
        loadImage(imageView, requestBuilder);
    }

    /**
     * Either letter or resourceId selects the placeholder; with a letter, displayName seeds the
     * tile colour.
     */
    static public final class LetterOptions {
        public Integer resourceId;
        public Character letter;
        public String displayName;
    }
}
