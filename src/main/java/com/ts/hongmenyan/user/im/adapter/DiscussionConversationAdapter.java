/*
 * Extends the messaging library's conversation list adapter to change how unread messages are
 * flagged for discussion conversations. Every other conversation type binds unchanged.
 */
package com.ts.hongmenyan.user.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.model.Conversation;

public class DiscussionConversationAdapter extends ConversationListAdapter {

    public DiscussionConversationAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        return super.newView(context, position, group);
    }

    @Override
    protected void bindView(View v, int position, UIConversation data) {
        // The unread type is set on the data before super.bindView, so the base binding sees it;
        // null data is passed on untouched.
        if (data != null && data.getConversationType().equals(Conversation.ConversationType.DISCUSSION)) {
            data.setUnreadType(UIConversation.UnreadRemindType.REMIND_ONLY);
        }
        super.bindView(v, position, data);
    }

}
