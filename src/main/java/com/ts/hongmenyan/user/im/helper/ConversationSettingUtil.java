/*
 * Changes two per-conversation settings through the RongIM client. Both calls are asynchronous:
 * the method returns at once and the SDK answers later through the callbacks below.
 */
package com.ts.hongmenyan.user.im.helper;

import android.content.Context;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/** Pins a conversation to the top of the list, or mutes its notifications. */
public class ConversationSettingUtil {

    public static void setConversationTop(Context context, Conversation.ConversationType type, String targetId, boolean top) {
        // type and targetId together pick the conversation; top true pins it and false unpins it.
        RongIM.getInstance().setConversationToTop(type, targetId, top, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    public static void setDoNotDisturb(Context context, Conversation.ConversationType type, String targetId, boolean enabled) {
        // enabled true sets DO_NOT_DISTURB; false sets NOTIFY again.
        RongIM.getInstance().setConversationNotificationStatus(type, targetId, enabled
                        ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
                        : Conversation.ConversationNotificationStatus.NOTIFY,
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus status) {
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }
}
