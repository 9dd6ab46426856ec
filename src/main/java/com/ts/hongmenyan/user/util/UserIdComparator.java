/*
 * A raw Comparator that casts both arguments to CartItem and compares their user ids as strings.
 */
package com.ts.hongmenyan.user.util;

import com.ts.hongmenyan.user.dine.cart.CartItem;

import java.util.Comparator;

/**
 * Orders CartItems by the id of the user who ordered them, case-sensitively. Any other element
 * type throws ClassCastException.
 */
public class UserIdComparator implements Comparator {

    @Override
    public int compare(Object cartItem1, Object cartItem2) {
        return compareByUserId((CartItem) cartItem1, (CartItem) cartItem2);
    }

    public int compareByUserId(CartItem cartItem1, CartItem cartItem2) {
        // String.compareTo orders by character code, so "B" sorts before "a"; a null user id
        // throws NullPointerException.
        return cartItem1.getUserId().compareTo(cartItem2.getUserId());
    }
}
