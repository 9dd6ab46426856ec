/*
 * Drives group ordering through Robolectric against the back end and IM service. Ann uses the app
 * under test, and Bob is a second IM peer whose received messages serve as the assertions. pickBob
 * covers the shared path from scanning a table to ticking Bob in the friend picker, and the two
 * hosting tests start from it. invite plays Bob as host: it joins a room and publishes a private
 * app:ManyDishes message, and the joining and expired-invitation tests start from it. The @Before
 * method builds both accounts and the friendship anew for every test, and the tests wait on
 * toasts, started intents and view text, advancing the main looper's clock only where a countdown
 * must run out.
 */
package com.ts.hongmenyan.user.dine.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.ts.hongmenyan.user.ImPeer;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.MainActivity;
import com.ts.hongmenyan.user.activity.ZxingActivity;
import com.ts.hongmenyan.user.im.activity.SelectFriendsActivity;
import com.ts.hongmenyan.user.im.message.ManyDishesMessage;
import com.ts.hongmenyan.user.im.message.provider.ManyDishesTemplate;
import com.ts.hongmenyan.user.order.activity.OrderActivity;
import com.ts.hongmenyan.user.widget.ConfirmDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Group orders, hosted and joined: Ann uses the app, her friend Bob another phone. */
@RunWith(RobolectricTestRunner.class)
public class WaitDishesActivityTest {

    /**
     * Ann's account on the app under test; Bob's messages and the final order query are matched
     * against her object id.
     */
    private ParseUser ann;
    /**
     * Bob's own IM connection, used to receive what the app publishes and to send room and private
     * messages as his phone would.
     */
    private ImPeer bob;

    @Before
    public void friends() throws Exception {
        // Runs before any sign-up, since every step that follows needs the back end.
        requireBackend();
        String annPhone = newPhone(), bobPhone = newPhone();
        ann = signUp(annPhone, "secret1", "Ann");
        signUp(bobPhone, "secret1", "Bob");
        // Logging in after both sign-ups leaves the app signed in as Ann.
        logIn(annPhone, "secret1");
        bob = ImPeer.connect(bobPhone, "secret1");
        // This friendship is what makes Bob the single row that pickBob waits for.
        bob.befriend(ann.getObjectId());
    }

    /** Scans the table, opens the invitation from the menu's more button and ticks Bob; returns the friend picker. */
    private static SelectFriendsActivity pickBob() {
        // The scanned text is the table code the menu opens from; its store id comes back in the
        // invitation that the first test checks.
        ZxingActivity scan = Robolectric.buildActivity(ZxingActivity.class).setup().get();
        scan.onScanQRCodeSuccess("{\"seatId\":\"seatA01\",\"seatNum\":\"A01\",\"store\":\"8INg3uwuj5\"}");
        // The menu is started asynchronously after the scan, so the test polls for its intent
        // before opening it.
        await("the menu", () -> started(scan, DishesActivity.class) != null, 20);
        DishesActivity dishes = open(scan, DishesActivity.class);
        click(dishes, R.id.seal_more);
        // The more button shows a popup window, not an activity, so its invite entry is found
        // through the application's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_invite_dishe).performClick();
        SelectFriendsActivity select = open(dishes, SelectFriendsActivity.class);
        ListView friends = select.findViewById(R.id.dis_friendlistview);
        // Waiting for exactly one row covers the friend list still loading from the back end.
        await("the friends", () -> friends.getAdapter().getCount() == 1, 20);
        // The row is inflated fresh with no convert view, so ticking its checkbox counts only if
        // the adapter's own listener records the choice.
        friends.getAdapter().getView(0, null, friends).findViewById(R.id.cb_select).performClick();
        return select;
    }

