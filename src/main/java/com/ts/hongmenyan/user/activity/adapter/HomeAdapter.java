/*
 * Supplies a RecyclerView with twelve fixed category tiles, each pairing a title and a drawable
 * taken from two static lists at the same index. RecyclerView calls onCreateViewHolder, which
 * hands off to createItemViewHolder to inflate one tile. It then calls onBindViewHolder, which
 * hands off to bindItemViewHolder to fill the tile and wire a click that reports the position and
 * title to the listener passed to the constructor. The item count comes from the titles list
 * alone.
 */
package com.ts.hongmenyan.user.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.im.view.SelectableRoundedImageView;

import java.util.Arrays;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.HomeViewHolder> {
    /**
     * Index i here must match index i in icons. The two lists must keep the same length, or
     * binding a position past the shorter list throws IndexOutOfBoundsException.
     */
    private static List<String> titles = Arrays.asList("中餐", "西餐", "烧烤", "火锅", "茶餐厅", "快餐", "饮品", "自助餐",
            "面点", "甜品", "料理", "小吃");
    private static List<Integer> icons = Arrays.asList(R.drawable.item_home_01, R.drawable.item_home_02,
            R.drawable.item_home_03, R.drawable.item_home_04, R.drawable.item_home_05, R.drawable.item_home_06, R
                    .drawable.item_home_07, R.drawable.item_home_08, R.drawable.item_home_09, R.drawable
                    .item_home_10, R.drawable.item_home_11, R.drawable.item_home_12);
    /**
     * Stored as given. The click handler in bindItemViewHolder calls it with no null check.
     */
    private OnItemClickListener listener;

    public HomeAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    public HomeViewHolder createItemViewHolder(ViewGroup parent, int viewType) { //为RecyclerView创建itemview实例和
        // 关联RecycleHolder
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_rv, parent, false);
        // 返回ViewHolder实例，整个对象提供到onBindViewHolder()中进行处理
        return new HomeViewHolder(itemView);
    }

    public void bindItemViewHolder(HomeViewHolder holder, final int position) { //对具体item进行处理
        final String title = titles.get(position);
        int icon = icons.get(position);
        holder.title.setText(title);
        holder.icon.setImageResource(icon);
        // The handler captures the position and title of this bind. A recycled holder gets a new
        // handler on its next bind, so clicks always report the item it currently shows.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position, title);
            }
        });
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int pos, String title);
    }

    @Override
    public void onBindViewHolder(HomeViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createItemViewHolder(parent, viewType);
    }


    /**
     * Looks up its three views once when the tile is inflated, so each later bind reuses these
     * references instead of searching the tree again.
     */
    class HomeViewHolder extends RecyclerView.ViewHolder {
        SelectableRoundedImageView icon;
        TextView title;
        LinearLayout container;

        public HomeViewHolder(View itemView) {
            super(itemView);
            icon = (SelectableRoundedImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            container = (LinearLayout) itemView.findViewById(R.id.ll_item_home);
        }
    }
}
