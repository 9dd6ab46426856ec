/*
 * Runs the waiting room where a group gathers before ordering together, from intent extras set by
 * the caller. initViews reads the invited user list and room data and registers messageHandler in
 * App.handlers. initListeners then fills the avatar grid and starts a 50-second countdown from
 * beginTime, measured against server time. When the wait ends, the user whose id equals
 * invitedUserId gets an order button. Tapping it checks the chat room has company and broadcasts a
 * BeginDishesMessage with join set. The sender opens DishesActivity once the send succeeds, and
 * the others open it when messageHandler receives that message.
 */
package com.ts.hongmenyan.user.dine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.ts.hongmenyan.user.App;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.im.message.BeginDishesMessage;
import com.ts.hongmenyan.user.im.message.ChatRoomMessage;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;
import com.ts.hongmenyan.user.util.ToastUtil;
import com.ts.hongmenyan.user.widget.CircleImageView;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.ChatRoomMemberInfo;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 等待点餐页
 */
public class WaitDishesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so these room values are shared with any code reading WaitDishesActivity.roomId and
     * friends; sendJoinMessage itself reads roomId this way.
     */
    public static String roomId;
    public static String storeId;
    public static String invitedUserId;
    public static String type;
    /**
     * Defaults to 0 when the "service_price" extra is absent; openDishesPage forwards it, then
     * overrides it with the store's own price.
     */
    private double servicePrice;
    private double deliveryPrice;
    /**
     * Holds objects with "userId" and "portrait" keys, parsed from the "users" extra; initViews
     * drops the current user so every slot shows someone else.
     */
    private JSONArray users = new JSONArray();
    private ParseUser currentUser;
    /**
     * Filled in initListeners before loadMemberPortraits runs, which reads it to recolor members
     * found in the room.
     */
    private Map<String, String> portraits = new HashMap<>();//k:用户ID  v：头像URL
    /**
     * Keyed by the hash of the view being counted down, so a later countdown on timeText can find
     * and cancel the earlier one.
     */
    private SparseArray<CountDownTimer> timers;
    /**
     * Static, so the userId-to-view bindings live at class level rather than per activity
     * instance.
     */
    private static Map<String, CircleImageView> avatarByUserId = new HashMap<>();//可作为userId与其头像载体的绑定容器，而当得到userId时可以找到对应的头像View
    public List<CircleImageView> avatarViews = new ArrayList<>();
    private CircleImageView avatar1, avatar2, avatar3, avatar4, avatar5, avatar6, avatar7, avatar8, avatar9, avatar10,
            avatar11, avatar12, avatar13, avatar14, avatar15;
    private TextView timeText;
    private CircleImageView userIcon;
    private long beginTime;
    /**
     * Stays true until onWaitEnd; onBackPressed reads it to decide whether the user whose id
     * equals invitedUserId may leave.
     */
    private boolean waiting = true;
    BeginDishesMessage beginDishesMessage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wait_dishes;
    }

    @Override
    protected void initViews() {
        // Chat room events reach this page through this handler. In messageHandler, what 0 is a
        // chat room message and what 2 is a begin-dishes message.
        App.handlers.put("WaitDishesActivity", messageHandler);
        setTitleText("等待加入");
        currentUser = ParseUser.getCurrentUser();
        timers = new SparseArray<>();
        timeText = (TextView) findViewById(R.id.tv_time);
        //头像控件
        avatar1 = (CircleImageView) findViewById(R.id.image1);
        avatar2 = (CircleImageView) findViewById(R.id.image2);
        avatar3 = (CircleImageView) findViewById(R.id.image3);
        avatar4 = (CircleImageView) findViewById(R.id.image4);
        avatar5 = (CircleImageView) findViewById(R.id.image5);
        avatar6 = (CircleImageView) findViewById(R.id.image6);
        avatar7 = (CircleImageView) findViewById(R.id.image7);
        avatar8 = (CircleImageView) findViewById(R.id.image8);
        avatar9 = (CircleImageView) findViewById(R.id.image9);
        avatar10 = (CircleImageView) findViewById(R.id.image10);
        avatar11 = (CircleImageView) findViewById(R.id.image11);
        avatar12 = (CircleImageView) findViewById(R.id.image12);
        avatar13 = (CircleImageView) findViewById(R.id.image13);
        avatar14 = (CircleImageView) findViewById(R.id.image14);
        avatar15 = (CircleImageView) findViewById(R.id.image15);
        userIcon = (CircleImageView)findViewById(R.id.iv_user_icon);
        avatarViews.add(avatar1);
        avatarViews.add(avatar2);
        avatarViews.add(avatar3);
        avatarViews.add(avatar4);
        avatarViews.add(avatar5);
        avatarViews.add(avatar6);
        avatarViews.add(avatar7);
        avatarViews.add(avatar8);
        avatarViews.add(avatar9);
        avatarViews.add(avatar10);
        avatarViews.add(avatar11);
        avatarViews.add(avatar12);
        avatarViews.add(avatar13);
        avatarViews.add(avatar14);
        avatarViews.add(avatar15);
        // The entry whose userId matches the logged-in user is removed, so the avatar grid lists
        // only the other participants.
        users = JSONArray.parseArray(getIntent().getStringExtra("users"));
        for(int i = 0; i <  users.size(); i++){
            JSONObject user = users.getJSONObject(i);
            String userId = user.getString("userId");
            if(currentUser.getObjectId().equals(userId)) users.remove(user);
        }
        //获取参数
        roomId = getIntent().getStringExtra("roomId");
        type = getIntent().getStringExtra("type");
        servicePrice = getIntent().getDoubleExtra("service_price", 0);
        deliveryPrice = getIntent().getDoubleExtra("delivery_price", 0);
        storeId = getIntent().getStringExtra("storeId");
        invitedUserId = getIntent().getStringExtra("invitedUserId");
        beginTime = getIntent().getLongExtra("beginTime",0);
    }

    @Override
    public void onBackPressed() {
        // While waiting, only the user whose id equals invitedUserId is kept on the page with a
        // toast; everyone else, and everyone after the wait, leaves normally.
        if(waiting) {
            if(currentUser.getObjectId().equals(invitedUserId)) {
                ToastUtil.showToast("等待中，邀请人无法退出!");
            } else super.onBackPressed();
        } else super.onBackPressed();
    }

    @Override
    public void onHeadLeftButtonClick(View v) {
        onBackPressed();
    }

    @Override
    protected void initData() {
        // timeText is the only view wired to onClick, so tapping the countdown or button text is
        // what starts ordering.
        timeText.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        //头像
        for (int i = 0; i < 15; i++) {
            if( i < users.size()) {
                JSONObject user = users.getJSONObject(i);
                String userId = user.getString("userId");
                String portrait = OssUploader.getStyledUrl(user.getString("portrait"));
                avatarByUserId.put(userId, avatarViews.get(i));
                portraits.put(userId, portrait);
                // Gray marks a user who was invited; loadMemberPortraits and the handler replace
                // it with the full-color portrait once the user is seen in the room.
                GlideImageLoader.loadGrayCircleUrl(context, portrait, avatarViews.get(i));
            }else{
                GlideImageLoader.loadTransformedResource(context, R.drawable.ic_launcher, avatarViews.get(i));
            }
        }
        // Must run after the loop above, because it looks users up in avatarByUserId and
        // portraits, which the loop has just filled.
        loadMemberPortraits();
        CommonUtil.getServerTime(new CommonUtil.TimeCallback() {

            @Override
            public void onResult(boolean ready, final long serverTime) {
                // If the server time cannot be obtained, no countdown starts and waiting stays
                // true.
                if (ready) {
                    // serverTime is supplied by the callback, in the same millisecond scale as
                    // beginTime.
                    long elapsed = serverTime - beginTime;
                    // Example: beginTime 1,000,000 and serverTime 1,012,000 give elapsed 12,000,
                    // so 38,000 ms remain. An elapsed time above 50,000 ends the wait at once.
                    if(elapsed > 50000) {
                        onWaitEnd();
                    } else {
                        final long remaining = 50000 - elapsed;
                        //等待时长
                        CountDownTimer timer = timers.get(timeText.hashCode());
                        if (timer != null) timer.cancel();
                        // Exactly 50,000 elapsed leaves remaining at 0, which takes the else
                        // branch and ends the wait immediately.
                        if (remaining > 0) {
                            CountDownTimer newTimer = new CountDownTimer(remaining, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // Integer division drops the fraction, so 37,999 ms shows as
                                    // 37. The number is enlarged 1.5 times and followed by a plain
                                    // "s".
                                    SpannableString period = new SpannableString(String.valueOf(millisUntilFinished / 1000));
                                    period.setSpan(new RelativeSizeSpan(1.5f), 0, period.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    timeText.setText(period);
                                    timeText.append("s");
                                }

                                @Override
                                public void onFinish() {
                                    onWaitEnd();
                                }
                            }.start();
                            // Stored so a later call to initListeners cancels this timer instead
                            // of running two countdowns on the same text.
                            timers.put(timeText.hashCode(), newTimer);
                        } else {
                            onWaitEnd();
                        }
                    }
                }
            }
        });
    }

    /**
     * Called from the server-time check or the timer's onFinish. The user whose id equals
     * invitedUserId gets an enabled "点餐" button on timeText. Everyone else loses the countdown
     * text and sees their own portrait instead.
     */
    private void onWaitEnd() {
        waiting = false;
        if(invitedUserId.equals(currentUser.getObjectId())) {
            //邀请人
            timeText.setText("点餐");
            userIcon.setVisibility(View.GONE);
            timeText.setEnabled(true);
        } else {
            //其他人
            timeText.setVisibility(View.GONE);
            String portrait = OssUploader.getStyledUrl(currentUser.getString("portrait"));
            GlideImageLoader.loadTransformedUrl(context, portrait, userIcon);
        }
    }

    /**
     * 点餐。
     * 获取聊天室信息，看是否有其他用户加入，如果有，那么流程到下一步，否则提示“还没有好友进入哟!”。
     */
    @Override
    public void onClick(View v) {
        // Asks for up to 20 members in ascending order; only the member count is used here.
        RongIMClient.getInstance().getChatRoomInfo(roomId, 20, ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_ASC, new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                final ChatRoomInfo chatRoomInfo  = (ChatRoomInfo)o;
                if(chatRoomInfo.getMemberInfo().size() > 1) {//至少有2个人
                    //发送打开菜单的消息，发送成功后打开菜单
                    sendJoinMessage();
                } else {
                    ToastUtil.showToast("还没有好友进入哟!");
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                CommonUtil.logError("WaitDishesActivity", e);
            }
        });
    }

    private void sendJoinMessage() {
        // Kept in a field, and join set to true, which is the flag messageHandler checks before
        // other members open the menu.
        beginDishesMessage = new BeginDishesMessage();
        beginDishesMessage.setUserId(AppConfig.currentUserId);
        beginDishesMessage.setPortrait(AppConfig.currentUserPortrait);
        beginDishesMessage.setJoin(true);
        byte[] bytes = beginDishesMessage.encode();
        // The message actually sent is rebuilt from the encoded bytes, so it carries exactly the
        // fields that encode writes.
        BeginDishesMessage beginDishesMessageTemp = new BeginDishesMessage(bytes);
        io.rong.imlib.model.Message message = io.rong.imlib.model.Message.obtain(WaitDishesActivity.roomId, Conversation.ConversationType.CHATROOM, beginDishesMessageTemp);
        // On success the sender opens the dishes page itself. Other members rely on the chat room
        // copy reaching their messageHandler as the begin-dishes case.
        RongIMClient.getInstance().sendMessage(message, "聊天室", "聊天室", new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(io.rong.imlib.model.Message message) {

            }

            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {
                openDishesPage();
            }

            @Override
            public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                CommonUtil.logError("WaitDishesActivity", errorCode);
            }
        });
    }

    private void openDishesPage() {
        // Including open_status and store_Infos fetches those pointed-to rows with the store, so
        // the open_status fields read below are filled. On error or a missing store nothing
        // happens and the user stays on this page.
        ParseQuery<ParseObject> query = new ParseQuery<>("store");
        query.include("open_status");
        query.include("store_Infos");
        query.getInBackground(storeId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null && object != null) {
                    ParseObject store = object;
                    ParseObject open_status = store.getParseObject("open_status");
                    final Intent intent = new Intent(context, DishesActivity.class);
                    intent.putExtra("inviteUser", invitedUserId);
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("type", type);
                    intent.putExtra("dishes",true);
                    intent.putExtra("storeInfo", object);
                    intent.putExtra("service_price", servicePrice);
                    intent.putExtra("delivery_price", deliveryPrice);
                    intent.putExtra("status_en", open_status.getString("com_en_name"));
                    intent.putExtra("status_cn", open_status.getString("com_cn_name"));
                    // Same keys as the two puts above; a later putExtra replaces the value, so the
                    // intent carries the store's prices, not the ones passed into this page.
                    intent.putExtra("service_price", store.getNumber("service_price").doubleValue());
                    intent.putExtra("delivery_price", store.getNumber("delivery_price").doubleValue());
                    // The activity is finished after starting DishesActivity, so back from the
                    // menu does not return to this waiting page.
                    intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    context.startActivity(intent);
                    ((Activity)context).finish();
                }
            }
        });
    }

    /**
     * Bound to the main looper, so the view updates in each case run on the UI thread whatever
     * thread posts the message.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 聊天室消息
                    io.rong.imlib.model.Message roomMessage = (io.rong.imlib.model.Message) msg.obj;
                    ChatRoomMessage chatRoomMessage = (ChatRoomMessage)roomMessage.getContent();
                   //更新头像
                   CircleImageView avatar = avatarByUserId.get(chatRoomMessage.getUserId());
                   if(avatar != null) {
                       String portrait = OssUploader.getStyledUrl(chatRoomMessage.getPortrait());
                       GlideImageLoader.loadTransformedUrl(context, portrait, avatar);
                   }
                    break;
                case 2:// 开始点餐消息
                    io.rong.imlib.model.Message beginMessage = (io.rong.imlib.model.Message) msg.obj;
                    BeginDishesMessage content = (BeginDishesMessage)beginMessage.getContent();
                    // This is how members who did not press the button follow the sender into the
                    // menu; a message with join false is ignored.
                    if(content.getJoin()) openDishesPage();

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Recolors the slots of users who are already in the chat room when the page opens, using the
     * portrait URLs gathered in initListeners. The current user and members without a slot are
     * skipped. Only the first 20 members returned are checked.
     */
    public void loadMemberPortraits(){
        RongIMClient.getInstance().getChatRoomInfo(roomId, 20, ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_ASC, new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                final ChatRoomInfo chatRoomInfo  = (ChatRoomInfo)o;

                //头像
                List<ChatRoomMemberInfo> memberInfos = chatRoomInfo.getMemberInfo();
                for(int i = 0; i < memberInfos.size(); i++) {
                    ChatRoomMemberInfo info = memberInfos.get(i);
                    CircleImageView avatar = avatarByUserId.get(info.getUserId());
                    String url = portraits.get(info.getUserId());
                    if(!currentUser.getObjectId().equals(info.getUserId()) && avatar != null ) {
                        String portrait = OssUploader.getStyledUrl(url);
                        GlideImageLoader.loadTransformedUrl(context, portrait, avatar);
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                CommonUtil.logError("WaitDishesActivity", e);
            }
        });
    }

}