    @Test
    public void hostingInvitesAFriendWaitsForHimAndOrdersTogether() throws Exception {
        // Confirming the picker sends the invitation to Bob and then opens the waiting screen.
        SelectFriendsActivity select = pickBob();
        click(select, R.id.text_right);

        // The invitation names Ann's id as invitedUserId, the inviter, and carries the room id
        // that Bob later joins and that both sides message through.
        JSONObject invitation = bob.receive("app:ManyDishes").getJSONObject("content");
        assertEquals(ann.getObjectId(), invitation.getString("invitedUserId"));
        assertEquals("8INg3uwuj5", invitation.getString("storeId"));
        String room = invitation.getString("roomId");
        await("the wait", () -> started(select, WaitDishesActivity.class) != null, 20);
        WaitDishesActivity wait = open(select, WaitDishesActivity.class);
        TextView time = wait.findViewById(R.id.tv_time);
        // A trailing s shows the countdown has begun, and it must be running before the back
        // button is tried.
        await("the countdown", () -> time.getText().toString().endsWith("s"), 20);
        // While it waits, the host cannot leave; the only effect is the toast checked next.
        wait.onBackPressed();
        assertEquals("等待中，邀请人无法退出!", ShadowToast.getTextOfLatestToast());
        // Advancing the main looper by 51 seconds runs the countdown out without real waiting, and
        // the label then changes to the order prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertEquals("点餐", time.getText().toString());
        // With nobody in the room yet, the tap only shows a toast, and Ann stays on the wait
        // screen.
        time.performClick();
        await("the room's members", () -> "还没有好友进入哟!".equals(ShadowToast.getTextOfLatestToast()), 20);

        // Once Bob is in the room, the same tap starts group ordering: Bob gets beginOrderDishes
        // with join true, and Ann's app opens the menu with the dishes extra set.
        bob.joinRoom(room, true);
        time.performClick();
        assertTrue(bob.receive("app:beginOrderDishes").getJSONObject("content").getBoolean("join"));
        await("the shared menu", () -> started(wait, DishesActivity.class) != null, 20);
        Intent shared = started(wait, DishesActivity.class);
        assertTrue(shared.getBooleanExtra("dishes", false));
        DishesActivity group = open(wait, DishesActivity.class);
        // The menu's items, adapter and list are static fields of DishesActivity, so the test
        // reaches them through the class, not through the instance.
        await("the dishes", () -> DishesActivity.menuItems.size() > 0, 20);
        // Adding the first dish is broadcast to Bob as an app:Dishes message that names it.
        DishesActivity.menuAdapter.getView(0, null, DishesActivity.menuListView).findViewById(R.id.item_good_add).performClick();
        assertEquals("recipeA", bob.receive("app:Dishes").getJSONObject("content").getString("shopId"));
        // Bob adds two of a second dish at price 2, so the shared cart must end with two entries,
        // one per dish, not one per unit.
        bob.send("CHATROOM", room, "app:Dishes", new JSONObject().put("userId", bob.userId).put("shopId", "recipeB")
                .put("shopName", "米饭").put("shopPrice", 2).put("type", "add").put("shopCount", 2));
        await("Bob's dish in the cart", () -> DishesActivity.shopCart.size() == 2, 20);
        // Submitting tells Bob that ordering ended, with join false, before the pay screen opens.
        DishesActivity.submitText.performClick();
        assertFalse(bob.receive("app:beginOrderDishes").getJSONObject("content").getBoolean("join"));
        await("the pay screen", () -> started(group, PayActivity.class) != null, 20);
        PayActivity pay = open(group, PayActivity.class);
        // The shown total must agree with the orders_total the back end stores for Ann's first
        // order after paying.
        assertEquals("订单总金额：¥ 32.0", ((TextView) pay.findViewById(R.id.tv_TotalPrice_pay)).getText().toString());
        click(pay, R.id.bt_pay);
        // Paying waits longer than the other steps because its answer comes from the back end
        // before the order screen starts.
        await("the pay answer", () -> started(pay, OrderActivity.class) != null, 30);
        assertEquals(32, ParseQuery.getQuery("order").whereEqualTo("userId", ann).getFirst().getNumber("orders_total").intValue());
    }

