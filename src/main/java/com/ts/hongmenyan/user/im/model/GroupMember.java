/*
 * Plain data holder for one group member, with no logic of its own. Every field starts null and is
 * filled through the full constructor or the setters. The two flags are boxed Booleans, so a
 * member that never had them set reports null rather than false. The annotations on the portrait
 * accessors keep the portrait out of JSON in both directions.
 */
package com.ts.hongmenyan.user.im.model;

import android.net.Uri;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A member of a group: a "boatInfo" row (objectId, the key of the local member table) joined with
 * the member's user (userId, name, portrait, signature). The display name is the member's
 * nickname in the group ("bnickName"). Sent between members as JSON without the portrait, which the
 * receiver keeps from its own copy.
 */
public class GroupMember {
    private String objectId;
    private String name;
    private Uri portraitUri;
    private String groupId;
    private String userId;
    private String displayName;
    /**
     * Boxed, so it can be null. Using isCreator directly as a boolean condition unboxes it and
     * throws a NullPointerException when the flag was never set; the same holds for
     * messageEnabled.
     */
    private Boolean creator;
    private Boolean messageEnabled;
    private String signature;

    /**
     * Lets code build an empty member and fill it field by field through the setters, as JSON
     * parsing does.
     */
    public GroupMember() {
    }

    public GroupMember(String objectId, String name, Uri portraitUri, String groupId, String userId,
                       String displayName, Boolean creator, Boolean messageEnabled, String signature) {
        this.objectId = objectId;
        this.name = name;
        this.portraitUri = portraitUri;
        this.groupId = groupId;
        this.userId = userId;
        this.displayName = displayName;
        this.creator = creator;
        this.messageEnabled = messageEnabled;
        this.signature = signature;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Skipped when writing JSON, so a sent member never carries a portrait.
     */
    @JSONField(serialize = false)
    public Uri getPortraitUri() {
        return portraitUri;
    }

    /**
     * Ignored when reading JSON, so a parsed member's portrait stays null until the receiver sets
     * its own copy.
     */
    @JSONField(deserialize = false)
    public void setPortraitUri(Uri portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Boolean isCreator() {
        return creator;
    }

    public void setCreator(Boolean creator) {
        this.creator = creator;
    }

    public Boolean isMessageEnabled() {
        return messageEnabled;
    }

    public void setMessageEnabled(Boolean messageEnabled) {
        this.messageEnabled = messageEnabled;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
