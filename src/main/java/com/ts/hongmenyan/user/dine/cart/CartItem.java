/*
 * Holds one line of a shopping cart: who added it, the item's id, name, unit, unit price, quantity
 * and image URL. It also carries the whole-cart totalCount and totalPrice, which
 * CartDialog.refreshTotals writes onto every line. It is Serializable, so every field must stay
 * serializable for instances to be written out.
 */
package com.ts.hongmenyan.user.dine.cart;

import java.io.Serializable;

public class CartItem implements Serializable {
    private String unit;
    private String userId;
    private String shopName;
    private String shopId;
    private double shopPrice;
    private int shopNum;
    private int totalCount;
    private double totalPrice;
    private String shopUrl;

    /**
     * Arguments run userId, shopId, shopName, shopNum, unit, shopPrice, shopUrl, totalCount,
     * totalPrice, which differs from the field order, so check positions when calling.
     */
    public CartItem(String userId,String shopId, String shopName, int shopNum,String unit, double shopPrice,String shopUrl, int totalCount,double totalPrice) {
        this.totalCount = totalCount;
        this.totalPrice = totalPrice;
        this.shopName = shopName;
        this.shopId = shopId;
        this.shopPrice = shopPrice;
        this.shopNum = shopNum;
        this.userId = userId;
        this.shopUrl = shopUrl;
        this.unit = unit;
    }

    public String getUserId() {
        return userId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopId() {
        return shopId;
    }

    public String getShopUrl() {return shopUrl; }

    public double getShopPrice() {
        return shopPrice;
    }

    public int getShopNum() {
        return shopNum;
    }

    public void setShopNum(int shopNum) {
        this.shopNum = shopNum;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public double getTotalPrice() {
        return totalPrice;
    }
}
