/*
 * Renders friend-request rows with an avatar, name, request message and an action button whose
 * label and background follow the request's status code. Avatars load through the messaging
 * library's ImageLoader with the app's shared display options. Taps on the button go to the
 * listener given to setListener, with the row position, the button and the status as an integer.
 */
package com.ts.hongmenyan.user.im.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ts.hongmenyan.user.App;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.im.model.FriendInfo;
import com.ts.hongmenyan.user.im.view.SelectableRoundedImageView;
import com.ts.hongmenyan.user.util.BaseListAdapter;

import io.rong.imageloader.core.ImageLoader;

import java.util.List;

public class NewFriendAdapter extends BaseListAdapter<FriendInfo> {

    /**
     * Null until setListener is called; until then button taps do nothing.
     */
    NewFriendActionListener listener;

    public NewFriendAdapter(Context context, List<FriendInfo> list, int layoutId) {
        super(context, list, layoutId);
    }

    public void setListener(NewFriendActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindView(View view, final FriendInfo data, final int position) {
        TextView nickName = (TextView) viewHolder.findView(R.id.ship_name);
        TextView statusText = (TextView) viewHolder.findView(R.id.ship_message);
        SelectableRoundedImageView avatar = (SelectableRoundedImageView) viewHolder.findView(R.id.new_header);
        TextView approve = (TextView) viewHolder.findView(R.id.ship_state);
        String portraitUrl = data.getPortraitUri().toString();
        // The tag keeps the last URL loaded into this avatar view, so a recycled row showing the
        // same portrait skips the reload.
        if (!portraitUrl.equals(avatar.getTag(R.id.indexTag))) {
            ImageLoader.getInstance().displayImage(portraitUrl, avatar, App.getImageOptions());
            avatar.setTag(R.id.indexTag,portraitUrl);
        }
        if (data.hasDisplayName()) {
            nickName.setText(data.getDisplayName());
        } else {
            nickName.setText(data.getName());
        }

        statusText.setText(data.getMessage());
        approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The status string is parsed at tap time, for example "11" becomes 11; a
                    // non-numeric status throws NumberFormatException here.
                    listener.onActionClick(position, v, Integer.valueOf(data.getStatus()));
                }
            }
        });

        // Only status "11" gives the button the add-friend selector background; the other listed
        // codes clear it. Any unlisted status leaves the text and background from the view's
        // previous binding.
        switch (data.getStatus()) {
            case "10":
                approve.setText(R.string.request);
                approve.setBackgroundDrawable(null);
                break;
            case "11":
                // 同意
                approve.setText(R.string.agree);
                approve.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.de_add_friend_selector));
                break;

            case "20":
                // 已添加
                approve.setText(R.string.added);
                approve.setBackgroundDrawable(null);
                break;
            case "21":
                // 忽略
                approve.setText(R.string.ignore);
                approve.setBackgroundDrawable(null);
                break;

            case "30":
                // 已删除
                approve.setText(R.string.deleted);
                approve.setBackgroundDrawable(null);
                break;

        }

    }

    public interface NewFriendActionListener {
        boolean onActionClick(int position, View view, int status);
    }
}
