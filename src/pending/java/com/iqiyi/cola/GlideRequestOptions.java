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
 * method calls the superclass method through super. Each single-letter override below routes back
 * to the named method, so callers that hold a plain RequestOptions still reach these typed
 * versions.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    public final GlideRequestOptions sizeMultiplier(float value) {
        // Must stay super.a. Calling this.a would hit the override below, which calls
        // sizeMultiplier again and recurses forever. The same holds for every super call in the
        // named methods.
        return (GlideRequestOptions) super.a(value);
    }

    public final GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.a(skip);
    }

    public final GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.b(strategy);
    }

    public final GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    public final GlideRequestOptions placeholder(Drawable drawable) {
        return (GlideRequestOptions) super.a(drawable);
    }

    public final GlideRequestOptions fallback(Drawable drawable) {
        return (GlideRequestOptions) super.b(drawable);
    }

    public final GlideRequestOptions placeholderResource(int resourceId) {
        return (GlideRequestOptions) super.b(resourceId);
    }

    public final GlideRequestOptions errorResource(int resourceId) {
        return (GlideRequestOptions) super.c(resourceId);
    }

    public final GlideRequestOptions onlyRetrieveFromCache(boolean onlyCache) {
        return (GlideRequestOptions) super.b(onlyCache);
    }

    public final GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    public final GlideRequestOptions transform(com.bumptech.glide.load.g_2 value) {
        return (GlideRequestOptions) super.b(value);
    }

    public final GlideRequestOptions copy() {
        return (GlideRequestOptions) super.b();
    }

    public final <T> GlideRequestOptions set(Option<T> option, T value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    public final GlideRequestOptions decodeType(Class<?> resourceClass) {
        return (GlideRequestOptions) super.b(resourceClass);
    }

    public final GlideRequestOptions transformation(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.e();
    }

    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.f();
    }

    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.g();
    }

    public final GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.h();
    }

    public final GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.i();
    }

    public final GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.j();
    }

    public final GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.k();
    }

    public final GlideRequestOptions lockTransform() {
        return (GlideRequestOptions) super.l();
    }

    @SuppressWarnings("unchecked")
    public final GlideRequestOptions bitmapTransform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.b(transformation);
    }

    /**
     * GlideRequestBuilder uses this to carry existing plain options over into this type.
     */
    public final GlideRequestOptions apply(RequestOptions options) {
        return (GlideRequestOptions) super.a(options);
    }

    /**
     * From here on the overrides only forward to the named methods. Pairing them with the super
     * calls above keeps the two layers from looping.
     */
    @Override
    public RequestOptions a(float value) {
        return this.sizeMultiplier(value);
    }

    @Override
    public RequestOptions a(boolean skip) {
        return this.skipMemoryCache(skip);
    }

    @Override
    public RequestOptions b(DiskCacheStrategy strategy) {
        return this.diskCacheStrategy(strategy);
    }

    @Override
    public RequestOptions a(Priority priority) {
        return this.priority(priority);
    }

    @Override
    public RequestOptions a(Drawable drawable) {
        return this.placeholder(drawable);
    }

    @Override
    public RequestOptions b(Drawable drawable) {
        return this.fallback(drawable);
    }

    @Override
    public RequestOptions b(int resourceId) {
        return this.placeholderResource(resourceId);
    }

    @Override
    public RequestOptions c(int resourceId) {
        return this.errorResource(resourceId);
    }

    @Override
    public RequestOptions b(boolean onlyCache) {
        return this.onlyRetrieveFromCache(onlyCache);
    }

    @Override
    public RequestOptions a(int width, int height) {
        return this.override(width, height);
    }

    @Override
    public RequestOptions b(com.bumptech.glide.load.g_2 value) {
        return this.transform(value);
    }

    @Override
    public RequestOptions b() {
        return this.copy();
    }

    /**
     * The clone goes through copy(), so it keeps this subclass type. No CloneNotSupportedException
     * can arise here, since copy() declares none.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    @Override
    public <T> RequestOptions a(Option<T> option, T value) {
        return this.set(option, value);
    }

    @Override
    public RequestOptions b(Class<?> resourceClass) {
        return this.decodeType(resourceClass);
    }

    @Override
    public RequestOptions a(DownsampleStrategy strategy) {
        return this.transformation(strategy);
    }

    @Override
    public RequestOptions e() {
        return this.centerCrop();
    }

    @Override
    public RequestOptions f() {
        return this.fitCenter();
    }

    @Override
    public RequestOptions g() {
        return this.centerInside();
    }

    @Override
    public RequestOptions h() {
        return this.dontTransform();
    }

    @Override
    public RequestOptions i() {
        return this.dontAnimate();
    }

    @Override
    public RequestOptions j() {
        return this.autoClone();
    }

    @Override
    public RequestOptions k() {
        return this.circleCrop();
    }

    @Override
    public RequestOptions l() {
        return this.lockTransform();
    }

    @Override
    public RequestOptions b(Transformation<Bitmap> transformation) {
        return this.bitmapTransform(transformation);
    }

    @Override
    public RequestOptions a(RequestOptions options) {
        return this.apply(options);
    }
}
