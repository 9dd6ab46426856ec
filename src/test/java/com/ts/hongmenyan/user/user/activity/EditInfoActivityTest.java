package com.ts.hongmenyan.user.user.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.parse.ParseUser;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditInfoActivityTest {

    @Before
    public void backend() {
        requireBackend();
    }

    @Test
    public void savesThePickedAvatarAndTheEditedFields() throws Exception {
        UserActivity centre = Centre.open("Ann");
        click(centre, R.id.iv_icon_user);
        EditInfoActivity edit = open(centre, EditInfoActivity.class);

        click(edit, R.id.iv_edit_info);
        Centre.choose("浏览相册");
        Centre.pick(edit, Centre.picture(Color.RED));

        click(edit, R.id.rl_name_edit_info);
        Intent request = shadowOf(edit).peekNextStartedActivity();
        NicknameActivity nickname = open(edit, NicknameActivity.class);
        ((TextView) nickname.findViewById(R.id.et_nickname)).setText("Bea");
        click(nickname, R.id.text_right);
        shadowOf(edit).receiveResult(request, shadowOf(nickname).getResultCode(), shadowOf(nickname).getResultIntent());

        click(edit, R.id.text_right);
        await("the saved profile", () -> "Bea".equals(((TextView) centre.findViewById(R.id.tv_nickname_user)).getText().toString()), 30);

        ParseUser saved = ParseUser.getQuery().get(AppConfig.currentUserId);
        assertEquals("Bea", saved.getString("nickname"));
        assertTrue(saved.getString("portrait"), saved.getString("portrait").startsWith("hmy/user/icon/"));
        assertTrue(Centre.stored(saved.getString("portrait")));
    }
}
