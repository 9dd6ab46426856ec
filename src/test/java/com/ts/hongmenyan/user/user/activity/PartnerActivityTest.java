/*
 * Tests the partner application reached from the personal centre. fillBasics fills the first page,
 * wrongly only in the SMS code. submitDocuments passes the SMS check, attaches two ID pictures and
 * a camera photo, picks a clothes size on a wheel and submits. The first test walks the first
 * page's validation messages, submits, checks the saved partner row and follows the review status
 * from waiting to approved. The second test checks that a payment account already held by another
 * user is refused until it is changed. centre must be set before openPartner is called.
 */
package com.ts.hongmenyan.user.user.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static com.ts.hongmenyan.user.user.activity.Centre.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.IdCardUtil;
import com.ts.hongmenyan.user.widget.Wheelview;

import cn.smssdk.SMSSDK;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PartnerActivityTest {

    /**
     * Set at the start of each test, before openPartner uses it.
     */
    private UserActivity centre;

    @Before
    public void backend() {
        requireBackend();
    }

    /**
     * Grid position 1 opens PartnerActivity; each call opens a new instance, so it reloads the
     * saved status.
     */
    private PartnerActivity openPartner() {
        ((GridView) centre.findViewById(R.id.gv_user)).performItemClick(null, 1, 1);
        return open(centre, PartnerActivity.class);
    }

    /** A valid ID card number of its own for the phone number's last eight digits. */
    private static String idCard(String phone) {
        String digits = ("00000000" + phone).substring(phone.length());
        String number = "1" + digits.substring(0, 5) + "19900101" + digits.substring(5);
        for (char check : "0123456789X".toCharArray()) {
            if (!IdCardUtil.isInvalid(number + check)) {
                return number + check;
            }
        }
        throw new AssertionError(number);
    }

    /** Fills the first page with valid data but the given phone and email and a wrong code. */
    private static void fillBasics(PartnerActivity partner, String phone, String email) {
        type(partner, R.id.et_name_partner, "Ann Lee");
        type(partner, R.id.et_phone_partner, phone);
        // "12345" is not the code that was sent, so moving on from this page fails on the code
        // until submitDocuments replaces it.
        type(partner, R.id.et_code, "12345");
        type(partner, R.id.tv_idCard_partner, idCard(phone));
        type(partner, R.id.tv_email_partner, email);
        type(partner, R.id.tv_organization_partner, "Acme");
        type(partner, R.id.tv_job_partner, "Cook");
        type(partner, R.id.tv_alipay_partner, "ann@pay");
        type(partner, R.id.tv_address_partner, "1 Long Street");
        // Both dialogs are confirmed with their defaults; the default city is what later stores
        // the province 湖北.
        click(partner, R.id.tv_idcard_due);
        clickDialog("确定");
        click(partner, R.id.tv_city_partner);
        clickDialog("确定");
    }

    /** Passes the SMS check to the documents page, fills it and submits. */
    private static void submitDocuments(PartnerActivity partner, String phone, String payNumber) throws Exception {
        click(partner, R.id.tv_send_code);
        // Reads the code issued for this phone under country code 86 and types it over the wrong
        // one.
        type(partner, R.id.et_code, SMSSDK.issuedCode("86", phone));
        click(partner, R.id.bt_next_partner1);
        ViewPager pages = partner.findViewById(R.id.vp_partner);
        // Only a passing code check moves the pager to page 1, the documents page.
        await("the documents page", () -> pages.getCurrentItem() == 1, 20);
        int[] pictures = {R.id.iv_front_idCard, R.id.iv_back_idCard};
        for (int i = 0; i < 2; i++) {
            click(partner, pictures[i]);
            clickDialog("浏览相册");
            // i = 0 gives black and i = 1 gives rgb(60, 0, 0), so the front and back pictures
            // differ in content.
            Centre.pick(partner, Centre.picture(Color.rgb(60 * i, 0, 0)));
        }
        click(partner, R.id.iv_pay_expenses);
        clickDialog("优雅拍照");
        // The pay image comes from the camera's thumbnail, which is stored with a .jpg key.
        Centre.shoot(partner);
        type(partner, R.id.et_account_partner, "I like food");
        type(partner, R.id.et_pay_number, payNumber);
        click(partner, R.id.et_pay_expenses);
        clickDialog("确定");
        click(partner, R.id.et_clothes_size);
        Wheelview sizes = ShadowDialog.getLatestDialog().findViewById(R.id.main_wv);
        // The first idle lets the wheel lay out, so item heights are known. Scrolling two item
        // heights lands on the third entry, and ACTION_UP lets the wheel settle there during the
        // 300 ms idle. The third entry is stored as "L".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        sizes.scrollTo(0, 2 * ((ViewGroup) sizes.getChildAt(0)).getChildAt(0).getLayoutParams().height); // S, M, L
        sizes.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        clickDialog("确定");
        click(partner, R.id.bt_submit_submit);
    }

    @Test
    public void appliesWithDocumentsAndFollowsTheReview() throws Exception {
        centre = Centre.open("Ann");
        PartnerActivity partner = openPartner();
        // With an empty form, the first check to fail is the name.
        click(partner, R.id.bt_next_partner1);
        assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());
        String phone = newPhone();
        // "12345" is not a mobile number, so the phone check fails before the email is checked.
        fillBasics(partner, "12345", "ann@example.com");
        click(partner, R.id.bt_next_partner1);
        assertEquals("您输入的不是一个手机号码！", ShadowToast.getTextOfLatestToast());
        fillBasics(partner, phone, "ann@");
        click(partner, R.id.bt_next_partner1);
        assertEquals("邮箱格式有误！", ShadowToast.getTextOfLatestToast());
        // "ID" plus the phone is not a valid ID card number.
        type(partner, R.id.tv_idCard_partner, "ID" + phone);
        click(partner, R.id.bt_next_partner1);
        assertEquals("身份证号不合法!", ShadowToast.getTextOfLatestToast());
        type(partner, R.id.tv_idCard_partner, idCard(phone));
        type(partner, R.id.tv_email_partner, "ann@example.com");
        click(partner, R.id.bt_next_partner1);
        // With every field valid, only the code is wrong, and that is checked remotely, so the
        // test waits for the toast.
        Centre.toast("验证码错误,请重新填写！");
        // Submitting without reaching the documents page fails on the empty payment account.
        click(partner, R.id.bt_submit_submit);
        assertEquals("付款账号不能为空！", ShadowToast.getTextOfLatestToast());

        submitDocuments(partner, phone, "P" + phone);
        Centre.toast("提交成功");
        ParseObject saved = new ParseQuery<>("partner").whereEqualTo("userId",
                ParseObject.createWithoutData("_User", AppConfig.currentUserId)).getFirst();
        assertEquals(idCard(phone), saved.getString("idCard"));
        assertEquals("L", saved.getString("clothes_size"));
        assertEquals("湖北", saved.getString("province"));
        // A new application is stored with the pass_status pointing at passSubmit.
        assertEquals("passSubmit", saved.getParseObject("pass_status").getObjectId());
        for (String key : new String[]{"idCard_front", "idCard_back", "pay_image"}) {
            assertTrue(key, saved.getString(key).startsWith("hmy/user/portrait/") && Centre.stored(saved.getString(key)));
        }
        assertTrue(saved.getString("pay_image").endsWith(".jpg"));

        PartnerActivity waiting = openPartner();
        // While the status is passSubmit, reopening goes straight to page 2, the waiting page.
        await("the waiting page", () -> waiting.<ViewPager>findViewById(R.id.vp_partner).getCurrentItem() == 2, 20);
        // Switching the status to passOk makes the next opening show the partner level instead.
        saved.put("pass_status", ParseObject.createWithoutData(AppConfig.DICT, "passOk"));
        saved.save();
        PartnerActivity verified = openPartner();
        TextView level = verified.findViewById(R.id.tv_pv_partner);
        await("the partner level", () -> level.getText().toString().contains("普通合伙人"), 20);
    }

    @Test
    public void refusesAPayAccountAnotherUserRegisteredUntilItIsChanged() throws Exception {
        // Another user's partner row already holds the payment account "P" plus the phone, so
        // Ann's submission with the same account must be refused.
        String phone = newPhone();
        ParseObject other = new ParseObject("partner");
        other.put("userId", ParseObject.createWithoutData("_User", "someoneElse"));
        other.put("pay_number", "P" + phone);
        other.put("idCard", "");
        other.save();
        centre = Centre.open("Ann");
        PartnerActivity partner = openPartner();
        fillBasics(partner, phone, "ann@example.com");
        submitDocuments(partner, phone, "P" + phone);
        Centre.toast("当前付款账户已登记，请勿重复提交！");
        // Only the payment account changes; submitting again from the same page is then accepted.
        type(partner, R.id.et_pay_number, "Q" + phone);
        click(partner, R.id.bt_submit_submit);
        Centre.toast("提交成功");
    }
}