    @Test
    public void aSecondTapOnConfirmInvitesEachFriendOnce() throws Exception {
        SelectFriendsActivity select = pickBob();
        // Two taps in a row on confirm must still produce one invitation.
        click(select, R.id.text_right);
        click(select, R.id.text_right);

        // The invitation's user list stays at two entries after the second tap, so Bob is not
        // added twice.
        assertEquals(2, new JSONArray(bob.receive("app:ManyDishes").getJSONObject("content").getString("userS")).length());
        await("the wait", () -> started(select, WaitDishesActivity.class) != null, 20);
        // The wait screen receives the same two-entry list through its users extra.
        assertEquals(2, new JSONArray(started(select, WaitDishesActivity.class).getStringExtra("users")).length());
        // The invitation's answer comes after the wait opens: it must not reach the next test.
        await("the invitation's answer", () -> "发送邀请成功".equals(ShadowToast.getTextOfLatestToast()), 20);
    }

    @Test
    public void joiningFromTheInvitationWaitsForTheHostAndClosesWhenHePays() throws Exception {
        // Ann sits on the main screen, where an incoming invitation is expected to raise a confirm
        // dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A begin time of now keeps this invitation current, unlike the expired ones in the next
        // two tests.
        String room = invite(System.currentTimeMillis());

        await("the invitation", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog, 20);
        // The first click hits the dialog's message text and the second hits its confirm button.
        clickDialog("您的好友【Bob】邀您点餐 ");
        clickDialog("确定");
        // Accepting makes Ann's app tell Bob through an app:chatRoom message that carries her id.
        assertEquals(ann.getObjectId(), bob.receive("app:chatRoom").getJSONObject("content").getString("userId"));
        await("the wait", () -> started(main, WaitDishesActivity.class) != null, 20);
        WaitDishesActivity wait = open(main, WaitDishesActivity.class);
        // Bob, as host, starting the order with join true is what moves Ann from the wait screen
        // to the shared menu.
        bob.send("CHATROOM", room, "app:beginOrderDishes", new JSONObject().put("userId", bob.userId).put("join", true));
        await("the shared menu", () -> started(wait, DishesActivity.class) != null, 20);

        // After Ann orders her first dish, the app refuses payment because she is only an invitee,
        // and her dish still reaches Bob with her id.
        DishesActivity group = orderFirstDish(started(wait, DishesActivity.class));
        assertEquals("多人点餐中，被邀请者无法支付！", ShadowToast.getTextOfLatestToast());
        assertEquals(ann.getObjectId(), bob.receive("app:Dishes").getJSONObject("content").getString("userId"));
        // Leaving the shared menu is refused with a toast while the group order runs.
        group.onBackPressed();
        assertEquals("多人点餐中，无法退出！", ShadowToast.getTextOfLatestToast());
        // Bob ending the order with join false closes Ann's menu, which the final wait checks.
        bob.send("CHATROOM", room, "app:beginOrderDishes", new JSONObject().put("userId", bob.userId).put("join", false));
        await("the menu closing", group::isFinishing, 20);
    }

    @Test
    public void anExpiredInvitationOpensNoDialogAndItsBubbleRefusesToJoin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A begin time 60000 ms back, a full minute, makes the app treat the invitation as
        // expired: no dialog opens, and the bubble shows the expired label.
        invite(System.currentTimeMillis() - 60000);

