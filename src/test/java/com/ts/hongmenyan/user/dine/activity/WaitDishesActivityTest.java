package com.ts.hongmenyan.user.dine.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.MainActivity;
import com.ts.hongmenyan.user.activity.ZxingActivity;
import com.ts.hongmenyan.user.im.activity.SelectFriendsActivity;
import com.ts.hongmenyan.user.im.message.ManyDishesMessage;
import com.ts.hongmenyan.user.im.message.provider.ManyDishesTemplate;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.widget.ConfirmDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Group orders (J19 host, J20 join): Ann uses the app, her friend Bob another phone. */
@RunWith(RobolectricTestRunner.class)
public class WaitDishesActivityTest {

    private ParseUser ann;
    private Phone bob;

    @Before
    public void friends() throws Exception {
        requireBackend();
        String annPhone = newPhone(), bobPhone = newPhone();
        ann = signUp(annPhone, "secret1", "Ann");
        ParseUser bobUser = signUp(bobPhone, "secret1", "Bob");
        logIn(annPhone, "secret1");
        for (ParseUser[] pair : new ParseUser[][]{{ann, bobUser}, {bobUser, ann}}) {
            ParseObject row = new ParseObject("contacts");
            row.put("userId", pair[0]);
            row.put("friendId", pair[1]);
            row.put("status", 20);
            row.put("remark", "");
            row.save();
        }
        await("IM", () -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED, 20);
        bob = new Phone(bobPhone);
    }

    @Test
    public void hostingInvitesAFriendWaitsForHimAndOrdersTogether() throws Exception {
        ZxingActivity scan = Robolectric.buildActivity(ZxingActivity.class).setup().get();
        scan.onScanQRCodeSuccess("{\"seatId\":\"seatA01\",\"seatNum\":\"A01\",\"store\":\"8INg3uwuj5\"}");
        await("the menu", () -> started(scan, DishesActivity.class) != null, 20);
        DishesActivity dishes = Robolectric.buildActivity(DishesActivity.class, started(scan, DishesActivity.class)).setup().get();
        click(dishes, R.id.seal_more);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_invite_dishe).performClick();
        SelectFriendsActivity select = Robolectric.buildActivity(SelectFriendsActivity.class, started(dishes, SelectFriendsActivity.class)).setup().get();
        ListView friends = select.findViewById(R.id.dis_friendlistview);
        await("the friends", () -> friends.getAdapter().getCount() == 1, 20);
        friends.getAdapter().getView(0, null, friends).findViewById(R.id.cb_select).performClick();
        click(select, R.id.text_right);

        JSONObject invitation = bob.next("app:ManyDishes").getJSONObject("content");
        assertEquals(ann.getObjectId(), invitation.getString("invitedUserId"));
        assertEquals("8INg3uwuj5", invitation.getString("storeId"));
        String room = invitation.getString("roomId");
        await("the wait", () -> started(select, WaitDishesActivity.class) != null, 20);
        WaitDishesActivity wait = Robolectric.buildActivity(WaitDishesActivity.class, started(select, WaitDishesActivity.class)).setup().get();
        TextView time = wait.findViewById(R.id.tv_time);
        await("the countdown", () -> time.getText().toString().endsWith("s"), 20);
        wait.onBackPressed();
        assertEquals("等待中，邀请人无法退出!", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertEquals("点餐", time.getText().toString());
        time.performClick();
        await("the room's members", () -> "还没有好友进入哟!".equals(ShadowToast.getTextOfLatestToast()), 20);

        bob.call("/im/chatroom/join", new JSONObject().fluentPut("roomId", room).fluentPut("exist", true));
        time.performClick();
        assertTrue(bob.next("app:beginOrderDishes").getJSONObject("content").getBoolean("join"));
        await("the shared menu", () -> started(wait, DishesActivity.class) != null, 20);
        Intent shared = started(wait, DishesActivity.class);
        assertTrue(shared.getBooleanExtra("dishes", false));
        DishesActivity group = orderFirstDish(shared);
        assertEquals("recipeA", bob.next("app:Dishes").getJSONObject("content").getString("shopId"));
        assertTrue(!bob.next("app:beginOrderDishes").getJSONObject("content").getBoolean("join"));
        await("the pay screen", () -> started(group, PayActivity.class) != null, 20);
    }

    @Test
    public void joiningFromTheInvitationWaitsForTheHostAndClosesWhenHePays() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String room = "room" + System.nanoTime();
        bob.call("/im/chatroom/join", new JSONObject().fluentPut("roomId", room));
        bob.invite(ann, room, bob.serverTime());

        await("the invitation", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog, 20);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        clickText(dialog, "您的好友【Bob】邀您点餐 ");
        clickText(dialog, "确定");
        assertEquals(ann.getObjectId(), bob.next("app:chatRoom").getJSONObject("content").getString("userId"));
        await("the wait", () -> started(main, WaitDishesActivity.class) != null, 20);
        WaitDishesActivity wait = Robolectric.buildActivity(WaitDishesActivity.class, started(main, WaitDishesActivity.class)).setup().get();
        bob.send(room, "app:beginOrderDishes", new JSONObject().fluentPut("userId", bob.userId).fluentPut("join", true));
        await("the shared menu", () -> started(wait, DishesActivity.class) != null, 20);

