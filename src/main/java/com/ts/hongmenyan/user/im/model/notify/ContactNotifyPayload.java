/*
 * Plain holder filled through its setters; a field stays null when it is never set, for example
 * when the extra lacks that key.
 */
package com.ts.hongmenyan.user.im.model.notify;

/**
 * The JSON extra of a contact notification (friend request or acceptance): {"userId", "name"} of
 * the user who sent or accepted the request.
 */
public class ContactNotifyPayload {
    private String userId;
    private String name;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
