/*
 * Pages through image paths in a full-screen viewer, one zoomable PhotoView per page. The save and
 * rotate buttons live in the hosting PicActivity rather than in the pages. instantiateItem
 * inflates a page and starts a Glide load with a square crop and rounded corners; on success it
 * stores the drawable in the page's tag and binds the save button. setPrimaryItem records the page
 * on screen in currentView, and both button handlers act on that view, so they affect the visible
 * page rather than the one being created. Tapping a photo closes the activity.
 */
package com.ts.hongmenyan.user.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.im.activity.PicActivity;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.GlideHelper;
import com.ts.hongmenyan.user.util.RoundedCornersTransformation;
import com.ts.hongmenyan.user.util.ToastUtil;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 预览图片适配器
 */

public class PhotoPagerAdapter extends PagerAdapter {

    /**
     * One page per path; getCount follows its size and treats null as no pages.
     */
    private List<String> paths;
    private PicActivity activity;
    private Context context;

    /**
     * Looked up from the activity again on every page creation, and their click handlers are
     * rebound each time.
     */
    private TextView saveButton;
    private TextView rotateButton;
    /**
     * Set by the ViewPager through setPrimaryItem and read by the save and rotate handlers; null
     * until the pager first calls it.
     */
    private View currentView;


    public PhotoPagerAdapter(List<String> paths, PicActivity activity, Context context) {
        this.paths = paths;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.view_pager_img, container, false);

        saveButton = (TextView) activity.findViewById(R.id.tv_save_pic);

        rotateButton = (TextView) activity.findViewById(R.id.tv_rotate_pic);

        PhotoView photoView = (PhotoView) itemView.findViewById(R.id.img_iv);
        final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.rc_progress);
        TextView tv_load = (TextView) itemView.findViewById(R.id.rc_txt);
        // 显示加载框
        progressBar.setVisibility(View.VISIBLE);

        String path = paths.get(position);
        // The load runs only for a non-empty path, a found PhotoView and an Activity context;
        // otherwise the page keeps its progress bar showing.
        if (context != null && path != null && !"".equals(path)&&photoView != null&&context instanceof Activity) {
            Activity activity = (Activity) context;
            // Glide is started only from the main thread and only while the activity is not
            // finishing; otherwise the page is added without a load.
            if (com.bumptech.glide.util.Util.isOnMainThread()) {
                if (activity != null && !activity.isFinishing()) {


                    GlideHelper.getGlideRequests(activity).load(path)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return handleReady(resource,model,target,dataSource,isFirstResource);
                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Returning false lets Glide go on to its own failure handling
                                    // and show the error drawable set below.
                                    ToastUtil.showError("加载失败！");
                                    return false;
                                }
                                public boolean handleReady(final Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    progressBar.setVisibility(View.GONE);
                                    // Each page keeps its loaded drawable as its tag. The save
                                    // listener, bound once any page has loaded, saves the drawable
                                    // of the page shown, and fails while that page has none.
                                    itemView.setTag(drawable);
                                    saveButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Drawable shown = (Drawable) getCurrentView().getTag();
                                            boolean saved = shown != null && CommonUtil.saveBitmap(context, CommonUtil.drawableToBitmap(shown));
                                            if (saved) {
                                                ToastUtil.showSuccess("保存成功!");
                                            } else {
                                                ToastUtil.showError("保存失败!");
                                            }
                                        }
                                    });
                                    // Returning false lets Glide place the drawable into the
                                    // PhotoView itself.
                                    return false;
                                }
                                })
                            .error(R.drawable.ic_launcher)
                            .transform(new jp.wasabeef.glide.transformations.CropSquareTransformation(), new RoundedCornersTransformation(activity, 5))
                            .into(photoView);
                }
            }
        }
        container.addView(itemView);

        // The pager's tag holds the most recently created position, which can differ from the page
        // on screen because neighbouring pages are created ahead.
        container.setTag(position);

        // Each tap adds 90 degrees to the shown photo's rotation; for example, three taps leave it
        // at 270.
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoView shownPhoto = (PhotoView) getCurrentView().findViewById(R.id.img_iv);
                shownPhoto.setRotationBy(90);
            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the PicActivity field, since the local Activity variable above exists
                // only inside the if block.
                activity.finish();
            }
        });


        return itemView;
    }

    @Override
    public int getCount() {
        return paths != null ? paths.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are identified by their root view, which instantiateItem returns as the page key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so all
        // pages are destroyed and rebuilt from paths.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentView = (View) object;

    }

    public View getCurrentView() {
        return currentView;
    }
}
