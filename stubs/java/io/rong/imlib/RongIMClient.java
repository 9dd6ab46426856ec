// Stands in for the IM SDK's io.rong.imlib.RongIMClient, written from the app's callers: the connection to the
// back-end stand-in's IM relay (ImRelay; base URL in relayUrl), sending, a background long-poll whose messages
// reach the registered listener on the main thread, chat rooms, and the local state kept in memory: conversations,
// unread counts, history, top and do-not-disturb marks, quiet hours and the blacklist (the relay keeps none, so
// blocking is done here: private messages from a blacklisted user are dropped on arrival).
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.ChatRoomMemberInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RongIMClient {
    /** Base URL of the back end's IM relay; set it before connect (or the system property rong.relay.url). */
    public static String relayUrl = System.getProperty("rong.relay.url", "http://127.0.0.1:1337");

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final RongIMClient instance = new RongIMClient();
    private static final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();
    private static ConnectionStatusListener connectionStatusListener;
    private static OnReceiveMessageListener onReceiveMessageListener;

    static {
        registerMessageType(TextMessage.class);
        registerMessageType(CommandMessage.class);
        registerMessageType(InformationNotificationMessage.class);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ImRelay relay = new ImRelay();
    // Local state: touched on the main thread only (the poll thread posts its batches there).
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, List<Message>> history = new HashMap<>();
    private final Set<String> topKeys = new HashSet<>();
    private final Set<String> quietKeys = new HashSet<>();
    private final Set<String> blacklist = new HashSet<>();
    private final List<Runnable> observers = new CopyOnWriteArrayList<>();
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private String currentUserId;
    private long deltaTime;
    private int lastMessageId;
    // Quiet hours silence new-message notifications; the stand-in posts none, so they are only kept.
    private String quietHoursStart;
    private int quietHoursSpan;
    private volatile Thread poller;

    public static RongIMClient getInstance() {
        return instance;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        messageTypes.put(tag.value(), type);
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        onReceiveMessageListener = listener;
    }

    /** Signs in to the relay with the token the back end issued, then starts receiving. */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        instance.stopPolling();
        instance.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        new Thread(() -> {
            try {
                final String userId = instance.relay.connect(token);
                final long delta = instance.relay.deltaTime;
                instance.main.post(() -> {
                    if (!userId.equals(instance.currentUserId)) instance.clearLocalState();
                    instance.currentUserId = userId;
                    instance.deltaTime = delta;
                    instance.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                    instance.startPolling();
                    if (callback != null) callback.onSuccess(userId);
                });
            } catch (IOException e) {
                final boolean refused = e instanceof ImRelay.Refused && ((ImRelay.Refused) e).status == 401;
                instance.main.post(() -> {
                    instance.setStatus(refused ? ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT
                            : ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
                    if (callback == null) return;
                    if (refused) callback.onTokenIncorrect();
                    else callback.onError(errorOf(e, ErrorCode.UNKNOWN));
                });
            }
        }, "im-connect").start();
        return instance;
    }

    /**
     * Unlike the SDK, whose local store outlives logout, this stub drops all conversations,
     * history, marks and the blacklist here.
     */
    public void logout() {
        stopPolling();
        currentUserId = null;
        clearLocalState();
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    /** Server time minus this device's time, in ms, as measured at connect. */
    public long getDeltaTime() {
        return deltaTime;
    }

    // ---- sending ----

    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        // pushContent and pushData are ignored in this stub; the SDK uses them as the remote push
        // notification's text and payload.
        MessageContent content = message.getContent();
        message.setObjectName(objectName(content));
        message.setSenderUserId(currentUserId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENDING);
        message.setSentTime(System.currentTimeMillis() + deltaTime);
        store(message, false);
        if (callback != null) callback.onAttached(message);
        if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            finishSend(message, ErrorCode.RC_NET_UNAVAILABLE, callback);
            return;
        }
        final String type = message.getConversationType().name();
        final String json = new String(content.encode(), UTF8);
        new Thread(() -> {
            try {
                JSONObject answer = relay.send(type, message.getTargetId(), message.getObjectName(), json);
                main.post(() -> {
                    message.setSentTime(answer.optLong("sentTime", message.getSentTime()));
                    finishSend(message, null, callback);
                });
            } catch (IOException e) {
                ErrorCode notMember = message.getConversationType() == Conversation.ConversationType.CHATROOM
                        ? ErrorCode.NOT_IN_CHATROOM : ErrorCode.NOT_IN_GROUP;
                main.post(() -> finishSend(message, errorOf(e, notMember), callback));
            }
        }, "im-send").start();
    }

    private void finishSend(Message message, ErrorCode error, IRongCallback.ISendMessageCallback callback) {
        message.setSentStatus(error == null ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
        notifyChanged();
        if (callback == null) return;
        if (error == null) callback.onSuccess(message);
        else callback.onError(message, error);
    }

    /** Stores a message as sent by the current user without sending it. */
    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, final ResultCallback<Message> callback) {
        final Message message = Message.obtain(targetId, type, content);
        message.setObjectName(objectName(content));
        message.setSenderUserId(currentUserId);
        message.setSentStatus(sentStatus);
        message.setSentTime(System.currentTimeMillis() + deltaTime);
        store(message, false);
        notifyChanged();
        answer(callback, message);
    }

    // ---- receiving ----

    private void startPolling() {
        Thread thread = new Thread(() -> {
            int failures = 0;
            while (poller == Thread.currentThread()) {
                try {
                    List<ImRelay.Incoming> incoming = relay.poll();
                    final List<Message> batch = new ArrayList<>();
                    for (ImRelay.Incoming in : incoming) {
                        Message message = decode(in);
                        if (message != null) batch.add(message);
                    }
                    final Thread self = Thread.currentThread();
                    final boolean recovered = failures > 0;
                    failures = 0;
                    main.post(() -> {
                        if (poller != self) return;
                        if (recovered) setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                        deliver(batch);
                    });
                } catch (IOException e) {
                    if (poller != Thread.currentThread()) return;
                    if (e instanceof ImRelay.Refused) {
                        // 409: the same user signed in elsewhere; 401: the token is no longer accepted
                        final boolean kicked = ((ImRelay.Refused) e).status == 409;
                        main.post(() -> {
                            stopPolling();
                            setStatus(kicked ? ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT
                                    : ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
                        });
                        return;
                    }
                    if (failures++ == 0) main.post(() -> setStatus(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE));
                    try {
                        Thread.sleep(Math.min(30000L, 1000L * failures));
                    } catch (InterruptedException stopped) {
                        return;
                    }
                }
            }
        }, "im-poll");
        thread.setDaemon(true);
        poller = thread;
        thread.start();
    }

    private void stopPolling() {
        Thread thread = poller;
        poller = null;
        if (thread != null) {
            thread.interrupt();
            relay.cancelPoll();
        }
    }

    private Message decode(ImRelay.Incoming in) {
        Class<? extends MessageContent> type = messageTypes.get(in.objectName);
        Conversation.ConversationType conversationType = Conversation.ConversationType.fromName(in.conversationType);
        if (type == null || conversationType == null) return null;
        MessageContent content;
        try {
            content = type.getConstructor(byte[].class).newInstance((Object) in.content.getBytes(UTF8));
        } catch (ReflectiveOperationException e) {
            return null;
        }
        boolean mine = in.senderUserId.equals(currentUserId);
        Message message = Message.obtain(in.targetId, conversationType, content);
        message.setObjectName(in.objectName);
        message.setSenderUserId(in.senderUserId);
        message.setMessageDirection(mine ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
        message.setSentStatus(mine ? Message.SentStatus.SENT : Message.SentStatus.RECEIVED);
        message.setSentTime(in.sentTime);
        return message;
    }

    private void deliver(List<Message> batch) {
        for (int i = 0; i < batch.size(); i++) {
            Message message = batch.get(i);
            if (message.getConversationType() == Conversation.ConversationType.PRIVATE
                    && blacklist.contains(message.getSenderUserId())) {
                continue;
            }
            store(message, message.getMessageDirection() == Message.MessageDirection.RECEIVE);
            if (onReceiveMessageListener != null) onReceiveMessageListener.onReceived(message, batch.size() - 1 - i);
        }
        if (!batch.isEmpty()) notifyChanged();
    }

    // ---- local store ----

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + "/" + targetId;
    }

    private static String objectName(MessageContent content) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        if (tag == null) throw new IllegalArgumentException(content.getClass().getName() + " has no @MessageTag");
        return tag.value();
    }

    private static int flagOf(MessageContent content) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? MessageTag.NONE : tag.flag();
    }

    /** Files a stored-type message in its conversation (chat-room messages are not kept). */
    private void store(Message message, boolean count) {
        int flag = flagOf(message.getContent());
        if ((flag & MessageTag.ISPERSISTED) == 0 || message.getConversationType() == Conversation.ConversationType.CHATROOM) {
            return;
        }
        message.setMessageId(++lastMessageId);
        String key = key(message.getConversationType(), message.getTargetId());
        List<Message> list = history.get(key);
        if (list == null) history.put(key, list = new ArrayList<>());
        list.add(message);
        Conversation conversation = conversations.remove(key);
        if (conversation == null) {
            conversation = new Conversation(message.getConversationType(), message.getTargetId());
            conversation.setTop(topKeys.contains(key));
            if (quietKeys.contains(key)) {
                conversation.setNotificationStatus(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
            }
        }
        conversation.setLatestMessage(message);
        if (count && (flag & MessageTag.ISCOUNTED) != 0) {
            conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        }
        conversations.put(key, conversation);
    }

    private void clearLocalState() {
        conversations.clear();
        history.clear();
        topKeys.clear();
        quietKeys.clear();
        blacklist.clear();
        notifyChanged();
    }

    /** Stand-in plumbing: the conversation screens watch the store through this. */
    public void addObserver(Runnable observer) {
        observers.add(observer);
    }

    public void removeObserver(Runnable observer) {
        observers.remove(observer);
    }

    public void notifyChanged() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            main.post(this::notifyChanged);
            return;
        }
        for (Runnable observer : observers) observer.run();
    }

    /** The conversations of the given types (all when none are given), top ones first, then newest first. */
    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        List<Conversation.ConversationType> wanted = Arrays.asList(types);
        List<Conversation> list = new ArrayList<>();
        for (Conversation conversation : conversations.values()) {
            if (wanted.isEmpty() || wanted.contains(conversation.getConversationType())) list.add(0, conversation);
        }
        Collections.sort(list, (a, b) -> Boolean.compare(b.isTop(), a.isTop()));
        answer(callback, list);
    }

    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        answer(callback, conversations.get(key(type, targetId)));
    }

    /** The newest count stored messages of a conversation, oldest first. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count, ResultCallback<List<Message>> callback) {
        List<Message> list = history.get(key(type, targetId));
        list = list == null ? new ArrayList<Message>() : list;
        answer(callback, new ArrayList<>(list.subList(Math.max(0, list.size() - count), list.size())));
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        String key = key(type, targetId);
        history.remove(key);
        Conversation conversation = conversations.get(key);
        if (conversation != null) {
            conversation.setLatestMessage(null);
            conversation.setUnreadMessageCount(0);
        }
        notifyChanged();
        answer(callback, true);
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        Set<Integer> ids = new HashSet<>();
        for (int id : messageIds) ids.add(id);
        for (Map.Entry<String, List<Message>> entry : history.entrySet()) {
            List<Message> list = entry.getValue();
            for (Iterator<Message> it = list.iterator(); it.hasNext(); ) {
                if (ids.contains(it.next().getMessageId())) it.remove();
            }
            Conversation conversation = conversations.get(entry.getKey());
            if (conversation != null) conversation.setLatestMessage(list.isEmpty() ? null : list.get(list.size() - 1));
        }
        notifyChanged();
        answer(callback, true);
    }

    /** Drops a conversation from the list; its messages stay. */
    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        boolean removed = conversations.remove(key(type, targetId)) != null;
        notifyChanged();
        answer(callback, removed);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        Conversation conversation = conversations.get(key(type, targetId));
        if (conversation != null && conversation.getUnreadMessageCount() > 0) {
            conversation.setUnreadMessageCount(0);
            notifyChanged();
        }
        answer(callback, true);
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean top, ResultCallback<Boolean> callback) {
        String key = key(type, targetId);
        if (top) topKeys.add(key);
        else topKeys.remove(key);
        Conversation conversation = conversations.get(key);
        if (conversation != null) conversation.setTop(top);
        notifyChanged();
        answer(callback, true);
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        answer(callback, quietKeys.contains(key(type, targetId))
                ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB : Conversation.ConversationNotificationStatus.NOTIFY);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        String key = key(type, targetId);
        if (status == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) quietKeys.add(key);
        else quietKeys.remove(key);
        Conversation conversation = conversations.get(key);
        if (conversation != null) conversation.setNotificationStatus(status);
        notifyChanged();
        answer(callback, status);
    }

    /** Quiet hours: from startTime (HH:mm:ss) for spanMinutes minutes each day. */
    public void setNotificationQuietHours(String startTime, int spanMinutes, OperationCallback callback) {
        quietHoursStart = startTime;
        quietHoursSpan = spanMinutes;
        done(callback, null);
    }

    public void removeNotificationQuietHours(OperationCallback callback) {
        quietHoursStart = null;
        quietHoursSpan = 0;
        done(callback, null);
    }

    // ---- chat rooms (on the relay) ----

    public void joinChatRoom(String chatRoomId, int defMessageCount, OperationCallback callback) {
        // defMessageCount is ignored in this stub, so no earlier room messages arrive on joining,
        // unlike the SDK, which pulls that many recent ones.
        joinRoom(chatRoomId, false, callback);
    }

    /** Joins a room that someone has already opened; fails for an unknown room. */
    public void joinExistChatRoom(String chatRoomId, int defMessageCount, OperationCallback callback) {
        // defMessageCount is ignored here too; no recent room messages are fetched on joining.
        joinRoom(chatRoomId, true, callback);
    }

    private void joinRoom(final String roomId, final boolean exist, final OperationCallback callback) {
        new Thread(() -> {
            ErrorCode error = null;
            try {
                relay.joinChatRoom(roomId, exist);
            } catch (IOException e) {
                error = errorOf(e, ErrorCode.RC_CHATROOM_NOT_EXIST);
            }
            final ErrorCode result = error;
            main.post(() -> done(callback, result));
        }, "im-chatroom").start();
    }

    /** Up to count members, first joined first (ASC) or last joined first (DESC). */
    public void getChatRoomInfo(final String chatRoomId, final int count, final ChatRoomInfo.ChatRoomMemberOrder order,
                                final ResultCallback<ChatRoomInfo> callback) {
        new Thread(() -> {
            try {
                JSONObject answer = relay.chatRoomInfo(chatRoomId, Integer.MAX_VALUE);
                JSONArray members = answer.optJSONArray("members");
                List<ChatRoomMemberInfo> list = new ArrayList<>();
                for (int i = 0; members != null && i < members.length(); i++) {
                    JSONObject member = members.optJSONObject(i);
                    list.add(new ChatRoomMemberInfo(member.optString("userId")));
                }
                if (order == ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_DESC) Collections.reverse(list);
                final ChatRoomInfo info = new ChatRoomInfo(new ArrayList<>(list.subList(0, Math.min(count, list.size()))));
                main.post(() -> callback.onSuccess(info));
            } catch (IOException e) {
                main.post(() -> callback.onError(errorOf(e, ErrorCode.RC_CHATROOM_NOT_EXIST)));
            }
        }, "im-chatroom").start();
    }

    // ---- the blacklist (local) ----

    public void addToBlacklist(String userId, OperationCallback callback) {
        blacklist.add(userId);
        done(callback, null);
    }

    public void removeFromBlacklist(String userId, OperationCallback callback) {
        blacklist.remove(userId);
        done(callback, null);
    }

    public void getBlacklistStatus(String userId, ResultCallback<BlacklistStatus> callback) {
        answer(callback, blacklist.contains(userId) ? BlacklistStatus.IN_BLACK_LIST : BlacklistStatus.NOT_IN_BLACK_LIST);
    }

    // ---- helpers ----

    /** notFound: what a 404 of the relay means for this call. */
    private static ErrorCode errorOf(IOException e, ErrorCode notFound) {
        if (!(e instanceof ImRelay.Refused)) return ErrorCode.RC_NET_UNAVAILABLE;
        return ((ImRelay.Refused) e).status == 404 ? notFound : ErrorCode.UNKNOWN;
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus newStatus) {
        if (status == newStatus) return;
        status = newStatus;
        if (connectionStatusListener != null) connectionStatusListener.onChanged(newStatus);
    }

    private <T> void answer(final ResultCallback<T> callback, final T value) {
        if (callback != null) main.post(() -> callback.onSuccess(value));
    }

    private void done(final OperationCallback callback, final ErrorCode error) {
        if (callback == null) return;
        if (error == null) callback.onSuccess();
        else callback.onError(error);
    }

    // ---- callbacks and constants ----

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        /** The relay refused the token: the app has to sign in again for a new one. */
        public abstract void onTokenIncorrect();
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /** left: how many messages of the same batch follow. */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            NETWORK_UNAVAILABLE(-1), CONNECTED(0), CONNECTING(1), DISCONNECTED(2), KICKED_OFFLINE_BY_OTHER_CLIENT(3),
            TOKEN_INCORRECT(4);

            private final int value;

            ConnectionStatus(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }
    }

    /**
     * These are names only; unlike the SDK's ErrorCode, they carry no numeric code or message.
     */
    public enum ErrorCode {
        UNKNOWN, NOT_IN_GROUP, NOT_IN_CHATROOM, RC_CHATROOM_NOT_EXIST, RC_NET_UNAVAILABLE
    }

    public enum BlacklistStatus {
        IN_BLACK_LIST, NOT_IN_BLACK_LIST
    }

    public enum PlatformType {
        Platform_PC, Platform_iOS, Platform_Android, Platform_Web
    }
}
