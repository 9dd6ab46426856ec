/*
 * Carries a friend both as the IM SDK's UserInfo and as the app's own record. The constructors
 * chain down to the six-argument one, which passes id, name and portrait to UserInfo and also
 * keeps its own copies; the getters for those three are overridden to return the copies. FriendDao
 * stores seven fields and the Parcel moves nine, so letters and message survive being passed
 * between screens but not a database round trip.
 */
package com.ts.hongmenyan.user.im.model;

import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import io.rong.imlib.model.UserInfo;

/**
 * A friend, or a user shown like one: a row of the "contacts" class (contactsId, the key of the
 * local friend table) joined with the friend's user. The display name is the remark, or the
 * nickname when there is no remark. letters is the section letter of the contact lists. The
 * request's remaining fields (country code, time, flags, gender, region) are not read by the app.
 */
public class FriendInfo extends UserInfo {
    private String contactsId;
    private String userId;
    private String name;
    private Uri portraitUri;
    private String displayName;
    private String signature;
    private String status;
    private String message;
    private String letters;

    public FriendInfo(String contactsId, String userId, String name, Uri portraitUri) {
        this(contactsId, userId, name, portraitUri, null, null);
    }

    public FriendInfo(String contactsId, String userId, String name, Uri portraitUri, String displayName, String signature) {
        // The superclass gets the same three values, but the overrides below read this class's
        // fields, so after setName or setPortraitUri those getters return the new value.
        super(userId, name, portraitUri);
        this.contactsId = contactsId;
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
        this.displayName = displayName;
        this.signature = signature;
    }

    public FriendInfo(String contactsId, String userId, String name, Uri portraitUri, String displayName, String signature,
                      String phoneCode, String status, Long timestamp, String message, String asterisk, String isBlack,
                      String gender, String province, String city) {
        // Of the extra arguments, only status and message are kept.
        this(contactsId, userId, name, portraitUri, displayName, signature);
        this.status = status;
        this.message = message;
    }

    public String getContactsId() {
        return contactsId;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Uri getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(Uri portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean hasDisplayName() {
        // An empty remark counts as none, the same as null.
        return !TextUtils.isEmpty(displayName);
    }

    public String getSignature() {
        return signature;
    }

    /** The contacts row's status as text: "10", "11", "20", "21" or "30". */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nine strings in a fixed order. CREATOR reads them back in exactly this order, so a new
        // field must be added at the same place in both.
        dest.writeString(contactsId);
        dest.writeString(userId);
        dest.writeString(name);
        // The Uri travels as text; null stays null on both sides.
        dest.writeString(portraitUri == null ? null : portraitUri.toString());
        dest.writeString(displayName);
        dest.writeString(signature);
        dest.writeString(status);
        dest.writeString(message);
        dest.writeString(letters);
    }

    public static final Creator<FriendInfo> CREATOR = new Creator<FriendInfo>() {
        @Override
        public FriendInfo createFromParcel(Parcel in) {
            String contactsId = in.readString(), userId = in.readString(), name = in.readString(), uri = in.readString();
            // Java evaluates arguments left to right, so the two readString calls here take
            // displayName and then signature, matching the write order.
            FriendInfo friend = new FriendInfo(contactsId, userId, name, uri == null ? null : Uri.parse(uri),
                    in.readString(), in.readString());
            // status, message and letters are the next three strings, set directly because the
            // constructor takes none of them.
            friend.status = in.readString();
            friend.message = in.readString();
            friend.letters = in.readString();
            return friend;
        }

        @Override
        public FriendInfo[] newArray(int size) {
            return new FriendInfo[size];
        }
    };
}
