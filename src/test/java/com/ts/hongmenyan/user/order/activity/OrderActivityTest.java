/*
 * Tests the order list screen against a seeded backend store, seat and recipes. The helpers save
 * orders as the pay screens do: an "order" object whose status and type point to "commonMenu"
 * entries, followed by "ordersInfo" dish lines. myOrders opens the list from the home screen's
 * order tab. It waits until tab 0 (dine-in) and tab 1 (takeout) hold the expected counts. row then
 * binds each list position until one shows the wanted order's id. The tests drive the row buttons
 * into the pay, cancel, confirm, reorder and rating screens, and then check both the UI and the
 * saved objects.
 */
package com.ts.hongmenyan.user.order.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.MainActivity;
import com.ts.hongmenyan.user.dine.activity.DishesActivity;
import com.ts.hongmenyan.user.dine.activity.PayActivity;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.widget.ConfirmDialog;
import com.ts.hongmenyan.user.wxapi.WXPayEntryActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

    /**
     * Set before each test to a fresh user who owns every order made here. Her list therefore
     * holds only this test's orders, so the exact counts given to myOrders hold.
     */
    private ParseUser user;

    @Before
    public void signIn() throws Exception {
        requireBackend();
        String phone = newPhone();
        user = signUp(phone, "secret1", "Ann");
        logIn(phone, "secret1");
    }

    /** An order of two recipeA at table A01 of the seeded store, saved as the pay screens save one. */
    private ParseObject order(String status, String type) throws Exception {
        // The order is saved before its dish line, because the line points to it through
        // "ordersId".
        ParseObject order = orderWithoutDishes(status, type);
        dish(order, "recipeA");
        return order;
    }

    /** The order as the pay screens save it before its dish rows. */
    private ParseObject orderWithoutDishes(String status, String type) throws Exception {
        ParseObject order = new ParseObject("order");
        order.put("userId", user);
        order.put("storeId", ParseObject.createWithoutData("store", "8INg3uwuj5"));
        // The total of 56 matches the single dish line below, which holds 2 dishes at a line total
        // of 56. The list shows these as the count 2 and the total ¥56.
        order.put("orders_total", 56);
        order.put("ord_tatus", ParseObject.createWithoutData("commonMenu", status));
        order.put("ord_type", ParseObject.createWithoutData("commonMenu", type));
        // Each order takes a bill number from the backend function, just as a real order does.
        order.put("billno", ParseCloud.callFunction("getOrderBillno", new HashMap<String, Object>()));
        order.put("seatId", ParseObject.createWithoutData("seat", "seatA01"));
        order.put("population", 2);
        // The starting pay type is "ALI_APP". The WeChat pay test waits for it to change to
        // "WX_APP" as proof that the pay screen wrote its request.
        order.put("payType", "ALI_APP");
        order.save();
        return order;
    }

    /** Two of the recipe on the order. */
    private static void dish(ParseObject order, String recipe) throws Exception {
        ParseObject line = new ParseObject("ordersInfo");
        line.put("ordersId", order);
        line.put("recipeId", ParseObject.createWithoutData("recipe", recipe));
        line.put("recipe_count", 2);
        line.put("recipe_total", 56);
        line.save();
    }

    /** The order list as the home screen's order tab opens it, with both tabs loaded. */
    private OrderActivity myOrders(int dineIn, int takeout) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_bottom_rl_order);
        OrderActivity orders = open(main, OrderActivity.class);
        // The counts are exact, so the wait also fails if another order shows up on either tab.
        await("the orders", () -> list(orders, 0).getAdapter().getCount() == dineIn && list(orders, 1).getAdapter().getCount() == takeout, 20);
        return orders;
    }

    private static ListView list(OrderActivity orders, int tab) {
        // Relies on the pager's child at index tab being that tab's page, with 0 for dine-in and 1
        // for takeout.
        return ((ViewPager) orders.findViewById(R.id.vp_order_status)).getChildAt(tab).findViewById(R.id.listView);
    }

    /** The row of the order on the tab, bound as the list binds it. */
    private static View row(OrderActivity orders, int tab, ParseObject order) {
        return row(orders, tab, order, null);
    }

    /** The same, bound into the row view the list recycles (null: a new one). */
    private static View row(OrderActivity orders, int tab, ParseObject order, View recycled) {
        ListView list = list(orders, tab);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing the recycled view rebinds it in place, which lets tests catch values left
            // over from the order it showed before.
            View row = list.getAdapter().getView(i, recycled, list);
            // Idling the main looper runs the work the binding posted, so the row's fields are
            // filled before its order id is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (order.getObjectId().equals(text(row, R.id.tv_orderId))) return row;
        }
        throw new AssertionError("no row for " + order.getObjectId());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Whether the user sees the view: it and every group around it up to the row are visible. */
    private static boolean shown(View row, int id) {
        // The walk stops at the row, so the row's own visibility is not checked. Only the view and
        // the groups between it and the row count.
        for (View view = row.findViewById(id); view != row; view = (View) view.getParent()) {
            if (view.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    @Test
    public void myOrdersShowEachOrdersDishesStatusAndActions() throws Exception {
        ParseObject unpaid = order("ordWaitPay", "typeDine");
        ParseObject done = order("ordDone", "typeDine");
        ParseObject delivered = order("ordAlready", "typeTakeout");

        // The two dine-in orders fill tab 0 and the delivered takeout order fills tab 1.
        OrderActivity orders = myOrders(2, 1);

        View row = row(orders, 0, unpaid);
        assertEquals("待支付", text(row, R.id.tv_status_order));
        assertEquals("数量：2", text(row, R.id.tv_Account_pay));
        assertEquals("订单总金额：¥56", text(row, R.id.tv_TotalPrice_pay));
        assertTrue(shown(row, R.id.tv_order_pay) && shown(row, R.id.tv_order_cancel));
        // The first argument prints the actual countdown text when the check fails.
        assertTrue(text(row, R.id.tv_countDownTimer), text(row, R.id.tv_countDownTimer).startsWith("14:"));
        row = row(orders, 0, done);
        assertEquals("已完成", text(row, R.id.tv_status_order));
        // A finished order shows none of the pay, cancel or add-dishes actions.
        assertTrue(!shown(row, R.id.tv_order_pay) && !shown(row, R.id.tv_order_cancel) && !shown(row, R.id.tv_order_add_recipe));
        row = row(orders, 1, delivered);
        // A delivered takeout order offers confirmation and adding dishes, but no longer offers
        // cancel.
        assertTrue(shown(row, R.id.tv_confirm_recipe) && shown(row, R.id.tv_order_add_recipe) && !shown(row, R.id.tv_order_cancel));
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnOrdersCancelReason() throws Exception {
        ParseObject cancelled = order("ordCancel", "typeDine");
        cancelled.put("refuseReason", "上菜太慢");
        cancelled.save();
        ParseObject storeCancelled = order("ordStoreCcl", "typeDine");
        OrderActivity orders = myOrders(2, 0);
        View row = row(orders, 0, cancelled);
        assertEquals("上菜太慢", text(row, R.id.tv_reason_cancel));
        // The store-cancelled order is bound into the same view that showed the first reason, and
        // its reason field must come out empty.
        assertEquals("", text(row(orders, 0, storeCancelled, row), R.id.tv_reason_cancel));
    }

    @Test
    public void loadingMoreTakeoutOrdersKeepsThoseListed() throws Exception {
        for (int i = 0; i < 6; i++) {
            order("ordDone", "typeTakeout");
        }
        // Six orders exist but the first page lists 5. Loading more must append the sixth and keep
        // the five, giving a count of 6 and not 1.
        OrderActivity orders = myOrders(0, 5);
        ((RefreshLayout) ((ViewPager) orders.findViewById(R.id.vp_order_status)).getChildAt(1).findViewById(R.id.sl_cate)).autoLoadMore();
        await("the next page", () -> list(orders, 1).getAdapter().getCount() == 6, 20);
    }

    @Test
    public void anOrderWithoutDishRowsLeavesNoLoadingDialog() throws Exception {
        // This order is saved without any dish line, and the list's loading dialog must still
        // close.
        orderWithoutDishes("ordWaitPay", "typeDine");
        OrderActivity orders = myOrders(0, 0);
        await("the loading", () -> !ShadowDialog.getLatestDialog().isShowing(), 20);
    }

    /** The pay screen of the pending order, as its row's pay button opens it, once it shows the order's table. */
    private PayActivity payScreen(ParseObject unpaid) {
        OrderActivity orders = myOrders(1, 0);
        row(orders, 0, unpaid).findViewById(R.id.tv_order_pay).performClick();
        PayActivity pay = open(orders, PayActivity.class);
        // The seat text "A01" comes from the order's seat "seatA01". Waiting for it ensures the
        // pay screen has loaded the order before any test taps pay.
        await("the table", () -> "A01".equals(((TextView) pay.findViewById(R.id.tv_seat_pay)).getText().toString()), 20);
        return pay;
    }

    @Test
    public void payingAPendingOrderPaysItsBillAgain() throws Exception {
        ParseObject unpaid = order("ordWaitPay", "typeDine");
        PayActivity pay = payScreen(unpaid);

        click(pay, R.id.cb_wx_pay);
        click(pay, R.id.bt_pay);
        // The backend pay type switching to "WX_APP" is the sign that the pay screen asked for a
        // WeChat payment.
        await("the WeChat pay request", () -> "WX_APP".equals(unpaid.fetch().getString("payType")), 20);
        // WeChat isn't installed here; its answer is handed over as WeChat hands it to the app
        PayResp paid = new PayResp();
        // errCode 0 is the success answer, which the entry activity passes back to the waiting pay
        // screen.
        paid.errCode = 0;
        Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(paid);
        await("the pay answer", () -> started(pay, OrderActivity.class) != null, 20);
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payingAnOrderTheStoreHasCancelledMeanwhileShowsTheFailure() throws Exception {
        ParseObject unpaid = order("ordWaitPay", "typeDine");
        PayActivity pay = payScreen(unpaid);
        // The store's cancellation is written to the backend after the pay screen has loaded. The
        // pay must therefore fail against the current status, not against the screen's copy.
        unpaid.put("ord_tatus", ParseObject.createWithoutData("commonMenu", "ordStoreCcl"));
        unpaid.save();

        click(pay, R.id.bt_pay);
        await("the pay answer", () -> started(pay, OrderActivity.class) != null, 20);
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingNeedsAReasonRefundsAPaidOrderAndAsksTheStoreForAnUnpaidOne() throws Exception {
        ParseObject paid = order("ordPaid", "typeDine");
        ParseObject unpaid = order("ordWaitPay", "typeDine");
        OrderActivity orders = myOrders(2, 0);
        View paidRow = row(orders, 0, paid);
        View unpaidRow = row(orders, 0, unpaid);

        // With an empty reason, the toast appears and the cancel screen stays open, so nothing is
        // returned to the list.
        OrderCancelActivity reason = cancel(orders, paidRow, "");
        assertEquals("请填写取消订单原因！", ShadowToast.getTextOfLatestToast());
        assertTrue(!reason.isFinishing());
        // Cancelling the paid order with a reason refunds it. The order becomes "ordCancel" and
        // keeps the reason in "refuseReason".
        cancel(orders, paidRow, "上菜太慢");
        await("the refund", () -> "取消订单成功！".equals(ShadowToast.getTextOfLatestToast()), 20);
        paid.fetch();
        assertEquals("ordCancel", paid.getParseObject("ord_tatus").getObjectId());
        assertEquals("上菜太慢", paid.getString("refuseReason"));

        // For an unpaid order, only a request goes to the store, so its status stays "ordWaitPay".
        cancel(orders, unpaidRow, "点错了");
        await("the request", () -> "请求发送成功！".equals(ShadowToast.getTextOfLatestToast()), 20);
        assertEquals("ordWaitPay", unpaid.fetch().getParseObject("ord_tatus").getObjectId());
    }

    /** Taps the row's cancel, gives the reason and hands the answer back to the order list. */
    private static OrderCancelActivity cancel(OrderActivity orders, View row, String reason) {
        row.findViewById(R.id.tv_order_cancel).performClick();
        OrderCancelActivity screen = open(orders, OrderCancelActivity.class);
        ((TextView) screen.findViewById(R.id.et_cancel_order)).setText(reason);
        click(screen, R.id.bt_cancel_order);
        // A result is handed back only when the screen has closed. An empty reason keeps the
        // screen open, so nothing is returned.
        if (screen.isFinishing()) returnResult(orders, screen);
        return screen;
    }

    @Test
    public void confirmingADeliveredOrderLeavesItToBeRated() throws Exception {
        ParseObject delivered = order("ordAlready", "typeTakeout");
        OrderActivity orders = myOrders(0, 1);
        View row = row(orders, 1, delivered);
        row.findViewById(R.id.tv_confirm_recipe).performClick();
        await("the confirmation", () -> "确认完成！".equals(ShadowToast.getTextOfLatestToast()), 20);
        // The row view fetched before the tap must change in place: the status becomes the
        // to-be-rated text, and the score button replaces the confirm button.
        assertEquals("待评价", text(row, R.id.tv_status_order));
        assertTrue(shown(row, R.id.tv_order_score) && !shown(row, R.id.tv_confirm_recipe));
        assertEquals("ordEval", delivered.fetch().getParseObject("ord_tatus").getObjectId());
    }

    @Test
    public void orderingAgainLinksTheNewOrderToTheFirst() throws Exception {
        ParseObject cooking = order("ordAffirm", "typeDine");
        OrderActivity orders = myOrders(1, 0);
        row(orders, 0, cooking).findViewById(R.id.tv_order_add_recipe).performClick();
        // These static seat fields are set as a customer seated at table A01 of the seeded store
        // has them, before the dishes screen is used.
        AppConfig.seatId = "seatA01";
        AppConfig.seatNumber = "A01";
        AppConfig.seatStoreId = "8INg3uwuj5";
        DishesActivity dishes = orderFirstDish(started(orders, DishesActivity.class));
        PayActivity pay = open(dishes, PayActivity.class);
        click(pay, R.id.bt_pay);
        await("the pay answer", () -> started(pay, OrderActivity.class) != null, 30);
        // The new order is found through its "mainOrder" pointer to the first order. Its total of
        // 28 comes from the dish ordered on the dishes screen.
        ParseObject again = ParseQuery.getQuery("order").whereEqualTo("mainOrder", cooking).getFirst();
        assertEquals(28, again.getNumber("orders_total").intValue());
    }

    @Test
    public void ratingAnOrderSavesTheScoresTheReviewAndTheWallMessage() throws Exception {
        ParseObject eaten = order("ordEval", "typeDine");
        OrderActivity orders = myOrders(1, 0);
        row(orders, 0, eaten).findViewById(R.id.tv_order_score).performClick();
        OrderAppraiseActivity rate = open(orders, OrderAppraiseActivity.class);
        // The header shows the seeded store's name, which the rating screen looks up from the
        // order's store.
        assertEquals("示例餐厅", ((TextView) rate.findViewById(R.id.tv_merchant_name)).getText().toString());
        ((RatingBar) rate.findViewById(R.id.rb_order1)).setRating(4);
        ((RatingBar) rate.findViewById(R.id.rb_order2)).setRating(3);
        ((RatingBar) rate.findViewById(R.id.rb_order3)).setRating(5);
        ((TextView) rate.findViewById(R.id.et_discuss)).setText("好吃");
        ((TextView) rate.findViewById(R.id.et_message)).setText("还会再来");

        // The three bars are saved as serverScore (4), environment (3) and hygiene (5). The dish
        // row is left untouched, so recipeA's score is saved as 5.
        click(rate, R.id.bt_submit);
        await("the rating", () -> rate.isFinishing(), 30);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        // Submitting a rating moves the order from "ordEval" to "ordDone".
        assertEquals("ordDone", eaten.fetch().getParseObject("ord_tatus").getObjectId());
        ParseObject score = ParseQuery.getQuery("storeScore").whereEqualTo("orderId", eaten).getFirst();
        assertEquals(4, score.getNumber("serverScore").intValue());
        assertEquals(3, score.getNumber("environment").intValue());
        assertEquals(5, score.getNumber("hygiene").intValue());
        assertEquals("好吃", score.getString("discuss"));
        ParseObject dish = ParseQuery.getQuery("recipeScore").whereEqualTo("storeScoreId", score).getFirst();
        assertEquals("recipeA", dish.getParseObject("recipeId").getObjectId());
        assertEquals(5, dish.getNumber("score").intValue());
        // The second text field is saved as a message wall entry of the user, not as part of the
        // review.
        assertEquals("还会再来", ParseQuery.getQuery("msgewall").whereEqualTo("userId", user).getFirst().getString("content"));
    }

    @Test
    public void aRecycledDishRowShowsItsOwnDishesStars() throws Exception {
        ParseObject eaten = order("ordEval", "typeDine");
        dish(eaten, "recipeB");
        OrderActivity orders = myOrders(1, 0);
        row(orders, 0, eaten).findViewById(R.id.tv_order_score).performClick();
        ListView dishes = open(orders, OrderAppraiseActivity.class).findViewById(R.id.lv_order_appraise);
        // Row 0 is set to 3 stars, and then its view is reused for row 1. Row 1 must still show
        // its own 5 stars, and row 0 must show 3.0 again. This shows the rating is held per dish
        // and not per view.
        View row = dishes.getAdapter().getView(0, null, dishes);
        ((RatingBar) row.findViewById(R.id.rating_order_appraise)).setRating(3);
        row = dishes.getAdapter().getView(1, row, dishes);
        assertEquals(5, ((RatingBar) row.findViewById(R.id.rating_order_appraise)).getRating(), 0);
        assertEquals("5.0", text(row, R.id.tv_order_appraise));
        row = dishes.getAdapter().getView(0, row, dishes);
        assertEquals("3.0", text(row, R.id.tv_order_appraise));
    }

    @Test
    public void aStoresCancelNoticeShowsOnAnyScreenAndLeadsToMyOrders() throws Exception {
        // The home screen is brought back to the front by opening the order list and going back.
        // The notice must then show over the home screen rather than over the order list.
        ParseObject cancelled = order("ordStoreCcl", "typeDine");
        ActivityController<MainActivity> front = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = front.get();
        // The user opens my orders and goes back: the home screen is in front again
        click(main, R.id.main_bottom_rl_order);
        front.pause();
        open(main, OrderActivity.class).onBackPressed();
        front.resume();
        // The store's server tells the user through IM
        Map<String, Object> data = new HashMap<>();
        data.put("orderId", cancelled.getObjectId());
        data.put("orderType", "typeDine");
        data.put("message", "食材售罄");
        Map<String, Object> notice = new HashMap<>();
        notice.put("name", "cancelOrder");
        notice.put("data", data);
        Map<String, Object> params = new HashMap<>();
        params.put("fromUserId", "8INg3uwuj5");
        params.put("toUserIds", Collections.singletonList(user.getObjectId()));
        params.put("objectName", "RC:CmdMsg");
        params.put("content", notice);
        ParseCloud.callFunction("message_private_publish", params);

        // The notice shows as a ConfirmDialog. Its "view details" button must start the order list
        // from the home screen.
        await("the notice", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog, 20);
        clickDialog("您的美食订单已被餐厅取消 ");
        clickDialog("查看详情");
        assertTrue(started(main, OrderActivity.class) != null);
    }
}
