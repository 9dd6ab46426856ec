/*
 * Binds event records, which are ParseObjects, to list rows in a ListView-style list built on
 * BaseListAdapter. Each row shows the linked store's icon and the event's content, title and
 * creation time. A row is filled only when the event has a "storeId" pointer.
 */
package com.ts.hongmenyan.user.dine.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseObject;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.im.view.SelectableRoundedImageView;
import com.ts.hongmenyan.user.util.BaseListAdapter;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;

import java.util.Date;
import java.util.List;

public class EventAdapter extends BaseListAdapter<ParseObject> {

    public EventAdapter(Context context, List<ParseObject> items, int itemLayoutResId) {
        super(context, items, itemLayoutResId);
    }

    @Override
    protected void bindView(View convertView, ParseObject item, int position) {
        SelectableRoundedImageView roundedImageView = (SelectableRoundedImageView) viewHolder.findView(R.id.iv_store_event);
        TextView contentTv = (TextView) viewHolder.findView(R.id.tv_content_event);
        TextView timeTv = (TextView) viewHolder.findView(R.id.tv_time_mactivity);
        TextView titleTv = (TextView) viewHolder.findView(R.id.tv_title_mactivity);

        // When the store pointer is missing, none of the row's views are set, so a recycled row
        // keeps whatever it showed before.
        ParseObject storeId = item.getParseObject("storeId");
        if (storeId != null) {
            String itemUrl = storeId.getString("icon");
            String styledUrl = OssUploader.getStyledUrl(itemUrl);
            // The cache tag holds the styled URL, so a recycled view that already shows this icon
            // skips the Glide reload.
            if (!styledUrl.equals(roundedImageView.getTag(R.id.indexTag))) {
                GlideImageLoader.loadRoundedUrl(context, styledUrl, roundedImageView);
                roundedImageView.setTag(R.id.indexTag, styledUrl);
            }

            String content = item.getString("content");
            Date createdAt = item.getCreatedAt();
            long timestamp = createdAt.getTime();
            // The creation time is turned into epoch milliseconds before CommonUtil formats it for
            // display.
            String time = CommonUtil.formatTime(timestamp);
            String title = item.getString("title");


            contentTv.setText(content);

            timeTv.setText(time);

            titleTv.setText(title);
        }
    }
}
