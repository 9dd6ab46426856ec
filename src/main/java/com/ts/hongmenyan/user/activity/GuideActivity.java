/*
 * Shows a three-page guide as two stacked banners, a background and a foreground, each given three
 * local drawables. The foreground banner owns the enter and skip views. Either one records mFirst
 * as true through the inherited editor, opens LoginActivity and closes the guide.
 */
package com.ts.hongmenyan.user.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.BGALocalImageSize;

import com.ts.hongmenyan.user.R;

/**
 * <p>功能 : 引导页面</p>
 */

public class GuideActivity extends BaseActivity {

    private BGABanner bannerBackground;
    private BGABanner bannerForeground;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initViews() {
        // The guide fills the screen, so the inherited toolbar is hidden.
        toolbar.setVisibility(View.GONE);
        bannerBackground = (BGABanner) findViewById(R.id.banner_guide_background);
        bannerForeground = (BGABanner) findViewById(R.id.banner_guide_foreground);
    }

    @Override
    protected void initData() {
        bannerForeground.setEnterSkipViewIdAndDelegate(R.id.btn_guide_enter, R.id.tv_guide_skip, new BGABanner.GuideDelegate() {
            @Override
            public void onClickEnterOrSkip() {
                // The flag is written before LoginActivity starts and this screen finishes.
                editor.putBoolean("mFirst", true).commit();
                startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                finish();
            }
        });
    }

    private void showGuideImages() {
        // One size object is shared, so background and foreground images load with the same
        // bounds; each list holds three drawables, one per guide page.
        BGALocalImageSize localImageSize = new BGALocalImageSize(720, 1280, 320, 640);
        bannerBackground.setData(localImageSize, ImageView.ScaleType.CENTER_CROP, R.drawable.uoko_guide_background_1, R.drawable.uoko_guide_background_2, R.drawable.uoko_guide_background_3);
        bannerForeground.setData(localImageSize, ImageView.ScaleType.CENTER_CROP, R.drawable.uoko_guide_foreground_1, R.drawable.uoko_guide_foreground_2, R.drawable.uoko_guide_foreground_3);
    }

    @Override
    protected void initListeners() {
        showGuideImages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the background banner's own background to white again on every resume.
        bannerBackground.setBackgroundResource(android.R.color.white);
    }
}
