/*
 * Extends the messaging library's sub-conversation list adapter so that discussion conversations
 * get the remind-only unread type before the base class binds the row. Other conversation types
 * bind unchanged.
 */
package com.ts.hongmenyan.user.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.SubConversationListAdapter;
import io.rong.imlib.model.Conversation;

public class SubConversationAdapter extends SubConversationListAdapter {

    public SubConversationAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        return super.newView(context, position, group);
    }

    @Override
    protected void bindView(View v, int position, UIConversation data) {
        // data must be non-null, since its type is read before delegating, and the unread type is
        // set before super.bindView so the base binding sees it.
        if (data.getConversationType().equals(Conversation.ConversationType.DISCUSSION)) {
            data.setUnreadType(UIConversation.UnreadRemindType.REMIND_ONLY);
        }
        super.bindView(v, position, data);
    }
}
