package app.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Every builder it returns is an ImageRequestBuilder, so callers may cast the results of m(), n(),
 * o() and q(Uri).
 */
public class ImageRequestManager extends d.b.a.j_2 {
    public ImageRequestManager(d.b.a.c_2 glide, d.b.a.o.h_2 lifecycle, d.b.a.o.m treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public d.b.a.i_2 l(Class resourceClass) {
        return new ImageRequestBuilder<>(b_4, this, resourceClass, c);
    }

    @Override
    public d.b.a.i_2 m() {
        return (ImageRequestBuilder) l(Bitmap.class).b(d.b.a.j_2.m);
    }

    @Override
    public d.b.a.i_2 n() {
        return (ImageRequestBuilder) super.n();
    }

    @Override
    public d.b.a.i_2 o() {
        return (ImageRequestBuilder) super.o();
    }

    @Override
    public d.b.a.i_2 q(Uri uri) {
        // drawable request with the uri set as its model
        ImageRequestBuilder requestBuilder = (ImageRequestBuilder) n();
        // These are the same two steps AvatarLoader.loadUri performs on a builder from n().
        requestBuilder.G = uri;
        requestBuilder.J = true;
        return requestBuilder;
    }

    @Override
    public void t(d.b.a.r.e_2 options) {
        // Options of any other type go through H on a new ImageRequestOptions before reaching
        // super.t.
        if (!(options instanceof ImageRequestOptions)) {
            options = (d.b.a.r.e_2) new ImageRequestOptions().H(options);
        }

        super.t(options);
    }
}
