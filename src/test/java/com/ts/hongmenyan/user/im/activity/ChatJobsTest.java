/*
 * Exercises one-to-one chat through Robolectric: picking a friend for a chat, exchanging texts
 * with a second IM peer, sending a contact card, opening the location screen, private-chat
 * settings, clearing history and deleting the friend. The public static helpers walk the view
 * tree: find and texts recurse through ViewGroups, rows and messages build on texts to read a list
 * as one string, and say, tick and menu drive the input bar, the friend picker and the IM home's
 * popup. chatWithBob sets up the two-account, one-friendship starting point that three tests
 * share. Every test needs the back end, and the IM client is logged out after each one.
 */
package com.ts.hongmenyan.user.im.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.parse.ParseUser;
import com.ts.hongmenyan.user.ImPeer;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.util.AppConfig;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.location.AMapLocationActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** One-to-one chats, contact cards, sharing a location, private-chat settings and deleting a friend. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    @Before
    public void backend() {
        // Every test needs the back end before anyone is signed up.
        requireBackend();
    }

    @After
    public void imLogout() {
        // Logging the IM client out after each test keeps the next test's Ann from inheriting this
        // test's connection.
        RongIM.getInstance().logout();
    }

    /** The first view of this type under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        // The search is depth-first and pre-order: the root itself counts first, then its children
        // in order, so the first match in layout order wins, and a non-matching leaf gives null.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        // The instanceof test sits in the loop condition, so a leaf view runs zero iterations
        // instead of failing the cast.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** All texts of a view tree, joined by "|". */
    public static String texts(View root) {
        // A TextView ends the descent, so buttons and edit fields contribute their own text and
        // nothing below it; every text ends with the separator, so a row showing Bob and hi Ann
        // gives Bob|hi Ann|.
        if (root instanceof TextView) {
            return ((TextView) root).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            all.append(texts(((ViewGroup) root).getChildAt(i)));
        }
        return all.toString();
    }

    /** The rows a list shows, joined. */
    public static String rows(ListView list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row is inflated anew with no convert view, so all of the adapter's rows are
            // read, not only those the list has laid out.
            all.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return all.toString();
    }

    /** The messages a chat screen shows. */
    public static String messages(Activity chat) {
        // The message list is taken as the first ListView under the conversation content.
        return rows(find(chat.findViewById(R.id.rong_content), ListView.class));
    }

    /** Types a text into the chat screen's input bar and sends it. */
    public static void say(Activity chat, String text) {
        // The input field is the first EditText in the extension bar, and the send button is found
        // by its label.
        RongExtension bar = find(chat.findViewById(R.id.rong_content), RongExtension.class);
        find(bar, EditText.class).setText(text);
        findText(bar, "发送").performClick();
    }

    /** Ticks the row of the picker's list showing this name. */
    public static void tick(SelectFriendsActivity picker, String name) {
        // Rows are inflated fresh for every check.
        ListView list = picker.findViewById(R.id.dis_friendlistview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The first row whose texts contain the name gets its checkbox clicked, and the return
            // right after it means a second matching row is never ticked.
            if (findText(row, name) != null) {
                row.findViewById(R.id.cb_select).performClick();
                return;
            }
        }
        // A missing name fails the test with every row's text, so the failure shows what the
        // picker did list.
        throw new AssertionError(name + " not listed: " + rows(list));
    }

    /** Opens the IM "+" menu of the IM home and taps an entry. */
    public static void menu(ImActivity im, int entry) {
        click(im, R.id.seal_more);
        // The more button opens a popup window, so the entry is looked up in the application's
        // latest popup, not in the activity.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    @Test
    public void startAChatWithAFriendAndExchangeMessages() throws Exception {
        String me = newPhone(), other = newPhone();
        ParseUser ann = signUp(me, "secret1", "Ann");
        signUp(other, "secret1", "Bob");
        ImPeer bobsPhone = ImPeer.connect(other, "secret1");
        // Bob befriends Ann from his own connection before she logs in, so her picker shows
        // exactly one friend.
        bobsPhone.befriend(ann.getObjectId());
        logIn(me, "secret1");
        ImActivity im = Robolectric.buildActivity(ImActivity.class).setup().get();
        menu(im, R.id.re_chatroom);
        SelectFriendsActivity picker = open(im, SelectFriendsActivity.class);
        ListView list = picker.findViewById(R.id.dis_friendlistview);
        await("the friends", () -> list.getAdapter().getCount() == 1, 20);
        // Confirming with nothing ticked shows only a toast and opens nothing.
        click(picker, R.id.text_right);
        assertEquals("请至少选择一位好友", ShadowToast.getTextOfLatestToast());
        tick(picker, "Bob");
        click(picker, R.id.text_right);
        // With one friend ticked, confirming opens a one-to-one conversation titled with his name.
        ConversationActivity chat = open(picker, ConversationActivity.class);
        assertEquals("Bob", ((TextView) chat.findViewById(R.id.tv_bar_title)).getText().toString());

        say(chat, "hello Bob");
        // The text Ann typed reaches Bob as an RC:TxtMsg whose content field holds it.
        assertEquals("hello Bob", bobsPhone.receive("RC:TxtMsg").getJSONObject("content").getString("content"));
        bobsPhone.send("PRIVATE", ann.getObjectId(), "RC:TxtMsg", new JSONObject().put("content", "hi Ann"));
        // Waiting for Bob|hi Ann checks the sender's name and his text together, in the form texts
        // joins them.
        await("Bob's answer", () -> messages(chat).contains("Bob|hi Ann"), 20);
        assertTrue(messages(chat).contains("hello Bob"));
        ListView shown = find(chat.findViewById(R.id.rong_content), ListView.class);
        // The last row is Bob's answer; tapping his name in it opens his profile, and the send
        // button turning visible shows the profile loaded him as a friend.
        findText(shown.getAdapter().getView(shown.getAdapter().getCount() - 1, null, shown), "Bob").performClick();
        UserDetailActivity profile = open(chat, UserDetailActivity.class);
        await("Bob's profile", () -> profile.findViewById(R.id.bt_send_user_info).getVisibility() == View.VISIBLE, 20);
    }

    @Test
    public void aSecondFriendTickedForAChatUnticksTheFirst() throws Exception {
        String me = newPhone(), second = newPhone(), third = newPhone();
        ParseUser ann = signUp(me, "secret1", "Ann");
        signUp(second, "secret1", "Bob");
        signUp(third, "secret1", "Carl");
        // Both friendships come from their own peers, which are not kept because nothing is sent
        // from them later.
        ImPeer.connect(second, "secret1").befriend(ann.getObjectId());
        ImPeer.connect(third, "secret1").befriend(ann.getObjectId());
        logIn(me, "secret1");
        ImActivity im = Robolectric.buildActivity(ImActivity.class).setup().get();
        menu(im, R.id.re_chatroom);
        SelectFriendsActivity picker = open(im, SelectFriendsActivity.class);
        ListView list = picker.findViewById(R.id.dis_friendlistview);
        await("the friends", () -> list.getAdapter().getCount() == 2, 20);
        tick(picker, "Bob");
        tick(picker, "Carl");
        // Only Carl's row may be checked, because ticking a second friend for a chat drops the
        // first; the rows' texts serve as the failure message.
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows(list), findText(row, "Carl") != null, ((CheckBox) row.findViewById(R.id.cb_select)).isChecked());
        }
    }

    @Test
    public void chatsWithoutFriendsAreRefused() throws Exception {
        String me = newPhone(), other = newPhone();
        signUp(me, "secret1", "Ann");
        ParseUser bob = signUp(other, "secret1", "Bob");
        logIn(me, "secret1");
        ImActivity im = Robolectric.buildActivity(ImActivity.class).setup().get();
        menu(im, R.id.re_chatroom);
        SelectFriendsActivity picker = open(im, SelectFriendsActivity.class);
        // With no friends, the picker shows its empty label instead of rows.
        await("the empty list", () -> picker.findViewById(R.id.dis_show_no_friend).getVisibility() == View.VISIBLE, 20);
        assertEquals("暂无好友", ((TextView) picker.findViewById(R.id.dis_show_no_friend)).getText().toString());
        // Confirming an empty list gives a different toast from confirming a list with nothing
        // ticked.
        click(picker, R.id.text_right);
        assertEquals("无数据", ShadowToast.getTextOfLatestToast());

        // a chat with someone who is not a friend (as opened from a profile) sends nothing
        RongIM.getInstance().startPrivateChat(im, bob.getObjectId(), "Bob");
        ConversationActivity chat = open(im, ConversationActivity.class);
        say(chat, "hello");
        await("the notice", () -> messages(chat).contains("您并非对方的好友，请通过好友后再会话！"), 20);
        assertFalse(messages(chat).contains("hello"));
    }

    /** Signs up Ann (the app's user, signed in) and her friend Bob (on his own phone); opens their chat. */
    private ConversationActivity chatWithBob(ImPeer[] bob) throws Exception {
        // The one-element array carries Bob's peer back to the caller alongside the returned chat
        // screen.
        String me = newPhone(), other = newPhone();
        ParseUser ann = signUp(me, "secret1", "Ann");
        signUp(other, "secret1", "Bob");
        bob[0] = ImPeer.connect(other, "secret1");
        bob[0].befriend(ann.getObjectId());
        logIn(me, "secret1");
        ImActivity im = Robolectric.buildActivity(ImActivity.class).setup().get();
        // The chat is opened with Bob's user id, so it is the same private conversation his peer
        // sends into.
        RongIM.getInstance().startPrivateChat(im, bob[0].userId, "Bob");
        return open(im, ConversationActivity.class);
    }

    @Test
    public void sendAContactCardAndOpenIt() throws Exception {
        ImPeer[] bob = new ImPeer[1];
        ConversationActivity chat = chatWithBob(bob);
        RongExtension bar = find(chat.findViewById(R.id.rong_content), RongExtension.class);
        // The plus button opens the extension's plugin panel, where the card entry is found by its
        // label.
        findText(bar, "+").performClick();
        findText(bar, "名片").performClick();
        SelectFriendsActivity picker = open(chat, SelectFriendsActivity.class);
        ListView list = picker.findViewById(R.id.dis_friendlistview);
        await("the friends", () -> list.getAdapter().getCount() == 1, 20);
        tick(picker, "Bob");
        click(picker, R.id.text_right);
        // The picker's choice is passed back to the chat screen, and the card goes out only after
        // that.
        returnResult(chat, picker);

        // The card Bob receives names Bob himself, since he is the only friend there is to pick.
        JSONObject card = bob[0].receive("RC:CardMsg").getJSONObject("content");
        assertEquals(bob[0].userId, card.getString("userId"));
        assertEquals("Bob", card.getString("name"));
        ListView shown = find(chat.findViewById(R.id.rong_content), ListView.class);
        await("the card", () -> messages(chat).contains("[个人名片] Bob"), 20);
        // Tapping the first row of the message list, the card, opens a profile whose remark field
        // must show Bob.
        shown.performItemClick(shown.getAdapter().getView(0, null, shown), 0, 0);
        UserDetailActivity detail = open(chat, UserDetailActivity.class);
        await("Bob's profile", () -> "Bob".equals(((TextView) detail.findViewById(R.id.tv_remark_user_info)).getText().toString()), 20);
    }

    @Test
    public void theLocationButtonOfAChatOpensTheLocationScreen() throws Exception {
        ConversationActivity chat = chatWithBob(new ImPeer[1]);
        RongExtension bar = find(chat.findViewById(R.id.rong_content), RongExtension.class);
        findText(bar, "+").performClick();
        findText(bar, "位置").performClick();
        // Only the opening of the location screen is checked; no location is sent.
        open(chat, AMapLocationActivity.class);
    }

    @Test
    public void privateChatSettingsClearingAndDeletingTheFriend() throws Exception {
        ImPeer[] bob = new ImPeer[1];
        ConversationActivity chat = chatWithBob(bob);
        // AppConfig.currentUserId holds Ann's id once she is logged in, so Bob's message lands in
        // the open chat.
        bob[0].send("PRIVATE", AppConfig.currentUserId, "RC:TxtMsg", new JSONObject().put("content", "hi Ann"));
        await("Bob's message", () -> messages(chat).contains("hi Ann"), 20);
        click(chat, R.id.seal_more);
        PrivateChatDetailActivity detail = open(chat, PrivateChatDetailActivity.class);
        await("Bob's details", () -> "Bob".equals(((TextView) detail.findViewById(R.id.friend_name)).getText().toString()), 20);
        ((SwitchButton) detail.findViewById(R.id.sw_freind_top)).setChecked(true);
        ((SwitchButton) detail.findViewById(R.id.sw_friend_notfaction)).setChecked(true);
        ((SwitchButton) detail.findViewById(R.id.sw_freind_blacklist)).setChecked(true);
        // Reopening the details and waiting for every switch shows the three settings were stored,
        // not only displayed; each lambda captures its own loop id.
        click(chat, R.id.seal_more);
        PrivateChatDetailActivity again = open(chat, PrivateChatDetailActivity.class);
        for (int id : new int[]{R.id.sw_freind_top, R.id.sw_friend_notfaction, R.id.sw_freind_blacklist}) {
            await("switch read back", () -> ((SwitchButton) again.findViewById(id)).isChecked(), 20);
        }

        // Clearing asks for confirmation, and after the success toast the earlier message is gone
        // from the still-open chat.
        click(again, R.id.clean_friend);
        clickDialog("确定");
        await("cleared", () -> "清除成功".equals(ShadowToast.getTextOfLatestToast()), 20);
        assertFalse(messages(chat).contains("hi Ann"));

        // Ann's id is read before the deletion because the two status checks below need it.
        String ann = AppConfig.currentUserId;
        click(again, R.id.bt_del_user_info);
        clickDialog("删除");
        await("deleted", () -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()), 20);
        // Deleting returns to the IM home and sets both contacts rows, one per direction, to
        // status 30.
        assertTrue(started(again, ImActivity.class) != null);
        assertEquals(30, FriendJobsTest.contact(ann, bob[0].userId).getInt("status"));
        assertEquals(30, FriendJobsTest.contact(bob[0].userId, ann).getInt("status"));
        // Bob is told of the deletion through an RC:CmdMsg named userOption.
        assertEquals("userOption", bob[0].receive("RC:CmdMsg").getJSONObject("content").getString("name"));
        // After the deletion, the still-open chat behaves like one with a stranger and shows the
        // same notice as the test without friends.
        say(chat, "still friends?");
        await("the notice", () -> messages(chat).contains("您并非对方的好友，请通过好友后再会话！"), 20);
    }
}
