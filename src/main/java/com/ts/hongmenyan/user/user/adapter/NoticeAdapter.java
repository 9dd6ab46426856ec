/*
 * Binds a notice row to an item view, showing its "content" text and its creation time formatted
 * by CommonUtil.formatTime.
 */
package com.ts.hongmenyan.user.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseObject;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.util.BaseListAdapter;
import com.ts.hongmenyan.user.util.CommonUtil;

import java.util.List;

public class NoticeAdapter extends BaseListAdapter<ParseObject> {

    public NoticeAdapter(Context context, List<ParseObject> objects, int resourseId) {
        super(context, objects, resourseId);
    }

    @Override
    protected void bindView(View v, ParseObject object, int position) {
        TextView content = viewHolder.findView(R.id.tv_content_notice_item);
        TextView time = viewHolder.findView(R.id.tv_time_notice_item);
        content.setText(object.getString("content"));
        // Uses the createdAt time that Parse records when the row is saved, passed to formatTime
        // as epoch milliseconds.
        time.setText(CommonUtil.formatTime(object.getCreatedAt().getTime()));
    }
}
