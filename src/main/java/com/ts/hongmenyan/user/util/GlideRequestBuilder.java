package com.ts.hongmenyan.user.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.e_2;

/**
 * Request builder whose option helpers always leave field b holding GlideRequestOptions. When a()
 * already is one, it is changed through it. Otherwise a new instance is first filled from b, so
 * settings made earlier carry over.
 */
public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.k<TranscodeType> implements Cloneable {

    @Override
    public com.bumptech.glide.k a(float sizeMultiplier) {
        return thumbnail(sizeMultiplier);
    }

    @Override
    public com.bumptech.glide.k a(com.bumptech.glide.e.d requestListener) {
        return listener(requestListener);
    }

    @Override
    public com.bumptech.glide.k a(com.bumptech.glide.e.e options) {
        return applyOptions(options);
    }

    @Override
    public com.bumptech.glide.k a(com.bumptech.glide.m options) {
        return transitionOptions(options);
    }

    @Override
    public com.bumptech.glide.k a(Integer model) {
        return load(model);
    }

    @Override
    public com.bumptech.glide.k a(Object model) {
        return load(model);
    }

    @Override
    public com.bumptech.glide.k a(String model) {
        return load(model);
    }

    @Override
    public com.bumptech.glide.k a(byte[] model) {
        return load(model);
    }

    @Override
    public com.bumptech.glide.k b() {
        return cloneBuilder();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneBuilder();
    }

    /**
     * Package-private, so builders are created from this package, as GlideRequestManager.asType
     * does.
     */
    GlideRequestBuilder(e_2 glide, com.bumptech.glide.l requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public GlideRequestBuilder<TranscodeType> placeholder(int resId) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).placeholderResource(resId);
        } else {
            // applyOptions(b) copies the existing settings before the placeholder is added.
            // Without it, settings made earlier in the chain would be lost.
            b = new GlideRequestOptions().applyOptions(b).placeholderResource(resId);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> error(int resId) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).errorResource(resId);
        } else {
            // Same conversion as placeholder, so an error image can follow any earlier option.
            b = new GlideRequestOptions().applyOptions(b).errorResource(resId);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> centerCrop() {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).centerInside();
        } else {
            b = new GlideRequestOptions().applyOptions(b).centerInside();
        }
        return this;
    }

    /**
     * Transformations are stored in the order passed, matching GlideRequestOptions.transform.
     */
    public GlideRequestBuilder<TranscodeType> transform(com.bumptech.glide.load.m<Bitmap>... transformations) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).transform(transformations);
        } else {
            b = new GlideRequestOptions().applyOptions(b).transform(transformations);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> applyOptions(com.bumptech.glide.e.e options) {
        return (GlideRequestBuilder<TranscodeType>) super.a(options);
    }

    public GlideRequestBuilder<TranscodeType> transitionOptions(com.bumptech.glide.m<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.a(transitionOptions);
    }

    public GlideRequestBuilder<TranscodeType> listener(com.bumptech.glide.e.d<TranscodeType> listener) {
        return (GlideRequestBuilder<TranscodeType>) super.a(listener);
    }

    /**
     * Thumbnail size is the multiplier times the target size, e.g. 0.1f on a 500 px view requests
     * 50 px.
     */
    public GlideRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
    }

    public GlideRequestBuilder<TranscodeType> load(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.a(model);
    }

    public GlideRequestBuilder<TranscodeType> load(String model) {
        return (GlideRequestBuilder<TranscodeType>) super.a(model);
    }

    public GlideRequestBuilder<TranscodeType> load(Integer model) {
        return (GlideRequestBuilder<TranscodeType>) super.a(model);
    }

    public GlideRequestBuilder<TranscodeType> load(byte[] model) {
        return (GlideRequestBuilder<TranscodeType>) super.a(model);
    }

    public GlideRequestBuilder<TranscodeType> cloneBuilder() {
        return (GlideRequestBuilder<TranscodeType>) super.b();
    }

}
