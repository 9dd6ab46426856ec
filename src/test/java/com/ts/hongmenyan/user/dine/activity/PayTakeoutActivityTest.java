package com.ts.hongmenyan.user.dine.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.order.activity.OrderActivity;
import com.ts.hongmenyan.user.user.activity.AddressActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTakeoutActivityTest {

    @Test
    public void payingATakeoutOrderNeedsAddressAndTimeAndSavesThem() throws Exception {
        requireBackend();
        String phone = newPhone();
        ParseUser user = signUp(phone, "secret1", "Ann");
        logIn(phone, "secret1");
        ParseObject address = new ParseObject("address");
        address.put("userId", user);
        address.put("receive_name", "Ann");
        address.put("receive_phone", phone);
        address.put("post_address", "东长安街2号");
        address.save();
        // The store as the takeout list opens it
        ParseObject store = ParseQuery.getQuery("store").include("open_status").get("8INg3uwuj5");
        Intent menu = new Intent(RuntimeEnvironment.getApplication(), DishesActivity.class).putExtra("storeInfo", store)
                .putExtra("status_en", "open").putExtra("status_cn", "营业中").putExtra("type", "snack")
                .putExtra("service_price", 20.0).putExtra("delivery_price", 5.0);
        DishesActivity dishes = orderFirstDish(menu);
        PayTakeoutActivity pay = Robolectric.buildActivity(PayTakeoutActivity.class, started(dishes, PayTakeoutActivity.class)).setup().get();
        assertEquals("订单总金额：¥ 35.0", ((TextView) pay.findViewById(R.id.tv_TotalPrice_pay)).getText().toString());

        click(pay, R.id.bt_pay_takeout);
        assertEquals("请填写送餐地址!", ShadowToast.getTextOfLatestToast());
        click(pay, R.id.tv_address_pay);
        Intent pick = shadowOf(pay).getNextStartedActivityForResult().intent;
        AddressActivity addresses = Robolectric.buildActivity(AddressActivity.class, pick).setup().get();
        ListView list = addresses.findViewById(R.id.lv_address);
        await("the addresses", () -> list.getAdapter().getCount() == 1, 20);
        list.performItemClick(null, 0, 0);
        shadowOf(pay).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        assertEquals("东长安街2号", ((TextView) pay.findViewById(R.id.tv_post_address)).getText().toString());

        click(pay, R.id.bt_pay_takeout);
        assertEquals("请填写送餐时间!", ShadowToast.getTextOfLatestToast());
        click(pay, R.id.ll_delivery);
        await("the delivery times", () -> ShadowDialog.getLatestDialog() != null, 20);
        Dialog times = ShadowDialog.getLatestDialog();
        times.findViewById(R.id.tv_confirm_diners).performClick();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String delivery = hour < 23 ? String.format("%02d:00", hour + 1) : "00:00";
        assertEquals(delivery, ((TextView) pay.findViewById(R.id.tv_delivery)).getText().toString());

        click(pay, R.id.bt_pay_takeout);
        await("the pay answer", () -> started(pay, OrderActivity.class) != null, 30);
        assertEquals("取消支付!", ShadowToast.getTextOfLatestToast());
        ParseObject order = ParseQuery.getQuery("order").whereEqualTo("userId", user).getFirst();
        assertEquals(address.getObjectId(), order.getParseObject("addressId").getObjectId());
        assertEquals(delivery, order.getString("delivery"));
        assertEquals("typeTakeout", order.getParseObject("ord_type").getObjectId());
        assertFalse(order.getBoolean("local"));
        assertEquals(1, ParseQuery.getQuery("ordersInfo").whereEqualTo("ordersId", order).count());
    }
}
