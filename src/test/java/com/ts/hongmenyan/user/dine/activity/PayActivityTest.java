/*
 * Tests the dine-in pay screen against the backend, with PayTask giving an answer the test can
 * set. Each test signs up a new user; payScreen scans table A01 of the seeded store, orders its
 * first dish and opens PayActivity. The first test sets a remark, a switch and an invoice, pays,
 * and checks the saved order and its line; the second checks the guard on the table's store and
 * the paid answer.
 */
package com.ts.hongmenyan.user.dine.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    /**
     * Kept so each test can query the orders this user saved.
     */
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
        // The scan payload names seat seatA01, number A01 and the seeded store's id, which sets
        // the table that paying later requires.
        scan.onScanQRCodeSuccess("{\"seatId\":\"seatA01\",\"seatNum\":\"A01\",\"store\":\"8INg3uwuj5\"}");
        await("the menu", () -> started(scan, DishesActivity.class) != null, 20);
        // The started menu intent is used to order the first dish, and the pay screen is opened
        // from that.
        return open(orderFirstDish(started(scan, DishesActivity.class)), PayActivity.class);
    }

    @Test
    public void payingATableOrderSavesItWithItsDishesAndShowsTheUnpaidAnswer() throws Exception {
        PayActivity pay = payScreen();
        assertEquals("A01", ((TextView) pay.findViewById(R.id.tv_seat_pay)).getText().toString());
        click(pay, R.id.ll_remark_pay);
        RemarkActivity remark = open(pay, RemarkActivity.class);
        // Tapping a suggested remark fills it; its text is compared with the saved order's remark
        // below.
        click(remark, R.id.tv_remark);
        click(remark, R.id.bt_remark);
        returnResult(pay, remark);
        click(pay, R.id.sb_pay);
        click(pay, R.id.ll_invoice_pay);
        InvoiceActivity invoice = open(pay, InvoiceActivity.class);
        shadowOf(invoice).setCurrentFocus(invoice.findViewById(R.id.et_invoice)); // a device focuses the only input
        click(invoice, R.id.bt_invoice);
        // Confirming an empty invoice is refused.
        assertEquals("请填写发票信息！", ShadowToast.getTextOfLatestToast());
        ((TextView) invoice.findViewById(R.id.et_invoice)).setText("某某公司");
        click(invoice, R.id.bt_invoice);
        returnResult(pay, invoice);

        click(pay, R.id.bt_pay);
        // With no paid answer set, the payment answer is a cancel, yet the screen still moves to
        // OrderActivity and the order stays saved, waiting for payment.
        await("the pay answer", () -> started(pay, OrderActivity.class) != null, 30);

        assertEquals("取消支付！", ShadowToast.getTextOfLatestToast());
        ParseObject order = ParseQuery.getQuery("order").whereEqualTo("userId", user).getFirst();
        assertEquals("seatA01", order.getParseObject("seatId").getObjectId());
        assertEquals("ordWaitPay", order.getParseObject("ord_tatus").getObjectId());
        assertEquals("typeDine", order.getParseObject("ord_type").getObjectId());
        assertEquals("ALI_APP", order.getString("payType"));
        // The total is 28, the first dish's price, for one diner.
        assertEquals(28, order.getNumber("orders_total").intValue());
        assertEquals(1, order.getNumber("population").intValue());
        assertTrue(order.getBoolean("local"));
        assertEquals(((TextView) remark.findViewById(R.id.tv_remark)).getText().toString(), order.getString("remark"));
        assertEquals("某某公司", order.getString("receipt"));
        ParseObject line = ParseQuery.getQuery("ordersInfo").whereEqualTo("ordersId", order).getFirst();
        // The order has a single line, for recipeA, with count 1 and total 28.
        assertEquals("recipeA", line.getParseObject("recipeId").getObjectId());
        assertEquals(1, line.getNumber("recipe_count").intValue());
        assertEquals(28, line.getNumber("recipe_total").intValue());
    }

    @Test
    public void payingNeedsThisStoresTableAndShowsAPaidAnswer() throws Exception {
        PayActivity pay = payScreen();
        // A seat store id that differs from the order's store is refused at once with a scan
        // prompt, and no order is saved.
        AppConfig.seatStoreId = "anotherStore";
        click(pay, R.id.bt_pay);
        assertEquals("请扫描桌号二维码！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ParseQuery.getQuery("order").whereEqualTo("userId", user).count());

        AppConfig.seatStoreId = "8INg3uwuj5";
        // The payment task is set to answer paid, so the same path ends with 支付成功！.
        PayTask.answerPaidForTest(true);
        click(pay, R.id.bt_pay);
        await("the pay answer", () -> started(pay, OrderActivity.class) != null, 30);
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
    }
}
