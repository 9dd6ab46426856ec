// Stands in for the IM SDK's io.rong.imkit.fragment.ConversationFragment (the app's conversation screen shows
// it): the conversation named by the screen's URI (rong://<package>/conversation/<type>?targetId=..), a list
// of its stored messages drawn by the registered templates, and the input bar (RongExtension). Opening it marks
// the conversation read. Taps go to the app's behaviour listener first, then to the template.
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.DefaultMessageItemProvider;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ConversationFragment extends Fragment {
    /**
     * Only the latest 200 stored messages are shown, and scrolling up loads no older ones as the
     * SDK's fragment does.
     */
    private static final int SHOWN = 200;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private final List<Message> messages = new ArrayList<>();
    private RongExtension extension;
    private final BaseAdapter adapter = new MessageAdapter();
    private final Runnable refresh = this::reload;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        Uri uri = getActivity().getIntent().getData();
        if (uri != null) {
            conversationType = Conversation.ConversationType.fromName(uri.getLastPathSegment());
            targetId = uri.getQueryParameter("targetId");
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(context);
        list.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        list.setStackFromBottom(true);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Message message = messages.get(position);
            RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
            if (listener != null && listener.onMessageClick(view.getContext(), view, message)) return;
            provider(message.getContent()).onItemClick(view, position, message.getContent(), new UIMessage(message));
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            Message message = messages.get(position);
            RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
            if (listener == null || !listener.onMessageLongClick(view.getContext(), view, message)) {
                provider(message.getContent()).onItemLongClick(view, position, message.getContent(), new UIMessage(message));
            }
            return true;
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        extension = new RongExtension(context);
        extension.setConversation(this, conversationType, targetId);
        root.addView(extension);
        return root;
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (extension != null) extension.onActivityPluginResult(requestCode, resultCode, data);
    }

    private void reload() {
        if (conversationType == null || targetId == null) return;
        RongIMClient client = RongIMClient.getInstance();
        client.clearMessagesUnreadStatus(conversationType, targetId, null);
        client.getLatestMessages(conversationType, targetId, SHOWN, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> list) {
                messages.clear();
                messages.addAll(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    private static IContainerItemProvider.MessageProvider<MessageContent> provider(MessageContent content) {
        return DefaultMessageItemProvider.of(content);
    }

    /** The name a sender shows under: group nickname, then user name, then id. */
    private String senderName(String userId) {
        if (conversationType == Conversation.ConversationType.GROUP) {
            GroupUserInfo member = RongUserInfoManager.getInstance().getGroupUserInfo(targetId, userId);
            if (member != null && member.getNickname() != null && !member.getNickname().isEmpty()) return member.getNickname();
        }
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(userId);
        return user != null && user.getName() != null ? user.getName() : String.valueOf(userId);
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMessageId();
        }

        /** A row: the sender's name over the template's view, right for sent, left for received, centred for notices. */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Message message = messages.get(position);
            MessageContent content = message.getContent();
            IContainerItemProvider.MessageProvider<MessageContent> provider = provider(content);
            Context context = parent.getContext();
            LinearLayout row;
            View item;
            if (convertView != null && convertView.getTag() == provider) {
                row = (LinearLayout) convertView;
                item = row.getChildAt(1);
            } else {
                item = provider.newView(context, parent);
                if (item == null) {
                    provider = DefaultMessageItemProvider.INSTANCE;
                    item = provider.newView(context, parent);
                }
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.VERTICAL);
                row.setPadding(16, 8, 16, 8);
                row.setTag(provider);
                row.addView(new TextView(context));
                row.addView(item);
            }
            ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
            boolean notice = tag != null ? tag.centerInHorizontal() : DefaultMessageItemProvider.isNotice(content);
            row.setGravity(notice ? Gravity.CENTER_HORIZONTAL
                    : message.getMessageDirection() == Message.MessageDirection.SEND ? Gravity.END : Gravity.START);
            TextView name = (TextView) row.getChildAt(0);
            boolean named = !notice && (tag == null || tag.showPortrait());
            boolean failed = message.getSentStatus() == Message.SentStatus.FAILED;
            name.setVisibility(named || failed ? View.VISIBLE : View.GONE);
            // A failed send shows only this text mark here, whereas the SDK's fragment shows a
            // failure icon that resends on tap.
            name.setText((named ? senderName(message.getSenderUserId()) : "") + (failed ? " (发送失败)" : ""));
            name.setOnClickListener(v -> {
                RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                UserInfo user = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
                if (listener != null) listener.onUserPortraitClick(v.getContext(), conversationType, user);
            });
            provider.bindView(item, position, new UIMessage(message));
            return row;
        }
    }
}
