/*
 * Lays out group members followed by two action tiles: an add tile and, when editable, a delete
 * tile. getCount adds two positions past the members. getView sends member positions to the base
 * adapter and builds the two tiles itself through the shared viewHolder, and bindView decides what
 * each position shows. Tile taps go to the MemberActionListener with a null member and the tile's
 * position.
 */
package com.ts.hongmenyan.user.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.im.model.GroupMember;
import com.ts.hongmenyan.user.im.view.SelectableRoundedImageView;
import com.ts.hongmenyan.user.util.BaseListAdapter;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;
import com.ts.hongmenyan.user.util.ViewHolder;

import java.util.List;

public class GroupMemberAdapter extends BaseListAdapter<GroupMember> {

    /**
     * When false, the delete tile is hidden and never gets a click handler.
     */
    private boolean editable = false;
    private MemberActionListener listener;

    public GroupMemberAdapter(Context context, List<GroupMember> list, int layoutId, boolean editable, MemberActionListener listener) {
        super(context, list, layoutId);
        // A list of 30 or fewer members is left as passed; only 31 or more trigger the trimming
        // below.
        if (list.size() >= 31) {
            // 成员达到31个及以上时移除前30个
            List<GroupMember> groupMembers = items.subList(0, 30);
            items.removeAll(groupMembers);
        }
        this.editable = editable;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // 群成员显示数量  +加号 +减号
        return super.getCount()+2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retView;
        // With 5 members, positions 0–4 go to the base adapter, 5 is the add tile and 6 the delete
        // tile.
        if (position<items.size()){
            retView   =super.getView(position, convertView, parent);
        }else {
            // Tiles have no item, so the holder is fetched here and bindView runs with a null
            // member; bindView reads its views from viewHolder, not from its view argument.
            viewHolder = ViewHolder.get(context, convertView, parent, layoutId, position);
            bindView(convertView, null, position);
            retView= viewHolder.getConvertView();
        }
        return retView;
    }

    @Override
    protected void bindView(View view, final GroupMember data, final int position) {
        SelectableRoundedImageView imageView = (SelectableRoundedImageView) viewHolder.findView(R.id.iv_avatar);
        TextView textView = (TextView) viewHolder.findView(R.id.tv_username);
        // A recycled view may come from the hidden delete tile.
        imageView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
        if (position == items.size()) {
            // 加号
            textView.setText("");
            imageView.setImageResource(R.drawable.jy_drltsz_btn_addperson);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // data is null for both tiles, so the listener tells them apart only by
                    // position.
                    listener.onAddClick(data,position);
                }
            });
        } else if (position > items.size()) {
            // 减号
            textView.setText("");
            if (editable) {
                imageView.setImageResource(R.drawable.icon_btn_deleteperson);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDeleteClick(data,position);
                    }
                });
            } else {
                // Both views are hidden, so a read-only group shows an empty cell where the delete
                // tile would be.
                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
            }
        } else {
            String url=data.getPortraitUri().toString();
            String styledUrl = OssUploader.getStyledUrl(url);
            // A null context skips the avatar load, and so does an unchanged tagged URL.
            if (context!=null&&!styledUrl.equals(imageView.getTag(R.id.indexTag))) {
                GlideImageLoader.loadRoundedUrl(context,styledUrl,imageView);
                imageView.setTag(R.id.indexTag,styledUrl);
            }

            String nickname = data.getDisplayName();
            // An empty display name falls back to the member's name.
            textView.setText(TextUtils.isEmpty(nickname) ? data.getName() : nickname);
        }

    }

    public interface MemberActionListener {
        //添加群成员
        void onAddClick(GroupMember data, int position);

        //删除群成员
        void onDeleteClick(GroupMember data,int position);


    }
}
