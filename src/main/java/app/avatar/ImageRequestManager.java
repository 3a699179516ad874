package app.avatar;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import app.medicalid.util.GlideRequest;

/**
 * Every builder it returns is a GlideRequest, so callers may cast the results of asBitmap(),
 * asDrawable(), asGif() and load(Uri).
 */
public class ImageRequestManager extends RequestManager {
    public ImageRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public RequestBuilder as(Class resourceClass) {
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @Override
    public RequestBuilder asBitmap() {
        return (GlideRequest) super.asBitmap();
    }

    @Override
    public RequestBuilder asDrawable() {
        return (GlideRequest) super.asDrawable();
    }

    @Override
    public RequestBuilder asGif() {
        return (GlideRequest) super.asGif();
    }

    @Override
    public RequestBuilder load(Uri uri) {
        // drawable request with the uri set as its model
        return (GlideRequest) asDrawable().load(uri);
    }

    @Override
    public void setRequestOptions(RequestOptions options) {
        // Options of any other type are applied to a new ImageRequestOptions before reaching
        // super.setRequestOptions.
        if (!(options instanceof ImageRequestOptions)) {
            options = new ImageRequestOptions().apply(options);
        }

        super.setRequestOptions(options);
    }
}
