/*
 * Carries a user id, a portrait string and a join flag as a Rong IM message tagged
 * app:beginOrderDishes, with the ISCOUNTED and ISPERSISTED flags. encode turns the three fields
 * into UTF-8 JSON, and the byte-array constructor rebuilds them, setting only keys that are
 * present. writeToParcel and the Parcel constructor move the same fields through an Android Parcel
 * in one fixed order, with join sent as text. CREATOR rebuilds instances through the Parcel
 * constructor.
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

@MessageTag(value = "app:beginOrderDishes", flag = MessageTag.ISCOUNTED
        | MessageTag.ISPERSISTED)
public class BeginDishesMessage extends MessageContent {
    private String userId;
    private String portrait;
    public Boolean getJoin() {
        return join;
    }

    public void setJoin(Boolean join) {
        this.join = join;
    }

    /**
     * Boxed, so it can be null. A null join is dropped from the JSON, because JSONObject.put with
     * a null value removes the key, and it becomes false after a Parcel round trip.
     */
    private Boolean join;
    public BeginDishesMessage() {
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId",getUserId());
            json.put("portrait",getPortrait());
            json.put("join",getJoin());

        } catch (JSONException e) {
            CommonUtil.log("BeginDishesMessage",e.getMessage());
        }
        // Stays null, and encode returns null, if UTF-8 encoding fails.
        byte[] data = null;
        try {
            data = json.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            CommonUtil.log("BeginDishesMessage",e.getMessage());
        }
        return data;
    }

    public BeginDishesMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
             // A missing key leaves its field null, and malformed JSON is logged and leaves all
             // three null.
             if (jsonObj.has("userId")) {
                setUserId(jsonObj.optString("userId"));
            }
            if (jsonObj.has("portrait")) {
                setPortrait(jsonObj.optString("portrait"));
            }
            if (jsonObj.has("join")) {
                // optBoolean accepts a boolean or the text true or false in any case; any other
                // value, such as the number 1, yields false.
                setJoin(jsonObj.optBoolean("join"));
            }
        } catch (JSONException e) {
            CommonUtil.log("BeginDishesMessage",e.getMessage());
        }
    }

    public BeginDishesMessage(Parcel in) {
        setUserId(ParcelUtils.readFromParcel(in));
        setPortrait(ParcelUtils.readFromParcel(in));
        // join comes back as text, so Boolean.valueOf turns the text null, written for a null
        // join, into false.
        setJoin(Boolean.valueOf(ParcelUtils.readFromParcel(in)));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getUserId());
        ParcelUtils.writeToParcel(dest, getPortrait());
        ParcelUtils.writeToParcel(dest, String.valueOf(getJoin()));
    }

    public static final Creator<BeginDishesMessage> CREATOR = new Creator<BeginDishesMessage>() {

        @Override
        public BeginDishesMessage createFromParcel(Parcel source) {
            return new BeginDishesMessage(source);
        }

        @Override
        public BeginDishesMessage[] newArray(int size) {
            return new BeginDishesMessage[size];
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
