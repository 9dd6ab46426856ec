/*
 * Tests the dish detail screen opened from the dine-in menu: its name, price, banner picture and
 * reviews, and quantity controls that must stay in step with DishesActivity's static cart and
 * total. The test seeds one review and the dish image, adds rice from the menu, opens the
 * chicken's details and steps its quantity up and then down, reading the cart through line.
 */
package com.ts.hongmenyan.user.dine.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static com.ts.hongmenyan.user.dine.activity.DishesActivityBrowseTest.row;
import static com.ts.hongmenyan.user.dine.activity.DishesActivityBrowseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.dine.cart.CartItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;

/** A dish's details and reviews, and its quantity changed there. */
@RunWith(RobolectricTestRunner.class)
public class GoodsInfoActivityTest {

    /**
     * Scans the static cart for the first line with the dish name and returns null when there is
     * none; the test uses the null to see that a line at zero is removed.
     */
    private static CartItem line(String dish) {
        for (CartItem item : DishesActivity.shopCart) {
            if (item.getShopName().equals(dish)) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void showsTheDishWithItsReviewsAndChangesTheCart() throws Exception {
        requireBackend();
        String phone = newPhone();
        signUp(phone, "secret1", "Taster");
        logIn(phone, "secret1");
        OwnStore own = new OwnStore("菜品" + phone);
        // A single review by the current user, so the count must read 评价（1） and its row must carry
        // the user's name.
        ParseObject review = new ParseObject("recipeScore");
        review.put("recipeId", own.chicken);
        review.put("userId", ParseUser.getCurrentUser());
        review.put("score", 4);
        review.save();

        // The dish's picture in the image store: the stand-in's plain 64 px square.
        putImage("hmy/recipe/" + URLEncoder.encode("宫保鸡丁", "UTF-8") + ".png",
                Files.readAllBytes(Paths.get("stubs/server/placeholder.png")));

        DishesActivity dishes = own.open("delicacy");
        ListView menu = DishesActivity.menuListView;
        // Menu row 2 is rice (rows: 宫保鸡丁, 可乐, then 米饭), so the cart holds one line at 2 before the
        // details open.
        row(menu, 2).findViewById(R.id.item_good_add).performClick();
        // Tapping row 0's picture opens the chicken's details with position 0.
        row(menu, 0).findViewById(R.id.iv_recipe_img).performClick();
        Intent detail = started(dishes, GoodsInfoActivity.class);
        assertEquals(0, detail.getIntExtra("position", -1));
        GoodsInfoActivity goods = Robolectric.buildActivity(GoodsInfoActivity.class, detail).setup().get();
        View screen = goods.getWindow().getDecorView();
        assertEquals("宫保鸡丁", text(screen, R.id.tv_name_goodInfo));
        assertEquals("28", text(screen, R.id.tv_price_info));
        // The banner's picture is cropped to fill its page.
        ViewGroup pager = (ViewGroup) ((ViewGroup) goods.findViewById(R.id.banner)).getChildAt(0);
        ImageView picture = (ImageView) pager.getChildAt(0);
        await("the picture", () -> picture.getDrawable() instanceof BitmapDrawable, 20);
        Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // Comparing the sizes as "WxH" strings shows that the bitmap was scaled to exactly fill
        // the banner's image view.
        assertEquals(picture.getWidth() + "x" + picture.getHeight(), bitmap.getWidth() + "x" + bitmap.getHeight());
        await("the reviews", () -> text(screen, R.id.tv_count_info).equals("评价（1）"), 20);
        ListView reviews = goods.findViewById(R.id.lv_evaluate);
        await("the review row", () -> reviews.getAdapter().getCount() == 1, 20);
        assertEquals("Taster", text(row(reviews, 0), R.id.tv_name_evaluate));
        // tv_num is the cart's item count, 1 for the rice.
        assertEquals("1", text(screen, R.id.tv_num));

        click(goods, R.id.tv_add_info);
        assertEquals("1", text(screen, R.id.tv_num_info));
        assertEquals("2", text(screen, R.id.tv_num));
        // The total is 28 for the chicken plus 2 for the rice, 30.00, and the menu's static total
        // text shows the same value; the dine-in price 28 is used, not the takeout price 30.
        assertEquals("30.00", text(screen, R.id.tv_total_price));
        assertEquals("30.00", DishesActivity.cartTotalPriceText.getText().toString());
        assertEquals(1, line("宫保鸡丁").getShopNum());
        assertEquals(28.0, line("宫保鸡丁").getShopPrice(), 0);
        assertEquals(2.0, line("米饭").getShopPrice(), 0);

        click(goods, R.id.tv_minus_info);
        assertEquals("0", text(screen, R.id.tv_num_info));
        assertEquals(View.GONE, goods.findViewById(R.id.tv_minus_info).getVisibility());
        // At zero the minus button hides, the line leaves the cart and the total falls back to the
        // rice's 2.00.
        assertEquals(null, line("宫保鸡丁"));
        assertEquals("2.00", DishesActivity.cartTotalPriceText.getText().toString());

        click(goods, R.id.tv_submit);
        // The pay screen is checked as started from the menu activity, not from the detail screen.
        assertNotNull(started(dishes, PayActivity.class));
    }
}
