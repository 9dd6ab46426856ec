/*
 * Shows one store activity passed in as a ParseObject under the "event" extra. initViews finds the
 * views and reads the event. initListeners fills the views from the event and from the store
 * object in its "storeId" field. That store must already hold its data, which EventActivity's
 * query provides by including it.
 */
package com.ts.hongmenyan.user.dine.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;

public class EventInfoActivity extends BaseActivity {
    private ImageView eventImage;

    private TextView eventName;

    private TextView eventTime;

    private TextView eventContent;

    private TextView address;

    private TextView period;

    private ParseObject event;

    @Override
    protected int getLayoutId() {return R.layout.activity_event_info;}

    @Override
    protected void initViews() {
        setTitleText("活动详情");
        eventImage = (ImageView) findViewById(R.id.iv_event);
        eventName = (TextView) findViewById(R.id.tv_name_event);
        eventTime = (TextView) findViewById(R.id.tv_time_event);
        eventContent = (TextView) findViewById(R.id.tv_content_event);
        address = (TextView) findViewById(R.id.tv_address);
        period = (TextView) findViewById(R.id.tv_time);
        event = getIntent().getParcelableExtra("event");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        ParseObject store = event.getParseObject("storeId");
        // Sets the screen title to the event's own title, in place of the fixed one from
        // initViews.
        setTitleText(event.getString("title"));
        eventName.setText(store.getString("name"));
        address.setText("地址："+store.getString("position"));
        // The image shown is the store's icon, not an event picture. It is passed through
        // OssUploader's styled URL and drawn with rounded corners.
        GlideImageLoader.loadRoundedUrl(context,OssUploader.getStyledUrl(store.getString("icon")),eventImage);
        eventTime.setText(CommonUtil.formatTime(event.getCreatedAt().getTime()));
        eventContent.setText("\t\t\t\t"+event.getString("content"));
        // Both beginDate and endDate must be set on the event. The line reads as the begin date,
        // then " -- ", then the end date.
        period.setText("活动期限："+CommonUtil.formatDate(event.getDate("beginDate").getTime())+" -- " + CommonUtil.formatDate(event.getDate("endDate").getTime()));
    }
}
