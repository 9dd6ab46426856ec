// Stands in for the IM SDK's io.rong.imageloader.core.DisplayImageOptions, written from the app's callers:
// the placeholder images ImageLoader shows while loading and on failure (0: none).
package io.rong.imageloader.core;

public final class DisplayImageOptions {
    final int imageOnLoading;
    final int imageOnFail;

    private DisplayImageOptions(Builder builder) {
        imageOnLoading = builder.imageOnLoading;
        imageOnFail = builder.imageOnFail;
    }

    /**
     * Only the two placeholders are kept here; the library's Builder also sets caching and other
     * display options.
     */
    public static class Builder {
        private int imageOnLoading;
        private int imageOnFail;

        public Builder showImageOnLoading(int resId) {
            imageOnLoading = resId;
            return this;
        }

        public Builder showImageOnFail(int resId) {
            imageOnFail = resId;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
