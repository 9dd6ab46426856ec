/*
 * Carries one dish entry as a Rong IM message tagged app:Dishes, with the ISCOUNTED and
 * ISPERSISTED flags. The entry holds a user id, shop id, name, number, price, url, type and unit,
 * plus shopCount, totalCount and totalPrice. encode writes all eleven fields into UTF-8 JSON, and
 * the byte-array constructor reads back each key that is present. writeToParcel and the Parcel
 * constructor carry the same eleven fields in the same order, and CREATOR builds instances through
 * that constructor.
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
 * 功能介绍：点菜
 */
@MessageTag(value = "app:Dishes", flag = MessageTag.ISCOUNTED
        | MessageTag.ISPERSISTED)
public class DishesMessage extends MessageContent {
    private String userId;
    private String shopId;
    private String shopName;
    /**
     * The int and double fields default to 0, so a key missing from incoming JSON leaves its value
     * at 0.
     */
    private int shopNum;
    private double shopPrice;
    private String shopUrl;
    private String type;
    private String unit;

    public int getShopCount() {
        return shopCount;
    }

    public void setShopCount(int shopCount) {
        this.shopCount = shopCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    private int shopCount;
    private int totalCount;
    /**
     * The JSON key is "totaPrice", not "totalPrice". A peer that sends "totalPrice" leaves the
     * total at 0.
     */
    private double totalPrice;

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public DishesMessage() {
    }

    @Override
    public byte[] encode() {
        // Null string fields are left out of the JSON, because put with a null value removes the
        // key, while numeric fields are always written. A NaN or infinite price makes put throw,
        // and because the catch is empty, none of the keys after it are written.
        JSONObject json = new JSONObject();
        try {
            json.put("userId",getUserId());
            json.put("shopId", getShopId());
            json.put("shopName", getShopName());
            json.put("shopNum", getShopNum());
            json.put("shopPrice", getShopPrice());
            json.put("shopUrl", getShopUrl());
            json.put("type", getType());
            json.put("shopCount", getShopCount());
            json.put("totalCount", getTotalCount());
            json.put("totaPrice", getTotalPrice());
            json.put("unit", getUnit());
        } catch (JSONException e) {
        }
        // Stays null, and encode returns null, if UTF-8 encoding fails.
        byte[] data = null;
        try {
            data = json.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }

    public DishesMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            // Malformed JSON is logged and leaves every field at its default: null for strings and
            // 0 for numbers.
            JSONObject jsonObj = new JSONObject(jsonStr);
            if(jsonObj.has("userId"))
            {
                // optString returns the text null for a key that holds JSON null, so such a key
                // sets the field to the string null rather than to null.
                setUserId(jsonObj.optString("userId"));
            }
            if(jsonObj.has("shopId")) {
                setShopId(jsonObj.optString("shopId"));
            }
            if(jsonObj.has("shopName")) {
                setShopName(jsonObj.optString("shopName"));
            }
            if(jsonObj.has("shopNum")) {
                // optInt truncates a fractional number and parses numeric text, so 2.9 gives 2 and
                // the text 3 gives 3, while text such as abc gives 0.
                setShopNum(jsonObj.optInt("shopNum"));
            }
            if(jsonObj.has("shopPrice")) {
                // optDouble gives NaN, not 0, for a present value that is not a number, such as
                // the text abc. If that NaN is encoded later, put throws at shopPrice and the keys
                // after it are not written.
                setShopPrice(jsonObj.optDouble("shopPrice"));
            }
            if(jsonObj.has("shopUrl")) {
                setShopUrl(jsonObj.optString("shopUrl"));
            }
            if(jsonObj.has("type")) {
                setType(jsonObj.optString("type"));
            }
            if(jsonObj.has("shopCount")) {
                setShopCount(jsonObj.optInt("shopCount"));
            }
            if(jsonObj.has("totalCount")) {
                setTotalCount(jsonObj.optInt("totalCount"));
            }
            if(jsonObj.has("totaPrice")) {
                setTotalPrice(jsonObj.optDouble("totaPrice"));
            }
            if(jsonObj.has("unit")) {
                setUnit(jsonObj.optString("unit"));
            }
        } catch (JSONException e) {
            CommonUtil.log("JSONException",e.getMessage());
        }
    }

    /**
     * Reads must follow writeToParcel exactly: three strings, an int, a double, two strings, two
     * ints, a double and a string. A change to either side must be made to the other.
     */
    public DishesMessage(Parcel in) {
        setUserId(ParcelUtils.readFromParcel(in));
        setShopId(ParcelUtils.readFromParcel(in));
        setShopName(ParcelUtils.readFromParcel(in));
        setShopNum(ParcelUtils.readIntFromParcel(in));
        setShopPrice(ParcelUtils.readDoubleFromParcel(in));
        setShopUrl(ParcelUtils.readFromParcel(in));
        setType(ParcelUtils.readFromParcel(in));
        setShopCount(ParcelUtils.readIntFromParcel(in));
        setTotalCount(ParcelUtils.readIntFromParcel(in));
        setTotalPrice(ParcelUtils.readDoubleFromParcel(in));
        setUnit(ParcelUtils.readFromParcel(in));

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getUserId());
        ParcelUtils.writeToParcel(dest, getShopId());
        ParcelUtils.writeToParcel(dest, getShopName());
        ParcelUtils.writeToParcel(dest, getShopNum());
        ParcelUtils.writeToParcel(dest, getShopPrice());
        ParcelUtils.writeToParcel(dest, getShopUrl());
        ParcelUtils.writeToParcel(dest, getType());
        ParcelUtils.writeToParcel(dest, getShopCount());
        ParcelUtils.writeToParcel(dest, getTotalCount());
        ParcelUtils.writeToParcel(dest, getTotalPrice());
        ParcelUtils.writeToParcel(dest, getUnit());
    }

    public static final Creator<DishesMessage> CREATOR = new Creator<DishesMessage>() {

        @Override
        public DishesMessage createFromParcel(Parcel source) {
            return new DishesMessage(source);
        }

        @Override
        public DishesMessage[] newArray(int size) {
            return new DishesMessage[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public int getShopNum() {
        return shopNum;
    }

    public void setShopNum(int shopNum) {
        this.shopNum = shopNum;
    }

    public double getShopPrice() {
        return shopPrice;
    }

    public void setShopPrice(double shopPrice) {
        this.shopPrice = shopPrice;
    }

    public String getShopUrl() {
        return shopUrl;
    }

    public void setShopUrl(String shopUrl) {
        this.shopUrl = shopUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
