// Stands in for the IM SDK's io.rong.imlib.model.ChatRoomInfo, written from the app's callers.
package io.rong.imlib.model;

import java.util.List;

public class ChatRoomInfo {
    private final List<ChatRoomMemberInfo> memberInfo;

    public ChatRoomInfo(List<ChatRoomMemberInfo> memberInfo) {
        this.memberInfo = memberInfo;
    }

    public List<ChatRoomMemberInfo> getMemberInfo() {
        return memberInfo;
    }

    public enum ChatRoomMemberOrder {
        RC_CHAT_ROOM_MEMBER_ASC, RC_CHAT_ROOM_MEMBER_DESC
    }
}
