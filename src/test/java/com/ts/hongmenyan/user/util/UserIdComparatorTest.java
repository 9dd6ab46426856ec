/*
 * Checks that UserIdComparator sorts CartItems by userId case-sensitively: the uppercase Noodles
 * must come before the lowercase dumplings and tofu.
 */
package com.ts.hongmenyan.user.util;

import static org.junit.Assert.assertEquals;

import com.ts.hongmenyan.user.dine.cart.CartItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class UserIdComparatorTest {

    private static CartItem item(String userId) {
        // Only userId varies; every other constructor argument is fixed.
        return new CartItem(userId, "s1", "shop", 1, "hot", 10.0, "", 1, 10.0);
    }

    @Test
    public void sortsCartItemsByUserIdCaseSensitively() {
        List<CartItem> cart = new ArrayList<>();
        cart.add(item("tofu"));
        cart.add(item("Noodles"));
        cart.add(item("dumplings"));
        Collections.sort(cart, new UserIdComparator());
        assertEquals("Noodles", cart.get(0).getUserId());
        assertEquals("dumplings", cart.get(1).getUserId());
        assertEquals("tofu", cart.get(2).getUserId());
    }
}
