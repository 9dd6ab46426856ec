/*
 * Immutable holder pairing one order with a list of orders and a time value; it is the element
 * type OrderDateComparator sorts.
 */
package com.ts.hongmenyan.user.order.activity;

import com.parse.ParseObject;

import java.util.ArrayList;

public class OrderBundle {
    public ParseObject getOrder() {
        return order;
    }

    public ArrayList<ParseObject> getOrders() {
        return orders;
    }

    public long getTime() {
        return time;
    }

    private ParseObject order;
    private ArrayList<ParseObject> orders;
    private long time;

    public OrderBundle(ParseObject order, ArrayList<ParseObject> orders, long time) {
        this.order = order;
        this.orders = orders;
        this.time = time;
    }
}
