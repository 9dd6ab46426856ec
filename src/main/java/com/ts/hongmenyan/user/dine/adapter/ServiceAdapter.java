/*
 * Fills the in-store service grid from ten fixed entries. Each entry is a text label and a
 * drawable icon held in two parallel lists. getView reuses rows through a ServiceViewHolder stored
 * in the row's tag and uses the row position to look up both lists.
 */
package com.ts.hongmenyan.user.dine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.im.view.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ServiceAdapter extends BaseAdapter {

    /**
     * Position i in names matches position i in icons, so both lists must be added to in the same
     * order.
     */
    private List<String> names = new ArrayList<>();
    private List<Integer> icons = new ArrayList<>();
    private Context context;

    public ServiceAdapter(Context context) {
        this.context = context;
        names.add("服务员");
        names.add("加开水");
        names.add("打包");
        names.add("打印发票");
        names.add("催菜");
        names.add("加餐具");
        names.add("加椅子");
        names.add("餐巾纸");
        names.add("开瓶器");
        names.add("加米饭");

        icons.add(R.drawable.store_service01);
        icons.add(R.drawable.store_service02);
        icons.add(R.drawable.store_service03);
        icons.add(R.drawable.store_service04);
        icons.add(R.drawable.store_service05);
        icons.add(R.drawable.store_service06);
        icons.add(R.drawable.store_service07);
        icons.add(R.drawable.store_service08);
        icons.add(R.drawable.store_service09);
        icons.add(R.drawable.store_service10);
    }

    @Override
    public int getCount() {
        // Fixed at 10 to match the ten entries in both lists. Adding a service means updating the
        // names, the icons and this count together, or getView will index past a list.
        return 10;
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
        ServiceViewHolder holder;
        // Inflates and stores a holder only for a new row. Recycled rows reuse the holder found in
        // their tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_popup_service_dishes, null);
            holder = new ServiceViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ServiceViewHolder) convertView.getTag();
        }

        holder.name.setText(names.get(position));
        // The icon list holds drawable resource ids, set directly on the rounded image view.
        int resId = icons.get(position);
        holder.icon.setImageResource(resId);

        return convertView;
    }

    public class ServiceViewHolder {
        TextView name;
        SelectableRoundedImageView icon;
        public ServiceViewHolder(View itemView) {
            name = (TextView) itemView.findViewById(R.id.textView);
            icon = (SelectableRoundedImageView) itemView.findViewById(R.id.server_icon);
        }
    }
}
