// Stand-in for BGABanner 2.2 (cn.bingoogolapple.bgabanner), which is not served: a ViewPager of
// local images, loaded through Glide at the given size. As a guide, the skip view shows on every
// page but the last and the enter view on the last only; a tap on either reports to the delegate.
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class BGABanner extends RelativeLayout {

    public interface GuideDelegate {
        void onClickEnterOrSkip();
    }

    private final ViewPager pager;
    private final List<ImageView> pages = new ArrayList<>();
    private View enterView, skipView;

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateGuideViews();
            }
        });
    }

    public void setData(BGALocalImageSize size, ImageView.ScaleType scaleType, int... resIds) {
        pages.clear();
        for (int resId : resIds) {
            ImageView page = new ImageView(getContext());
            page.setScaleType(scaleType);
            Glide.with(this).load(resId).apply(RequestOptions.overrideOf(size.maxWidth, size.maxHeight)).into(page);
            pages.add(page);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        updateGuideViews();
    }

    /** The two views are looked up in the screen that holds this banner. */
    public void setEnterSkipViewIdAndDelegate(int enterViewId, int skipViewId, final GuideDelegate delegate) {
        // The views are looked up from the root view, not from the activity as in BGABanner.
        // Before the banner is attached, that root is the banner itself, so views outside it come
        // back null here.
        enterView = getRootView().findViewById(enterViewId);
        skipView = getRootView().findViewById(skipViewId);
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onClickEnterOrSkip();
                }
            }
        };
        for (View view : new View[]{enterView, skipView}) {
            if (view != null) {
                view.setOnClickListener(click);
            }
        }
        updateGuideViews();
    }

    private void updateGuideViews() {
        // Visibility switches only when a page is selected. BGABanner also fades the enter and
        // skip views while the last page scrolls in.
        boolean last = pager.getCurrentItem() >= pages.size() - 1;
        if (enterView != null) {
            enterView.setVisibility(last ? VISIBLE : GONE);
        }
        if (skipView != null) {
            skipView.setVisibility(last ? GONE : VISIBLE);
        }
    }
}
