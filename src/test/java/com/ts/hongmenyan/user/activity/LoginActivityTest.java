package com.ts.hongmenyan.user.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.SharedPreferences;

import com.parse.ParseUser;
import com.ts.hongmenyan.user.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertNotNull(config.getString("token", null));
    }
}
