/*
 * Carries an icon, store name, content, type, store id, a free-form userS value, room id, invited
 * user id, a begin time and service and delivery prices. It is a Rong IM message tagged
 * app:ManyDishes, with the ISCOUNTED and ISPERSISTED flags. encode writes these fields into UTF-8
 * JSON, and the byte-array constructor reads back each key that is present. writeToParcel and the
 * Parcel constructor carry the same fields in one fixed order, and CREATOR builds instances
 * through that constructor.
 */
package com.ts.hongmenyan.user.im.message;

import android.os.Parcel;

import com.ts.hongmenyan.user.util.CommonUtil;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能介绍：点菜
 */
@MessageTag(value = "app:ManyDishes", flag = MessageTag.ISCOUNTED
        | MessageTag.ISPERSISTED)
public class ManyDishesMessage extends MessageContent {
    private String icon;
    private String storeName;
    private String content;
    private String type;
    private String storeId;

    /**
     * userS holds whatever the JSON held: an array, object, text or number. A parcel round trip
     * keeps it, because writeToParcel stores it as JSON text.
     */
    public Object getUserS() {
        return userS;
    }

    public void setUserS(Object userS) {
        this.userS = userS;
    }

    private Object userS;

    public String getInvitedUserId() {
        return invitedUserId;
    }

    public void setInvitedUserId(String invitedUserId) {
        this.invitedUserId = invitedUserId;
    }

    private String invitedUserId;

    private String roomId;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public ManyDishesMessage() {
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }


    @Override
    public byte[] encode() {
        // Both conversion steps share one try, and the return is inside it, so any failure makes
        // encode return null rather than partial JSON. For example, a NaN service_price makes put
        // throw a JSONException, and the whole message encodes to null.
        JSONObject json = new JSONObject();
        try {
            // Null strings and null prices are left out of the JSON, because put with a null value
            // removes the key.
            json.put("icon", getIcon());
            json.put("storeName", getStoreName());
            json.put("content", getContent());
            json.put("type", getType());
            json.put("storeId", getStoreId());
            // A JSONArray or JSONObject in userS is nested as JSON, and opt returns that same kind
            // of value on decoding.
            json.put("userS", getUserS());
            json.put("roomId", getRoomId());
            json.put("invitedUserId",getInvitedUserId());
            // beginTime is a primitive long, so it is always written, as 0 if it was never set.
            json.put("beginTime",getBeginTime());
            json.put("service_price",getService_price());
            json.put("delivery_price",getDelivery_price());
            return json.toString().getBytes("UTF-8");
        } catch (JSONException e) {
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ManyDishesMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            // Malformed JSON is logged and leaves every field unset.
            JSONObject jsonObj = new JSONObject(jsonStr);

            if (jsonObj.has("icon")) {
                setIcon(jsonObj.optString("icon"));
            }
            if (jsonObj.has("storeName")) {
                setStoreName(jsonObj.optString("storeName"));
            }
            if (jsonObj.has("content")) {
                setContent(jsonObj.optString("content"));
            }
            if (jsonObj.has("type")) {
                setType(jsonObj.optString("type"));
            }
            if (jsonObj.has("storeId")) {
                setStoreId(jsonObj.optString("storeId"));
            }
            if (jsonObj.has("userS")) {
                // opt returns the JSONObject.NULL sentinel, not null, for a JSON null, so userS
                // can end up holding that sentinel.
                setUserS(jsonObj.opt("userS"));
            }
            if (jsonObj.has("roomId")) {
                setRoomId(jsonObj.optString("roomId"));
            }
            if (jsonObj.has("invitedUserId")) {
                setInvitedUserId(jsonObj.optString("invitedUserId"));
            }
            // Unlike the opt calls above, getLong and getDouble throw on a value that is not a
            // number, and the throw skips every later key. So a beginTime of abc leaves both
            // prices null even when they are valid. getLong truncates a fraction (12.9 gives 12)
            // and parses numeric text (the text 1500 gives 1500).
            if (jsonObj.has("beginTime")) {
                setBeginTime(jsonObj.getLong("beginTime"));
            }
            if (jsonObj.has("service_price")) {
                setService_price(jsonObj.getDouble("service_price"));
            }
            if (jsonObj.has("delivery_price")) {
                setDelivery_price(jsonObj.getDouble("delivery_price"));
            }
        } catch (JSONException e) {
            CommonUtil.log("JSONException", e.getMessage());
        }
    }

    /**
     * Reads must match writeToParcel in order and type. The strings come first, then userS as
     * JSON text, beginTime as a long, and the two prices as doubles.
     */
    public ManyDishesMessage(Parcel in) {
        setIcon(ParcelUtils.readFromParcel(in));
        setStoreName(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setType(ParcelUtils.readFromParcel(in));
        setStoreId(ParcelUtils.readFromParcel(in));
        String userS = ParcelUtils.readFromParcel(in);
        try {
            // A parse error is logged and userS stays null, but reading continues, so the later
            // fields still line up with what was written.
            setUserS(userS == null ? null : new JSONArray(userS).opt(0));
        } catch (JSONException e) {
            CommonUtil.log("JSONException", e.getMessage());
        }
        setRoomId(ParcelUtils.readFromParcel(in));
        setInvitedUserId(ParcelUtils.readFromParcel(in));
        setBeginTime(ParcelUtils.readLongFromParcel(in));
        setService_price(ParcelUtils.readDoubleFromParcel(in));
        setDelivery_price(ParcelUtils.readDoubleFromParcel(in));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest,getIcon());
        ParcelUtils.writeToParcel(dest,getStoreName());
        ParcelUtils.writeToParcel(dest,getContent());
        ParcelUtils.writeToParcel(dest,getType());
        ParcelUtils.writeToParcel(dest,getStoreId());
        // userS goes as the JSON text of a one-element array, so the reading side gets back an
        // array, text or number as it was, and a null as null.
        ParcelUtils.writeToParcel(dest, getUserS() == null ? null : new JSONArray().put(getUserS()).toString());
        ParcelUtils.writeToParcel(dest,getRoomId());
        ParcelUtils.writeToParcel(dest,getInvitedUserId());
        ParcelUtils.writeToParcel(dest,getBeginTime());
        ParcelUtils.writeToParcel(dest,getService_price());
        ParcelUtils.writeToParcel(dest,getDelivery_price());
    }

    public static final Creator<ManyDishesMessage> CREATOR = new Creator<ManyDishesMessage>() {

        @Override
        public ManyDishesMessage createFromParcel(Parcel source) {
            return new ManyDishesMessage(source);
        }

        @Override
        public ManyDishesMessage[] newArray(int size) {
            return new ManyDishesMessage[size];
        }
    };


    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    private long beginTime;
    /**
     * Boxed, so both prices stay null until a setter or a key in the incoming JSON sets them.
     */
    private Double service_price;
    private Double delivery_price;


    public Double getService_price() {
        return service_price;
    }

    public void setService_price(Double service_price) {
        this.service_price = service_price;
    }

    public Double getDelivery_price() {
        return delivery_price;
    }

    public void setDelivery_price(Double delivery_price) {
        this.delivery_price = delivery_price;
    }
}
