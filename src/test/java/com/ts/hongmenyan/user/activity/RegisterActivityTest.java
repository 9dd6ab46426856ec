/*
 * Tests sign-up started from the login screen. A new user views the agreement, picks an avatar,
 * fills in the form with an issued SMS code and can then log in. The server record must hold the
 * nickname, city, credit and an uploaded portrait. The second test walks the refusals in the order
 * the screen applies them: the city check, a number already taken, a missing avatar, mismatched
 * passwords, an unticked agreement and a wrong code. It ends with a number that gets taken between
 * fetching the code and submitting.
 */
package com.ts.hongmenyan.user.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.parse.ParseUser;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.util.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Before
    public void backend() {
        requireBackend();
        SMSSDK.unregisterAllEventHandler(); // the screens of tests are never destroyed
        AppConfig.currentCity = "北京市"; // as the start screen's location fix leaves it
        AppConfig.currentProvince = "北京市";
    }

    @After
    public void unregister() {
        SMSSDK.unregisterAllEventHandler();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Picks a small picture from the gallery as the avatar. */
    private static void pickAvatar(RegisterActivity register) throws Exception {
        // The avatar comes through the dialog's gallery choice, which starts an activity for
        // result. An 8 by 8 PNG file is handed back to it as the picked data.
        click(register, R.id.iv_login_logo);
        clickDialog("浏览相册");
        File file = File.createTempFile("avatar", ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The dialog click must come first, or no gallery intent is waiting here.
        Intent gallery = shadowOf(register).getNextStartedActivityForResult().intent;
        shadowOf(register).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Fills in the form, getting the SMS code for the phone. */
    private static void fillIn(RegisterActivity register, String phone, String password) {
        type(register, R.id.reg_phone, phone);
        click(register, R.id.reg_getcode);
        // The code is read back from the SDK rather than guessed, so a real verification takes
        // place on submit.
        await("the SMS code", () -> SMSSDK.issuedCode("86", phone) != null, 30);
        type(register, R.id.reg_code, SMSSDK.issuedCode("86", phone));
        type(register, R.id.reg_username, "Ivy");
        type(register, R.id.reg_password, password);
        type(register, R.id.reg_password_repeat, password);
    }

    @Test
    public void aNewUserRegistersAndLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_register);
        RegisterActivity register = open(login, RegisterActivity.class);
        answerPermissions(register, true);
        click(register, R.id.tv_gvrp);
        assertEquals(AppConfig.userAgreementUrl, open(register, GvrpActivity.class).getIntent().getStringExtra("loadUrl"));

        pickAvatar(register);
        String phone = newPhone();
        fillIn(register, phone, "secret1");
        ((CheckBox) register.findViewById(R.id.reg_check)).setChecked(true);
        click(register, R.id.reg_button);
        await("the sign-up", register::isFinishing, 30);
        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());

        ParseUser user = ParseUser.getQuery().whereEqualTo("username", phone).getFirst();
        assertEquals("Ivy", user.getString("nickname"));
        assertEquals("北京市", user.getString("city"));
        assertEquals(5.0, user.getDouble("credit"), 0);
        // The portrait is a relative key, fetched below by prefixing AppConfig.imageUrl. A 200
        // answer shows the upload completed.
        assertTrue(user.getString("portrait").startsWith("hmy/user/icon/"));
        HttpURLConnection avatar = (HttpURLConnection) new URL(AppConfig.imageUrl + user.getString("portrait")).openConnection();
        assertEquals(200, avatar.getResponseCode());

        // The login button below needs no typing, so handing result code 2 back through
        // returnResult is what fills the login form with the new account.
        assertEquals(2, shadowOf(register).getResultCode());
        returnResult(login, register);
        click(login, R.id.login_button);
        await("the main screen", () -> started(login, MainActivity.class) != null, 30);
    }

    @Test
    public void theFormIsCheckedBeforeSigningUp() throws Exception {
        // With this city the screen disables the phone field and shows the city message. The check
        // finishes asynchronously, hence the await.
        AppConfig.currentCity = "拉萨市";
        ActivityController<RegisterActivity> closed = Robolectric.buildActivity(RegisterActivity.class).setup();
        await("the city check", () -> !closed.get().findViewById(R.id.reg_phone).isEnabled(), 30);
        assertEquals(View.VISIBLE, closed.get().findViewById(R.id.tv_register_city_msg).getVisibility());
        // The refused screen is destroyed and the city restored before the next screen is built,
        // so the next screen passes the city check.
        closed.pause().stop().destroy();
        AppConfig.currentCity = "北京市";

        String taken = newPhone();
        signUp(taken, "secret1", "Jo");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.reg_phone, taken);
        click(register, R.id.reg_getcode);
        await("the number check", () -> "手机号已注册".equals(ShadowToast.getTextOfLatestToast()), 30);
        // With the rest of the form still empty, this tap yields the avatar message, so the avatar
        // is checked before the other fields.
        click(register, R.id.reg_button);
        assertEquals("请上传您的头像！", ShadowToast.getTextOfLatestToast());

        pickAvatar(register);
        String phone = newPhone();
        fillIn(register, phone, "secret1");
        type(register, R.id.reg_password_repeat, "secret2");
        click(register, R.id.reg_button);
        assertEquals("两次密码输入不一致！", ShadowToast.getTextOfLatestToast());
        type(register, R.id.reg_password_repeat, "secret1");
        click(register, R.id.reg_button);
        assertEquals("请勾选同意协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) register.findViewById(R.id.reg_check)).setChecked(true);
        // The real code is kept while a prefixed wrong one is typed, so the same code can be
        // reused after the refusal.
        String code = SMSSDK.issuedCode("86", phone);
        type(register, R.id.reg_code, "x" + code);
        click(register, R.id.reg_button);
        await("the code check", () -> "验证码错误,请重新填写!".equals(ShadowToast.getTextOfLatestToast()), 30);

        // The number is registered elsewhere meanwhile: the account check refuses it.
        signUp(phone, "secret1", "Kim");
        type(register, R.id.reg_code, code);
        click(register, R.id.reg_button);
        await("the account check", () -> "此账号禁止注册".equals(ShadowToast.getTextOfLatestToast()), 30);
        // The screen stays open after this refusal, unlike a successful sign-up, which finishes
        // it.
        assertFalse(register.isFinishing());
    }
}
