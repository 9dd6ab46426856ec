package com.ts.hongmenyan.user.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.e_2;

/**
 * Request manager whose overrides route every asX and load call to methods returning
 * GlideRequestBuilder. Chained calls therefore reach the builder's own placeholder, error and
 * transform methods.
 */
public class GlideRequestManager extends com.bumptech.glide.l {

    // Makes the base class build GlideRequestBuilder instances
    @Override
    public com.bumptech.glide.k a(Class resourceClass) {
        return asType(resourceClass);
    }

    @Override
    public com.bumptech.glide.k a(Integer integer) {
        return load(integer);
    }

    @Override
    public com.bumptech.glide.k a(Object object) {
        return load(object);
    }

    @Override
    public com.bumptech.glide.k a(String string) {
        return load(string);
    }

    @Override
    public com.bumptech.glide.k a(byte[] model) {
        return load(model);
    }

    @Override
    public com.bumptech.glide.k c() {
        return asBitmap();
    }

    @Override
    public com.bumptech.glide.k d() {
        return asGif();
    }

    @Override
    public com.bumptech.glide.k e() {
        return asDrawable();
    }

    public GlideRequestManager(e_2 glide, com.bumptech.glide.b.h lifecycle, com.bumptech.glide.b.m treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Default options are always stored as GlideRequestOptions. Options of any other type are
     * copied into a new instance instead of being kept as they are.
     */
    @Override
    protected void a(com.bumptech.glide.e.e defaultOptions) {
       if (defaultOptions instanceof GlideRequestOptions) {
           super.a(defaultOptions);
       } else {
           super.a(new GlideRequestOptions().applyOptions(defaultOptions));
       }
    }

    public <ResourceType> GlideRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
        // Builds the builder directly, so the superclass factory paths above all yield
        // GlideRequestBuilder.
        return new GlideRequestBuilder<ResourceType>(a, this, resourceClass, b);
    }

    public GlideRequestBuilder<Bitmap> asBitmap() {
        // The cast holds because c() is overridden above to return asBitmap's own builder path.
        return (GlideRequestBuilder<Bitmap>) super.c();
    }

    public GlideRequestBuilder<com.bumptech.glide.load.d.e.c_2> asGif() {
        return (GlideRequestBuilder<com.bumptech.glide.load.d.e.c_2>) super.d();
    }

    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.e();
    }

    public GlideRequestBuilder<Drawable> load(String string) {
        return (GlideRequestBuilder<Drawable>) super.a(string);
    }

    public GlideRequestBuilder<Drawable> load(Integer integer) {
        return (GlideRequestBuilder<Drawable>) super.a(integer);
    }

    public GlideRequestBuilder<Drawable> load(byte[] model) {
        return (GlideRequestBuilder<Drawable>) super.a(model);
    }

    public GlideRequestBuilder<Drawable> load(Object object) {
        return (GlideRequestBuilder<Drawable>) super.a(object);
    }

}
