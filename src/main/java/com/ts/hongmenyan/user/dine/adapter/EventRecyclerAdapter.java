/*
 * Shows event records in a RecyclerView. Each row is inflated from item_event, and its views are
 * found once in EventViewHolder. onBindViewHolder fills in the store icon, content, relative time
 * and title for each row. A host can register an OnItemClickListener, which receives the adapter
 * position of a tapped row.
 */
package com.ts.hongmenyan.user.dine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;

import java.util.Date;
import java.util.List;

public class EventRecyclerAdapter extends RecyclerView.Adapter<EventRecyclerAdapter.EventViewHolder> {

    /**
     * Held by reference, so the caller changes the data and then calls the usual notify methods.
     */
    private List<ParseObject> items;
    private Context context;
    private final LayoutInflater inflater;
    private OnItemClickListener listener;

    public EventRecyclerAdapter(Context context, List<ParseObject> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Receives only the row position. The host looks up the item in its own list.
     */
    public interface OnItemClickListener{
        public void onClick(int position);
    }

    /**
     * Rows bound before this call get no click handler until they are bound again, so call it
     * before the list is first shown.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_event, parent, false);
        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, final int position) {
        // Every event is expected to have a "storeId" pointer whose "icon" field gives the image
        // URL.
        ParseObject storeId = items.get(position).getParseObject("storeId");
        String iconUrl = storeId.getString("icon");
        String styledUrl = OssUploader.getStyledUrl(iconUrl);
        // Skips reloading when this holder's icon view already shows the same styled URL.
        if (!styledUrl.equals(holder.icon.getTag(R.id.indexTag))) {
            GlideImageLoader.loadRoundedUrl(context, styledUrl, holder.icon);
            holder.icon.setTag(R.id.indexTag, styledUrl);
        }

        holder.content.setText(items.get(position).getString("content"));
        Date date = items.get(position).getCreatedAt();
        long time = date.getTime();
        holder.time.setText(CommonUtil.formatTime(time));
        holder.title.setText(items.get(position).getString("title"));

        // The handler captures the position at bind time. If items are inserted or removed without
        // rebinding, the reported position can be stale.
        if (listener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the four child views so that binding does not call findViewById each time.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView content;
        TextView time;
        TextView title;
        public EventViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_store_event);
            content = (TextView) itemView.findViewById(R.id.tv_content_event);
            time = (TextView) itemView.findViewById(R.id.tv_time_mactivity);
            title = (TextView) itemView.findViewById(R.id.tv_title_mactivity);
        }


    }
}
