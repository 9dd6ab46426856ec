/*
 * Displays one notice built from the title, time and content string extras that NoticeActivity
 * sets.
 */
package com.ts.hongmenyan.user.user.activity;

import android.widget.TextView;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;

/**
 * 公告详情
 */

public class NoticeInfoActivity extends BaseActivity {
    private TextView titleView,timeView,contentView;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_notice_info;
    }

    @Override
    protected void initViews() {
        setTitleText("公告详情");//标题
        titleView= (TextView) findViewById(R.id.tv_title_notice_info);
        timeView= (TextView) findViewById(R.id.tv_time_notice_info);
        contentView= (TextView) findViewById(R.id.tv_content_notice_info);
        String content=getIntent().getStringExtra("content");
        String title=getIntent().getStringExtra("title");
        String time=getIntent().getStringExtra("time");
        titleView.setText(title);
        timeView.setText(time);
        // A missing content extra gives an empty body; otherwise the text is prefixed with four
        // tab characters to indent its first line.
        contentView.setText(content==null?"":"\t\t\t\t"+content);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }
}
