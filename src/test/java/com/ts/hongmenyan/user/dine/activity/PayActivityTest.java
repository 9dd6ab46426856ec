package com.ts.hongmenyan.user.dine.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.ZxingActivity;
import com.ts.hongmenyan.user.order.activity.OrderActivity;
import com.ts.hongmenyan.user.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    private ParseUser user;

    @Before
    public void signIn() throws Exception {
        requireBackend();
        String phone = newPhone();
        user = signUp(phone, "secret1", "Ann");
        logIn(phone, "secret1");
    }

    /** Scans table A01 of the seeded store, orders its first dish and opens the pay screen. */
    private PayActivity payScreen() {
        ZxingActivity scan = Robolectric.buildActivity(ZxingActivity.class).setup().get();
        scan.onScanQRCodeSuccess("{\"seatId\":\"seatA01\",\"seatNum\":\"A01\",\"store\":\"8INg3uwuj5\"}");
        await("the menu", () -> started(scan, DishesActivity.class) != null, 20);
        DishesActivity dishes = orderFirstDish(started(scan, DishesActivity.class));
        return Robolectric.buildActivity(PayActivity.class, started(dishes, PayActivity.class)).setup().get();
    }

    @Test
    public void payingATableOrderSavesItWithItsDishesAndShowsTheUnpaidAnswer() throws Exception {
        PayActivity pay = payScreen();
        assertEquals("A01", ((TextView) pay.findViewById(R.id.tv_seat_pay)).getText().toString());

        click(pay, R.id.bt_pay);
        await("the pay answer", () -> started(pay, OrderActivity.class) != null, 30);

        assertEquals("取消支付！", ShadowToast.getTextOfLatestToast());
        ParseObject order = ParseQuery.getQuery("order").whereEqualTo("userId", user).getFirst();
        assertEquals("seatA01", order.getParseObject("seatId").getObjectId());
        assertEquals("ordWaitPay", order.getParseObject("ord_tatus").getObjectId());
        assertEquals("typeDine", order.getParseObject("ord_type").getObjectId());
        assertEquals("ALI_APP", order.getString("payType"));
        assertEquals(28, order.getNumber("orders_total").intValue());
        assertEquals(1, order.getNumber("population").intValue());
        assertTrue(order.getBoolean("local"));
        ParseObject line = ParseQuery.getQuery("ordersInfo").whereEqualTo("ordersId", order).getFirst();
        assertEquals("recipeA", line.getParseObject("recipeId").getObjectId());
        assertEquals(1, line.getNumber("recipe_count").intValue());
        assertEquals(28, line.getNumber("recipe_total").intValue());
    }

    @Test
    public void payingNeedsThisStoresTableAndShowsAPaidAnswer() throws Exception {
        PayActivity pay = payScreen();
        AppConfig.seatStoreId = "anotherStore";
        click(pay, R.id.bt_pay);
        assertEquals("请扫描桌号二维码！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ParseQuery.getQuery("order").whereEqualTo("userId", user).count());

        AppConfig.seatStoreId = "8INg3uwuj5";
        PayTask.answerPaidForTest(true);
        click(pay, R.id.bt_pay);
        await("the pay answer", () -> started(pay, OrderActivity.class) != null, 30);
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
    }
}
