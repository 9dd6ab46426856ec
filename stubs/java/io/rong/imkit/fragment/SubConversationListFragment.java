// Stands in for the IM SDK's io.rong.imkit.fragment.SubConversationListFragment, written from the app's
// callers: the conversations of the one type named by the screen's URI (rong://<package>/subconversationlist?type=group).
package io.rong.imkit.fragment;

import android.net.Uri;

import io.rong.imlib.model.Conversation;

public class SubConversationListFragment extends ConversationListFragment {

    @Override
    protected Conversation.ConversationType getShownType() {
        Uri uri = getActivity() == null ? null : getActivity().getIntent().getData();
        Conversation.ConversationType type = uri == null ? null : Conversation.ConversationType.fromName(uri.getQueryParameter("type"));
        return type != null ? type : Conversation.ConversationType.PRIVATE;
    }
}
