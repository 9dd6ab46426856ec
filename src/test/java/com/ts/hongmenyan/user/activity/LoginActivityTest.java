/*
 * Checks log-in on the live backend. A successful sign-in must start the main screen, set
 * AppConfig.currentUserId and write the user id, nickname, phone and a token into the config
 * preferences. Wrong input must be refused with one toast per case and no main screen. The
 * refusals follow the form's order: empty phone, empty password, wrong password, then an unknown
 * number.
 */
package com.ts.hongmenyan.user.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.parse.ParseUser;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void backend() {
        requireBackend();
    }

    @Test
    public void logInStoresTheUserAndOpensTheMainScreen() throws Exception {
        String phone = newPhone();
        ParseUser user = signUp(phone, "secret1", "Ann");

        LoginActivity login = logIn(phone, "secret1");

        assertNotNull(started(login, MainActivity.class));
        assertEquals(user.getObjectId(), AppConfig.currentUserId);
        SharedPreferences config = login.getSharedPreferences("config", 0);
        assertEquals(user.getObjectId(), config.getString("userId", null));
        assertEquals("Ann", config.getString("nickname", null));
        assertEquals(phone, config.getString("userName", null));
        // Only the token's presence is checked, since the test does not fix its value.
        assertNotNull(config.getString("token", null));
    }

    @Test
    public void wrongInputIsRefusedWithItsMessage() throws Exception {
        String phone = newPhone();
        signUp(phone, "secret1", "Lu");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView phoneEdit = login.findViewById(R.id.login_phone);
        TextView passwordEdit = login.findViewById(R.id.login_password);
        // Empty fields are refused without a server call, so the toast is asserted straight after
        // the tap. The two server-side cases below need await.
        click(login, R.id.login_button);
        assertEquals("手机号码未填写！", ShadowToast.getTextOfLatestToast());
        phoneEdit.setText(phone);
        click(login, R.id.login_button);
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
        passwordEdit.setText("secret2");
        click(login, R.id.login_button);
        await("the sign-in", () -> "手机号或密码错误！".equals(ShadowToast.getTextOfLatestToast()), 30);
        // The unknown number keeps the wrong password, so the different toast shows the account
        // check is separate from the password check.
        phoneEdit.setText(newPhone());
        click(login, R.id.login_button);
        await("the account check", () -> "该账号不存在，请重新登录！".equals(ShadowToast.getTextOfLatestToast()), 30);
        assertNull(started(login, MainActivity.class));
    }
}
