package com.iqiyi.cola;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.b.m;
import com.bumptech.glide.k;
import com.bumptech.glide.l;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.File;

/**
 * Every base entry point is overridden to return a GlideRequestBuilder, whether the caller uses
 * the a/f/g/h names or the named methods.
 */
public class GlideRequests extends l {
  
  /**
   * The a overloads route to the named methods, and those call super.a, not a. Calling a there
   * would recurse without end.
   */
  @Override
  public k a(Uri uri) {
    return loadUri(uri);
  }
  
  @Override
  public k a(File file) {
    return loadFile(file);
  }

  @Override
  public k a(Class resourceClass) {
    return asType(resourceClass);
  }
  
  @Override
  public k a(Integer resourceId) {
    return loadResourceId(resourceId);
  }
  
  @Override
  public k a(String string) {
    return loadString(string);
  }

  @Override
  public k f() {
    return asBitmap();
  }

  @Override
  public k g() {
    return asGif();
  }

  @Override
  public k h() {
    return asDrawable();
  }

  public GlideRequests(com.bumptech.glide.e_2 glide, com.bumptech.glide.b.h_2 lifecycle,
                       m treeNode, Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  public <ResourceType> GlideRequestBuilder<ResourceType> asType(
          Class<ResourceType> resourceClass) {
    return new GlideRequestBuilder<>(a, this, resourceClass, b);
  }

  // Plain options are wrapped so that every request carries GlideRequestOptions.
  @Override
  protected void a(com.bumptech.glide.e.e_2 options) {
    // Options that already have the subclass type are passed through as they are, not wrapped a
    // second time.
    if (options instanceof GlideRequestOptions) {
      super.a(options);
    } else {
      super.a(new GlideRequestOptions().b(options));
    }
  }
  
  public GlideRequestBuilder<Bitmap> asBitmap() {
    // These casts hold only if the base class hands back a GlideRequestBuilder. Any other builder
    // type throws ClassCastException here.
    return (GlideRequestBuilder<Bitmap>) super.f();
  }
  
  public GlideRequestBuilder<GifDrawable> asGif() {
    return (GlideRequestBuilder<GifDrawable>) super.g();
  }

  public GlideRequestBuilder<Drawable> asDrawable() {
    return (GlideRequestBuilder<Drawable>) super.h();
  }
  
  public GlideRequestBuilder<Drawable> loadString(String string) {
    return (GlideRequestBuilder<Drawable>) super.a(string);
  }

  public GlideRequestBuilder<Drawable> loadUri(Uri uri) {
    return (GlideRequestBuilder<Drawable>) super.a(uri);
  }

  public GlideRequestBuilder<Drawable> loadFile(File file) {
    return (GlideRequestBuilder<Drawable>) super.a(file);
  }

  public GlideRequestBuilder<Drawable> loadResourceId(Integer bitmap) {
    return (GlideRequestBuilder<Drawable>) super.a(bitmap);
  }
}
