/*
 * Holds the option set that GlideRequestManager installs as defaults and that the placeholder,
 * error, centerCrop and transform helpers of GlideRequestBuilder extend. Some methods share a name
 * with a base-class method that returns the base type. These are overridden to delegate to final
 * methods with other names, for example placeholder to placeholderResource, error to errorResource
 * and clone to copyOptions. The remaining methods are final and only narrow the return type.
 */
package com.ts.hongmenyan.user.util;

import android.graphics.Bitmap;

/**
 * Options subclass. Each base-type override forwards to a named method, which calls the super
 * version and casts the result back. Chained calls therefore keep the GlideRequestOptions type.
 * The casts rely on the superclass returning an instance of this class.
 */
public final class GlideRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    /**
     * clone() returns copyOptions(), so a copy is always a GlideRequestOptions.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions clone() {
        return copyOptions();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions placeholder(int resId) {
        // Routing this override to placeholderResource means code holding a plain RequestOptions
        // reference still goes through the cast-back path.
        return placeholderResource(resId);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions override(int width, int height) {
        // Fixes the decoded size in pixels; for example, override(200, 100) asks for a 200x100
        // result whatever the view's size.
        return overrideSize(width, height);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions apply(com.bumptech.glide.request.RequestOptions options) {
        return applyOptions(options);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions set(com.bumptech.glide.load.Option option, Object value) {
        // The raw Option and Object pair from the base signature is passed on to the typed
        // setOption.
        return setOption(option, value);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions transforms(com.bumptech.glide.load.Transformation... transformations) {
        // Both transforms(...) and the varargs transform(...) reach super.transforms, so the array
        // order is kept on either path.
        return transform(transformations);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions error(int resId) {
        return errorResource(resId);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions format(com.bumptech.glide.load.DecodeFormat format) {
        // format and encodeFormat set the same DecodeFormat option; only the name and the return
        // type differ.
        return encodeFormat(format);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions decode(Class clz) {
        // Names the resource class these options decode to; resourceClass is the typed form.
        return resourceClass(clz);
    }

    /**
     * Scales the loaded size by a factor from 0 to 1; for example, 0.5f with a 400 px target
     * decodes at 200 px.
     */
    public final GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final GlideRequestOptions skipMemoryCache(boolean flag) {
        return (GlideRequestOptions) super.skipMemoryCache(flag);
    }

    public final GlideRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    public final GlideRequestOptions priority(com.bumptech.glide.Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    public final GlideRequestOptions placeholderResource(int resId) {
        return (GlideRequestOptions) super.placeholder(resId);
    }

    public final GlideRequestOptions errorResource(int resId) {
        return (GlideRequestOptions) super.error(resId);
    }

    public final GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    public final GlideRequestOptions overrideSize(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    public final GlideRequestOptions encodeFormat(com.bumptech.glide.load.DecodeFormat format) {
        return (GlideRequestOptions) super.format(format);
    }

    public final GlideRequestOptions copyOptions() {
        // super.clone() keeps the runtime class, so the cast to this final class holds.
        return (GlideRequestOptions) super.clone();
    }

    public final <T> GlideRequestOptions setOption(com.bumptech.glide.load.Option<T> option, T value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    public final GlideRequestOptions resourceClass(Class<?> clz) {
        return (GlideRequestOptions) super.decode(clz);
    }

    public final GlideRequestOptions downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.downsample(downsampleStrategy);
    }

    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    public final GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.circleCrop();
    }

    /**
     * Single-transformation form; the varargs form below takes several transformations.
     */
    public final GlideRequestOptions transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    /**
     * Several transformations are applied in array order, so CropSquare then rounded corners differs from
     * the reverse order.
     */
    @SafeVarargs
    public final GlideRequestOptions transform(com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
        return (GlideRequestOptions) super.transforms(transformations);
    }

    public final GlideRequestOptions applyOptions(com.bumptech.glide.request.RequestOptions options) {
        // Merges the settings of options into this instance; GlideRequestManager and
        // GlideRequestBuilder call it on a fresh instance to convert a plain RequestOptions and
        // keep its settings.
        return (GlideRequestOptions) super.apply(options);
    }

    public final GlideRequestOptions lock() {
        // lock() makes the options unmodifiable, so later changes throw unless autoClone() has
        // been set, in which case the changes apply to a copy.
        return (GlideRequestOptions) super.lock();
    }

    public final GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.autoClone();
    }

}
