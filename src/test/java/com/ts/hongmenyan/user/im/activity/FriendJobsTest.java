package com.ts.hongmenyan.user.im.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.ts.hongmenyan.user.ImPeer;
import com.ts.hongmenyan.user.R;

import io.rong.imkit.RongIM;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J45-J47: finding users, friend requests, profiles and remarks. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {

    @Before
    public void backend() {
        requireBackend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_SMS);
    }

    @After
    public void imLogout() {
        RongIM.getInstance().logout();
    }

    /** The contacts row from one user to another, as the back end holds it. */
    static ParseObject contact(String userId, String friendId) throws Exception {
        return new ParseQuery<>("contacts").whereEqualTo("userId", ParseObject.createWithoutData("_User", userId))
                .whereEqualTo("friendId", ParseObject.createWithoutData("_User", friendId)).getFirst();
    }

    @Test
    public void searchAUserAndSendAFriendRequest() throws Exception {
        String me = newPhone(), other = newPhone();
        ParseUser ann = signUp(me, "secret1", "Ann");
        ParseUser bob = signUp(other, "secret1", "Bob");
        ImPeer bobsPhone = ImPeer.connect(other, "secret1");
        logIn(me, "secret1");
        ImActivity im = Robolectric.buildActivity(ImActivity.class).setup().get();
        click(im, R.id.seal_more);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.re_scanner).performClick();
        SearchFriendActivity search = open(im, SearchFriendActivity.class);

        ((TextView) search.findViewById(R.id.search_edit)).setText("139");
        click(search, R.id.search_result);
        await("no such user", () -> "用户不存在!".equals(ShadowToast.getTextOfLatestToast()), 20);

        ((TextView) search.findViewById(R.id.search_edit)).setText(other);
        click(search, R.id.search_result);
        await("the profile", () -> shadowOf(search).peekNextStartedActivity() != null, 20);
        UserDetailActivity detail = open(search, UserDetailActivity.class);
        await("the add button", () -> detail.findViewById(R.id.bt_add_friend).getVisibility() == View.VISIBLE, 20);
        assertEquals("Bob", ((TextView) detail.findViewById(R.id.tv_remark_user_info)).getText().toString());
        click(detail, R.id.bt_add_friend);
        await("the request", () -> "好友请求已经发送!".equals(ShadowToast.getTextOfLatestToast()), 20);

        JSONObject request = bobsPhone.receive("RC:ContactNtf").getJSONObject("content");
        assertEquals("Request", request.getString("operation"));
        assertEquals("我是Ann,请求添加为好友！", request.getString("message"));
        assertEquals(10, contact(ann.getObjectId(), bob.getObjectId()).getInt("status"));
        assertEquals(11, contact(bob.getObjectId(), ann.getObjectId()).getInt("status"));
    }
}
