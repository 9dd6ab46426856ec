// Stands in for the IM SDK's io.rong.imkit.widget.adapter.SubConversationListAdapter, written from the app's
// callers: the rows of the sub-conversation list (all conversations of one type), drawn like the main list.
package io.rong.imkit.widget.adapter;

import android.content.Context;

public class SubConversationListAdapter extends ConversationListAdapter {

    public SubConversationListAdapter(Context context) {
        super(context);
    }
}
