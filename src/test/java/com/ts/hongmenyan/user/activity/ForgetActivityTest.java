/*
 * Exercises the password-reset screen against the live backend and the SMS SDK's issued codes. One
 * test resets an account signed in on the device, first from the login screen and then from an
 * intent carrying the forget extra; the other walks through each refused input and ends with a
 * well-formed reset for an account not signed in. The submit helper fills in the phone, requests a
 * code, waits until the SDK reports a code issued for country 86, then types that code with the
 * password twice and taps the button. Event handlers are cleared both before and after each test.
 */
package com.ts.hongmenyan.user.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.parse.ParseUser;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.util.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// The reset from the signed-in account first: the refused reset leaves the SDK's state behind.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {

    @Before
    public void backend() {
        requireBackend();
        SMSSDK.unregisterAllEventHandler(); // the screens of tests are never destroyed
    }

    @After
    public void unregister() {
        SMSSDK.unregisterAllEventHandler();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Asks for the code, then submits it with the new password twice. */
    private static void submit(ForgetActivity forget, String phone, String password) {
        type(forget, R.id.forget_phone, phone);
        click(forget, R.id.forget_getcode);
        // A non-null issuedCode shows the request reached the SDK, and the same call then supplies
        // the code to type.
        await("the SMS code", () -> SMSSDK.issuedCode("86", phone) != null, 30);
        type(forget, R.id.forget_code, SMSSDK.issuedCode("86", phone));
        type(forget, R.id.forget_password, password);
        type(forget, R.id.forget_password_repeat, password);
        click(forget, R.id.forget_button);
    }

    @Test
    public void theAccountOnThisDeviceResetsItsPasswordAndLoginIsFilledIn() throws Exception {
        String phone = newPhone();
        signUp(phone, "secret1", "Gus");
        logIn(phone, "secret1");
        // The login screen again (after 退出登录, which keeps Parse's signed-in account).
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_forget);
        ForgetActivity forget = open(login, ForgetActivity.class);
        submit(forget, phone, "secret2");
        await("the reset", forget::isFinishing, 30);
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());

        // The screen reports result code 2. Passing that result back to the login screen is what
        // fills in the phone field checked next.
        assertEquals(2, shadowOf(forget).getResultCode());
        returnResult(login, forget);
        assertEquals(phone, ((TextView) login.findViewById(R.id.login_phone)).getText().toString());
        // Clearing earlier started intents leaves only what this tap starts for the wait below to
        // find.
        clearStarted(login);
        click(login, R.id.login_button);
        await("the main screen", () -> started(login, MainActivity.class) != null, 30);

        // From the forced-logout dialog's 重置密码 the login screen opens next, filled in.
        SMSSDK.unregisterAllEventHandler(); // the first, finished screen is never destroyed here
        // The forget extra selects the branch that starts the login screen carrying the new
        // password, instead of returning a result as the first reset did.
        ForgetActivity again = Robolectric.buildActivity(ForgetActivity.class,
                new Intent().putExtra("forget", "forget")).setup().get();
        answerPermissions(again, true);
        clearStarted(again);
        // Dropping the first reset's success toast keeps the wait below from passing on a stale
        // message.
        ShadowToast.reset();
        submit(again, phone, "secret3");
        await("the login screen", () -> "修改成功!".equals(ShadowToast.getTextOfLatestToast())
                && started(again, LoginActivity.class) != null, 30);
        assertEquals("secret3", started(again, LoginActivity.class).getStringExtra("password"));
        // Logging in with the encrypted new password proves the server record changed, not just
        // the extra. Logging out leaves no session behind for later tests.
        assertNotNull(ParseUser.logIn(phone, CommonUtil.encryptPassword("secret3")));
        ParseUser.logOut();
    }

    @Test
    public void wrongInputIsRefusedWithItsMessage() throws Exception {
        String phone = newPhone();
        signUp(phone, "secret1", "Hal");
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();

        // No tap happens before the assertion, so the format check runs as the text changes.
        type(forget, R.id.forget_phone, "12345678901");
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.forget_phone, newPhone());
        click(forget, R.id.forget_getcode);
        await("the account check", () -> "手机号未注册!".equals(ShadowToast.getTextOfLatestToast()), 30);

        type(forget, R.id.forget_phone, phone);
        type(forget, R.id.forget_code, "0000");
        type(forget, R.id.forget_password, "secret2");
        // The button stays disabled until the repeat field has text. Any text there enables it,
        // even when the two passwords differ.
        assertFalse(forget.findViewById(R.id.forget_button).isEnabled());
        type(forget, R.id.forget_password_repeat, "secret9");
        assertTrue(forget.findViewById(R.id.forget_button).isEnabled());
        click(forget, R.id.forget_button);
        // The mismatch check runs synchronously and before the length rule, which is why the
        // length rule is tested next with matching short passwords.
        assertEquals("密码不一致，请重新填写!", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.forget_password, "abc");
        type(forget, R.id.forget_password_repeat, "abc");
        click(forget, R.id.forget_button);
        assertEquals("密码须为6-16位字母或数字！", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.forget_password, "secret2");
        type(forget, R.id.forget_password_repeat, "secret2");
        click(forget, R.id.forget_button);
        // Well-formed input with a made-up code reaches SMS verification, whose refusal arrives
        // asynchronously.
        await("the code check", () -> "验证码错误,请重新填写!".equals(ShadowToast.getTextOfLatestToast()), 30);

        // With no account signed in on the device, the Parse SDK saves no other user's record.
        submit(forget, phone, "secret2");
        await("the save", () -> "修改失败!".equals(ShadowToast.getTextOfLatestToast()), 30);
        // The old password still works, confirming the refused save changed nothing on the server.
        assertNotNull(ParseUser.logIn(phone, CommonUtil.encryptPassword("secret1")));
        ParseUser.logOut();
    }
}
