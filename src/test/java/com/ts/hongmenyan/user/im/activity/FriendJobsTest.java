/*
 * Covers the friend lifecycle through Robolectric: searching a phone number and requesting
 * friendship, accepting a request from the new friends list (with and without a network), viewing
 * a friend's profile and pictures, setting a remark, and listing a friend row written straight
 * into the back end. Assertions read back the contacts rows through contact, one row per
 * direction, whose status goes from 10 and 11 while a request is pending to 20 once the two are
 * friends. The setup grants the app's contact, phone and SMS permissions, and the IM client is
 * logged out after each test. contact is package-visible because ChatJobsTest also checks the
 * status after a deletion.
 */
package com.ts.hongmenyan.user.im.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.ts.hongmenyan.user.ImPeer;
import com.ts.hongmenyan.user.R;

import io.rong.imkit.RongIM;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Finding users, friend requests, profiles and remarks. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {

    @Before
    public void backend() {
        requireBackend();
        // The contact, call and SMS permissions are granted up front so no test stops at a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_SMS);
    }

    @After
    public void imLogout() {
        RongIM.getInstance().logout();
    }

    /** The contacts row from one user to another, as the back end holds it. */
    static ParseObject contact(String userId, String friendId) throws Exception {
        // Both filters match pointers built from bare object ids, so no user has to be fetched
        // first; getFirst throws when no row matches.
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
        // The scanner entry of the more popup leads to the search screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.re_scanner).performClick();
        SearchFriendActivity search = open(im, SearchFriendActivity.class);

        ((TextView) search.findViewById(R.id.search_edit)).setText("139");
        // Searching for 139 finds no user, and the screen answers with a toast alone.
        click(search, R.id.search_result);
        await("no such user", () -> "用户不存在!".equals(ShadowToast.getTextOfLatestToast()), 20);

        ((TextView) search.findViewById(R.id.search_edit)).setText(other);
        // Searching for Bob's full phone opens his profile, where the add button shows because the
        // two are not friends yet.
        click(search, R.id.search_result);
        await("the profile", () -> started(search, UserDetailActivity.class) != null, 20);
        UserDetailActivity detail = open(search, UserDetailActivity.class);
        await("the add button", () -> detail.findViewById(R.id.bt_add_friend).getVisibility() == View.VISIBLE, 20);
        assertEquals("Bob", ((TextView) detail.findViewById(R.id.tv_remark_user_info)).getText().toString());
        click(detail, R.id.bt_add_friend);
        await("the request", () -> "好友请求已经发送!".equals(ShadowToast.getTextOfLatestToast()), 20);

        // Bob receives the request as an RC:ContactNtf with operation Request and a greeting built
        // from Ann's name.
        JSONObject request = bobsPhone.receive("RC:ContactNtf").getJSONObject("content");
        assertEquals("Request", request.getString("operation"));
        assertEquals("我是Ann,请求添加为好友！", request.getString("message"));
        // A pending request leaves status 10 on the sender's row and 11 on the receiver's.
        assertEquals(10, contact(ann.getObjectId(), bob.getObjectId()).getInt("status"));
        assertEquals(11, contact(bob.getObjectId(), ann.getObjectId()).getInt("status"));

        // Bob accepts through the back end directly, so the open profile still offers to add him,
        // and a second request is refused.
        bobsPhone.call("friendship_agree", new JSONObject().put("fromUserId", bob.getObjectId()).put("toUserId", ann.getObjectId()));
        click(detail, R.id.bt_add_friend); // the screen still offers it: the back end refuses
        await("the refusal", () -> "好友请求发送失败!".equals(ShadowToast.getTextOfLatestToast()), 20);
    }

    @Test
    public void acceptAFriendRequestFromTheNewFriendsList() throws Exception {
        String me = newPhone(), other = newPhone();
        ParseUser ann = signUp(me, "secret1", "Ann");
        signUp(other, "secret1", "Bob");
        ImPeer bobsPhone = ImPeer.connect(other, "secret1");
        logIn(me, "secret1");
        ImActivity im = Robolectric.buildActivity(ImActivity.class).setup().get();
        click(im, R.id.tv_im_contacts);
        View dot = im.findViewById(R.id.iv_new_friend_dot);
        // The new-friend dot is hidden until a request arrives.
        assertEquals(View.GONE, dot.getVisibility());

        // Bob's invite goes through the back end call, and the app must notice it and show the red
        // dot.
        bobsPhone.call("friendship_invite", new JSONObject().put("fromUserId", bobsPhone.userId)
                .put("toUserId", ann.getObjectId()).put("message", "I am Bob"));
        await("the red dot", () -> dot.getVisibility() == View.VISIBLE, 20);
        click(im, R.id.ll_new_friend);
        NewFriendListActivity list = open(im, NewFriendListActivity.class);
        ListView rows = list.findViewById(R.id.shiplistview);
        await("the request", () -> rows.getAdapter().getCount() == 1, 20);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("I am Bob", ((TextView) row.findViewById(R.id.ship_message)).getText().toString());
        TextView agree = row.findViewById(R.id.ship_state);
        assertEquals("同意", agree.getText().toString());
        ConnectivityManager network = list.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the click ends in a toast at once; the saved network info is set
        // back afterwards so the second click can reach the back end.
        shadowOf(network).setActiveNetworkInfo(null);
        agree.performClick();
        assertEquals("当前网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        shadowOf(network).setActiveNetworkInfo(online);
        agree.performClick();
        await("the acceptance", () -> "已同意好友请求".equals(ShadowToast.getTextOfLatestToast()), 20);

        // Accepting tells Bob with an AcceptResponse notice and sets both rows to 20, the friends
        // status.
        assertEquals("AcceptResponse", bobsPhone.receive("RC:ContactNtf").getJSONObject("content").getString("operation"));
        assertEquals(20, contact(ann.getObjectId(), bobsPhone.userId).getInt("status"));
        assertEquals(20, contact(bobsPhone.userId, ann.getObjectId()).getInt("status"));
        // The list reloads after accepting, and the same single row now shows the added label
        // instead of the agree button.
        await("the reloaded row", () -> rows.getAdapter().getCount() == 1 && "已添加".equals(((TextView) rows.getAdapter()
                .getView(0, null, rows).findViewById(R.id.ship_state)).getText().toString()), 20);
    }

    @Test
    public void viewAFriendSetARemarkAndStartAChat() throws Exception {
        String me = newPhone(), other = newPhone();
        ParseUser ann = signUp(me, "secret1", "Ann");
        // Bob's single post, with one image and hideFlag false, is what the profile's picture grid
        // must show as its only child.
        ParseObject post = new ParseObject("post");
        post.put("author", signUp(other, "secret1", "Bob"));
        post.put("images", Collections.singletonList("hmy/recipe/recipeA.png"));
        post.put("hideFlag", false);
        post.save();
        ImPeer bobsPhone = ImPeer.connect(other, "secret1");
        bobsPhone.befriend(ann.getObjectId());
        logIn(me, "secret1");
        ImActivity im = Robolectric.buildActivity(ImActivity.class).setup().get();
        click(im, R.id.tv_im_contacts);
        ListView friends = im.findViewById(R.id.lv_friends);
        await("the friend list", () -> friends.getAdapter().getCount() == 1, 20);
        // The item click passes a null view, so it depends only on the position.
        friends.performItemClick(null, 0, 0);
        UserDetailActivity detail = open(im, UserDetailActivity.class);
        await("the friend's controls", () -> detail.findViewById(R.id.bt_send_user_info).getVisibility() == View.VISIBLE, 20);
        assertEquals(View.GONE, detail.findViewById(R.id.bt_add_friend).getVisibility());
        GridView pictures = detail.findViewById(R.id.gv_user_dynamic);
        await("the pictures", () -> pictures.getVisibility() == View.VISIBLE && pictures.getChildCount() == 1, 20);

        click(detail, R.id.ac_ll_note_name);
        NoteInformationActivity note = open(detail, NoteInformationActivity.class);
        TextView text = note.findViewById(R.id.notetext);
        View save = note.findViewById(R.id.text_right);
        // The remark screen starts from Bob's name, and save stays unclickable while the text is
        // unchanged or empty; it turns clickable only for a new value.
        assertEquals("Bob", text.getText().toString());
        assertFalse(save.isClickable());
        text.setText("");
        assertFalse(save.isClickable());
        text.setText("Bobby");
        assertTrue(save.isClickable());
        save.performClick();
        // The remark screen's result is handed back to the profile, which then shows Bobby and
        // stores it on Ann's contacts row.
        returnResult(detail, note);
        TextView remark = detail.findViewById(R.id.tv_remark_user_info);
        await("the remark", () -> "Bobby".equals(remark.getText().toString()), 20);
        assertEquals("Bobby", contact(ann.getObjectId(), bobsPhone.userId).getString("remark"));

        click(detail, R.id.bt_send_user_info);
        ConversationActivity chat = open(detail, ConversationActivity.class);
        // The chat title keeps Bob's own name, not the remark.
        assertEquals("Bob", ((TextView) chat.findViewById(R.id.tv_bar_title)).getText().toString());
    }

    @Test
    public void aFriendWithoutARemarkIsListed() throws Exception {
        String me = newPhone(), other = newPhone();
        ParseUser ann = signUp(me, "secret1", "Ann");
        // The friendship is written straight into contacts with status 20, no remark field, and
        // only in Ann's direction, to show such a row still lists.
        ParseObject friendship = new ParseObject("contacts");
        friendship.put("userId", ann);
        friendship.put("friendId", signUp(other, "secret1", "Bob"));
        friendship.put("status", 20);
        friendship.save();
        logIn(me, "secret1");
        ImActivity im = Robolectric.buildActivity(ImActivity.class).setup().get();
        click(im, R.id.tv_im_contacts);
        ListView friends = im.findViewById(R.id.lv_friends);
        await("the friend list", () -> friends.getAdapter().getCount() == 1, 20);
        // The same row also shows up in the new friends list.
        click(im, R.id.ll_new_friend);
        ListView rows = open(im, NewFriendListActivity.class).findViewById(R.id.shiplistview);
        await("the new friends list", () -> rows.getAdapter().getCount() == 1, 20);
    }
}
