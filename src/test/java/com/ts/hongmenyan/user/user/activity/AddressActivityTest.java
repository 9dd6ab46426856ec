/*
 * Checks the user centre's address book. The first menu entry opens the address list, and the add
 * screen checks the phone, the name, the address and the SMS code before saving. The test then
 * marks the address as default and deletes it from a freshly opened list. Finally it stores
 * addresses directly until the add screen refuses new ones. myAddresses reads the backend
 * directly, so each step is checked against saved data as well as the UI.
 */
package com.ts.hongmenyan.user.user.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.util.AppConfig;

import cn.smssdk.SMSSDK;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {

    @Before
    public void backend() {
        requireBackend();
    }

    /**
     * Finds every "address" object whose "userId" points to the logged-in user.
     */
    private static List<ParseObject> myAddresses() throws Exception {
        return new ParseQuery<>("address").whereEqualTo("userId",
                ParseObject.createWithoutData("_User", AppConfig.currentUserId)).find();
    }

    @Test
    public void addsAnAddressWithTheSmsCodeThenMakesItDefaultAndDeletesIt() throws Exception {
        UserActivity centre = Centre.open("Ann");
        GridView menu = centre.findViewById(R.id.gv_user);
        menu.performItemClick(null, 0, 0);
        AddressActivity list = open(centre, AddressActivity.class);
        click(list, R.id.seal_more);
        // The request is kept so that the add screen's result can be handed back to the list
        // against the same intent.
        Intent request = shadowOf(list).peekNextStartedActivity();
        AddAddressActivity add = open(list, AddAddressActivity.class);

        click(add, R.id.tv_send_code);
        assertEquals("请填写手机号!", ShadowToast.getTextOfLatestToast());
        String phone = newPhone();
        ((TextView) add.findViewById(R.id.et_phone_address)).setText(phone);
        click(add, R.id.tv_send_code);
        ((TextView) add.findViewById(R.id.et_code_address)).setText("12345");
        click(add, R.id.bt_address);
        Centre.toast("请完善信息!");
        ((TextView) add.findViewById(R.id.et_name_address)).setText("Ann Lee");
        ((TextView) add.findViewById(R.id.et_address)).setText("1 Long Street");
        click(add, R.id.bt_address);
        Centre.toast("验证码错误,请重新填写!");
        ((TextView) add.findViewById(R.id.et_code_address)).setText(SMSSDK.issuedCode("86", phone));
        click(add, R.id.bt_address);
        Centre.toast("保存成功!");
        shadowOf(list).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals(1, list.<ListView>findViewById(R.id.lv_address).getCount());

        List<ParseObject> saved = myAddresses();
        assertEquals(1, saved.size());
        assertEquals("1 Long Street", saved.get(0).getString("post_address"));
        assertEquals(phone, saved.get(0).getString("receive_phone"));

        // Reopening the address list loads it from the backend, so this checks the saved address
        // and not the list's memory.
        menu.performItemClick(null, 0, 0);
        AddressActivity again = open(centre, AddressActivity.class);
        ListView rows = again.findViewById(R.id.lv_address);
        await("my address", () -> rows.getCount() == 1, 20);
        clickText(rows.getAdapter().getView(0, null, rows), "设为默认");
        // Setting the default is checked on the saved object's "default" flag.
        await("the default address", () -> myAddresses().get(0).getBoolean("default"), 20);
        clickText(rows.getAdapter().getView(0, null, rows), "删除");
        await("no address", () -> myAddresses().isEmpty(), 20);
        assertEquals(0, rows.getCount());

        // Fifteen addresses stored directly for the user are enough to reach the limit, so the add
        // screen must refuse to save another.
        List<ParseObject> full = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            full.add(new ParseObject("address"));
            full.get(i).put("userId", ParseObject.createWithoutData("_User", AppConfig.currentUserId));
        }
        ParseObject.saveAll(full);
        click(again, R.id.seal_more);
        AddAddressActivity more = open(again, AddAddressActivity.class);
        click(more, R.id.bt_address);
        Centre.toast("地址数量达到上限,无法添加!");
    }
}
