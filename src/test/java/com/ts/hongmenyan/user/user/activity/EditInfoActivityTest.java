package com.ts.hongmenyan.user.user.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import com.parse.ParseUser;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.util.AppConfig;

import java.io.File;
import java.io.RandomAccessFile;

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
        Centre.type(nickname, R.id.et_nickname, "Bea");
        click(nickname, R.id.text_right);
        shadowOf(edit).receiveResult(request, shadowOf(nickname).getResultCode(), shadowOf(nickname).getResultIntent());

        click(edit, R.id.ll_email_edit_info);
        request = shadowOf(edit).peekNextStartedActivity();
        EmailActivity email = open(edit, EmailActivity.class);
        Centre.type(email, R.id.et_email, "bea@example.com");
        click(email, R.id.text_right);
        shadowOf(edit).receiveResult(request, shadowOf(email).getResultCode(), shadowOf(email).getResultIntent());

        click(edit, R.id.text_right);
        await("the saved profile", () -> "Bea".equals(((TextView) centre.findViewById(R.id.tv_nickname_user)).getText().toString()), 30);

        ParseUser saved = ParseUser.getQuery().get(AppConfig.currentUserId);
        assertEquals("Bea", saved.getString("nickname"));
        assertEquals("bea@example.com", saved.getEmail());
        assertTrue(saved.getString("portrait"), saved.getString("portrait").startsWith("hmy/user/icon/"));
        assertTrue(Centre.stored(saved.getString("portrait")));
    }

    @Test
    public void refusesABadEmailAnEmptyNameAndATooLargePicture() throws Exception {
        UserActivity centre = Centre.open("Ann");
        click(centre, R.id.iv_icon_user);
        EditInfoActivity edit = open(centre, EditInfoActivity.class);
        click(edit, R.id.ll_email_edit_info);
        EmailActivity email = open(edit, EmailActivity.class);
        Centre.type(email, R.id.et_email, "ann@");
        click(email, R.id.text_right);
        assertEquals("邮箱格式错误！", ShadowToast.getTextOfLatestToast());

        Centre.type(edit, R.id.tv_email_edit_info, "ann@");
        click(edit, R.id.text_right);
        assertEquals("邮箱格式不正确！", ShadowToast.getTextOfLatestToast());
        Centre.type(edit, R.id.tv_name_edit_info, "");
        click(edit, R.id.text_right);
        assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());

        File large = File.createTempFile("large", ".jpg");
        try (RandomAccessFile file = new RandomAccessFile(large, "rw")) {
            file.setLength(6 * 1024 * 1024);
        }
        click(edit, R.id.iv_edit_info);
        Centre.choose("浏览相册");
        Centre.pick(edit, Uri.fromFile(large));
        assertEquals("图片不能超过5M！", ShadowToast.getTextOfLatestToast());
    }
}