        // getLatestMessages answers through a callback, so the await asks again on every poll and
        // collects only invitation messages; an error answer adds nothing, and the loop simply
        // asks again.
        List<Message> chat = new ArrayList<>();
        await("the invitation in the chat with Bob", () -> {
            RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, bob.userId, 1,
                    new RongIMClient.ResultCallback<List<Message>>() {
                        public void onSuccess(List<Message> messages) {
                            for (Message message : messages) {
                                if (message.getContent() instanceof ManyDishesMessage) chat.add(message);
                            }
                        }

                        public void onError(RongIMClient.ErrorCode errorCode) {
                        }
                    });
            return !chat.isEmpty();
        }, 20);
        // The chat bubble is built directly from its template, with main as context and no parent,
        // instead of through a conversation screen.
        ManyDishesTemplate template = new ManyDishesTemplate();
        View bubble = template.newView(main, null);
        ManyDishesMessage invitation = (ManyDishesMessage) chat.get(0).getContent();
        template.bindView(bubble, 0, invitation, new UIMessage(chat.get(0)));
        TextView time = bubble.findViewById(R.id.tv_time);
        await("the bubble's state", () -> "已失效".equals(time.getText().toString()), 20);
        // Clicking the expired bubble must refuse with a toast and must not open the confirm
        // dialog that a live invitation gets.
        template.onItemClick(bubble, 0, invitation, new UIMessage(chat.get(0)));
        await("the refusal", () -> "邀请已失效！".equals(ShadowToast.getTextOfLatestToast()), 20);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
    }

    @Test
    public void aBubbleReboundToAnExpiredInvitationStopsTheEarlierCountdown() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An expired invitation and a current one share a chat, so the same bubble view can be
        // bound to each in turn.
        invite(System.currentTimeMillis() - 60000);
        invite(System.currentTimeMillis());
        List<Message> chat = new ArrayList<>();
        // The callback clears the list on every answer, so a partial earlier answer cannot mix
        // with a later one; the loop ends once both invitations are seen.
        await("both invitations in the chat with Bob", () -> {
            RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, bob.userId, 2,
                    new RongIMClient.ResultCallback<List<Message>>() {
                        public void onSuccess(List<Message> messages) {
                            chat.clear();
                            for (Message message : messages) {
                                if (message.getContent() instanceof ManyDishesMessage) chat.add(message);
                            }
                        }

                        public void onError(RongIMClient.ErrorCode errorCode) {
                        }
                    });
            return chat.size() == 2;
        }, 20);
        List<Message> invitations = new ArrayList<>(chat);
        // Sorting by begin time, newest first, puts the current invitation at index 0 and the
        // expired one at index 1, whatever order the IM service returned them in.
        invitations.sort((a, b) -> Long.compare(((ManyDishesMessage) b.getContent()).getBeginTime(), ((ManyDishesMessage) a.getContent()).getBeginTime()));
        ManyDishesTemplate template = new ManyDishesTemplate();
        View bubble = template.newView(main, null);
        TextView time = bubble.findViewById(R.id.tv_time);
        // Bound to the current invitation, the bubble starts a countdown whose label begins with
        // the prefix the await checks for.
        template.bindView(bubble, 0, (ManyDishesMessage) invitations.get(0).getContent(), new UIMessage(invitations.get(0)));
        await("the countdown", () -> time.getText().toString().startsWith("进入点餐"), 20);
        // the list scrolls and the bubble's view shows the expired invitation
        template.bindView(bubble, 1, (ManyDishesMessage) invitations.get(1).getContent(), new UIMessage(invitations.get(1)));
        await("the bubble's state", () -> "已失效".equals(time.getText().toString()), 20);
        // Three idle seconds would let a countdown still running from the first bind overwrite the
        // label; the text stays on the expired label only if rebinding stopped it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("已失效", time.getText().toString());
    }

    /** Bob opens a room and invites Ann to it as the invite screen does; returns the room. */
    private String invite(long beginTime) throws Exception {
        // A nanosecond-based name gives every call its own room, so the two invites of one test
        // never share a room.
        String room = "room" + System.nanoTime();
        // Bob joins his room before inviting, as a host does on the invite screen.
        bob.joinRoom(room, false);
        // The user list holds Bob first and Ann second, and it is put into the content as a string
        // in the userS field, the same shape the app's own invitations carry.
        JSONArray users = new JSONArray().put(new JSONObject().put("userId", bob.userId).put("displayName", "Bob").put("portrait", ""))
                .put(new JSONObject().put("userId", ann.getObjectId()).put("displayName", "Ann").put("portrait", ""));
        // Publishing through Bob's peer makes the message arrive as a private app:ManyDishes from
        // Bob; beginTime decides whether Ann's app treats it as live or expired.
        bob.call("message_private_publish", new JSONObject().put("fromUserId", bob.userId)
                .put("toUserIds", new JSONArray().put(ann.getObjectId())).put("objectName", "app:ManyDishes")
                .put("content", new JSONObject().put("storeName", "示例餐厅").put("type", "delicacy").put("storeId", "8INg3uwuj5")
                        .put("userS", users.toString()).put("roomId", room).put("invitedUserId", bob.userId)
                        .put("beginTime", beginTime).put("service_price", 20).put("delivery_price", 5)));
        return room;
    }
}
