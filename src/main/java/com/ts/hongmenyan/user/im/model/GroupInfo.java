/*
 * Holds a group for the lists and the local table. It is built either from an id alone or from all
 * the stored fields.
 */
package com.ts.hongmenyan.user.im.model;

import android.net.Uri;

import com.ts.hongmenyan.user.im.utils.CharacterParser;

/**
 * A group ("boat"), keyed by its objectId in the local group table. roleId is the owner's user id,
 * and the notice is the group's announcement. The sort key comes from the name's pinyin: "A" to
 * "Z", or "#". The member count and cap are not read by the app.
 */
public class GroupInfo {
    private String groupId;
    private String name;
    private Uri portraitUri;
    private String roleId;
    private String introduce;
    private String notice;
    private boolean join;
    private Long timestamp;

    /**
     * Only the id is set; name and the other fields start null, and join starts false.
     */
    public GroupInfo(String groupId) {
        this.groupId = groupId;
    }

    public GroupInfo(String groupId, String name, Uri portraitUri, String roleId, String introduce, String notice,
                     int count, int maxNumber, boolean isJoin, Long timestamp) {
        this.groupId = groupId;
        this.name = name;
        this.portraitUri = portraitUri;
        this.roleId = roleId;
        this.introduce = introduce;
        this.notice = notice;
        this.join = isJoin;
        // Stays null when the stored TIMESTAMP column is NULL.
        this.timestamp = timestamp;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(Uri portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public boolean isJoin() {
        return join;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getSortKey() {
        // Worked out again on every call from the current name and never cached, so after setName
        // the section can change.
        return CharacterParser.getInstance().getSortLetter(name);
    }
}
