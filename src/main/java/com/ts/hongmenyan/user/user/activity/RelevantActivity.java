/*
 * Shows the static activity_relevant page under the title 关于《鸿门宴》, with no data loading or
 * listeners.
 */
package com.ts.hongmenyan.user.user.activity;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;

/**
 * 关于《鸿门宴》
 */

public class RelevantActivity extends BaseActivity{

    @Override
    protected int getLayoutId() {
        return R.layout.activity_relevant;
    }

    @Override
    protected void initViews() {
        setTitleText("关于《鸿门宴》");//标题
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }
}
