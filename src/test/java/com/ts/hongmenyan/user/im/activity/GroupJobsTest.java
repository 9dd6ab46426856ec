/*
 * Robolectric tests that drive the group screens against the live back end, with a second user
 * connected through an ImPeer who acts on the server and collects the notices the app sends. Each
 * test follows the same order: sign up fresh users, connect the peer, create the group through the
 * peer or the screens, then log in and walk the activities. The static helpers are shared with
 * other tests. pickPicture answers a gallery request, boatOf and members read the "boat" and
 * "boatInfo" rows, newGroup calls the group_create function, and groupDetails navigates from chat
 * to GroupDetailActivity.
 */
package com.ts.hongmenyan.user.im.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static com.ts.hongmenyan.user.im.activity.ChatJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.ts.hongmenyan.user.ImPeer;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.widget.Wheelview;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Creating, listing and managing groups, their members, quitting and dismissing. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    @Before
    public void backend() {
        // Every test here needs the back end and the IM service, so each starts by calling
        // requireBackend.
        requireBackend();
    }

    @After
    public void imLogout() {
        // RongIM is reached through a process-wide instance, so the session one test opens is
        // logged out before the next test logs in.
        RongIM.getInstance().logout();
    }

    /** Answers the gallery request the activity has just made with a small picture file, as the gallery does. */
    public static void pickPicture(Activity activity) throws Exception {
        // The intent is taken from the activity's started-activity queue, and the action check
        // proves the tap opened a content chooser rather than some other screen.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // The file goes in the activity's own cache directory and comes back as a file Uri in the
        // result's data, the shape in which a gallery pick returns.
        File picture = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // Delivering RESULT_OK sends the result to the activity's onActivityResult as if the
        // chooser had returned.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** The user's groups on the back end (boat rows owned by them). */
    public static ParseObject boatOf(String ownerId) throws Exception {
        // Rows are matched by a pointer to the owner's _User row, and getFirst takes one match, so
        // the answer is only unambiguous while the owner has a single group.
        return new ParseQuery<>("boat").whereEqualTo("userId", ParseObject.createWithoutData("_User", ownerId)).getFirst();
    }

    public static int members(ParseObject boat) throws Exception {
        // Every member, owner included, has a boatInfo row pointing at the boat, so a group made
        // by Ann with Bob counts 2.
        return new ParseQuery<>("boatInfo").whereEqualTo("boatId", boat).count();
    }

    @Test
    public void createAGroupWithAFriend() throws Exception {
        String me = newPhone(), other = newPhone();
        ParseUser ann = signUp(me, "secret1", "Ann");
        signUp(other, "secret1", "Bob");
        // Bob acts only through his peer connection, and befriending Ann puts him in her friend
        // list, which is why the picker below waits for exactly one row.
        ImPeer bobsPhone = ImPeer.connect(other, "secret1");
        bobsPhone.befriend(ann.getObjectId());
        logIn(me, "secret1");
        ImActivity im = Robolectric.buildActivity(ImActivity.class).setup().get();
        menu(im, R.id.re_addfriends);
        SelectFriendsActivity picker = open(im, SelectFriendsActivity.class);
        await("the friends", () -> ((ListView) picker.findViewById(R.id.dis_friendlistview)).getAdapter().getCount() == 1, 20);
        tick(picker, "Bob");
        click(picker, R.id.text_right);
        CreateGroupActivity create = open(picker, CreateGroupActivity.class);

        // Row 2 confirmed sets the label to "800". Then row 0 cancelled must leave "800"
        // unchanged, which shows that cancel discards the wheel's choice.
        turnCapWheel(create, 2, "确定");
        assertEquals("800", text(create, R.id.tv_num_group));
        turnCapWheel(create, 0, "取消");
        assertEquals("800", text(create, R.id.tv_num_group));
        // Each press reports only the first missing field, in the order picture, name, notice,
        // introduction, so the fields are filled in that same order between presses.
        click(create, R.id.bt_group_create);
        assertEquals("请上传群头像!", ShadowToast.getTextOfLatestToast());
        click(create, R.id.iv_group_create);
        clickDialog("浏览相册");
        pickPicture(create);
        click(create, R.id.bt_group_create);
        assertEquals("群名称不能为空!", ShadowToast.getTextOfLatestToast());
        ((TextView) create.findViewById(R.id.et_name_group)).setText("Lunch club");
        click(create, R.id.bt_group_create);
        assertEquals("群公告不能为空!", ShadowToast.getTextOfLatestToast());
        ((TextView) create.findViewById(R.id.et_notice_group)).setText("Fridays at noon");
        click(create, R.id.bt_group_create);
        assertEquals("群介绍不能为空!", ShadowToast.getTextOfLatestToast());
        ((TextView) create.findViewById(R.id.et_introduce_group)).setText("We eat together");
        click(create, R.id.bt_group_create);
        // A successful create finishes the activity with result code 2.
        await("the new group", create::isFinishing, 20);
        assertEquals(2, shadowOf(create).getResultCode());

        ParseObject boat = boatOf(ann.getObjectId());
        assertEquals("Lunch club", boat.getString("boatName"));
        assertEquals("Fridays at noon", boat.getString("notice"));
        assertEquals(800, boat.getInt("max_number"));
        // Two rows: Ann as owner and Bob as the ticked friend.
        assertEquals(2, members(boat));
        // The portrait is stored as a relative key and fetched by prefixing AppConfig.imageUrl,
        // and the 200 reply proves the upload really reached the image store.
        assertTrue(boat.getString("portrait").startsWith("hmy/boat/icon/"));
        HttpURLConnection picture = (HttpURLConnection) new URL(AppConfig.imageUrl + boat.getString("portrait")).openConnection();
        assertEquals(200, picture.getResponseCode());
        // The group id Bob is told about is the boat row's objectId, and the notice names the
        // Create operation.
        JSONObject created = bobsPhone.receive("RC:GrpNtf");
        assertEquals(boat.getObjectId(), created.getString("targetId"));
        assertEquals("Create", created.getJSONObject("content").getString("operation"));
    }

    /** Opens the member-cap wheel, turns it to the given row (0, the first, is 200) and taps the dialog's button. */
    private static void turnCapWheel(CreateGroupActivity create, int row, String button) {
        // The wheel lives in the dialog the tap opens, so it is found in that dialog's view tree.
        click(create, R.id.tv_num_group);
        Wheelview wheel = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Wheelview.class);
        // Idling lets the dialog lay out first, so the wheel's height is non-zero before it is
        // used.
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolls by row fifths of the wheel's height. For example, row 2 on a wheel 500 px tall
        // scrolls to 200.
        wheel.scrollTo(0, row * wheel.getHeight() / 5);
        // A lone ACTION_UP lets the wheel react as to a finished drag and settle on the row under
        // the scroll position.
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Half a second of main-looper time lets the settling run before the dialog's button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        clickDialog(button);
    }

    /** Creates a group on the back end as its owner would, with the given members {id, name}; returns its id. */
    public static String newGroup(ImPeer caller, String ownerId, String name, String... members) throws Exception {
        // members comes in id, name pairs. An odd count fails on members[i + 1].
        JSONArray users = new JSONArray();
        for (int i = 0; i < members.length; i += 2) {
            users.put(new JSONObject().put("objectId", members[i]).put("name", members[i + 1]));
        }
        // The peer only sends the request, and ownerId decides the owner, so Bob's connection can
        // create a group owned by Ann. The keys, maxNummber included, are passed as the function
        // expects them.
        caller.call("group_create", new JSONObject().put("userId", ownerId).put("groupName", name).put("bnickName", "owner")
                .put("users", users).put("maxNummber", "200").put("portrait", "").put("notice", "Be kind").put("introduce", "About " + name));
        // Relies on the owner's first boat row being this group, which holds because every test
        // uses fresh users.
        return boatOf(ownerId).getObjectId();
    }

    @Test
    public void listMyGroupsAndOpenOne() throws Exception {
        String me = newPhone(), other = newPhone();
        ParseUser ann = signUp(me, "secret1", "Ann");
        signUp(other, "secret1", "Bob");
        ImPeer bobsPhone = ImPeer.connect(other, "secret1");
        logIn(me, "secret1");
        ImActivity im = Robolectric.buildActivity(ImActivity.class).setup().get();
        click(im, R.id.tv_im_contacts);
        click(im, R.id.ll_my_group);
        GroupListActivity empty = open(im, GroupListActivity.class);
        // With no groups the list screen shows show_no_group, and that needs a finished load to
        // appear.
        await("no groups", () -> empty.findViewById(R.id.show_no_group).getVisibility() == View.VISIBLE, 20);

        // The group is made after the list was opened empty, so a second list screen is opened to
        // load it.
        String groupId = newGroup(bobsPhone, bobsPhone.userId, "Lunch club", ann.getObjectId(), "Ann");
        click(im, R.id.ll_my_group);
        GroupListActivity groups = open(im, GroupListActivity.class);
        ListView list = groups.findViewById(R.id.lv_group);
        await("the group", () -> rows(list).contains("Lunch club"), 20);
        // a member added elsewhere: the list reloads
        Object before = list.getAdapter();
        bobsPhone.send("GROUP", groupId, "RC:GrpNtf", new JSONObject().put("operatorUserId", bobsPhone.userId)
                .put("operation", "Add").put("data", "").put("message", "Bob added Carl").put("extra", "{}"));
        await("the reload", () -> list.getAdapter() != before && list.getAdapter().getCount() > 0, 20);
        // Still one row, so the reload replaced the list instead of appending to it.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, groups.findViewById(R.id.show_no_group).getVisibility());
        // renamed by its owner: the row follows
        bobsPhone.send("GROUP", groupId, "RC:GrpNtf", new JSONObject().put("operatorUserId", bobsPhone.userId)
                .put("operation", "Rename").put("data", "").put("message", "renamed")
                .put("extra", new JSONObject().put("boatName", "Dinner club").put("boatId", groupId).toString()));
        await("the new name", () -> rows(list).contains("Dinner club"), 20);

        // Clicking row 0 opens that group's chat, titled with the name from the rename.
        list.performItemClick(null, 0, 0);
        ConversationActivity chat = open(groups, ConversationActivity.class);
        assertEquals("Dinner club", ((TextView) chat.findViewById(R.id.tv_bar_title)).getText().toString());
    }

    @Test
    public void reloadsThatOverlapListEachGroupOnce() throws Exception {
        String me = newPhone(), other = newPhone();
        ParseUser ann = signUp(me, "secret1", "Ann");
        signUp(other, "secret1", "Bob");
        ImPeer bobsPhone = ImPeer.connect(other, "secret1");
        String groupId = newGroup(bobsPhone, bobsPhone.userId, "Lunch club", ann.getObjectId(), "Ann");
        logIn(me, "secret1");
        ImActivity im = Robolectric.buildActivity(ImActivity.class).setup().get();
        click(im, R.id.tv_im_contacts);
        click(im, R.id.ll_my_group);
        GroupListActivity groups = open(im, GroupListActivity.class);
        ListView list = groups.findViewById(R.id.lv_group);
        await("the group", () -> rows(list).contains("Lunch club"), 20);
        // two members added elsewhere at once: two reloads run side by side
        for (String name : new String[]{"Carl", "Dora"}) {
            bobsPhone.send("GROUP", groupId, "RC:GrpNtf", new JSONObject().put("operatorUserId", bobsPhone.userId)
                    .put("operation", "Add").put("data", "").put("message", "Bob added " + name).put("extra", "{}"));
        }
        // await serves as a plain wait here: the condition turns true after 3000 ms, well inside
        // its 10 limit, and then the count is read once.
        long settled = System.currentTimeMillis() + 3000;
        await("both reloads", () -> System.currentTimeMillis() > settled, 10);
        assertEquals(1, list.getAdapter().getCount());
    }

    /** Signs in Ann and opens the details of the group from its chat screen. */
    public static GroupDetailActivity groupDetails(String phone, String groupId) {
        // The phone given is logged in, whoever it belongs to. Details open only through the
        // chat's more button, so a group chat is started first.
        logIn(phone, "secret1");
        ImActivity im = Robolectric.buildActivity(ImActivity.class).setup().get();
        RongIM.getInstance().startGroupChat(im, groupId, "the group");
        ConversationActivity chat = open(im, ConversationActivity.class);
        click(chat, R.id.seal_more);
        GroupDetailActivity detail = open(chat, GroupDetailActivity.class);
        // The details load asynchronously. The screen counts as ready only once the grid exists,
        // the name is filled and the grid has an adapter.
        await("the group's details", () -> detail.findViewById(R.id.gridview) != null
                && ((TextView) detail.findViewById(R.id.group_name)).getText().length() > 0
                && ((GridView) detail.findViewById(R.id.gridview)).getAdapter() != null, 20);
        return detail;
    }

    /** The IM client's conversation, or null. */
    public static Conversation conversation(Conversation.ConversationType type, String targetId) {
        // A one-slot array lets the anonymous callback hand back its value. An error, or a
        // callback that has not run by the idle below, leaves null.
        final Conversation[] found = new Conversation[1];
        RongIM.getInstance().getConversation(type, targetId, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                found[0] = conversation;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        // Running the main looper's queued tasks gives the callback its chance to run before the
        // slot is read.
        shadowOf(Looper.getMainLooper()).idle();
        return found[0];
    }

    public static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not in the layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theOwnerRenamesTheGroupChangesItsPictureAndNotice() throws Exception {
        String me = newPhone(), other = newPhone();
        ParseUser ann = signUp(me, "secret1", "Ann");
        signUp(other, "secret1", "Bob");
        ImPeer bobsPhone = ImPeer.connect(other, "secret1");
        // Ann owns this group and Bob is its member. Bob's Create notice is taken first, so later
        // receive calls are checked against the operations that follow.
        String groupId = newGroup(bobsPhone, ann.getObjectId(), "Lunch club", bobsPhone.userId, "Bob");
        assertEquals("Create", bobsPhone.receive("RC:GrpNtf").getJSONObject("content").getString("operation"));
        GroupDetailActivity detail = groupDetails(me, groupId);
        assertEquals("Lunch club", text(detail, R.id.group_name));
        assertEquals("Be kind", text(detail, R.id.tv_group_announcement));
        // The dismiss button shows for the owner, unlike in the member test further down.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.group_dismiss).getVisibility());

        click(detail, R.id.ll_group_name);
        NoteInformationActivity note = open(detail, NoteInformationActivity.class);
        ((TextView) note.findViewById(R.id.notetext)).setText("Dinner club");
        click(note, R.id.text_right);
        // The edited text reaches the detail screen only through the note screen's result, and the
        // rename then waits for a confirmation dialog.
        returnResult(detail, note);
        clickDialog("确定");
        JSONObject renamed = bobsPhone.receive("RC:GrpNtf").getJSONObject("content");
        assertEquals("Rename", renamed.getString("operation"));
        assertEquals("Dinner club", new JSONObject(renamed.getString("extra")).getString("boatName"));
        // The new name appears on screen only after the server call, so it is awaited while the
        // notice is read straight away.
        await("the new name", () -> "Dinner club".equals(text(detail, R.id.group_name)), 20);
        assertEquals("Dinner club", boatOf(ann.getObjectId()).getString("boatName"));

        // A picture change goes through the source dialog, the gallery pick and then a
        // confirmation, in that order.
        click(detail, R.id.ll_group_port);
        clickDialog("浏览相册");
        pickPicture(detail);
        clickDialog("确定");
        assertEquals("updatePortraitUri", bobsPhone.receive("RC:GrpNtf").getJSONObject("content").getString("operation"));
        assertTrue(boatOf(ann.getObjectId()).getString("portrait").startsWith("hmy/boat/icon/"));

        click(detail, R.id.group_announcement);
        GroupNoticeActivity notice = open(detail, GroupNoticeActivity.class);
        ((TextView) notice.findViewById(R.id.et_group_notice)).setText("Saturdays too");
        click(notice, R.id.text_right);
        // The publish toast marks the end of the server call, so the notice, screen text and boat
        // row are checked after it.
        await("published", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()), 20);
        assertEquals("updateNotice", bobsPhone.receive("RC:GrpNtf").getJSONObject("content").getString("operation"));
        assertEquals("Saturdays too", text(detail, R.id.tv_group_announcement));
        assertEquals("Saturdays too", boatOf(ann.getObjectId()).getString("notice"));
    }

    @Test
    public void aPictureChangeTheBackEndRefusesIsReported() throws Exception {
        String me = newPhone(), other = newPhone();
        ParseUser ann = signUp(me, "secret1", "Ann");
        signUp(other, "secret1", "Bob");
        ImPeer bobsPhone = ImPeer.connect(other, "secret1");
        String groupId = newGroup(bobsPhone, ann.getObjectId(), "Lunch club", bobsPhone.userId, "Bob");
        GroupDetailActivity detail = groupDetails(me, groupId);
        // the owner dismisses the group on another phone while this screen is open
        bobsPhone.call("group_dismiss", new JSONObject().put("userId", ann.getObjectId()).put("groupId", groupId).put("message", "dismissed"));

        click(detail, R.id.ll_group_port);
        clickDialog("浏览相册");
        pickPicture(detail);
        clickDialog("确定");
        // The failure appears as text in the latest dialog rather than as a toast.
        await("the failure", () -> findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "\u2717 上传失败") != null, 20);
    }

    @Test
    public void aMemberSetsANicknameAndTheChatSettings() throws Exception {
        String me = newPhone(), other = newPhone();
        ParseUser ann = signUp(me, "secret1", "Ann");
        signUp(other, "secret1", "Bob");
        ImPeer bobsPhone = ImPeer.connect(other, "secret1");
        String groupId = newGroup(bobsPhone, bobsPhone.userId, "Lunch club", ann.getObjectId(), "Ann");
        GroupDetailActivity detail = groupDetails(me, groupId);
        // For a member, dismiss is hidden, and tapping the group name starts no editor.
        assertEquals(View.GONE, detail.findViewById(R.id.group_dismiss).getVisibility());
        click(detail, R.id.ll_group_name);
        assertEquals(null, started(detail, NoteInformationActivity.class));

        click(detail, R.id.group_displayname);
        NoteInformationActivity note = open(detail, NoteInformationActivity.class);
        ((TextView) note.findViewById(R.id.notetext)).setText("Annie");
        click(note, R.id.text_right);
        returnResult(detail, note);
        // A nickname change goes out as a command message named updateGroupMemberInfo and is
        // stored as bnickName on Ann's own boatInfo row.
        JSONObject update = bobsPhone.receive("RC:CmdMsg").getJSONObject("content");
        assertEquals("updateGroupMemberInfo", update.getString("name"));
        assertEquals("Annie", text(detail, R.id.group_displayname_text));
        assertEquals("Annie", new ParseQuery<>("boatInfo").whereEqualTo("boatId", ParseObject.createWithoutData("boat", groupId))
                .whereEqualTo("userId", ann).getFirst().getString("bnickName"));

        bobsPhone.send("GROUP", groupId, "RC:TxtMsg", new JSONObject().put("content", "hi all"));
        // The wait lasts until Bob's text is the conversation's latest message, so the later clear
        // has something to remove.
        await("Bob's message", () -> {
            Conversation chat = conversation(Conversation.ConversationType.GROUP, groupId);
            return chat != null && chat.getLatestMessage() != null && chat.getLatestMessage().getContent() instanceof TextMessage;
        }, 20);
        ((SwitchButton) detail.findViewById(R.id.sw_group_top)).setChecked(true);
        ((SwitchButton) detail.findViewById(R.id.sw_group_notfaction)).setChecked(true);
        click(detail, R.id.group_clean);
        clickDialog("确定");
        await("cleared", () -> "清除成功".equals(ShadowToast.getTextOfLatestToast()), 20);
        Conversation chat = conversation(Conversation.ConversationType.GROUP, groupId);
        assertTrue(chat.isTop());
        assertEquals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, chat.getNotificationStatus());
        assertEquals(null, chat.getLatestMessage());
    }

    /** Taps the group details' add (0) or remove (1) tile, ticks a friend and confirms, and hands the picker's result back. */
    static void changeMembers(GroupDetailActivity detail, int tile, String name, String done) {
        GridView grid = detail.findViewById(R.id.gridview);
        // The last two grid tiles are add and remove, so count - 2 + tile picks one. With a count
        // of 4, tile 0 is position 2 and tile 1 is position 3. A fresh view is made for that
        // position and its avatar clicked.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 2 + tile, null, grid).findViewById(R.id.iv_avatar).performClick();
        SelectFriendsActivity picker = open(detail, SelectFriendsActivity.class);
        await("the list", () -> rows(picker.findViewById(R.id.dis_friendlistview)).contains(name), 20);
        tick(picker, name);
        click(picker, R.id.text_right);
        // The picker confirms through a dialog, and the expected toast marks the end of the server
        // change before the result is handed back to the details.
        clickDialog("确定");
        await(done, () -> done.equals(ShadowToast.getTextOfLatestToast()), 20);
        returnResult(detail, picker);
    }

    @Test
    public void theOwnerAddsAndRemovesMembers() throws Exception {
        String me = newPhone(), second = newPhone(), third = newPhone();
        ParseUser ann = signUp(me, "secret1", "Ann");
        signUp(second, "secret1", "Bob");
        signUp(third, "secret1", "Carl");
        ImPeer bobsPhone = ImPeer.connect(second, "secret1");
        ImPeer carlsPhone = ImPeer.connect(third, "secret1");
        bobsPhone.befriend(ann.getObjectId());
        carlsPhone.befriend(ann.getObjectId());
        String groupId = newGroup(bobsPhone, ann.getObjectId(), "Lunch club", bobsPhone.userId, "Bob");
        bobsPhone.receive("RC:GrpNtf");
        GroupDetailActivity detail = groupDetails(me, groupId);
        // The title carries the member count, here Ann and Bob.
        assertEquals("群组信息(2)", text(detail, R.id.tv_bar_title));

        changeMembers(detail, 0, "Carl", "添加成功");
        assertEquals("Add", bobsPhone.receive("RC:GrpNtf").getJSONObject("content").getString("operation"));
        assertEquals(3, members(boatOf(ann.getObjectId())));
        await("three members", () -> "群组信息(3)".equals(text(detail, R.id.tv_bar_title)), 20);

        // On removal the remaining member gets a Kicked group notice, while Carl gets a command
        // message whose data string holds JSON with the same operation.
        changeMembers(detail, 1, "Carl", "移除成功");
        assertEquals("Kicked", bobsPhone.receive("RC:GrpNtf").getJSONObject("content").getString("operation"));
        JSONObject kicked = new JSONObject(carlsPhone.receive("RC:CmdMsg").getJSONObject("content").getString("data"));
        assertEquals("Kicked", kicked.getString("operation"));
        assertEquals(2, members(boatOf(ann.getObjectId())));
        await("two members", () -> "群组信息(2)".equals(text(detail, R.id.tv_bar_title)), 20);
    }

    @Test
    public void aMemberQuitsTheGroup() throws Exception {
        String me = newPhone(), other = newPhone();
        ParseUser ann = signUp(me, "secret1", "Ann");
        signUp(other, "secret1", "Bob");
        ImPeer bobsPhone = ImPeer.connect(other, "secret1");
        String groupId = newGroup(bobsPhone, bobsPhone.userId, "Lunch club", ann.getObjectId(), "Ann");
        GroupDetailActivity detail = groupDetails(me, groupId);
        // Quit shows for a member, the opposite of the owner case below.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.group_quit).getVisibility());
        click(detail, R.id.group_quit);
        clickDialog("确定");
        await("back home", () -> started(detail, ImActivity.class) != null, 20);
        JSONObject quit = new JSONObject(bobsPhone.receive("RC:CmdMsg").getJSONObject("content").getString("data"));
        assertEquals("Quit", quit.getString("operation"));
        assertEquals("Ann 退出了群聊", quit.getString("message"));
        // The boat is addressed by id because boatOf works from the owner, who is Bob here. One
        // row means only Bob remains.
        assertEquals(1, members(ParseObject.createWithoutData("boat", groupId)));
        // Quitting also removes the group conversation from Ann's IM client.
        assertEquals(null, conversation(Conversation.ConversationType.GROUP, groupId));
    }

    @Test
    public void theOwnerDismissesTheGroup() throws Exception {
        String me = newPhone(), other = newPhone();
        ParseUser ann = signUp(me, "secret1", "Ann");
        signUp(other, "secret1", "Bob");
        ImPeer bobsPhone = ImPeer.connect(other, "secret1");
        String groupId = newGroup(bobsPhone, ann.getObjectId(), "Lunch club", bobsPhone.userId, "Bob");
        GroupDetailActivity detail = groupDetails(me, groupId);
        assertEquals(View.GONE, detail.findViewById(R.id.group_quit).getVisibility());
        click(detail, R.id.group_dismiss);
        clickDialog("确定");
        await("back home", () -> started(detail, ImActivity.class) != null, 20);
        // Dismissing only flags the boat with isDismiss, so the row can still be read.
        assertTrue(boatOf(ann.getObjectId()).getBoolean("isDismiss"));
        JSONObject dismissed = new JSONObject(bobsPhone.receive("RC:CmdMsg").getJSONObject("content").getString("data"));
        assertEquals("Dismiss", dismissed.getString("operation"));

        // The details screen is still usable, and a second dismiss of the same group is refused
        // with a failure toast.
        click(detail, R.id.group_dismiss);
        clickDialog("确定");
        await("the failure", () -> "操作失败!".equals(ShadowToast.getTextOfLatestToast()), 20);
    }
}
