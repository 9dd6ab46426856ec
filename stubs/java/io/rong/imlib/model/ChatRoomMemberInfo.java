// Stands in for the IM SDK's io.rong.imlib.model.ChatRoomMemberInfo, written from the app's callers.
package io.rong.imlib.model;

public class ChatRoomMemberInfo {
    private final String userId;

    public ChatRoomMemberInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
