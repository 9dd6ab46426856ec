/*
 * Shows picked image paths in a RecyclerView followed by an add tile, capped at nine pictures.
 * Each picture row has a delete button that removes the path and the infoList entry at the same
 * index, then notifies the RecyclerView so the remaining rows and the add tile shift. Taps on any
 * row, picture or add tile, go to the OnImageClickListener with that row's position.
 */
package com.ts.hongmenyan.user.im.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.util.GlideImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 添加图片
 */

public class SendImageAdapter extends RecyclerView.Adapter {


    private LayoutInflater inflater;
    private Context context;
    private OnImageClickListener listener;
    /**
     * Held by reference, so deletions here also change the list the caller passed in.
     */
    private List<String> paths;

    //用来添加删除文件之后同步这两个集合删除
    private List<Map<String, String>> infoList;

    public SendImageAdapter(Context context, List<String> paths,List<Map<String, String>> infoList) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.paths = paths;

        this.infoList=infoList;
    }

    /**
     * Must be set before rows bind, since binding attaches a click handler only when a listener
     * exists.
     */
    public void setItemClickListener(OnImageClickListener itemClickListener) {
        listener = itemClickListener;
    }

    public ImageViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_add_image, parent, false);
        ImageViewHolder holder = new ImageViewHolder(itemView);
        return holder;
    }

    public void bindItemHolder(final ImageViewHolder holder, final int position) {
        // Positions below the path count are pictures, and the position just past them is the add
        // tile.
        if (paths != null && position < paths.size()) {
            //说明这个位置有图片
            String path = paths.get(position);
            GlideImageLoader.loadRoundedUrl(context, path, holder.imageView);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // itemCount is the picture count before this removal.
                    int itemCount = paths.size();
                    paths.remove(position);
                    // infoList is kept index-aligned with paths; an empty infoList is left alone.
                    if (infoList.size()>0){
                        infoList.remove(position);
                    }
                    notifyItemRemoved(position);
                    // Nine pictures leave no add tile; with eight it comes back as the last row.
                    if (itemCount == 9) {
                        notifyItemInserted(paths.size());
                    }
                    // Rows from the deleted one on are rebound so their click handlers capture new
                    // positions. Deleting row 1 of 5 pictures rebinds rows 1 to 4, the last of
                    // which is now the add tile.
                    notifyItemRangeChanged(position, itemCount - position);
                }
            });
        } else {
            GlideImageLoader.loadRoundedResource(context, R.drawable.image_add, holder.imageView);
            // Only the add tile sets its scale type to FIT_XY here.
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.deleteButton.setVisibility(View.GONE);
        }

        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured at bind time, which is why deletions rebind the
                    // rows that follow.
                    listener.onClick(position);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        //没有图片的时候只显示加号,图片达到9张及以上时不再显示加号
        int count = paths == null ? 1 : paths.size() + 1;
        // Null paths give 1, the add tile alone; 3 pictures give 4; 9 pictures give 10, which is
        // capped to 9 so the add tile disappears.
        if (count > 9) {
            return paths.size();
        } else {
            return count;
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        Button deleteButton;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_send_image);
            deleteButton = (Button) itemView.findViewById(R.id.bt_del);
        }
    }

    public interface OnImageClickListener {
        void onClick(int position);
    }

}
