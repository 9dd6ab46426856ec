/*
 * Defines a custom RongIM message that carries a user id and a portrait. The SDK calls encode to
 * turn it into UTF-8 JSON for sending and the byte constructor to rebuild it on receipt. The
 * Parcel constructor and writeToParcel move it between processes and must keep the same field
 * order. The tag's flags make the SDK store the message and count it as unread.
 */
package com.ts.hongmenyan.user.im.message;

import android.os.Parcel;

import com.ts.hongmenyan.user.util.CommonUtil;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sent to a group-order chat room by a user who joins it, so the others show that user's portrait.
 */
@MessageTag(value = "app:chatRoom", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ChatRoomMessage extends MessageContent {
    private String userId;
    private String portrait;

    /**
     * Both fields start null.
     */
    public ChatRoomMessage() {
    }

    public ChatRoomMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            // Missing keys leave their field null. A payload that is not valid JSON is logged and
            // leaves both fields null.
            if (json.has("userId")) {
                setUserId(json.optString("userId"));
            }
            if (json.has("portrait")) {
                setPortrait(json.optString("portrait"));
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            CommonUtil.log("ChatRoomMessage", e.getMessage());
        }
    }

    public ChatRoomMessage(Parcel in) {
        setUserId(ParcelUtils.readFromParcel(in));
        setPortrait(ParcelUtils.readFromParcel(in));
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // On Android, put with a null value removes the key. A null field is therefore left
            // out, and the byte constructor's has check keeps it null on the receiving side.
            json.put("userId", getUserId());
            json.put("portrait", getPortrait());
            return json.toString().getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            CommonUtil.log("ChatRoomMessage", e.getMessage());
            // A failed encode returns null instead of bytes.
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // userId first, then portrait, the order in which the Parcel constructor reads them back.
        ParcelUtils.writeToParcel(dest, getUserId());
        ParcelUtils.writeToParcel(dest, getPortrait());
    }

    public static final Creator<ChatRoomMessage> CREATOR = new Creator<ChatRoomMessage>() {
        @Override
        public ChatRoomMessage createFromParcel(Parcel source) {
            return new ChatRoomMessage(source);
        }

        @Override
        public ChatRoomMessage[] newArray(int size) {
            return new ChatRoomMessage[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }
}
