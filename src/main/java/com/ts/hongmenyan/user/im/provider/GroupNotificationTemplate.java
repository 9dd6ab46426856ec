/*
 * The chat list calls newView once per recycled row and bindView for each message that row shows.
 * The row keeps its TextView as the view tag, so binding needs no view lookup. getContentSummary
 * supplies the text used where the conversation's last message is summarised.
 */
package com.ts.hongmenyan.user.im.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ts.hongmenyan.user.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.message.GroupNotificationMessage;

/**
 * Shows a group notification (rename, new portrait, members added or removed, quit, dismiss) as a
 * centred line of its message text, with no portrait.
 */
@ProviderTag(messageContent = GroupNotificationMessage.class,
        showProgress = false, showPortrait = false,
        centerInHorizontal = true, showSummaryWithName = false)
public class GroupNotificationTemplate extends IContainerItemProvider.MessageProvider<GroupNotificationMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        // The null parent means the root's layout_ attributes are not applied; the list sizes the
        // row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_group_information_notification_message, null);
        // Caching the TextView as the tag lets bindView skip findViewById on every rebind.
        view.setTag(view.findViewById(R.id.rc_msg));
        return view;
    }

    @Override
    public void bindView(View v, int position, GroupNotificationMessage content, UIMessage message) {
        ((TextView) v.getTag()).setText(content.getMessage());
    }

    @Override
    public Spannable getContentSummary(GroupNotificationMessage data) {
        // Null data or null text gives no summary instead of an empty Spannable.
        return data == null || data.getMessage() == null ? null : new SpannableString(data.getMessage());
    }

    /**
     * Left empty, so tapping the notification does nothing.
     */
    @Override
    public void onItemClick(View view, int position, GroupNotificationMessage content, UIMessage message) {
    }
}
