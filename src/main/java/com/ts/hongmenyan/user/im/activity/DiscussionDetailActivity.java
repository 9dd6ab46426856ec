/*
 * Supplies BaseActivity with a layout id of 0 and empty view, data and listener setup, adding no
 * behaviour of its own.
 */
package com.ts.hongmenyan.user.im.activity;

import com.ts.hongmenyan.user.activity.BaseActivity;

public class DiscussionDetailActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }
}
