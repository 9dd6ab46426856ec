// Stand-in for BGABanner 2.2's BGALocalImageSize (cn.bingoogolapple.bgabanner), which is not served:
// the largest size a local banner image is decoded at (Glide picks the rest, so the minimums go unused).
package cn.bingoogolapple.bgabanner;

public class BGALocalImageSize {
    final int maxWidth, maxHeight;

    /**
     * The minimums are dropped here, while the library's BGALocalImageSize keeps them.
     */
    public BGALocalImageSize(int maxWidth, int maxHeight, float minWidth, float minHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }
}
