/*
 * Extends Glide's RequestBuilder so that chained calls keep returning GlideRequestBuilder and so
 * that the image helpers can call placeholder, error, centerCrop and transform directly on the
 * builder. The apply, transition and clone overrides of the base class forward to named methods.
 * Those methods call super and cast the result back. The option helpers store their result in the
 * inherited requestOptions field and return this, so each step in a chain changes and returns the
 * same builder.
 */
package com.ts.hongmenyan.user.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;

/**
 * Request builder whose option helpers always leave requestOptions holding GlideRequestOptions. When
 * getMutableOptions() already is one, it is changed through it. Otherwise a new instance is first
 * filled from requestOptions, so settings made earlier carry over.
 */
public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {

    @Override
    public com.bumptech.glide.RequestBuilder apply(com.bumptech.glide.request.RequestOptions options) {
        return applyOptions(options);
    }

    @Override
    public com.bumptech.glide.RequestBuilder transition(com.bumptech.glide.TransitionOptions options) {
        return transitionOptions(options);
    }

    @Override
    public com.bumptech.glide.RequestBuilder clone() {
        return cloneBuilder();
    }

    /**
     * Package-private: GlideRequestManager.asType in this package creates the instances.
     */
    GlideRequestBuilder(Glide glide, com.bumptech.glide.RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public GlideRequestBuilder<TranscodeType> placeholder(int resId) {
        // GlideRequestManager.setRequestOptions wraps its defaults in GlideRequestOptions, so
        // builders it creates normally take this first branch; the else branch handles any other
        // RequestOptions.
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).placeholderResource(resId);
        } else {
            // applyOptions(requestOptions) copies the existing settings before the placeholder is added.
            // Without it, settings made earlier in the chain would be lost.
            requestOptions = new GlideRequestOptions().applyOptions(requestOptions).placeholderResource(resId);
        }
        return this;
    }

    /**
     * Sets the image shown when a load fails, with the same two-branch handling as placeholder.
     */
    public GlideRequestBuilder<TranscodeType> error(int resId) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).errorResource(resId);
        } else {
            requestOptions = new GlideRequestOptions().applyOptions(requestOptions).errorResource(resId);
        }
        return this;
    }

    /**
     * Center-crops the decoded image to the target size, with the same two-branch handling.
     */
    public GlideRequestBuilder<TranscodeType> centerCrop() {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).centerCrop();
        } else {
            requestOptions = new GlideRequestOptions().applyOptions(requestOptions).centerCrop();
        }
        return this;
    }

    /**
     * The varargs array is passed on whole, so the transformations keep the order the caller gave.
     */
    public GlideRequestBuilder<TranscodeType> transform(com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).transform(transformations);
        } else {
            requestOptions = new GlideRequestOptions().applyOptions(requestOptions).transform(transformations);
        }
        return this;
    }

    /**
     * applyOptions, transitionOptions, listener, thumbnail and the load overloads call the
     * superclass and only narrow the return type; the casts hold because those superclass methods
     * return the builder they were called on.
     */
    public GlideRequestBuilder<TranscodeType> applyOptions(com.bumptech.glide.request.RequestOptions options) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(options);
    }

    public GlideRequestBuilder<TranscodeType> transitionOptions(com.bumptech.glide.TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    public GlideRequestBuilder<TranscodeType> listener(com.bumptech.glide.request.RequestListener<TranscodeType> listener) {
        return (GlideRequestBuilder<TranscodeType>) super.listener(listener);
    }

    public GlideRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    /**
     * Typed load overloads let callers keep chaining on GlideRequestBuilder without a cast.
     */
    public GlideRequestBuilder<TranscodeType> load(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    public GlideRequestBuilder<TranscodeType> load(String model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    public GlideRequestBuilder<TranscodeType> load(Integer model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    public GlideRequestBuilder<TranscodeType> load(byte[] model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * super.clone() keeps the runtime class, so the copy is also a GlideRequestBuilder and the
     * cast holds.
     */
    public GlideRequestBuilder<TranscodeType> cloneBuilder() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

}
