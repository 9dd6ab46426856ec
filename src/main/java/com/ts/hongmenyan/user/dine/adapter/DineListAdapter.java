/*
 * Binds one restaurant ParseObject into a recycled list row: name, three score bars with
 * one-decimal labels, sales count, distance from the position held in AppConfig, icon, delivery
 * time, style text, business status and a recommended label. The type passed at construction is
 * fixed for the adapter and only switches the delivery-time line on for "snack". Views come from
 * the inherited viewHolder, so visibilities are set on every bind rather than left to layout
 * defaults.
 */
package com.ts.hongmenyan.user.dine.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.im.view.SelectableRoundedImageView;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.BaseListAdapter;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;
import com.ts.hongmenyan.user.widget.labelView.LabelView;

import java.text.DecimalFormat;
import java.util.List;

public class DineListAdapter extends BaseListAdapter<ParseObject> {
    /**
     * List kind given by the caller; only the value "snack" changes binding, and null is allowed.
     */
    private String type;

    public DineListAdapter(Context context,List<ParseObject> items,int layoutid,String type) {
        super(context,items,layoutid);
        this.type=type;
    }

    @Override
    protected void bindView(View view, ParseObject item, int position) {

        TextView name = viewHolder.findView(R.id.tv_dine_name);
        SelectableRoundedImageView imageView = viewHolder.findView(R.id.iv_dine_icon);
        RatingBar serverScoreRating = viewHolder.findView(R.id.rating_serve);
        RatingBar dishScoreRating = viewHolder.findView(R.id.rating_ambient);
        RatingBar scoreRating = viewHolder.findView(R.id.rating_health);
        TextView serverScore = viewHolder.findView(R.id.tv_serve);
        TextView dishScore = viewHolder.findView(R.id.tv_ambient);
        TextView score = viewHolder.findView(R.id.tv_health);
        TextView sales = viewHolder.findView(R.id.tv_sales_count);
        TextView distance = viewHolder.findView(R.id.tv_distance);
        TextView businessStatus = viewHolder.findView(R.id.tv_dine_status);
        LabelView labelView=viewHolder.findView(R.id.labelView);
        TextView tv_stype=viewHolder.findView(R.id.tv_stype);
        TextView tv_arrive=viewHolder.findView(R.id.tv_arrive);



        // Distance runs from AppConfig.longitude/latitude to the stored lnglat point and is
        // printed with at least one integer digit and one decimal, e.g. 0.26 becomes "0.3km". With
        // no point the distance view keeps whatever text it already has.
        ParseGeoPoint geoPoint = item.getParseGeoPoint("lnglat");
        if(geoPoint!=null) {
            double longitude = geoPoint.getLongitude();
            double latitude = geoPoint.getLatitude();
            DecimalFormat df = new DecimalFormat("######0.0");
            distance.setText("距离：" + df.format(CommonUtil.getDistance(AppConfig.longitude, AppConfig.latitude, longitude, latitude))+"km");
        }
        // Unlike the distance pattern, "#.0" has no required integer digit: a score of 4 shows as
        // "4.0" but 0.5 shows as ".5".
        DecimalFormat df = new DecimalFormat("#.0");
        name.setText(item.getString("name"));
        serverScoreRating.setRating(item.getNumber("serverScore").floatValue());
        dishScoreRating.setRating(item.getNumber("environment").floatValue());
        scoreRating.setRating(item.getNumber("hygiene").floatValue());
        serverScore.setText(df.format(item.getNumber("serverScore").floatValue()));
        dishScore.setText(df.format(item.getNumber("environment").floatValue()));
        score.setText(df.format(item.getNumber("hygiene").floatValue()));
        sales.setText("销量： " + item.getNumber("sales_count").intValue());
        String imgUrl = item.getString("icon");
        // The indexTag tag records what was loaded into this recycled image view; the load runs
        // only when the raw icon URL differs from the tag, and the tag is then set to the styled
        // URL.
        if (!imgUrl.equals(imageView.getTag(R.id.indexTag))) {
            String imgUrlReduce = OssUploader.getStyledUrl(imgUrl);
            GlideImageLoader.loadRoundedUrl(context, imgUrlReduce, imageView);
            imageView.setTag(R.id.indexTag,imgUrlReduce);
        }

        // Hidden first because rows are recycled; only snack lists show it, with empty text when
        // arrive is missing, e.g. 30 gives "30分钟送达".
        tv_arrive.setVisibility(View.GONE);
        if(type!=null&&type.equals("snack")){
            tv_arrive.setText(item.getNumber("arrive")==null?"":item.getNumber("arrive")+"分钟送达");
            tv_arrive.setVisibility(View.VISIBLE);

        }

        // A missing stype is written as an empty string so a recycled row doesn't keep the
        // previous shop's text.
        tv_stype.setText(item.getString("stype")==null?"":item.getString("stype"));



        ParseObject status = item.getParseObject("open_status");

        String en_name=status.getString("com_en_name");


            // The status label is hidden for the "opening" and "open" codes; any other code shows
            // the status object's com_cn_name.
            if(en_name.equals("opening") || en_name.equals("open")){



            businessStatus.setVisibility(View.GONE);
        }else {

            businessStatus.setVisibility(View.VISIBLE);
            businessStatus.setText(status.getString("com_cn_name"));

        }
        if(item.getBoolean("recommend")){
            labelView.setVisibility(View.VISIBLE);

        }else{
            labelView.setVisibility(View.GONE);

        }
    }
}