        DishesActivity group = orderFirstDish(started(wait, DishesActivity.class));
        assertEquals("多人点餐中，被邀请者无法支付！", ShadowToast.getTextOfLatestToast());
        assertEquals(ann.getObjectId(), bob.next("app:Dishes").getJSONObject("content").getString("userId"));
        group.onBackPressed();
        assertEquals("多人点餐中，无法退出！", ShadowToast.getTextOfLatestToast());
        bob.send(room, "app:beginOrderDishes", new JSONObject().fluentPut("userId", bob.userId).fluentPut("join", false));
        await("the menu closing", group::isFinishing, 20);
    }

    @Test
    public void anExpiredInvitationOpensNoDialogAndItsBubbleRefusesToJoin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String room = "room" + System.nanoTime();
        bob.call("/im/chatroom/join", new JSONObject().fluentPut("roomId", room));
        bob.invite(ann, room, bob.serverTime() - 60000);

        List<Message> chat = new ArrayList<>();
        await("the invitation in the chat with Bob", () -> {
            RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, bob.userId, 1,
                    new RongIMClient.ResultCallback<List<Message>>() {
                        public void onSuccess(List<Message> messages) {
                            chat.addAll(messages);
                        }

                        public void onError(RongIMClient.ErrorCode errorCode) {
                        }
                    });
            return !chat.isEmpty();
        }, 20);
        ManyDishesTemplate template = new ManyDishesTemplate();
        View bubble = template.newView(main, null);
        ManyDishesMessage invitation = (ManyDishesMessage) chat.get(0).getContent();
        template.bindView(bubble, 0, invitation, new UIMessage(chat.get(0)));
        TextView time = bubble.findViewById(R.id.tv_time);
        await("the bubble's state", () -> "已失效".equals(time.getText().toString()), 20);
        template.onItemClick(bubble, 0, invitation, new UIMessage(chat.get(0)));
        await("the refusal", () -> "邀请已失效！".equals(ShadowToast.getTextOfLatestToast()), 20);
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof ConfirmDialog));
    }

    /** Bob's phone: signs in and uses IM through the back end's HTTP API, as his app's IM client would. */
    private static final class Phone {
        final String userId, session, token, connection;
        private final List<JSONObject> inbox = new ArrayList<>();

        Phone(String phone) throws Exception {
            JSONObject login = http("GET", AppConfig.parseServerUrl + "login?username=" + phone + "&password="
                    + URLEncoder.encode(CommonUtil.encryptPassword("secret1"), "UTF-8"), null, null);
            userId = login.getString("objectId");
            session = login.getString("sessionToken");
            token = http("POST", AppConfig.imTokenUrl, session, new JSONObject()).getString("token");
            connection = call("/im/connect", new JSONObject()).getString("connectionId");
        }

        JSONObject call(String path, JSONObject body) throws Exception {
            return http("POST", AppConfig.serverUrl + path, session, body.fluentPut("token", token));
        }

        void send(String room, String objectName, JSONObject content) throws Exception {
            call("/im/send", new JSONObject().fluentPut("conversationType", "CHATROOM").fluentPut("targetId", room)
                    .fluentPut("objectName", objectName).fluentPut("content", content));
        }

        long serverTime() throws Exception {
            return http("GET", AppConfig.apiUrl + "time", null, null).getLongValue("time");
        }

        /** Invites the friend to the room as the invite screen does, through the cloud function. */
        void invite(ParseUser friend, String room, long beginTime) throws Exception {
            JSONArray users = new JSONArray();
            users.add(new JSONObject().fluentPut("userId", userId).fluentPut("displayName", "Bob").fluentPut("portrait", ""));
            users.add(new JSONObject().fluentPut("userId", friend.getObjectId()).fluentPut("displayName", "Ann").fluentPut("portrait", ""));
            JSONObject content = new JSONObject().fluentPut("storeName", "示例餐厅").fluentPut("type", "delicacy")
                    .fluentPut("storeId", "8INg3uwuj5").fluentPut("userS", users.toString()).fluentPut("roomId", room)
                    .fluentPut("invitedUserId", userId).fluentPut("beginTime", beginTime)
                    .fluentPut("service_price", 20).fluentPut("delivery_price", 5);
            http("POST", AppConfig.parseServerUrl + "functions/message_private_publish", session, new JSONObject()
                    .fluentPut("fromUserId", userId).fluentPut("toUserIds", new JSONArray().fluentAdd(friend.getObjectId()))
                    .fluentPut("objectName", "app:ManyDishes").fluentPut("content", content));
        }

        /** The next message of this kind that reaches Bob, while the app runs. */
        JSONObject next(String objectName) {
            JSONObject[] found = new JSONObject[1];
            await(objectName + " for Bob", () -> {
                JSONArray messages = http("GET", AppConfig.serverUrl + "/im/poll?wait=300&token=" + URLEncoder.encode(token, "UTF-8")
                        + "&connectionId=" + connection, null, null).getJSONArray("messages");
                for (int i = 0; i < messages.size(); i++) inbox.add(messages.getJSONObject(i));
                for (JSONObject message : inbox) {
                    if (objectName.equals(message.getString("objectName"))) found[0] = message;
                    if (found[0] != null) break;
                }
                inbox.remove(found[0]);
                return found[0] != null;
            }, 20);
            return found[0];
        }

        private static JSONObject http(String method, String url, String session, JSONObject body) throws Exception {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setRequestMethod(method);
            http.setRequestProperty("X-Parse-Application-Id", AppConfig.parseAppId);
            if (session != null) http.setRequestProperty("X-Parse-Session-Token", session);
            if (body != null) {
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = http.getOutputStream()) {
                    out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
                }
            }
            assertEquals(url, 200, http.getResponseCode());
            try (InputStream in = http.getInputStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return JSON.parseObject(all.hasNext() ? all.next() : "{}");
            }
        }
    }
}
