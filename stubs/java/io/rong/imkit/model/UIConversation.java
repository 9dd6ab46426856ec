// Stands in for the IM SDK's io.rong.imkit.model.UIConversation, written from the app's callers:
// one row of the conversation list screens (a conversation, or all conversations of a gathered type).
package io.rong.imkit.model;

import android.net.Uri;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class UIConversation {
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String title;
    private final Uri portraitUri;
    private final Message latestMessage;
    private final int unreadCount;
    private final boolean gathered;
    private UnreadRemindType unreadType;

    public UIConversation(Conversation.ConversationType conversationType, String targetId, String title, Uri portraitUri,
                          Message latestMessage, int unreadCount, boolean gathered, boolean quiet) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.title = title;
        this.portraitUri = portraitUri;
        this.latestMessage = latestMessage;
        this.unreadCount = unreadCount;
        this.gathered = gathered;
        this.unreadType = quiet ? UnreadRemindType.REMIND_ONLY : UnreadRemindType.REMIND_WITH_COUNTING;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationTargetId() {
        return targetId;
    }

    public String getUIConversationTitle() {
        return title;
    }

    public Uri getIconUrl() {
        return portraitUri;
    }

    /** Sender of the newest message, or null when there is none. */
    public String getConversationSenderId() {
        return latestMessage == null ? null : latestMessage.getSenderUserId();
    }

    public MessageContent getMessageContent() {
        return latestMessage == null ? null : latestMessage.getContent();
    }

    public int getUnReadMessageCount() {
        return unreadCount;
    }

    /** True for the row standing for every conversation of its type (opens the sub-conversation list). */
    public boolean isGathered() {
        return gathered;
    }

    public UnreadRemindType getUnReadType() {
        return unreadType;
    }

    public void setUnreadType(UnreadRemindType unreadType) {
        this.unreadType = unreadType;
    }

    public enum UnreadRemindType {
        /** A dot, no number. */
        REMIND_ONLY,
        REMIND_WITH_COUNTING
    }
}
