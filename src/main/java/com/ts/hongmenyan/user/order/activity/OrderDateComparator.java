/*
 * Sorts OrderBundle elements newest first by the creation date of each bundle's order, through one
 * shared instance created on first request.
 */
package com.ts.hongmenyan.user.order.activity;

import java.util.Comparator;

public class OrderDateComparator implements Comparator {
    public static OrderDateComparator instance = null;

    @Override
    public int compare(Object object0, Object object1) {
        // Every element being compared must be an OrderBundle, or the cast fails.
        OrderBundle orderBundle0 = (OrderBundle) object0;
        OrderBundle orderBundle1 = (OrderBundle) object1;
        return compareBundles(orderBundle0, orderBundle1);
    }

    public static OrderDateComparator getInstance() {
        if (instance == null) {
            instance = new OrderDateComparator();
        }
        return instance;
    }

    // Orders newer bundles first by the order's creation date
    public int compareBundles(OrderBundle bundle0, OrderBundle bundle1) {
        if (bundle0 == null || bundle1 == null) {
            return -1;
        }
        // Returning 1 when bundle0's order is older places it later, so comparing an older order
        // with a newer one puts the newer first.
        if (bundle0.getOrder().getCreatedAt().before(bundle1.getOrder().getCreatedAt())) {
            return 1;
        }
        return -1;
    }
}
