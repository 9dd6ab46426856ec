package com.ts.hongmenyan.user.util;

import static org.junit.Assert.assertEquals;

import com.ts.hongmenyan.user.dine.cart.CartItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class NameComparatorTest {

    private static CartItem item(String dishName) {
        return new CartItem(dishName, "s1", "shop", 1, "hot", 10.0, "", 1, 10.0);
    }

    @Test
    public void sortsCartItemsByDishNameCaseSensitively() {
        List<CartItem> cart = new ArrayList<>();
        cart.add(item("tofu"));
        cart.add(item("Noodles"));
        cart.add(item("dumplings"));
        Collections.sort(cart, new NameComparator());
        assertEquals("Noodles", cart.get(0).getDishName());
        assertEquals("dumplings", cart.get(1).getDishName());
        assertEquals("tofu", cart.get(2).getDishName());
    }
}
