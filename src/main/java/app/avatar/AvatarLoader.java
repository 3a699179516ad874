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
import d.b.a.r.e_2;

/**
 * Loads avatars into an ImageView, with an optional letter-tile or resource placeholder, a circle
 * crop and a cross-fade.
 */
public class AvatarLoader {
    public LetterTileProvider tileProvider;
    public LetterOptions options;
    public Context context;
    public Activity activity;
    public Fragment fragment;
    public boolean crossFade;
    public boolean circleCrop;
    public int imageSizeRes;

    public AvatarLoader(Context context, boolean crossFade, boolean circleCrop, LetterOptions options, int imageSizeRes) {
        this.context = context;
        this.crossFade = crossFade;
        this.imageSizeRes = imageSizeRes;
        this.circleCrop = circleCrop;
        this.options = options;

        // The tile provider exists only when a letter is given, which is the only case in which
        // loadImage reads it.
        if (options != null && options.letter != null)
            this.tileProvider = new LetterTileProvider(context);
    }

    public final void loadImage(ImageView imageView, d.b.a.i_2<Drawable> requestBuilder) {
        // These are the defaults: default_profile_image through j, and HIGH priority. The branches
        // below may add a placeholder on top.
        e_2 requestOptions = (e_2) e_2.F().j(R.drawable.default_profile_image).v(d.b.a.f_2.HIGH);

        if (options != null && options.letter != null) {
            // Letter tile: a coloured circle with the upper-case letter centred on it
            int tileSize = (int) context.getResources().getDimension(imageSizeRes);
            char letter = options.letter;
            String key = options.displayName;
            Bitmap bitmap = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_8888);
            int radius = tileSize / 2;
            // The provider's Canvas, paint, bounds and char buffer are reused by every tile. Each
            // call draws into a fresh bitmap.
            Canvas canvas = tileProvider.canvas;
            canvas.setBitmap(bitmap);

            TextPaint textPaint = tileProvider.textPaint;
            int color = tileProvider.color;
            // A colour of 0 means none is fixed. The colour then comes from hashing displayName,
            // so a name always gets the same colour. For example, hash -17 with 8 colours gives
            // index 1.
            if (color == 0) {
                int index = Math.abs(key.hashCode()) % tileProvider.colors.length();
                color = tileProvider.colors.getColor(index, Color.BLACK);
            }
            textPaint.setColor(color);
            canvas.drawCircle(tileSize / 2.0f, tileSize / 2.0f, radius, textPaint);

            textPaint.setColor(Color.WHITE);
            tileProvider.letterChars[0] = Character.toUpperCase(letter);
            // The letter height equals the radius, half the tile: a 96 px tile gets a 48 px
            // letter.
            textPaint.setTextSize(radius);
            textPaint.getTextBounds(tileProvider.letterChars, 0, 1, tileProvider.textBounds);
            Rect textBounds = tileProvider.textBounds;
            // The baseline drops by half the glyph height so the letter is vertically centred. For
            // example, bounds of -34..0 in a 96 px tile give y = 48 + 17 = 65.
            canvas.drawText(tileProvider.letterChars, 0, 1, tileSize / 2, tileSize / 2 + (textBounds.bottom - textBounds.top) / 2, textPaint);

            Drawable tile = new BitmapDrawable(context.getResources(), bitmap);
            e_2 placeholderOptions = (e_2) requestOptions.k(tile);
            requestOptions = (e_2) placeholderOptions.u(tile);
        } else if (options != null && options.resourceId != null) {
            requestOptions = (e_2) requestOptions.j(options.resourceId);
            requestOptions = (e_2) requestOptions.t(options.resourceId);
        }

        if (circleCrop) {
            // shared circle-crop options, created on first use
            if (e_2.D == null) {
                e_2.D = (e_2) new e_2().e().c();
            }
            requestOptions = (e_2) requestOptions.b(e_2.D);
        }

        if (crossFade) {
            d.b.a.k_2 transition = new d.b.a.n.w.e.c_2();
            d.b.a.r.i.a_2 transitionFactory = new d.b.a.r.i.a_2(300, false);
            d.b.a.t.j_2.r(transitionFactory, "Argument must not be null");
            transition.b = transitionFactory;
            requestBuilder.Q(transition);
        }

        requestBuilder.b(requestOptions).K(imageView);
    }

    /**
     * The scope is chosen in order: activity, then context, then fragment. The fragment path needs
     * an attached fragment.
     */
    public final ImageRequestManager getRequestManager() {
        if (activity != null)
            return (ImageRequestManager) d.b.a.c_2.c(activity).b(activity);

        if (context != null)
            return (ImageRequestManager) d.b.a.c_2.e(context);

        d.b.a.o.l retriever = d.b.a.c_2.c(fragment.getContext());
        // This check throws with the message below when the fragment has no context.
        d.b.a.t.j_2.r(fragment.getContext(),
                "You cannot start a load on a fragment before it is attached or after it is destroyed");
        d.b.a.j_2 requestManager;
        // When k_2.j() is true, the application context is used instead of the child fragment
        // manager.
        if (d.b.a.t.k_2.j()) {
            requestManager = retriever.c(fragment.getContext().getApplicationContext());
        } else {
            b.n.d.o childFragmentManager = fragment.getChildFragmentManager();
            requestManager = retriever.h(fragment.getContext(), childFragmentManager, fragment, fragment.isVisible());
        }
        return (ImageRequestManager) requestManager;
    }

    /**
     * This builds the same builder as ImageRequestManager.q, then applies the placeholder, crop
     * and transition options.
     */
    public void loadUri(ImageView holder, Uri uri) {
        ImageRequestBuilder requestBuilder = (ImageRequestBuilder) getRequestManager().n();
        requestBuilder.G = uri;
        requestBuilder.J = true;
        loadImage(holder, requestBuilder);
    }

    /**
     * The raw bytes become the request's model via O.
     */
    public void loadBytes(ImageView imageView, byte[] data) {
        ImageRequestBuilder requestBuilder = (ImageRequestBuilder) getRequestManager().n().O(data);
        loadImage(imageView, requestBuilder);
    }

    /**
     * A letter takes priority over resourceId. With a letter and no fixed colour, displayName must
     * be non-null because its hash picks the colour.
     */
    static public final class LetterOptions {
        public Integer resourceId;
        public Character letter;
        public String displayName;
    }
}
