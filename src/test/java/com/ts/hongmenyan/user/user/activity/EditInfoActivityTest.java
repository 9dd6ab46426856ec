/*
 * Tests the profile editor reached from the avatar in the personal centre. The first test picks a
 * new avatar, changes nickname and email through their child screens, chooses a city in a wheel
 * dialog and saves. It then checks the stored user, the uploaded file and the command message a
 * friend's IM client receives. The second test walks the validation messages for a bad email, an
 * empty name and a picture over the size limit.
 */
package com.ts.hongmenyan.user.user.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.parse.ParseUser;
import com.ts.hongmenyan.user.ImPeer;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.util.AppConfig;

import java.io.File;
import java.io.RandomAccessFile;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditInfoActivityTest {

    @Before
    public void backend() {
        requireBackend();
    }

    @Test
    public void savesThePickedAvatarAndTheEditedFieldsAndTellsMyFriends() throws Exception {
        // Bob signs up before Ann is logged in, so Ann is the last login and
        // AppConfig.currentUserId holds her id.
        String friend = newPhone();
        signUp(friend, "secret1", "Bob");
        UserActivity centre = Centre.open("Ann");
        // Bob's IM client befriends Ann, so the profile-change message at the end has a recipient.
        ImPeer bobsPhone = ImPeer.connect(friend, "secret1");
        bobsPhone.befriend(AppConfig.currentUserId);
        click(centre, R.id.iv_icon_user);
        EditInfoActivity edit = open(centre, EditInfoActivity.class);

        click(edit, R.id.iv_edit_info);
        clickDialog("浏览相册");
        // A red picture stands in for the new avatar and is uploaded on save.
        Centre.pick(edit, Centre.picture(Color.RED));
        click(edit, R.id.rl_name_edit_info);
        NicknameActivity nickname = open(edit, NicknameActivity.class);
        Centre.type(nickname, R.id.et_nickname, "Bea");
        click(nickname, R.id.text_right);
        // Hands NicknameActivity's result back to the editor, as returning from it on a device
        // would.
        returnResult(edit, nickname);
        click(edit, R.id.ll_email_edit_info);
        EmailActivity email = open(edit, EmailActivity.class);
        Centre.type(email, R.id.et_email, "bea" + friend + "@example.com");
        click(email, R.id.text_right);
        returnResult(edit, email);
        click(edit, R.id.rl_city_edit_info);
        // The wheels are found from the dialog's confirm button: two parents up, then child 1 of
        // that container. This depends on the dialog's layout.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "确定").getParent().getParent()).getChildAt(1);
        ((NumberPicker) wheels.getChildAt(0)).setValue(0); // 直辖市
        ((NumberPicker) wheels.getChildAt(1)).setValue(0); // 北京
        clickDialog("确定");

        click(edit, R.id.text_right);
        // Waits for the centre to show the new nickname, which marks the save as finished. The
        // wait is longer here because the save includes an upload.
        await("the saved profile", () -> "Bea".equals(((TextView) centre.findViewById(R.id.tv_nickname_user)).getText().toString()), 30);
        ParseUser saved = ParseUser.getQuery().get(AppConfig.currentUserId);
        assertEquals("Bea", saved.getString("nickname"));
        assertEquals("bea" + friend + "@example.com", saved.getEmail());
        // The message shows the actual value when the prefix check fails.
        assertTrue(saved.getString("portrait"), saved.getString("portrait").startsWith("hmy/user/icon/"));
        assertTrue(Centre.stored(saved.getString("portrait")));
        // The birthday was never touched, so none is stored.
        assertNull(saved.getDate("birthday"));
        assertEquals("北京", saved.getString("city"));
        // The friend must get an RC:CmdMsg sent by Ann whose data contains updateInfo.
        JSONObject update = bobsPhone.receive("RC:CmdMsg");
        assertEquals(AppConfig.currentUserId, update.getString("senderUserId"));
        assertTrue(update.getJSONObject("content").getString("data").contains("updateInfo"));
        Centre.toast("操作成功！");
    }

    @Test
    public void refusesABadEmailAnEmptyNameAndATooLargePicture() throws Exception {
        UserActivity centre = Centre.open("Ann");
        click(centre, R.id.iv_icon_user);
        EditInfoActivity edit = open(centre, EditInfoActivity.class);
        click(edit, R.id.ll_email_edit_info);
        EmailActivity email = open(edit, EmailActivity.class);
        // "ann@" has no domain, so EmailActivity refuses it with its own message.
        Centre.type(email, R.id.et_email, "ann@");
        click(email, R.id.text_right);
        assertEquals("邮箱格式错误！", ShadowToast.getTextOfLatestToast());

        // Typing straight into the editor's field skips EmailActivity, so the editor's own check
        // runs on save, with a different message.
        Centre.type(edit, R.id.tv_email_edit_info, "ann@");
        click(edit, R.id.text_right);
        assertEquals("邮箱格式不正确！", ShadowToast.getTextOfLatestToast());
        Centre.type(edit, R.id.tv_name_edit_info, "");
        click(edit, R.id.text_right);
        assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());

        // setLength gives a file of 6 × 1024 × 1024 = 6,291,456 bytes, above the 5M named in the
        // toast.
        File large = File.createTempFile("large", ".jpg");
        try (RandomAccessFile file = new RandomAccessFile(large, "rw")) {
            file.setLength(6 * 1024 * 1024);
        }
        click(edit, R.id.iv_edit_info);
        clickDialog("浏览相册");
        Centre.pick(edit, Uri.fromFile(large));
        assertEquals("图片不能超过5M！", ShadowToast.getTextOfLatestToast());
    }
}
