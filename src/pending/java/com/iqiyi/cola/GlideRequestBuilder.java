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
 * RequestBuilder subclass whose chainable methods are typed as GlideRequestBuilder. The
 * single-letter overrides forward to the named methods, which call the superclass versions through
 * super to avoid recursion.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so instances are created only from within this package.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public RequestBuilder b() {
        return this.copy();
    }

    @Override
    public RequestBuilder a(RequestBuilder thumbnailRequest) {
        return this.thumbnail(thumbnailRequest);
    }

    @Override
    public RequestBuilder b(RequestListener requestListener) {
        return this.thumbnailListener(requestListener);
    }

    @Override
    public RequestBuilder a(RequestListener requestListener) {
        return this.listener(requestListener);
    }

    @Override
    public RequestBuilder a(RequestOptions options) {
        return this.apply(options);
    }

    @Override
    public RequestBuilder a(Uri uri) {
        return this.load(uri);
    }

    @Override
    public RequestBuilder a(File file) {
        return this.load(file);
    }

    @Override
    public RequestBuilder a(Integer resourceId) {
        return this.load(resourceId);
    }

    @Override
    public RequestBuilder a(Object model) {
        return this.load(model);
    }

    @Override
    public RequestBuilder a(String string) {
        return this.load(string);
    }

    /**
     * Returns copy(), so clones stay typed as GlideRequestBuilder.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    /**
     * Pattern shared by the option setters below. If a() already yields a GlideRequestOptions, its
     * setter is used directly. Otherwise a new GlideRequestOptions first has the existing b
     * applied, keeping options set so far, and then gets the one option. Either way b ends up
     * holding a GlideRequestOptions.
     */
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions)a()).diskCacheStrategy(diskCacheStrategy);
        } else {
            // apply(b) must come before the setter so that b's settings cannot overwrite the new
            // value.
            b = new GlideRequestOptions().apply(b).diskCacheStrategy(diskCacheStrategy);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> placeholder(Drawable placeholder) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions)a()).placeholder(placeholder);
        } else {
            b = new GlideRequestOptions().apply(b).placeholder(placeholder);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> placeholder(int resourceId) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions)a()).placeholderResource(resourceId);
        } else {
            b = new GlideRequestOptions().apply(b).placeholderResource(resourceId);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> fallback(Drawable drawable) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions)a()).fallback(drawable);
        } else {
            b = new GlideRequestOptions().apply(b).fallback(drawable);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> error(int resourceId) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions)a()).errorResource(resourceId);
        } else {
            b = new GlideRequestOptions().apply(b).errorResource(resourceId);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions)a()).onlyRetrieveFromCache(skipMemoryCache);
        } else {
            b = new GlideRequestOptions().apply(b).onlyRetrieveFromCache(skipMemoryCache);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> centerCrop() {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions)a()).fitCenter();
        } else {
            b = new GlideRequestOptions().apply(b).fitCenter();
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> dontTransform() {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions)a()).dontTransform();
        } else {
            b = new GlideRequestOptions().apply(b).dontTransform();
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> bitmapTransform(Transformation<Bitmap> transformation) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions)a()).bitmapTransform(transformation);
        } else {
            b = new GlideRequestOptions().apply(b).bitmapTransform(transformation);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> apply(RequestOptions options) {
        return (GlideRequestBuilder<TranscodeType>) super.a(options);
    }

    public GlideRequestBuilder<TranscodeType> listener(
            RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.a(requestListener);
    }

    public GlideRequestBuilder<TranscodeType> thumbnailListener(
            RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.b(requestListener);
    }

    public GlideRequestBuilder<TranscodeType> thumbnail(
            RequestBuilder<TranscodeType> thumbnailRequest) {
        return (GlideRequestBuilder<TranscodeType>) super.a(thumbnailRequest);
    }

    /**
     * Each typed load overload reaches the superclass overload chosen by its static argument type,
     * e.g. load(String) calls super.a(String), not super.a(Object).
     */
    public GlideRequestBuilder<TranscodeType> load(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.a(model);
    }

    public GlideRequestBuilder<TranscodeType> load(String string) {
        return (GlideRequestBuilder<TranscodeType>) super.a(string);
    }

    public GlideRequestBuilder<TranscodeType> load(Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.a(uri);
    }

    public GlideRequestBuilder<TranscodeType> load(File file) {
        return (GlideRequestBuilder<TranscodeType>) super.a(file);
    }

    public GlideRequestBuilder<TranscodeType> load(Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    /**
     * Calls super.b() directly. Calling this.b() would route back through the override to copy()
     * and recurse.
     */
    public GlideRequestBuilder<TranscodeType> copy() {
        return (GlideRequestBuilder<TranscodeType>) super.b();
    }

}
