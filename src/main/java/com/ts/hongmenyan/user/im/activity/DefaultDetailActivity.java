/*
 * Minimal BaseActivity subclass that returns 0 as its layout id and leaves the view, data and
 * listener setup hooks empty.
 */
package com.ts.hongmenyan.user.im.activity;

import com.ts.hongmenyan.user.activity.BaseActivity;

public class DefaultDetailActivity extends BaseActivity {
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
