/*
 * Binds a store row to an item view, showing the store name and the totalIncome and todayIncome
 * numbers that CooperaActivity puts on each store. The store icon is loaded as a rounded image
 * through Glide from the URL given by OssUploader.getStyledUrl.
 */
package com.ts.hongmenyan.user.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.util.BaseListAdapter;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;

import java.util.List;

public class CooperaAdapter extends BaseListAdapter<ParseObject> {

    public CooperaAdapter(Context context, List<ParseObject> objects, int resourseId) {
        super(context, objects, resourseId);
    }

    @Override
    protected void bindView(View v, ParseObject object, int position) {
        ImageView iv_store = viewHolder.findView(R.id.iv_store);
        TextView store_name = viewHolder.findView(R.id.tv_name_coopera);
        TextView tv_total_income = viewHolder.findView(R.id.tv_total_income);
        TextView tv_today_income = viewHolder.findView(R.id.tv_today_income);
        final String url = object.getString("icon");
        // The image is loaded only when the view's tag differs from the icon URL, and the tag then
        // stores the styled URL.
        if(!url.equals(iv_store.getTag(R.id.indexTag))){
            String imageUrl = OssUploader.getStyledUrl(url);
            GlideImageLoader.loadRoundedUrl(context,imageUrl,iv_store);
            iv_store.setTag(R.id.indexTag,imageUrl);
        }
        store_name.setText(object.getString("name"));
        // Both numbers are shown as floats, so 30 appears as "30.0"; CooperaActivity sets both
        // fields on every store before it notifies the adapter.
        tv_total_income.setText(String.valueOf(object.getNumber("totalIncome").floatValue()));
        tv_today_income.setText(String.valueOf(object.getNumber("todayIncome").floatValue()));
    }
}
