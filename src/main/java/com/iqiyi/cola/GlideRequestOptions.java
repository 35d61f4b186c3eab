/*
 * A RequestOptions subclass offering typed, chainable versions of the common Glide options.
 * placeholderResource, errorResource, decodeType, transformation and lockTransform each delegate
 * to a differently named superclass method. Every method except clone is final, so no further
 * subclass can change them. Each one casts the superclass result back to GlideRequestOptions; this
 * works because Glide's option methods return this options object or a clone of it.
 */
package com.iqiyi.cola;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * RequestOptions subclass whose named methods return GlideRequestOptions for chaining. Each named
 * method calls the superclass method through super; those that share a RequestOptions name
 * override it, so callers that hold a plain RequestOptions still reach these typed versions.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    public final GlideRequestOptions sizeMultiplier(float value) {
        // Must stay super.sizeMultiplier: this.sizeMultiplier is this method and would recurse
        // forever. The same holds for every super call in the named methods.
        return (GlideRequestOptions) super.sizeMultiplier(value);
    }

    public final GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.skipMemoryCache(skip);
    }

    public final GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    public final GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    public final GlideRequestOptions placeholder(Drawable drawable) {
        return (GlideRequestOptions) super.placeholder(drawable);
    }

    public final GlideRequestOptions fallback(Drawable drawable) {
        return (GlideRequestOptions) super.fallback(drawable);
    }

    public final GlideRequestOptions placeholderResource(int resourceId) {
        // Takes an Android resource id and routes it to the int overload of placeholder.
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    public final GlideRequestOptions errorResource(int resourceId) {
        return (GlideRequestOptions) super.error(resourceId);
    }

    public final GlideRequestOptions onlyRetrieveFromCache(boolean onlyCache) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(onlyCache);
    }

    /**
     * Fixes the target size in pixels; for example, override(200, 100) asks for a 200 by 100
     * result instead of the size of the view being loaded into.
     */
    public final GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    public final GlideRequestOptions transform(Transformation<Bitmap> value) {
        return (GlideRequestOptions) super.transform(value);
    }

    public final GlideRequestOptions copy() {
        // Object.clone keeps the runtime class, so the clone is a GlideRequestOptions and the cast
        // succeeds.
        return (GlideRequestOptions) super.clone();
    }

    public final <T> GlideRequestOptions set(Option<T> option, T value) {
        // Stores an Option value for the decoders; the type parameter keeps the value's type in
        // line with the Option.
        return (GlideRequestOptions) super.set(option, value);
    }

    public final GlideRequestOptions decodeType(Class<?> resourceClass) {
        // Maps to decode, which sets the resource class this request decodes to.
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    public final GlideRequestOptions transformation(DownsampleStrategy strategy) {
        // Sets the DownsampleStrategy through downsample; it adds no Transformation.
        return (GlideRequestOptions) super.downsample(strategy);
    }

    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    public final GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.dontTransform();
    }

    public final GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.dontAnimate();
    }

    public final GlideRequestOptions autoClone() {
        // autoClone locks the options and makes later changes act on a copy, leaving this instance
        // unchanged.
        return (GlideRequestOptions) super.autoClone();
    }

    public final GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.circleCrop();
    }

    public final GlideRequestOptions lockTransform() {
        // lock makes these options immutable: a later setter call throws IllegalStateException
        // unless autoClone was enabled.
        return (GlideRequestOptions) super.lock();
    }

    public final GlideRequestOptions apply(RequestOptions options) {
        return (GlideRequestOptions) super.apply(options);
    }

    /**
     * The clone goes through copy(), so it keeps this subclass type.
     */
    @Override
    public GlideRequestOptions clone() {
        return this.copy();
    }
}
