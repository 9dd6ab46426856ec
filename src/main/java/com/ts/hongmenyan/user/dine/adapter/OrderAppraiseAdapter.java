/*
 * Binds one order appraisal into a list row. The OrderBundle's getOrders list supplies per-dish
 * score objects and, from its first entry, the reviewing user, while getOrder supplies the
 * discussion text, reply and time. The score list is handed to a nested RecipeScoreAdapter shown
 * inside the row.
 */
package com.ts.hongmenyan.user.dine.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseObject;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.dine.ui.MyListView;
import com.ts.hongmenyan.user.im.view.SelectableRoundedImageView;
import com.ts.hongmenyan.user.order.activity.OrderBundle;
import com.ts.hongmenyan.user.util.BaseListAdapter;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;

import java.util.ArrayList;
import java.util.List;

public class OrderAppraiseAdapter extends BaseListAdapter<OrderBundle> {

    /**
     * Replaced on every bind, so it refers only to the adapter of the most recently bound row.
     */
    private RecipeScoreAdapter scoreAdapter;

    public OrderAppraiseAdapter(Context context, List<OrderBundle> data, int resId) {
        super(context, data, resId);
    }

    @Override
    protected void bindView(View view, OrderBundle orderBundle, int position) {
        SelectableRoundedImageView userIcon = viewHolder.findView(R.id.iv_user_appraise);
        TextView name = viewHolder.findView(R.id.tv_user_name);
        TextView time = viewHolder.findView(R.id.tv_time_appraise);
        TextView userDiscuss = viewHolder.findView(R.id.tv_user_discuss);
        TextView appraiseReply = viewHolder.findView(R.id.tv_answer);
        MyListView recipeScores = viewHolder.findView(R.id.lv_recipe_scores_store);

        ArrayList<ParseObject> scoreList = orderBundle.getOrders();
        // The user comes from the first score entry, so getOrders must hold at least one object.
        ParseObject user = scoreList.get(0).getParseObject("userId");
        String portraitUrl = OssUploader.getStyledUrl(user.getString("portrait"));
        if (!portraitUrl.equals(userIcon.getTag(R.id.indexTag))){
            GlideImageLoader.loadRoundedUrl(context, portraitUrl, userIcon);
            userIcon.setTag(R.id.indexTag,portraitUrl);
        }
        name.setText(user.getString("nickname"));
        ParseObject appraise = orderBundle.getOrder();
        // The reply line is hidden when the appraisal has no answer and shown, prefixed, when it
        // has one; both branches set visibility because rows are recycled.
        if(appraise.getString("answer")==null){
            appraiseReply.setVisibility(View.GONE);
        }else{
            appraiseReply.setVisibility(View.VISIBLE);
            appraiseReply.setText("餐厅回复:" + appraise.getString("answer"));
        }
        userDiscuss.setText(appraise.getString("discuss"));
        time.setText("" + CommonUtil.formatTime(appraise.getCreatedAt().getTime()));
        // A new nested adapter is built on each bind from this row's score list.
        scoreAdapter = new RecipeScoreAdapter(context, scoreList, R.layout.item_recipe_scores);

        recipeScores.setAdapter(scoreAdapter);
    }
}
