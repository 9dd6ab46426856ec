/*
 * Checks that events arriving through the IM client change Ann's friends, groups and chats. Bob
 * acts through a separate IM client (ImPeer), which sends messages and makes backend calls that
 * notify Ann. Every test follows the same order: sign up fresh users, connect Bob's peer, log Ann
 * in, and build ImActivity. It then triggers an event and waits on the visible list, on
 * ImDataManager, or on the stored conversation. The @After logout ends Ann's IM session, so the
 * next test connects anew.
 */
package com.ts.hongmenyan.user.im.event;

import static com.ts.hongmenyan.user.TestSupport.*;
import static com.ts.hongmenyan.user.im.activity.ChatJobsTest.*;
import static com.ts.hongmenyan.user.im.activity.GroupJobsTest.conversation;
import static com.ts.hongmenyan.user.im.activity.GroupJobsTest.groupDetails;
import static com.ts.hongmenyan.user.im.activity.GroupJobsTest.newGroup;
import static com.ts.hongmenyan.user.im.activity.GroupJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseUser;
import com.ts.hongmenyan.user.ImPeer;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.im.cache.ImDataManager;
import com.ts.hongmenyan.user.im.activity.ConversationActivity;
import com.ts.hongmenyan.user.im.activity.ImActivity;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.GroupNotificationMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What arrives through the IM client updates the app's friends, groups and chats. */
@RunWith(RobolectricTestRunner.class)
public class ImEventHandlerTest {

    @Before
    public void backend() {
        requireBackend();
    }

    @After
    public void imLogout() {
        RongIM.getInstance().logout();
    }

    @Test
    public void theConversationListNamesChatsAndOpensAnAcceptedFriend() throws Exception {
        String me = newPhone(), other = newPhone();
        ParseUser ann = signUp(me, "secret1", "Ann");
        signUp(other, "secret1", "Bob");
        ImPeer bobsPhone = ImPeer.connect(other, "secret1");
        logIn(me, "secret1");
        ImActivity im = Robolectric.buildActivity(ImActivity.class).setup().get();
        ListView chats = find(im.findViewById(R.id.vp_im), ListView.class);
        ListView friends = im.findViewById(R.id.lv_friends);

        // The invite goes from Ann to Bob, and Bob's agree call answers it in the other direction.
        // The agree call carries Bob's id, name and an empty icon, and "Bob" is then awaited in
        // Ann's friends list.
        bobsPhone.call("friendship_invite", new JSONObject().put("fromUserId", ann.getObjectId()).put("toUserId", bobsPhone.userId));
        bobsPhone.call("friendship_agree", new JSONObject().put("fromUserId", bobsPhone.userId).put("toUserId", ann.getObjectId())
                .put("userInfo", new JSONObject().put("id", bobsPhone.userId).put("name", "Bob").put("icon", "")));
        await("the new friend", () -> rows(friends).contains("Bob"), 20);
        // The group has Bob as owner and Ann as its other member. Because nothing is said in it,
        // its row is expected as "Lunch club|", with empty text after the separator.
        newGroup(bobsPhone, bobsPhone.userId, "Lunch club", ann.getObjectId(), "Ann");
        bobsPhone.send("PRIVATE", ann.getObjectId(), "RC:TxtMsg", new JSONObject().put("content", "hi Ann"));
        await("the chats", () -> rows(chats).contains("Bob|hi Ann") && rows(chats).contains("Lunch club|"), 20);
        // The system row appears even though nothing was sent to it directly, because the
        // friendship exchange above produces it.
        assertTrue(rows(chats).contains("系统消息|"));

        // Row order is not fixed, so every row is scanned to find the one starting with the system
        // title. Clicking that row, which follows the accepted friendship, is expected to open the
        // private chat with Bob and show his earlier message.
        for (int i = 0; i < chats.getAdapter().getCount(); i++) {
            if (texts(chats.getAdapter().getView(i, null, chats)).startsWith("系统消息|")) {
                chats.performItemClick(null, i, 0);
            }
        }
        ConversationActivity chat = open(im, ConversationActivity.class);
        assertEquals("Bob", ((TextView) chat.findViewById(R.id.tv_bar_title)).getText().toString());
        assertTrue(messages(chat).contains("hi Ann"));
    }

