/*
 * Full-screen pager over image URLs passed in the serializable "url" extra. It opens at the
 * "currentPosition" extra (default 0) and keeps a 1-based counter up to date as pages change.
 */
package com.ts.hongmenyan.user.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.im.adapter.PhotoPagerAdapter;
import com.ts.hongmenyan.user.im.view.PhotoViewPager;

import java.util.List;

public class PicActivity extends BaseActivity {
  private PhotoViewPager photoViewPager;
  private PhotoPagerAdapter pagerAdapter;
  private TextView photoCount;
  private List<String> urls;
  private int currentPosition;
  private TextView rotate;
  private boolean hideSelfAtactivity = true;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_pic;
  }

  @Override
  protected void initViews() {
    // The toolbar is hidden so the photos fill the screen.
    toolbar.setVisibility(View.GONE);
    photoViewPager = (PhotoViewPager) findViewById(R.id.vp_photo);
    photoCount = (TextView) findViewById(R.id.tv_photoview);
    rotate = (TextView) findViewById(R.id.tv_rotate_pic);
    Intent intent = getIntent();
    currentPosition = intent.getIntExtra("currentPosition", 0);
    Bundle bundle = intent.getExtras();
    urls = (List<String>) bundle.getSerializable("url");
    pagerAdapter = new PhotoPagerAdapter(urls, this, context);
    photoViewPager.setAdapter(pagerAdapter);
    // false jumps straight to the start page, with no scroll animation.
    photoViewPager.setCurrentItem(currentPosition, false);
  }

  @Override
  protected void initData() {

  }

  @Override
  protected void initListeners() {
    // The counter is 1-based: with 5 urls and position 2 it reads 3/5; it is set once here and
    // then updated on every page change.
    photoCount.setText((currentPosition + 1) + "/" + urls.size());
    photoViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        super.onPageSelected(position);
        currentPosition = position;
        photoCount.setText((currentPosition + 1) + "/" + urls.size());
      }
    });
  }
}
