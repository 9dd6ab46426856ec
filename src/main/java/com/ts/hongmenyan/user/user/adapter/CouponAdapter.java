/*
 * Styles coupon item views according to one CouponActivity.CouponStatus fixed at construction.
 * UNUSE gives red amount text, a black message and a red action background. FAILURE gives gray
 * text and hides the action view. Only colours, backgrounds and visibility change here; bindView
 * sets no texts and does not read the row object.
 */
package com.ts.hongmenyan.user.user.adapter;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseObject;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.user.activity.CouponActivity;
import com.ts.hongmenyan.user.util.BaseListAdapter;

import java.util.List;

public class CouponAdapter extends BaseListAdapter<ParseObject> {

    /**
     * A single status for the whole adapter, so every row in one list gets the same styling.
     */
    private CouponActivity.CouponStatus status;

    public CouponAdapter(Context context, List<ParseObject> objects, int resourseId,CouponActivity.CouponStatus couponStatus) {
        super(context, objects, resourseId);
        status = couponStatus;
    }

    @Override
    protected void bindView(View v, ParseObject object, int position) {
        TextView symbol = viewHolder.findView(R.id.item_coupon_symbol);
        TextView price = viewHolder.findView(R.id.item_coupon_price);
        TextView tianjian = viewHolder.findView(R.id.item_coupon_tianjian);
        TextView msg = viewHolder.findView(R.id.item_coupon_msg);
        TextView date = viewHolder.findView(R.id.item_coupon_date);
        TextView action = viewHolder.findView(R.id.item_coupon_action);
        // Any other status leaves the views as the layout or an earlier bind left them.
        if (status == CouponActivity.CouponStatus.UNUSE){
            symbol.setTextColor(context.getResources().getColor(R.color.red));
            price.setTextColor(context.getResources().getColor(R.color.red));
            tianjian.setTextColor(context.getResources().getColor(R.color.red));
            msg.setTextColor(context.getResources().getColor(R.color.black));
            // View.setBackground exists from API 16; older versions use setBackgroundDrawable, and
            // only that branch also makes the action view visible.
            if(Build.VERSION.SDK_INT>=16){
                action.setBackground(context.getResources().getDrawable(R.drawable.bg_red));
            }else{
                action.setVisibility(View.VISIBLE);
                action.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_red));
            }
        }else if (status == CouponActivity.CouponStatus.FAILURE){
            symbol.setTextColor(context.getResources().getColor(R.color.gray_696969));
            price.setTextColor(context.getResources().getColor(R.color.gray_696969));
            tianjian.setTextColor(context.getResources().getColor(R.color.gray_696969));
            msg.setTextColor(context.getResources().getColor(R.color.gray_696969));
            action.setVisibility(View.GONE);
        }
    }
}
