package com.ts.hongmenyan.user.util;

import android.graphics.Bitmap;

/**
 * Options subclass. Each single-letter override forwards to a named method, which calls the super
 * version and casts the result back. Chained calls therefore keep the GlideRequestOptions type.
 * The casts rely on the superclass returning an instance of this class.
 */
public final class GlideRequestOptions extends com.bumptech.glide.e.e implements Cloneable {

    /**
     * a() and clone() both return copyOptions(), so copying through either path gives a
     * GlideRequestOptions.
     */
    @Override
    public com.bumptech.glide.e.e a() {
        return copyOptions();
    }

    @Override
    public com.bumptech.glide.e.e a(float sizeMultiplier) {
        return sizeMultiplier(sizeMultiplier);
    }

    @Override
    public com.bumptech.glide.e.e a(int resId) {
        return placeholderResource(resId);
    }

    @Override
    public com.bumptech.glide.e.e a(int width, int height) {
        return overrideSize(width, height);
    }

    @Override
    public com.bumptech.glide.e.e a(com.bumptech.glide.e.e options) {
        return applyOptions(options);
    }

    @Override
    public com.bumptech.glide.e.e a(com.bumptech.glide.i priority) {
        return priority(priority);
    }

    @Override
    public com.bumptech.glide.e.e a(com.bumptech.glide.load.d.a.j downsampleStrategy) {
        return downsample(downsampleStrategy);
    }

    @Override
    public com.bumptech.glide.e.e a(com.bumptech.glide.load.i option, Object value) {
        return setOption(option, value);
    }

    @Override
    public com.bumptech.glide.e.e a(com.bumptech.glide.load.m transformation) {
        return transform(transformation);
    }

    @Override
    public com.bumptech.glide.e.e a(com.bumptech.glide.load.m... transformations) {
        return transform(transformations);
    }

    @Override
    public com.bumptech.glide.e.e b(int resId) {
        return errorResource(resId);
    }

    @Override
    public com.bumptech.glide.e.e b(com.bumptech.glide.load.b.i diskCacheStrategy) {
        return diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public com.bumptech.glide.e.e b(com.bumptech.glide.load.g format) {
        return encodeFormat(format);
    }

    @Override
    public com.bumptech.glide.e.e b(Class clz) {
        return resourceClass(clz);
    }

    @Override
    public com.bumptech.glide.e.e b(boolean flag) {
        return skipMemoryCache(flag);
    }

    @Override
    public com.bumptech.glide.e.e c(boolean flag) {
        return onlyRetrieveFromCache(flag);
    }

    /**
     * Declares CloneNotSupportedException only to match Object.clone; it only delegates to
     * copyOptions().
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyOptions();
    }

    @Override
    public com.bumptech.glide.e.e d() {
        return centerCrop();
    }

    @Override
    public com.bumptech.glide.e.e e() {
        return centerInside();
    }

    @Override
    public com.bumptech.glide.e.e f() {
        return fitCenter();
    }

    @Override
    public com.bumptech.glide.e.e g() {
        return circleCrop();
    }

    @Override
    public com.bumptech.glide.e.e h() {
        return lock();
    }

    @Override
    public com.bumptech.glide.e.e i() {
        return autoClone();
    }

    public final GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.a(sizeMultiplier);
    }

    public final GlideRequestOptions skipMemoryCache(boolean flag) {
        return (GlideRequestOptions) super.b(flag);
    }

    public final GlideRequestOptions diskCacheStrategy(com.bumptech.glide.load.b.i diskCacheStrategy) {
        return (GlideRequestOptions) super.b(diskCacheStrategy);
    }

    public final GlideRequestOptions priority(com.bumptech.glide.i priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    public final GlideRequestOptions placeholderResource(int resId) {
        return (GlideRequestOptions) super.a(resId);
    }

    public final GlideRequestOptions errorResource(int resId) {
        return (GlideRequestOptions) super.b(resId);
    }

    public final GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (GlideRequestOptions) super.c(flag);
    }

    public final GlideRequestOptions overrideSize(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    public final GlideRequestOptions encodeFormat(com.bumptech.glide.load.g format) {
        return (GlideRequestOptions) super.b(format);
    }

    /**
     * All copies made through this class come from here.
     */
    public final GlideRequestOptions copyOptions() {
        return (GlideRequestOptions) super.a();
    }

    public final <T> GlideRequestOptions setOption(com.bumptech.glide.load.i<T> option, T value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    public final GlideRequestOptions resourceClass(Class<?> clz) {
        return (GlideRequestOptions) super.b(clz);
    }

    public final GlideRequestOptions downsample(com.bumptech.glide.load.d.a.j downsampleStrategy) {
        return (GlideRequestOptions) super.a(downsampleStrategy);
    }

    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.d();
    }

    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.e();
    }

    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.f();
    }

    public final GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.g();
    }

    /**
     * Accepts only Bitmap transformations, matching the casts the loaders pass in.
     */
    public final GlideRequestOptions transform(com.bumptech.glide.load.m<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    /**
     * Several transformations are applied in array order, so c_2 then rounded corners differs from
     * the reverse order.
     */
    @SafeVarargs
    public final GlideRequestOptions transform(com.bumptech.glide.load.m<Bitmap>... transformations) {
        return (GlideRequestOptions) super.a(transformations);
    }

    /**
     * Merges the given options into this instance. The request builder uses it to turn options of
     * the base type into GlideRequestOptions without losing their settings.
     */
    public final GlideRequestOptions applyOptions(com.bumptech.glide.e.e options) {
        return (GlideRequestOptions) super.a(options);
    }

    /**
     * After locking, further changes go through the superclass rules for locked options; autoClone
     * below relies on the same superclass behaviour.
     */
    public final GlideRequestOptions lock() {
        return (GlideRequestOptions) super.h();
    }

    public final GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.i();
    }

}
