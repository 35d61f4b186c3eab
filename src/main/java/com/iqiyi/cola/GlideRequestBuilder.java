/*
 * A Glide RequestBuilder subclass that re-declares option setters, listener and thumbnail methods,
 * load overloads and clone so each returns GlideRequestBuilder and chains without casts in caller
 * code. Each method delegates to the superclass through super and casts the result back.
 * bitmapTransform and thumbnailListener expose transform and addListener under other names.
 * Cloning runs clone to copy to super.clone, and the copy keeps the runtime type, so the cast in
 * copy holds.
 */
package com.iqiyi.cola;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * RequestBuilder subclass whose chainable methods are typed as GlideRequestBuilder. The named
 * methods call the superclass versions through super to avoid recursion.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so builders are created from this package; transcodeClass fixes what the
     * request yields, for example Drawable.class for a target that receives a Drawable.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return this.copy();
    }

    /**
     * Pattern shared by the option setters below: the builder carries its own options, so each
     * setter sets the one option on this builder, keeping options set so far, and returns it typed
     * as GlideRequestBuilder.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> placeholder(Drawable placeholder) {
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(placeholder);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> placeholder(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> fallback(Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.fallback(drawable);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> error(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> centerCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> dontTransform() {
        return (GlideRequestBuilder<TranscodeType>) super.dontTransform();
    }

    /**
     * Sets a Bitmap transformation through transform; the exposed name differs from the superclass
     * one.
     */
    public GlideRequestBuilder<TranscodeType> bitmapTransform(Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    /**
     * apply merges the given RequestOptions into this builder's options, so values set there
     * override ones set earlier here.
     */
    public GlideRequestBuilder<TranscodeType> apply(RequestOptions options) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(options);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> listener(
            RequestListener<TranscodeType> requestListener) {
        // In Glide, listener replaces any listeners registered so far with this one.
        return (GlideRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    public GlideRequestBuilder<TranscodeType> thumbnailListener(
            RequestListener<TranscodeType> requestListener) {
        // Calls addListener, which appends to the registered listeners instead of replacing them
        // as listener does.
        return (GlideRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> thumbnail(
            RequestBuilder<TranscodeType> thumbnailRequest) {
        // The thumbnail request loads alongside this one, and its result is shown until this
        // request completes.
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    /**
     * Each typed load overload reaches the superclass overload chosen by its static argument type,
     * e.g. load(String) calls super.load(String), not super.load(Object).
     */
    @Override
    public GlideRequestBuilder<TranscodeType> load(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(String string) {
        return (GlideRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(File file) {
        return (GlideRequestBuilder<TranscodeType>) super.load(file);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    /**
     * Calls super.clone() directly. Calling this.clone() would route back through the override to
     * copy() and recurse.
     */
    public GlideRequestBuilder<TranscodeType> copy() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

}
