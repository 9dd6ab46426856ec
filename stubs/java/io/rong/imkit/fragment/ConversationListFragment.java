// Stands in for the IM SDK's io.rong.imkit.fragment.ConversationListFragment (the app's conversation list
// screen shows it): the local conversations, newest first with top ones above, chat rooms left out.
// setUri(rong://<package>/conversationlist?group=true&private=false...) gathers each type set to "true" into
// one row that opens the sub-conversation list. A tap goes to the app's listener first, then opens the screen.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConversationListFragment extends Fragment {
    private ConversationListAdapter adapter;
    private final Set<Conversation.ConversationType> gathered = new HashSet<>();
    private final Runnable refresh = this::reload;

    public void setAdapter(ConversationListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Only the "true" values are read here, so a type that the URI sets to "false" or leaves out
     * is still listed one row per conversation. The SDK's list shows only the types the URI names.
     */
    public void setUri(Uri uri) {
        gathered.clear();
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if ("true".equals(uri.getQueryParameter(type.getName()))) gathered.add(type);
        }
    }

    /** The one type this list shows, or null for all. */
    protected Conversation.ConversationType getShownType() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        if (adapter == null) adapter = new ConversationListAdapter(context);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            UIConversation row = adapter.getItem(position);
            RongIM.ConversationListBehaviorListener listener = RongContext.getInstance().getConversationListBehaviorListener();
            if (listener != null && listener.onConversationClick(context, view, row)) return;
            if (row.isGathered()) {
                RongIM.getInstance().startSubConversationList(context, row.getConversationType());
            } else {
                RongIM.getInstance().startConversation(context, row.getConversationType(),
                        row.getConversationTargetId(), row.getUIConversationTitle());
            }
        });
        // A long press that the app's listener does not take does nothing here. The SDK's list
        // instead offers, in an options dialog, to pin or remove the conversation.
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            RongIM.ConversationListBehaviorListener listener = RongContext.getInstance().getConversationListBehaviorListener();
            return listener != null && listener.onConversationLongClick(context, view, adapter.getItem(position));
        });
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.getInstance().addObserver(refresh);
        reload();
    }

    @Override
    public void onPause() {
        RongIMClient.getInstance().removeObserver(refresh);
        super.onPause();
    }

    private void reload() {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if (adapter != null) adapter.setConversations(rows(conversations));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    private List<UIConversation> rows(List<Conversation> conversations) {
        Conversation.ConversationType shown = getShownType();
        Map<Conversation.ConversationType, Integer> gatheredUnread = new HashMap<>();
        for (Conversation c : conversations) {
            Conversation.ConversationType type = c.getConversationType();
            Integer sum = gatheredUnread.get(type);
            gatheredUnread.put(type, (sum == null ? 0 : sum) + c.getUnreadMessageCount());
        }
        List<UIConversation> rows = new ArrayList<>();
        Set<Conversation.ConversationType> done = new HashSet<>();
        for (Conversation c : conversations) {
            Conversation.ConversationType type = c.getConversationType();
            if (type == Conversation.ConversationType.CHATROOM || (shown != null && type != shown)) continue;
            if (shown == null && gathered.contains(type)) {
                if (done.add(type)) {
                    rows.add(new UIConversation(type, null, typeTitle(type), null, c.getLatestMessage(),
                            gatheredUnread.get(type), true, false));
                }
                continue;
            }
            String title = c.getTargetId();
            Uri portrait = null;
            if (type == Conversation.ConversationType.GROUP || type == Conversation.ConversationType.DISCUSSION) {
                Group group = RongUserInfoManager.getInstance().getGroupInfo(c.getTargetId());
                if (group != null) {
                    title = group.getName();
                    portrait = group.getPortraitUri();
                }
            } else {
                UserInfo user = RongUserInfoManager.getInstance().getUserInfo(c.getTargetId());
                if (user != null) {
                    title = user.getName();
                    portrait = user.getPortraitUri();
                }
            }
            rows.add(new UIConversation(type, c.getTargetId(), title, portrait, c.getLatestMessage(), c.getUnreadMessageCount(),
                    false, c.getNotificationStatus() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB));
        }
        return rows;
    }

    private static String typeTitle(Conversation.ConversationType type) {
        switch (type) {
            case PRIVATE:
                return "私聊";
            case GROUP:
                return "群组";
            case DISCUSSION:
                return "讨论组";
            case SYSTEM:
                return "系统消息";
            default:
                return type.getName();
        }
    }
}
