/*
 * Lists nearby points of interest from an AMap search in a plain ListView adapter. Each row shows
 * a PoiItem's text form and its snippet. getView reuses recycled rows through a PoiViewHolder
 * stored in the view's tag.
 */
package com.ts.hongmenyan.user.dine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.ts.hongmenyan.user.R;

import java.util.ArrayList;
import java.util.List;

public class PoiAdapter extends BaseAdapter {

    private List<PoiItem> poiItems = new ArrayList<>();
    private Context context;

    public PoiAdapter(Context context, List<PoiItem> poiItems) {
        this.context = context;
        // Replaces the empty default list with the caller's list, held by reference. Later changes
        // to that list show only after the host notifies the adapter.
        this.poiItems = poiItems;
    }

    @Override
    public int getCount() {
        return poiItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PoiViewHolder holder;
        // A fresh row gets its holder inflated and stored in the tag. A recycled row reads that
        // holder back, so findViewById runs only once per row view.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_map_nearby, null);
            holder = new PoiViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PoiViewHolder) convertView.getTag();
        }

        PoiItem poiItem = poiItems.get(position);
        // String concatenation uses PoiItem's toString as the name text.
        holder.name.setText("" + poiItem);
        // Adding "" turns a null snippet into the text "null" instead of passing null to setText.
        holder.snippet.setText(poiItem.getSnippet() + "");

        return convertView;
    }

    public class PoiViewHolder {
        TextView name;
        TextView snippet;
        public PoiViewHolder(View itemView) {
            name = (TextView) itemView.findViewById(R.id.tv_poi_name);
            snippet = (TextView) itemView.findViewById(R.id.tv_poi_snippet);
        }
    }
}
