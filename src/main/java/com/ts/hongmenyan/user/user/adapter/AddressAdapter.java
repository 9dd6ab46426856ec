/*
 * Binds one address row to an item view, showing the receiver name, phone and postal address from
 * the row's fields. A default marker appears only when the row's "default" flag is true.
 */
package com.ts.hongmenyan.user.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseObject;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.util.BaseListAdapter;
import com.ts.hongmenyan.user.widget.IconFontTextview;

import java.util.List;

public class AddressAdapter extends BaseListAdapter<ParseObject> {

    public AddressAdapter(Context context, List<ParseObject> objects, int resourseId) {
        super(context, objects, resourseId);
    }

    @Override
    protected void bindView(View v, ParseObject object, int position) {
        TextView rName = viewHolder.findView(R.id.tv_receive_name);
        TextView rPhone = viewHolder.findView(R.id.tv_receive_phone);
        TextView rAddress = viewHolder.findView(R.id.tv_post_address);
        IconFontTextview iconFontTextview = viewHolder.findView(R.id.tv_default_address);
        rName.setText(object.getString("receive_name"));
        rPhone.setText(object.getString("receive_phone"));
        rAddress.setText(object.getString("post_address"));

        // Item views are reused, so the marker is hidden first; without this reset a recycled view
        // could keep the marker from an earlier default row.
        iconFontTextview.setVisibility(View.GONE);
        if(object.getBoolean("default")){
            iconFontTextview.setVisibility(View.VISIBLE);
        }
    }
}
