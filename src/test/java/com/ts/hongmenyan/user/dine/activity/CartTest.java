/*
 * Drives a store's menu through Robolectric to fill, edit, clear and submit the cart, checking the
 * bottom bar, the cart dialog and the menu rows stay in step. Each test logs in as a newly
 * signed-up user and opens its own store through OwnStore; "delicacy" opens dine-in ordering and
 * "snack" opens takeout with its minimum order. The cart is read through DishesActivity's static
 * views and its static shopCart list, so the checks run against the activity opened last.
 */
package com.ts.hongmenyan.user.dine.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static com.ts.hongmenyan.user.dine.activity.DishesActivityBrowseTest.row;
import static com.ts.hongmenyan.user.dine.activity.DishesActivityBrowseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.dine.cart.CartItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Filling and editing the cart, on the menu and in the cart dialog; the takeout minimum. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /**
     * Opened again by each test through open(type); its store is read for the id that is passed to
     * payment.
     */
    private OwnStore own;

    @Before
    public void logInWithAStore() throws Exception {
        // The store name embeds the phone number, so each signed-up user gets a store of its own.
        requireBackend();
        String phone = newPhone();
        signUp(phone, "secret1", "Cart");
        logIn(phone, "secret1");
        own = new OwnStore("购物车" + phone);
    }

    /**
     * row() builds a fresh view from the adapter every call, so the click acts on the adapter's
     * data and any later check must build the row again.
     */
    private static void tap(ListView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
    }

    @Test
    public void fillEditClearAndSubmitTheCart() {
        DishesActivity dishes = own.open("delicacy");
        View bar = DishesActivity.submitText.getRootView();
        // With an empty cart, submitting only shows a toast and starts nothing.
        DishesActivity.submitText.performClick();
        assertEquals("您还没有添加商品哟！", ShadowToast.getTextOfLatestToast());

        ListView menu = DishesActivity.menuListView;
        tap(menu, 0, R.id.item_good_add);
        tap(menu, 0, R.id.item_good_add);
        tap(menu, 2, R.id.item_good_add);
        assertEquals("2", text(row(menu, 0), R.id.item_good_num));
        assertEquals("3", text(bar, R.id.tv_num));
        // Row 0 costs 28 and row 2 costs 2, so two of row 0 and one of row 2 give 28 + 28 + 2 =
        // 58.00 over 3 items.
        assertEquals("58.00", text(bar, R.id.tv_total_price));
        tap(menu, 0, R.id.item_good_reduce);
        // Taking one of row 0 away leaves 28 + 2 = 30.00.
        assertEquals("30.00", text(bar, R.id.tv_total_price));

        bar.findViewById(R.id.rl_shopCart).performClick();
        Dialog cart = ShadowDialog.getLatestDialog();
        ListView lines = cart.findViewById(R.id.lv_popup);
        assertEquals(2, lines.getAdapter().getCount());
        // My lines, the one changed last at the end.
        assertEquals("米饭", text(row(lines, 0), R.id.tv_name_popup));
        assertEquals("28.0", text(row(lines, 1), R.id.tv_price_popop));
        // Adding rice in the dialog gives 28 + 2 + 2 = 32.00, shown both on the bar and on the
        // dialog's own total.
        tap(lines, 0, R.id.iv_add_popup);
        assertEquals("32.00", text(bar, R.id.tv_total_price));
        assertEquals("32.00", text(cart.getWindow().getDecorView(), R.id.tv_total_price));
        // Edits in the dialog flow back to the menu row, which now shows 2 rice.
        assertEquals("2", text(row(menu, 2), R.id.item_good_num));
        tap(lines, 1, R.id.iv_reduce_popup);
        // Reducing the 28.0 line from 1 to 0 removes it from shopCart and from the dialog, leaving
        // 2 × 2 = 4.00.
        assertEquals(1, DishesActivity.shopCart.size());
        assertEquals(1, lines.getCount());
        assertEquals("4.00", text(bar, R.id.tv_total_price));

        cart.findViewById(R.id.clear_layout).performClick();
        // Clearing asks for confirmation first; the bar is polled for up to 5 seconds because it
        // resets only once the confirmation is handled.
        clickDialog("确定");
        await("the cart cleared", () -> text(bar, R.id.tv_num).equals("0"), 5);
        assertEquals(0, DishesActivity.shopCart.size());
        assertEquals("0", text(row(menu, 2), R.id.item_good_num));

        tap(menu, 0, R.id.item_good_add);
        DishesActivity.submitText.performClick();
        // Dine-in submit starts PayActivity carrying the store id and the cart lines as a
        // serialized list.
        Intent pay = started(dishes, PayActivity.class);
        assertEquals(own.store.getObjectId(), pay.getStringExtra("storeId"));
        List<?> lines2 = (List<?>) pay.getSerializableExtra("shopcart");
        assertEquals("宫保鸡丁", ((CartItem) lines2.get(0)).getShopName());
    }

    @Test
    public void takeoutNeedsTheMinimumOrder() throws Exception {
        // Setting service_price to 30 makes the takeout menu refuse orders below 30.0, which shows
        // in the submit text and its enabled state.
        own.store.put("service_price", 30);
        own.store.save();
        DishesActivity dishes = own.open("snack");
        TextView submit = DishesActivity.submitText;
        assertEquals("¥ 30.0起送", submit.getText().toString());
        assertFalse(submit.isEnabled());
        assertEquals("另需配送费5.0元", text(submit.getRootView(), R.id.tv_total_subTitle));

        ListView menu = DishesActivity.menuListView;
        assertEquals("30", text(row(menu, 0), R.id.item_good_price));
        tap(menu, 1, R.id.item_good_add);
        // Row 1 costs 2, so one of it leaves 30 − 2 = 28.0 still missing.
        assertEquals("还差¥28.0起送", submit.getText().toString());
        assertFalse(submit.isEnabled());
        tap(menu, 1, R.id.item_good_reduce);
        tap(menu, 0, R.id.item_good_add);
        // Row 0 alone costs exactly 30, and an order equal to the minimum is accepted.
        assertEquals("去结算", submit.getText().toString());
        assertTrue(submit.isEnabled());

        // Opening the dish or the cart keeps an order of exactly the minimum payable.
        row(menu, 0).findViewById(R.id.iv_recipe_img).performClick();
        // The detail page is built from the intent the menu started, so it reads the same cart.
        GoodsInfoActivity goods = Robolectric.buildActivity(GoodsInfoActivity.class, started(dishes, GoodsInfoActivity.class)).setup().get();
        assertTrue(goods.findViewById(R.id.tv_submit).isEnabled());
        submit.getRootView().findViewById(R.id.rl_shopCart).performClick();
        Dialog cart = ShadowDialog.getLatestDialog();
        TextView cartSubmit = cart.findViewById(R.id.tv_submit);
        assertEquals("去结算", cartSubmit.getText().toString());
        assertTrue(submit.isEnabled());
        // In takeout mode the dialog's submit leads to PayTakeoutActivity rather than PayActivity.
        cartSubmit.performClick();
        assertEquals("宫保鸡丁", ((CartItem) ((List<?>) started(dishes, PayTakeoutActivity.class)
                .getSerializableExtra("shopcart")).get(0)).getShopName());
    }
}