    @Test
    public void friendAndGroupNoticesUpdateTheLocalData() throws Exception {
        String me = newPhone(), other = newPhone();
        ParseUser ann = signUp(me, "secret1", "Ann");
        signUp(other, "secret1", "Bob");
        ImPeer bobsPhone = ImPeer.connect(other, "secret1");
        // The friendship and the group are made before Ann logs in, so her app must load them at
        // startup instead of learning them from live notices.
        bobsPhone.befriend(ann.getObjectId());
        String groupId = newGroup(bobsPhone, bobsPhone.userId, "Lunch club", ann.getObjectId(), "Ann");
        logIn(me, "secret1");
        ImActivity im = Robolectric.buildActivity(ImActivity.class).setup().get();
        ListView chats = find(im.findViewById(R.id.vp_im), ListView.class);
        await("the friend", () -> rows((ListView) im.findViewById(R.id.lv_friends)).contains("Bob"), 20);

        // Ann is listed in the kicked users, and the notice's message text is expected to become
        // the group row's latest text.
        bobsPhone.call("group_kicked", new JSONObject().put("fromUserId", bobsPhone.userId).put("groupId", groupId)
                .put("users", new JSONArray().put(new JSONObject().put("objectId", ann.getObjectId()).put("name", "Ann")))
                .put("message", "您被群主移除了群聊"));
        await("the notice in the group chat", () -> rows(chats).contains("Lunch club|您被群主移除了群聊"), 20);

        bobsPhone.call("remMyFriend", new JSONObject().put("fromUserId", bobsPhone.userId).put("toUserId", ann.getObjectId()));
        // The removal is seen in Ann's local data, where Bob's friend record must reach status
        // "30", before she tries to write to him.
        await("the deletion", () -> "30".equals(ImDataManager.getInstance().queryFriend(bobsPhone.userId).getStatus()), 20);
        RongIM.getInstance().startPrivateChat(im, bobsPhone.userId, "Bob");
        ConversationActivity chat = open(im, ConversationActivity.class);
        say(chat, "hello?");
        // Her message to a removed friend must be answered by the refusal notice inside the chat.
        await("the notice", () -> messages(chat).contains("您并非对方的好友，请通过好友后再会话！"), 20);
    }

    @Test
    public void aChatFromSomeoneAskingToBeFriendsShowsTheirPicture() throws Exception {
        String me = newPhone(), other = newPhone();
        signUp(me, "secret1", "Ann");
        signUp(other, "secret1", "Bob");
        // Bob signs in directly to Parse to store a portrait path. He logs out before Ann logs in,
        // so the picture exists before her app loads his row.
        ParseUser.logIn(other, CommonUtil.encryptPassword("secret1")).put("portrait", "hmy/user/icon/bob.png");
        ParseUser.getCurrentUser().save();
        ParseUser.logOut();
        ImPeer bobsPhone = ImPeer.connect(other, "secret1");
        logIn(me, "secret1");
        ImActivity im = Robolectric.buildActivity(ImActivity.class).setup().get();
        ListView chats = find(im.findViewById(R.id.vp_im), ListView.class);
        // AppConfig.currentUserId is Ann's id, set by the logIn above. The invite runs from Bob to
        // Ann, so Bob is someone asking to be friends rather than a friend.
        bobsPhone.call("friendship_invite", new JSONObject().put("fromUserId", bobsPhone.userId).put("toUserId", AppConfig.currentUserId));
        bobsPhone.send("PRIVATE", AppConfig.currentUserId, "RC:TxtMsg", new JSONObject().put("content", "hi Ann"));
        await("the chat", () -> rows(chats).contains("Bob|hi Ann"), 20);
        for (int i = 0; i < chats.getAdapter().getCount(); i++) {
            View row = chats.getAdapter().getView(i, null, chats);
            if (texts(row).startsWith("Bob|")) {
                // A non-null background on the row's image is what the message calls a grey box, a
                // placeholder drawn instead of Bob's picture.
                assertNull("a grey box instead of Bob's picture", find(row, ImageView.class).getBackground());
            }
        }
    }

    @Test
    public void anAddNoticeReloadsTheMembersKeptFromAnEarlierSession() throws Exception {
        String me = newPhone(), other = newPhone(), third = newPhone();
        ParseUser ann = signUp(me, "secret1", "Ann");
        signUp(other, "secret1", "Bob");
        ParseUser carl = signUp(third, "secret1", "Carl");
        ImPeer bobsPhone = ImPeer.connect(other, "secret1");
        String groupId = newGroup(bobsPhone, bobsPhone.userId, "Lunch club", ann.getObjectId(), "Ann");
        // Before the join, the group details title counts 2 members: Bob and Ann.
        assertEquals("群组信息(2)", text(groupDetails(me, groupId), R.id.tv_bar_title));
        // Carl signs in on the phone, then Ann again: her stored members stay, none are in memory
        logIn(third, "secret1");
        logIn(me, "secret1");

        // group_join adds Carl on the backend. The "Add" group notification sent next is the event
        // that must make Ann's app reload the members.
        bobsPhone.call("group_join", new JSONObject().put("groupId", groupId)
                .put("users", new JSONArray().put(new JSONObject().put("objectId", carl.getObjectId()).put("name", "Carl"))));
        bobsPhone.send("GROUP", groupId, "RC:GrpNtf", new JSONObject().put("operatorUserId", bobsPhone.userId)
                .put("operation", "Add").put("data", "").put("message", "Bob added Carl").put("extra", "{}"));
        // Waiting until the group's latest message is a GroupNotificationMessage proves the notice
        // reached Ann's client before the count is checked.
        await("the notice", () -> {
            Conversation chat = conversation(Conversation.ConversationType.GROUP, groupId);
            return chat != null && chat.getLatestMessage() != null && chat.getLatestMessage().getContent() instanceof GroupNotificationMessage;
        }, 20);
        // The count is now 3 (Bob, Ann and Carl), so the stored members were reloaded and not
        // merely kept.
        assertEquals("群组信息(3)", text(groupDetails(me, groupId), R.id.tv_bar_title));
    }
}
