/*
 * Narrows the return type of Glide's RequestOptions builder methods so that chained calls keep the
 * ImageRequestOptions type. Each override calls the superclass method unchanged and casts its
 * result; none adds or alters an option. The casts hold as long as the superclass hands back
 * either this object or a copy made through clone(), because Object.clone keeps the runtime class.
 */
package app.avatar;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class ImageRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public ImageRequestOptions transform(@NonNull Transformation<Bitmap> m) {
        return (ImageRequestOptions) super.transform(m);
    }

    @Override
    public ImageRequestOptions useAnimationPool(boolean b) {
        return (ImageRequestOptions) super.useAnimationPool(b);
    }

    /**
     * Copies the options set on other onto this object, so values from other replace ones already
     * set here.
     */
    @Override
    public ImageRequestOptions apply(@NonNull BaseRequestOptions<?> other) {
        return (ImageRequestOptions) super.apply(other);
    }

    /**
     * After autoClone, later changes go to a copy instead of this object; the copy still casts
     * because it comes from clone().
     */
    @Override
    public ImageRequestOptions autoClone() {
        return (ImageRequestOptions) super.autoClone();
    }

    /**
     * The copy keeps this runtime class, which is what lets the cast succeed.
     */
    @Override
    public ImageRequestOptions clone() {
        return (ImageRequestOptions) super.clone();
    }

    @Override
    public ImageRequestOptions centerCrop() {
        return (ImageRequestOptions) super.centerCrop();
    }

    @Override
    public ImageRequestOptions circleCrop() {
        return (ImageRequestOptions) super.circleCrop();
    }

    @Override
    public ImageRequestOptions decode(@NonNull Class<?> aClass) {
        return (ImageRequestOptions) super.decode(aClass);
    }

    @Override
    public ImageRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (ImageRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public ImageRequestOptions downsample(@NonNull DownsampleStrategy m) {
        return (ImageRequestOptions) super.downsample(m);
    }

    @Override
    public ImageRequestOptions error(int i) {
        return (ImageRequestOptions) super.error(i);
    }

    @Override
    public ImageRequestOptions error(Drawable drawable) {
        return (ImageRequestOptions) super.error(drawable);
    }

    /**
     * Once locked, Glide rejects further changes to this object unless autoClone was set.
     */
    @Override
    public ImageRequestOptions lock() {
        return (ImageRequestOptions) super.lock();
    }

    @Override
    public ImageRequestOptions optionalCenterCrop() {
        return (ImageRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public ImageRequestOptions optionalCenterInside() {
        return (ImageRequestOptions) super.optionalCenterInside();
    }

    @Override
    public ImageRequestOptions optionalFitCenter() {
        return (ImageRequestOptions) super.optionalFitCenter();
    }

    /**
     * The two arguments are the target width and height in pixels.
     */
    @Override
    public ImageRequestOptions override(int i, int i1) {
        return (ImageRequestOptions) super.override(i, i1);
    }

    @Override
    public ImageRequestOptions placeholder(int i) {
        return (ImageRequestOptions) super.placeholder(i);
    }

    @Override
    public ImageRequestOptions placeholder(Drawable drawable) {
        return (ImageRequestOptions) super.placeholder(drawable);
    }

    @Override
    public ImageRequestOptions priority(@NonNull Priority priority) {
        return (ImageRequestOptions) super.priority(priority);
    }

    /**
     * The type parameter ties the value to its option, so a value of the wrong type fails at
     * compile time.
     */
    @Override
    public <Y> ImageRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        return (ImageRequestOptions) super.set(option, value);
    }

    @Override
    public ImageRequestOptions signature(@NonNull Key key) {
        return (ImageRequestOptions) super.signature(key);
    }

    @Override
    public ImageRequestOptions skipMemoryCache(boolean b) {
        return (ImageRequestOptions) super.skipMemoryCache(b);
    }
}
