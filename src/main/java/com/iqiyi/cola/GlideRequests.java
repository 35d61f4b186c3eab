/*
 * A RequestManager subclass whose entry points all hand back GlideRequestBuilder, so callers keep
 * the typed builder whichever method they start from. The load and as overloads forward to the
 * named methods loadUri, loadFile, loadString, loadResourceId and asType. The load methods call
 * the superclass load and cast the result. The casts hold because RequestManager builds those
 * requests through as(Class), which is overridden here to go to asType. Options given through
 * setRequestOptions are wrapped as GlideRequestOptions before the superclass stores them.
 */
package com.iqiyi.cola;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Every base entry point is overridden to return a GlideRequestBuilder, whether the caller uses
 * the load/as names or the named methods.
 */
public class GlideRequests extends RequestManager {
  
  /**
   * The load overloads route to the named methods, and those call super.load, not load. Calling
   * load there would recurse without end.
   */
  @Override
  public GlideRequestBuilder<Drawable> load(Uri uri) {
    return loadUri(uri);
  }
  
  @Override
  public GlideRequestBuilder<Drawable> load(File file) {
    return loadFile(file);
  }

  @Override
  public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
    // asType constructs the GlideRequestBuilder itself. Any request the superclass starts through
    // as(Class) therefore comes out as that type.
    return asType(resourceClass);
  }
  
  @Override
  public GlideRequestBuilder<Drawable> load(Integer resourceId) {
    return loadResourceId(resourceId);
  }
  
  @Override
  public GlideRequestBuilder<Drawable> load(String string) {
    return loadString(string);
  }

  public GlideRequests(Glide glide, Lifecycle lifecycle,
                       RequestManagerTreeNode treeNode, Context context) {
    // All four arguments go straight to RequestManager, and this class adds no fields of its own.
    super(glide, lifecycle, treeNode, context);
  }

  public <ResourceType> GlideRequestBuilder<ResourceType> asType(
          Class<ResourceType> resourceClass) {
    // Passes this manager and the inherited glide and context fields, so the builder belongs to
    // this RequestManager.
    return new GlideRequestBuilder<>(glide, this, resourceClass, context);
  }

  // Plain options are wrapped so that every request carries GlideRequestOptions.
  @Override
  protected synchronized void setRequestOptions(RequestOptions options) {
    // Options that are already GlideRequestOptions pass through unchanged. Any other
    // RequestOptions is applied onto a fresh GlideRequestOptions, so the stored object is always
    // of that type.
    if (options instanceof GlideRequestOptions) {
      super.setRequestOptions(options);
    } else {
      super.setRequestOptions(new GlideRequestOptions().apply(options));
    }
  }
  
  @Override
  public GlideRequestBuilder<Bitmap> asBitmap() {
    // The cast succeeds because super.asBitmap creates its builder through the overridden as,
    // which returns a GlideRequestBuilder.
    return (GlideRequestBuilder<Bitmap>) super.asBitmap();
  }
  
  @Override
  public GlideRequestBuilder<GifDrawable> asGif() {
    return (GlideRequestBuilder<GifDrawable>) super.asGif();
  }

  @Override
  public GlideRequestBuilder<Drawable> asDrawable() {
    return (GlideRequestBuilder<Drawable>) super.asDrawable();
  }
  
  public GlideRequestBuilder<Drawable> loadString(String string) {
    return (GlideRequestBuilder<Drawable>) super.load(string);
  }

  public GlideRequestBuilder<Drawable> loadUri(Uri uri) {
    return (GlideRequestBuilder<Drawable>) super.load(uri);
  }

  public GlideRequestBuilder<Drawable> loadFile(File file) {
    return (GlideRequestBuilder<Drawable>) super.load(file);
  }

  public GlideRequestBuilder<Drawable> loadResourceId(Integer bitmap) {
    // The argument is a boxed Integer, so overload resolution picks RequestManager.load(Integer)
    // rather than another load.
    return (GlideRequestBuilder<Drawable>) super.load(bitmap);
  }
}
