/*
 * Carries a name, an optional data string and optional sender user info as a Rong IM message
 * tagged app:hmyMsg, with only the STATUS flag. Outside code builds one with obtain, because the
 * no-argument constructor is private, or gets one back from bytes or a Parcel. encode writes JSON
 * whose user entry comes from the base class's user info, and the byte-array constructor restores
 * that entry with parseJsonToUserInfo.
 */
package com.ts.hongmenyan.user.im.message;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:hmyMsg", flag = MessageTag.STATUS)
@SuppressLint("ParcelCreator")
public class HmyMessage extends MessageContent {
    private static final String TAG = "HmyMessage";
    private String name;
    private String data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Reads name, then data, then user info, the order writeToParcel uses.
     */
    public HmyMessage(Parcel in) {
        name = ParcelUtils.readFromParcel(in);
        data = ParcelUtils.readFromParcel(in);
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    public static HmyMessage obtain(String name, String data) {
        HmyMessage message = new HmyMessage();
        message.name = name;
        message.data = data;
        return message;
    }

    private HmyMessage() {
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            // Null or empty data is left out of the JSON. On decoding, optString then yields an
            // empty string, so both arrive as empty text.
            if (!TextUtils.isEmpty(data)) {
                json.put("data", data);
            }
            if (getJSONUserInfo() != null) {
                json.putOpt("user", getJSONUserInfo());
            }
        } catch (JSONException e) {
        }
        byte[] bytes = null;
        try {
            bytes = json.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public HmyMessage(byte[] bytes) {
        String jsonStr = null;
        try {
            jsonStr = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Both fields are always set, and a missing name or data becomes an empty string, not
            // null.
            setName(jsonObj.optString("name"));
            setData(jsonObj.optString("data"));
            if (jsonObj.has("user")) {
                // getJSONObject throws if user is not a JSON object. The empty catch then leaves
                // user info unset, while name and data are already set.
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, name);
        ParcelUtils.writeToParcel(dest, data);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HmyMessage> CREATOR = new Creator<HmyMessage>() {

        @Override
        public HmyMessage createFromParcel(Parcel source) {
            return new HmyMessage(source);
        }

        @Override
        public HmyMessage[] newArray(int size) {
            return new HmyMessage[size];
        }
    };
}
