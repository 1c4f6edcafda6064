/*
 * Narrows the return type of the inherited fluent option setters, so chained calls stay typed as
 * ImageRequestOptions. Each override calls the superclass method and casts the result. That cast
 * succeeds only if the superclass hands back an ImageRequestOptions instance, either this object
 * or a copy of it. lock is the exception: it returns this directly after locking.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public final class ImageRequestOptions extends GlideRequestOptions implements Cloneable {
    @Override
    public ImageRequestOptions fitCenter() {
        // Every setter below follows this pattern. A chain such as fitCenter().override(100,
        // 100).circleCrop() therefore compiles without casts at the call site.
        return (ImageRequestOptions) super.fitCenter();
    }

    @Override
    public ImageRequestOptions override(int i, int i2) {
        // Width and height are passed through unchanged in the same order; no checks are made
        // here.
        return (ImageRequestOptions) super.override(i, i2);
    }

    /**
     * The resource-id and drawable overloads differ only in the superclass method they reach, and
     * both are cast the same way.
     */
    @Override
    public ImageRequestOptions placeholder(int i) {
        return (ImageRequestOptions) super.placeholder(i);
    }

    @Override
    public ImageRequestOptions placeholder(Drawable drawable) {
        return (ImageRequestOptions) super.placeholder(drawable);
    }

    @Override
    public ImageRequestOptions priority(Priority priority) {
        return (ImageRequestOptions) super.priority(priority);
    }

    /**
     * Y ties the option to its value type, so set(option, value) only compiles when the value
     * matches the option's declared type.
     */
    @Override
    public <Y> ImageRequestOptions set(ImageOption<Y> option, Y y) {
        return (ImageRequestOptions) super.set(option, y);
    }

    @Override
    public ImageRequestOptions signature(SignatureKey key) {
        return (ImageRequestOptions) super.signature(key);
    }

    @Override
    public ImageRequestOptions sizeMultiplier(float f) {
        return (ImageRequestOptions) super.sizeMultiplier(f);
    }

    @Override
    public ImageRequestOptions skipMemoryCache(boolean z) {
        return (ImageRequestOptions) super.skipMemoryCache(z);
    }

    @Override
    public ImageRequestOptions transformBitmap(ImageTransformation<Bitmap> transformation) {
        return (ImageRequestOptions) super.transformBitmap(transformation);
    }

    @Override
    public ImageRequestOptions useAnimationPool(boolean z) {
        return (ImageRequestOptions) super.useAnimationPool(z);
    }

    /**
     * Accepts options of any subtype. The returned object is still cast to this class, not to the
     * argument's class.
     */
    @Override
    public ImageRequestOptions apply(BaseImageOptions<?> options) {
        return (ImageRequestOptions) super.apply(options);
    }

    /**
     * Relies on the superclass returning an instance of this class, as the casts elsewhere do.
     */
    @Override
    public ImageRequestOptions autoClone() {
        return (ImageRequestOptions) super.autoClone();
    }

    /**
     * Covariant clone. The class implements Cloneable, so Object.clone, if reached up the chain,
     * copies the object instead of throwing CloneNotSupportedException.
     */
    @Override
    public ImageRequestOptions clone() {
        return (ImageRequestOptions) super.clone();
    }

    @Override
    public ImageRequestOptions decode(Class<?> cls) {
        return (ImageRequestOptions) super.decode(cls);
    }

    @Override
    public ImageRequestOptions diskCacheStrategy(DiskCachePolicy policy) {
        return (ImageRequestOptions) super.diskCacheStrategy(policy);
    }

    @Override
    public ImageRequestOptions dontAnimate() {
        return (ImageRequestOptions) super.dontAnimate();
    }

    @Override
    public ImageRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (ImageRequestOptions) super.downsample(downsampleStrategy);
    }

    /**
     * Like placeholder, error has resource-id and drawable overloads that both return the cast
     * superclass result.
     */
    @Override
    public ImageRequestOptions error(int i) {
        return (ImageRequestOptions) super.error(i);
    }

    @Override
    public ImageRequestOptions error(Drawable drawable) {
        return (ImageRequestOptions) super.error(drawable);
    }

    @Override
    public ImageRequestOptions lock() {
        super.lock();
        // Returns this rather than casting the superclass result, so the caller always gets the
        // same instance that was locked.
        return this;
    }

    @Override
    public ImageRequestOptions centerCrop() {
        return (ImageRequestOptions) super.centerCrop();
    }

    @Override
    public ImageRequestOptions circleCrop() {
        return (ImageRequestOptions) super.circleCrop();
    }
}
