/*
 * Binds one review ParseObject into a list row: the reviewer, read through the userId pointer,
 * supplies the round portrait and nickname, while the review's creation time and score fill the
 * time text and rating bar.
 */
package com.ts.hongmenyan.user.dine.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.parse.ParseObject;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.im.view.SelectableRoundedImageView;
import com.ts.hongmenyan.user.util.BaseListAdapter;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;

import java.util.List;

public class EvaluateAdapter extends BaseListAdapter<ParseObject> {

    public EvaluateAdapter(Context context, List<ParseObject> data, int resId) {
        super(context, data, resId);
    }

    @Override
    protected void bindView(View view, ParseObject evaluate, int position) {
        SelectableRoundedImageView userIcon = viewHolder.findView(R.id.iv_evaluate);
        TextView name = viewHolder.findView(R.id.tv_name_evaluate);
        TextView time = viewHolder.findView(R.id.tv_time_evaluate);
        RatingBar score = viewHolder.findView(R.id.rating_evaluate);
        ParseObject user = evaluate.getParseObject("userId");
        String portraitUrl = OssUploader.getStyledUrl(user.getString("portrait"));
        // The portrait load is skipped when the styled URL matches the one already recorded in the
        // recycled view's indexTag tag.
        if(!portraitUrl.equals(userIcon.getTag(R.id.indexTag))){
            GlideImageLoader.loadRoundedUrl(context, portraitUrl, userIcon);
            userIcon.setTag(R.id.indexTag,portraitUrl);
        }
        name.setText(user.getString("nickname"));

        // CommonUtil.formatTime receives the creation time in epoch milliseconds.
        time.setText(CommonUtil.formatTime(evaluate.getCreatedAt().getTime()));

        score.setRating(evaluate.getNumber("score").floatValue());
    }
}
