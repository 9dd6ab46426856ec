/*
 * Shows another user's profile and, based on the friendship record between the current user and
 * that user, offers to send a friend request, accept one, edit a note name or open a private chat.
 * The target user arrives as a FriendInfo extra. initViews starts a background query for that
 * user's visible post images, and initListeners starts the friendship lookup, which falls back to
 * a plain user lookup when it reports failure. Both lookups feed showProfile, and the friendship
 * result stores a status string that onClick later reads to choose between the invite and agree
 * cloud functions. A successful invite or agreement broadcasts "update_friend", the same action
 * this screen registers for in initData and unregisters in onDestroy.
 */
package com.ts.hongmenyan.user.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.im.adapter.FriendImageAdapter;
import com.ts.hongmenyan.user.im.cache.ImDataManager;
import com.ts.hongmenyan.user.im.common.broadcast.BroadcastHelper;
import com.ts.hongmenyan.user.im.event.ImEventHandler;
import com.ts.hongmenyan.user.im.model.FriendInfo;
import com.ts.hongmenyan.user.im.view.SelectableRoundedImageView;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;
import com.ts.hongmenyan.user.util.ParseUserQueries;
import com.ts.hongmenyan.user.util.ToastUtil;
import com.ts.hongmenyan.user.widget.ClearWriteEditText;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserOnlineStatusInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDetailActivity extends BaseActivity implements View.OnClickListener {
    private SelectableRoundedImageView ivAvatar;
    private TextView tvName;
    private TextView tvRemark;
    private TextView tvSignature;
    private TextView tvCityUserInfo;
    private TextView tvDynamic;
    private TextView tvBirthday;
    private TextView tvContactId;
    private TextView tvExtra;
    private TextView tvOnlineStatus;

    private LinearLayout llNoteName;
    private LinearLayout llDynamic;

    /**
     * User being shown, read from the "friend" parcelable extra in initViews; its user id keys
     * every query and cloud call here.
     */
    private FriendInfo friend;
    /**
     * Value of the "type" extra, 0 when absent; only 1 causes registration with ImEventHandler.
     */
    private int type;
    /**
     * Friendship code as text, set by loadFriendship; onClick sends an invite when it is "30" and
     * an agreement when it is "11", and does nothing for other values.
     */
    private String status;
    /**
     * Name passed to the note editor and used as the chat title: the friendship's remark when set,
     * otherwise the other user's nickname.
     */
    private String nickname;
    /**
     * Note name returned by NoteInformationActivity; the "update_friend" receiver shows it only
     * when non-empty.
     */
    private String remark;
    /**
     * Image URLs from the user's posts, filled by loadDynamicImages and shared by reference with
     * imageAdapter, so the adapter sees additions once notifyDataSetChanged runs.
     */
    private List<String> imageUrls = new ArrayList<>();
    private FriendImageAdapter imageAdapter;
    private GridView gvDynamic;

    private Button btnSend;
    private Button btnAddFriend;
    private ClearWriteEditText etMessage;

    /**
     * Holds only a weak reference to this activity; onDestroy clears its message queue.
     */
    private OnlineStatusHandler onlineStatusHandler = new OnlineStatusHandler(this);
    private String tag = UserDetailActivity.class.getSimpleName();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_detail;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.user_details);
        type = getIntent().getIntExtra("type", 0);
        // Only type 1 registers this screen with ImEventHandler; any other value, including the
        // default 0, skips it.
        if (type == 1) {
            ImEventHandler.getInstance().addActivity(this);
        }
        friend = getIntent().getParcelableExtra("friend");
        ivAvatar = (SelectableRoundedImageView) findViewById(R.id.iv_user_info);
        tvRemark = (TextView) findViewById(R.id.tv_remark_user_info);
        tvSignature = (TextView) findViewById(R.id.tvSignature);
        tvName = (TextView) findViewById(R.id.tv_name_user_info);
        tvCityUserInfo = (TextView) findViewById(R.id.tv_city_user_info);
        tvDynamic = (TextView) findViewById(R.id.tvdynamic);
        tvBirthday = (TextView) findViewById(R.id.tvbirthday);

        btnSend = (Button) findViewById(R.id.bt_send_user_info);
        btnAddFriend = (Button) findViewById(R.id.bt_add_friend);
        etMessage = (ClearWriteEditText) findViewById(R.id.et_user_info);
        tvExtra = (TextView) findViewById(R.id.tv_extra);

        llNoteName = (LinearLayout) findViewById(R.id.ac_ll_note_name);
        gvDynamic = (GridView) findViewById(R.id.gv_user_dynamic);

        llDynamic = (LinearLayout) findViewById(R.id.ac_ll_Dynamic);
        tvContactId = (TextView) findViewById(R.id.contact_below);
        tvOnlineStatus = (TextView) findViewById(R.id.user_online_status);
        // Requires friend to be non-null, because the query reads its user id immediately.
        loadDynamicImages();
    }

    @Override
    protected void initData() {
        btnSend.setOnClickListener(this);
        btnAddFriend.setOnClickListener(this);
        moreImage.setOnClickListener(this);
        llDynamic.setOnClickListener(this);
        llNoteName.setOnClickListener(this);

        gvDynamic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // Listens for "update_friend", which sendFriendRequest and agreeFriendRequest also send;
        // on any non-empty action it shows the remark chosen in the note editor, and keeps the
        // current text when none was chosen.
        BroadcastHelper.getInstance(context).register("update_friend", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!TextUtils.isEmpty(intent.getAction())) {
                    if (remark != null && !remark.equals("")) {
                        tvRemark.setText(remark);
                    }
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        // Without a user id no friendship lookup runs, so the profile fields and action buttons
        // keep their layout state.
        if (friend != null && friend.getUserId() != null) {
            loadFriendship();
        }
        // Wraps the shared imageUrls list, so images the background query adds appear after
        // notifyDataSetChanged.
        imageAdapter = new FriendImageAdapter(context, imageUrls, R.layout.item_user_image);
        gvDynamic.setAdapter(imageAdapter);
    }

    /**
     * Looks up the friendship from the current user to the shown user and configures the screen
     * from it; when that lookup reports failure, it loads the user record instead and offers a
     * friend request unless that record is the current user's own.
     */
    private void loadFriendship() {
        // 设置关系
        ParseUserQueries.queryFriendship(AppConfig.currentUserId, friend.getUserId(),
                new ParseUserQueries.ParseCallback<ParseObject>() {
                    @Override
                    public void onResult(boolean isSuccess, ParseObject response) {
                        if (isSuccess) {
                            // The friend's user record is embedded under "friendId"; showProfile
                            // reads its portrait, nickname and other profile fields.
                            ParseObject friendUser = response.getParseObject("friendId");
                            String remark = response.getString("remark");
                            // 如果好友备注存在，展示备注，否则展示昵称
                            if (TextUtils.isEmpty(remark)) {
                                remark = friendUser.getString("nickname");
                                nickname = remark;
                            } else {
                                nickname = remark;
                            }
                            showProfile(remark, friendUser);
                            // String.valueOf on a missing number yields "null", which matches no
                            // case, so no action views become visible.
                            status = String.valueOf(response.getNumber("status"));
                            String message = response.getString("message");
                            // Codes collapse to the two values onClick checks: 10 and 30 become
                            // "30" (extra text, message box and add button); 11 and 21 become "11"
                            // (message box prefilled with the stored message, plus the add
                            // button); 20 keeps its value and shows the note row and send button.
                            switch (status) {
                                case "10":
                                    status = "30";
                                    tvExtra.setVisibility(View.VISIBLE);
                                    etMessage.setVisibility(View.VISIBLE);
                                    btnAddFriend.setVisibility(View.VISIBLE);
                                    break;
                                case "20":
                                    llNoteName.setVisibility(View.VISIBLE);
                                    llNoteName.setVisibility(View.VISIBLE);
                                    btnSend.setVisibility(View.VISIBLE);
                                    break;
                                case "30":
                                    status = "30";
                                    tvExtra.setVisibility(View.VISIBLE);
                                    etMessage.setVisibility(View.VISIBLE);
                                    btnAddFriend.setVisibility(View.VISIBLE);
                                    break;
                                case "11":
                                    status = "11";
                                    etMessage.setEnabled(true);
                                    etMessage.setVisibility(View.VISIBLE);
                                    etMessage.setText(message);
                                    btnAddFriend.setVisibility(View.VISIBLE);
                                    break;
                                case "21":
                                    status = "11";
                                    etMessage.setEnabled(true);
                                    etMessage.setVisibility(View.VISIBLE);
                                    etMessage.setText(message);
                                    btnAddFriend.setVisibility(View.VISIBLE);
                                    break;
                            }
                        } else {
                            // Fallback when no friendship record comes back: the user's own
                            // nickname becomes the displayed name.
                            ParseUserQueries.queryUser(friend.getUserId(), new ParseUserQueries.ParseCallback<ParseObject>() {
                                @Override
                                public void onResult(boolean isSuccess, ParseObject response) {
                                    // A failed lookup leaves the screen as it is.
                                    if (!isSuccess) {
                                        return;
                                    }
                                    showProfile(response.getString("nickname"), response);
                                    // On your own profile no request controls appear and status
                                    // stays unset.
                                    if (!response.getObjectId().equals(AppConfig.currentUserId)) {
                                        tvExtra.setVisibility(View.VISIBLE);
                                        etMessage.setVisibility(View.VISIBLE);
                                        btnAddFriend.setVisibility(View.VISIBLE);
                                        status = "30";
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Fills the header from a user record; remark is the name shown beside the gender icon, while
     * the nickname line always uses the record's own nickname.
     */
    private void showProfile(final String remark, ParseObject info) {
        String avatar = OssUploader.getStyledUrl(info.getString("portrait"));
        // The view tag caches the last loaded URL, so a repeat call with the same portrait (for
        // example when agreeFriendRequest reruns the lookup) skips the reload.
        if (!avatar.equals(ivAvatar.getTag(R.id.indexTag))) {
            GlideImageLoader.loadRoundedUrl(context, avatar, ivAvatar);
            ivAvatar.setTag(R.id.indexTag, avatar);
        }
        tvName.setText(getString(R.string.ac_contact_nick_name) + " " + info.getString("nickname"));
        // A true gender flag selects the man icon; false or missing selects the woman icon.
        if (info.getBoolean("gender")) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.man);
            // setCompoundDrawables draws with the drawable's own bounds, so they are first set to
            // its minimum size; with the default empty bounds it would draw at zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvRemark.setCompoundDrawables(null, null, drawable, null);
        } else {
            Drawable drawable = context.getResources().getDrawable(R.drawable.woman);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvRemark.setCompoundDrawables(null, null, drawable, null);
        }
        tvRemark.setText(remark);
        tvContactId.setText(getString(R.string.ac_contact_id) + " " + info.getObjectId());
        String province = info.getString("province") == null ? "" : info.getString("province");
        String city = info.getString("city") == null ? "" : info.getString("city");
        // The placeholder appears only when both parts are empty; with province "" and city "X"
        // the text is " X".
        if (province.equals("") && city.equals("")) {
            tvCityUserInfo.setText("暂未填写");
        } else {
            tvCityUserInfo.setText(province + " " + city);
        }
        // 显示生日
        String birthday = info.getDate("birthday") == null ? "" : CommonUtil
                .formatDate(info.getDate("birthday").getTime());
        tvBirthday.setText(birthday);

        // 显示签名
        String signName = info.getString("signName");
        if (!TextUtils.isEmpty(signName)) {
            tvSignature.setText(signName);
        } else {
            tvSignature.setText("【无】主人很懒，什么都木有写！！");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Opens the note editor with the current name; its result comes back through
            // onActivityResult with request code 99.
            case R.id.ac_ll_note_name:
                Intent intent = new Intent(context, NoteInformationActivity.class);
                intent.putExtra("nickname", nickname);
                intent.putExtra("title", "修改备注");
                startActivityForResult(intent, 99);
                break;
            case R.id.bt_add_friend:
                if (status.equals("30")) {
                    String message = etMessage.getText().toString().trim();
                    // A blank request message is replaced by a default greeting that includes the
                    // current user's name.
                    if (TextUtils.isEmpty(message)) {
                        message = "我是" + AppConfig.currentUserName + ",请求添加为好友！";
                    }
                    sendFriendRequest(message);
                } else if (status.equals("11")) {
                    // For "11" the same button calls the agree cloud function instead of sending
                    // an invite.
                    agreeFriendRequest(friend);
                }
                break;
            case R.id.bt_send_user_info:
                // Starts a chat titled with nickname and closes this screen.
                RongIM.getInstance().startPrivateChat(context, friend.getUserId(), nickname);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so any OK result is treated as a returned note name
        // under the "data" extra.
        switch (resultCode) {
            case RESULT_OK:
                remark = data.getExtras().getString("data");
                // ImDataManager records the new remark for this friend, and the field keeps it for
                // the "update_friend" receiver.
                ImDataManager.getInstance().updateRemark(friend, remark);
                break;
        }
    }

    /**
     * Calls the "friendship_invite" cloud function from the current user to the shown user,
     * sending the current user's id, name and portrait as userInfo; on success it resets
     * ImDataManager's sync state and broadcasts "update_friend", and on failure it only shows an
     * error toast.
     */
    private void sendFriendRequest(String message) {
        Map<String, String> user = new HashMap<>();
        user.put("id", AppConfig.currentUserId);
        user.put("name", AppConfig.currentUserName);
        user.put("icon", AppConfig.currentUserPortrait);
        Map<String, Object> params = new HashMap<>();
        params.put("fromUserId", AppConfig.currentUserId);
        params.put("toUserId", friend.getUserId());
        params.put("message", message);
        params.put("userInfo", user);
        params.put("requestUserId", AppConfig.currentUserId);
        // 发送请求
        ParseCloud.callFunctionInBackground("friendship_invite", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (e == null) {
                    ImDataManager.getInstance().resetSyncState(false);
                    BroadcastHelper.getInstance(context).sendBroadcast("update_friend");
                    ToastUtil.showSuccess("好友请求已经发送!");
                } else {
                    ToastUtil.showError("好友请求发送失败!");
                }
            }
        });
    }

    /**
     * Queries the shown user's posts that are not flagged hidden, newest first, fetching only the
     * images field; it appends their URLs to imageUrls and then switches between the image grid
     * and the placeholder text.
     */
    private void loadDynamicImages() {
        ParseObject user = ParseObject.createWithoutData("_User", friend.getUserId());
        ParseQuery<ParseObject> query = new ParseQuery<>("post");
        query.whereEqualTo("author", user);
        query.selectKeys(Arrays.asList("images"));
        query.whereEqualTo("hideFlag", false);
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    // The loop stops early only when the count is exactly 3 after a post; posts
                    // with 2 and then 2 images give 4, and the loop goes on through every post.
                    for (int i = 0; i < objects.size(); i++) {
                        // The images field is cast unchecked to a list of strings, and posts
                        // without it are skipped.
                        List<String> images = (List<String>) objects.get(i).get("images");
                        if (images != null) {
                            for (int j = 0; j < images.size(); j++) {
                                imageUrls.add(images.get(j));
                            }
                            if (imageUrls.size() == 3) {
                                break;
                            }
                        }
                    }
                    // 处理查询结果
                    if (imageUrls.size() > 0) {
                        tvDynamic.setVisibility(View.GONE);
                        gvDynamic.setVisibility(View.VISIBLE);
                        imageAdapter.notifyDataSetChanged();
                    } else {
                        gvDynamic.setVisibility(View.GONE);
                        tvDynamic.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A failed query shows the placeholder text and logs the error, leaving the
                    // grid as laid out.
                    tvDynamic.setVisibility(View.VISIBLE);
                    CommonUtil.logError(tag, e);
                }
            }
        });
    }

    /**
     * Calls the "friendship_agree" cloud function with the same user fields as an invite but no
     * message; on success it resets sync state, broadcasts "update_friend" and reruns
     * initListeners, which repeats the friendship lookup and installs a new adapter over the same
     * imageUrls list.
     */
    private void agreeFriendRequest(FriendInfo friend) {
        Map<String, String> user = new HashMap<>();
        user.put("id", AppConfig.currentUserId);
        user.put("name", AppConfig.currentUserName);
        user.put("icon", AppConfig.currentUserPortrait);
        Map<String, Object> params = new HashMap<>();
        params.put("fromUserId", AppConfig.currentUserId);
        params.put("toUserId", friend.getUserId());
        params.put("userInfo", user);
        params.put("requestUserId", AppConfig.currentUserId);

        ParseCloud.callFunctionInBackground("friendship_agree", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (e == null) {
                    ToastUtil.showSuccess(getString(R.string.agreed_friend));
                    ImDataManager.getInstance().resetSyncState(false);
                    BroadcastHelper.getInstance(context).sendBroadcast("update_friend");
                    initListeners();
                } else {
                    ToastUtil.showError("通过请求发送失败!");
                }
            }
        });
    }

    /**
     * Static, so it holds no implicit reference to the activity; the weak reference lets the
     * activity be collected while messages are queued, and a cleared reference makes handleMessage
     * do nothing.
     */
    private static class OnlineStatusHandler extends Handler {

        private final WeakReference<UserDetailActivity> activityRef;

        public OnlineStatusHandler(UserDetailActivity activity) {
            activityRef = new WeakReference<UserDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                UserDetailActivity activity = activityRef.get();
                if (activity != null) {
                    activity.tvOnlineStatus.setVisibility(View.VISIBLE);
                    // msg.obj must be a UserOnlineStatusInfo, because the cast fails for any other
                    // type.
                    UserOnlineStatusInfo info = (UserOnlineStatusInfo) msg.obj;
                    // A customer status above 1 takes priority: 5 and 6 set device-specific online
                    // texts, and any other value above 1 only makes the view visible without
                    // changing its text.
                    if (info.getCustomerStatus() > 1) {
                        if (info.getCustomerStatus() == 5) {
                            activity.tvOnlineStatus.setText(activity.getString(R.string.ipad_online));
                            activity.tvOnlineStatus.setTextColor(Color.parseColor("#60E23F"));
                        } else if (info.getCustomerStatus() == 6) {
                            activity.tvOnlineStatus.setText(activity.getString(R.string.imac_online));
                            activity.tvOnlineStatus.setTextColor(Color.parseColor("#60E23F"));
                        }
                    } else {
                        // Service status 0 shows offline whatever the platform; otherwise the
                        // platform picks the text: PC and Web share the PC text, iOS and Android
                        // share the phone text, and anything else shows offline.
                        if (info.getServiceStatus() == 0) {
                            activity.tvOnlineStatus.setTextColor(Color.parseColor("#666666"));
                            activity.tvOnlineStatus.setText(R.string.offline);
                        } else if (info != null) {
                            switch (info.getPlatform()) {
                                case Platform_PC:
                                    activity.tvOnlineStatus.setText(R.string.pc_online);
                                    activity.tvOnlineStatus.setTextColor(Color.parseColor("#60E23F"));
                                    break;
                                case Platform_iOS:
                                case Platform_Android:
                                    activity.tvOnlineStatus.setText(R.string.phone_online);
                                    activity.tvOnlineStatus.setTextColor(Color.parseColor("#60E23F"));
                                    break;
                                case Platform_Web:
                                    activity.tvOnlineStatus.setText(R.string.pc_online);
                                    activity.tvOnlineStatus.setTextColor(Color.parseColor("#60E23F"));
                                    break;
                                default:
                                    activity.tvOnlineStatus.setTextColor(Color.parseColor("#666666"));
                                    activity.tvOnlineStatus.setText(R.string.offline);
                                    break;
                            }
                        } else {
                            activity.tvOnlineStatus.setTextColor(Color.parseColor("#666666"));
                            activity.tvOnlineStatus.setText(R.string.offline);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops queued status messages before teardown so handleMessage does not touch views of a
        // destroyed screen.
        onlineStatusHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // An IllegalArgumentException from unregistering is printed and swallowed so that
        // destruction still completes.
        try {
            BroadcastHelper.getInstance(context).unregister("update_friend");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
