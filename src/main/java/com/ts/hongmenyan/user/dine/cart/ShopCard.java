/*
 * Plain holder with public fields for one card: its list position, title, subtitle, price as
 * display text and a Bitmap image; nothing is computed.
 */
package com.ts.hongmenyan.user.dine.cart;

import android.graphics.Bitmap;

public class ShopCard {

    public String title;
    public String subtitle;
    public String price;
    public Bitmap image;
    public int position;
    public ShopCard(int position,String title, String subtitle, String price, Bitmap image) {
        this.position = position;
        this.title = title;
        this.subtitle = subtitle;
        this.price = price;
        this.image = image;

    }
}
