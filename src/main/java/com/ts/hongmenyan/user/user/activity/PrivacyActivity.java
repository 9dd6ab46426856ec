/*
 * Shows the static activity_privacy layout under the title 隐私; it loads no data and registers no
 * listeners.
 */
package com.ts.hongmenyan.user.user.activity;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;

/**
 * 隐私
 */

public class PrivacyActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void initViews() {
        setTitleText("隐私");//标题
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }
}
