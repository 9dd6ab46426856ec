/*
 * Shows and edits the settings of one group chat: it reads a group id and a conversation type from
 * the launching intent, loads the group's info and member list through ImDataManager, and fills
 * the header, name, notice, the pin and do-not-disturb switches and a member grid. Clicks on the
 * rows open edit screens or confirmation dialogs. Their results come back through
 * onActivityResult, which saves the change on the server, then sends a RongIM group notification
 * or command message and a local broadcast. Receivers registered in initData patch or reload the
 * screen when such broadcasts name this group, and onDestroy unregisters them by the same keys.
 * groupInfo and members are filled only when the asynchronous loads succeed, and click handlers
 * read them afterwards.
 */
package com.ts.hongmenyan.user.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.kyleduo.switchbutton.SwitchButton;
import com.luck.picture.lib.entity.LocalMedia;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.dine.ui.MyGridView;
import com.ts.hongmenyan.user.im.adapter.GroupMemberAdapter;
import com.ts.hongmenyan.user.im.cache.ImDataManager;
import com.ts.hongmenyan.user.im.common.broadcast.BroadcastHelper;
import com.ts.hongmenyan.user.im.helper.ConversationSettingUtil;
import com.ts.hongmenyan.user.im.helper.ImagePicker;
import com.ts.hongmenyan.user.im.model.GroupInfo;
import com.ts.hongmenyan.user.im.model.GroupMember;
import com.ts.hongmenyan.user.im.view.ConfirmDialogManager;
import com.ts.hongmenyan.user.im.view.SelectableRoundedImageView;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;
import com.ts.hongmenyan.user.util.ToastUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.CommandMessage;
import io.rong.message.GroupNotificationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;

/**
 * Acts as its own listener for view clicks, switch changes, the member grid's add and delete
 * actions and the image-source sheet buttons. Because one object serves many sources, each
 * callback dispatches on a view id or on the button text.
 */
public class GroupDetailActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, GroupMemberAdapter.MemberActionListener, PromptButtonListener {

    private SelectableRoundedImageView headerImage;
    private TextView groupNameView;
    private SwitchButton notifySwitch;
    private SwitchButton topSwitch;
    private GroupMemberAdapter memberAdapter;
    private MyGridView memberGrid;
    /**
     * Group id taken from the "TargetId" extra. Server calls, RongIM calls and the receivers' id
     * checks all use it.
     */
    private String targetId;
    private GroupInfo groupInfo;
    private Conversation.ConversationType conversationType;
    private LinearLayout cleanLayout;
    private Button quitButton;
    private Button dismissButton;
    /**
     * Row id (objectId) of the current user's member entry, set by updateMemberGrid. The nickname
     * edit in onActivityResult looks up and updates the member by this id and finds the grid cell
     * with it.
     */
    private String selfMemberId;
    /**
     * Holds the picked file's path first. After the upload it holds the "path" value of the first
     * upload entry, which is then stored as the portrait URI, saved on the server and sent in the
     * notification.
     */
    private String picturePath;
    /**
     * The media item picked for the portrait; the upload success path reads it again to show the
     * local compressed file.
     */
    private LocalMedia selectedMedia;
    private LinearLayout announcementLayout;
    private LinearLayout displayNameLayout;
    private TextView displayNameView;
    private LinearLayout portraitLayout;
    private LinearLayout nameLayout;
    /**
     * The current user's nickname in this group, filled by updateMemberGrid or by the nickname
     * edit. It is sent as operatorNickname in every notification extra built here and passed to
     * the notice, quit and member-selection screens.
     */
    private String displayName;
    private boolean hasTargetId;
    private boolean isManager = false;
    private TextView announcementView;
    private List<GroupMember> members;
    /**
     * Upload entries for OssUploader, each a map with path, format, localPath and key. The list
     * lives across picks, so the "icon" entry is removed before a new one is added.
     */
    private List<Map<String, String>> uploadParams = new ArrayList<>();

    /**
     * Runs on the main looper. Messages whose what is 0 or 4 switch the loading dialog to the
     * upload error; any other what is ignored.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                case 4:
                    // 上传失败
                    loadingDialog.showError("上传失败");
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail_group;
    }

    /**
     * Binds every view, then reads the intent extras. Both loads start only when a non-empty
     * TargetId was passed; otherwise the views keep their layout defaults and groupInfo stays
     * null.
     */
    @Override
    protected void initViews() {
        setTitleText("群组信息");
        topSwitch = (SwitchButton) findViewById(R.id.sw_group_top);
        notifySwitch = (SwitchButton) findViewById(R.id.sw_group_notfaction);
        cleanLayout = (LinearLayout) findViewById(R.id.group_clean);
        memberGrid = (MyGridView) findViewById(R.id.gridview);
        headerImage = (SelectableRoundedImageView) findViewById(R.id.group_header);
        displayNameLayout = (LinearLayout) findViewById(R.id.group_displayname);
        displayNameView = (TextView) findViewById(R.id.group_displayname_text);
        groupNameView = (TextView) findViewById(R.id.group_name);
        quitButton = (Button) findViewById(R.id.group_quit);
        dismissButton = (Button) findViewById(R.id.group_dismiss);
        portraitLayout = (LinearLayout) findViewById(R.id.ll_group_port);
        nameLayout = (LinearLayout) findViewById(R.id.ll_group_name);
        announcementView = (TextView) findViewById(R.id.tv_group_announcement);
        announcementLayout = (LinearLayout) findViewById(R.id.group_announcement);

        targetId = this.getIntent().getStringExtra("TargetId");
        // Read separately from the id; the kick and notice receivers act only when this is GROUP,
        // while the send calls use it as given.
        conversationType = (Conversation.ConversationType) this.getIntent().getSerializableExtra("conversationType");
        if (!TextUtils.isEmpty(targetId))
            hasTargetId = true;
        if (hasTargetId) {
            loadGroupInfo();
            loadMembers();
        }
    }

    /**
     * Fetches the group from ImDataManager. A null result or a failure leaves the previous
     * groupInfo and the views untouched. The portrait-update receiver calls this again to redraw
     * the header and the switches.
     */
    private void loadGroupInfo() {
        ImDataManager.getInstance().getGroupInfo(targetId, new ImDataManager.ResultCallback<GroupInfo>() {
            @Override
            public void onSuccess(GroupInfo data) {
                if (data != null) {
                    groupInfo = data;
                    refreshGroupInfo();
                }
            }

            // Failures are dropped, so the screen keeps whatever it showed.
            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * A null or empty result is ignored and the grid keeps its old contents; otherwise the result
     * replaces members and the grid is rebuilt. The member-change and kick receivers reuse this to
     * reload.
     */
    private void loadMembers() {
        ImDataManager.getInstance().getGroupMembers(targetId, new ImDataManager.ResultCallback<List<GroupMember>>() {
            @Override
            public void onSuccess(List<GroupMember> result) {
                if (result != null && result.size() > 0) {
                    members = result;
                    updateMemberGrid();
                }
            }

            @Override
            public void onFailure(String errMsg) {

            }
        });
    }

    /**
     * Copies groupInfo into the views, asks RongIM for the pin and do-not-disturb states, then
     * sets up the manager controls. It needs groupInfo to be non-null, so it runs only from the
     * load callback.
     */
    private void refreshGroupInfo() {
        // The raw portrait string is compared with the header's indexTag tag; the image loads only
        // when they differ.
        String portraitUri = groupInfo.getPortraitUri().toString();
        if (!portraitUri.equals(headerImage.getTag(R.id.indexTag))) {
            // The portrait URL goes through OssUploader.getStyledUrl before Glide loads it into
            // the rounded header, and the styled URL becomes the new tag.
            String optimizedUrl = OssUploader.getStyledUrl(portraitUri);
            GlideImageLoader.loadRoundedUrl(context, optimizedUrl, headerImage);
            headerImage.setTag(R.id.indexTag, optimizedUrl);
        }

        groupNameView.setText(groupInfo.getName());
        announcementView.setText(groupInfo.getNotice());
        // Both state lookups are skipped when RongIM has no instance, leaving the switches as they
        // were.
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().getConversation(Conversation.ConversationType.GROUP, groupInfo.getGroupId(), new RongIMClient.ResultCallback() {
                // A null conversation leaves the pin switch as it is; otherwise the switch mirrors
                // isTop.
                public void applyTopState(Conversation result) {
                    if (result != null) {
                        if (result.isTop()) {
                            topSwitch.setChecked(true);
                        } else {
                            topSwitch.setChecked(false);
                        }
                    }
                }

                @Override
                public void onSuccess(Object o) {
                    // The untyped callback delivers Object, which is cast to Conversation here.
                    applyTopState((Conversation) o);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });

            RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.GROUP,
                    groupInfo.getGroupId(), new RongIMClient.ResultCallback() {
                        public void applyNotifyState(Conversation.ConversationNotificationStatus status) {
                            // Only DO_NOT_DISTURB checks the switch; any other status, null
                            // included, unchecks it.
                            if (status == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                                notifySwitch.setChecked(true);
                            } else {
                                notifySwitch.setChecked(false);
                            }
                        }

                        @Override
                        public void onSuccess(Object o) {
                            applyNotifyState((Conversation.ConversationNotificationStatus) o);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                        }
                    });

        }
        // isManager is only ever set to true here, so a later refresh never takes manager rights
        // away. updateMemberGrid reads isManager when it builds the adapter. If the member list
        // arrived before the group info, the grid was built with false and is rebuilt here.
        if (groupInfo.getRoleId().equals(AppConfig.currentUserId)) {
            isManager = true;
            updateMemberGrid();
            dismissButton.setVisibility(View.VISIBLE);
            quitButton.setVisibility(View.GONE);
            announcementLayout.setVisibility(View.VISIBLE);
        } else {
            // Non-managers see the notice row too, and the dismiss and quit buttons keep their
            // layout visibility.
            announcementLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        quitButton.setOnClickListener(this);
        dismissButton.setOnClickListener(this);
        cleanLayout.setOnClickListener(this);
        announcementLayout.setOnClickListener(this);
        topSwitch.setOnCheckedChangeListener(this);
        notifySwitch.setOnCheckedChangeListener(this);
        portraitLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        displayNameLayout.setOnClickListener(this);
        registerReceivers();
    }

    @Override
    protected void initListeners() {
    }

    /**
     * Builds a three-button sheet. The two source buttons use this activity as their listener and
     * are told apart by their text in onClick(PromptButton); the cancel button has no listener.
     */
    private void showImagePicker() {
        PromptButton cancel = new PromptButton("取消", null);
        cancel.setTextColor(Color.parseColor("#0076ff"));
        PromptButton browseGallery = new PromptButton("浏览相册", this);
        browseGallery.setTextColor(Color.parseColor("#0076ff"));
        PromptButton openCamera = new PromptButton("优雅拍照", this);
        openCamera.setTextColor(Color.parseColor("#0076ff"));
        // Sets the sheet title's size to 12 and its colour to gray before showing it.
        loadingDialog.getAlertDefaultBuilder().textSize(12.0F).textColor(Color.GRAY);
        loadingDialog.showAlertSheet("请选择图片来源", true, cancel, browseGallery, openCamera);
    }

    @Override
    public void onClick(PromptButton item) {
        switch (item.getText()) {
            case "优雅拍照":
                ImagePicker.openCamera(this);
                break;
            case "浏览相册":
                ImagePicker.openGallery(this, 1);
                break;
            case "取消":
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            BroadcastHelper.getInstance(context).unregister("update_group_name");
            BroadcastHelper.getInstance(context).unregister("update_group_member");
            BroadcastHelper.getInstance(context).unregister("group_dismiss");
            BroadcastHelper.getInstance(context).unregister("update_group_portraitUri");
            BroadcastHelper.getInstance(context).unregister("update_group_notice");
            BroadcastHelper.getInstance(context).unregister("GROUP_KICKED_MYSELF");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Payloads arrive in the "String" extra. The member, dismiss and portrait receivers expect a
     * bare group id, while the name, notice and kick receivers parse a JSON object.
     */
    private void registerReceivers() {
        // 更新群名称 广播接收器
        BroadcastHelper.getInstance(context).register("update_group_name", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                if (data != null) {
                    // The JSON uses the boatId and boatName keys, the same keys the rename flow in
                    // onActivityResult puts in its broadcast.
                    JSONObject jsonObject = JSONObject.parseObject(data.getStringExtra("String"));
                    String id = jsonObject.getString("boatId");
                    String boatName = jsonObject.getString("boatName");
                    // The cached group is renamed for any id received, but the visible name
                    // changes only when the saved group's id equals this screen's targetId.
                    ImDataManager.getInstance().getGroupInfo(id, new ImDataManager.ResultCallback<GroupInfo>() {
                        @Override
                        public void onSuccess(GroupInfo group) {
                            if (group != null) {
                                group.setName(boatName);
                                ImDataManager.getInstance().updateGroupInfoCache(group.getGroupId(), group, new ImDataManager.ResultCallback<GroupInfo>() {
                                    @Override
                                    public void onSuccess(GroupInfo data) {
                                        if (data.getGroupId() != null && data.getGroupId().equals(targetId)) {
                                            groupNameView.setText(boatName);
                                        }
                                    }

                                    @Override
                                    public void onFailure(String msg) {

                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(String msg) {

                        }
                    });
                }
            }
        });
        // 你被踢出群聊 广播接收器
        BroadcastHelper.getInstance(context).register("GROUP_KICKED_MYSELF", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                // Expects operation and targetId keys. Only a Kicked operation on this group, in a
                // GROUP conversation, reloads the member list.
                JSONObject jsonObject = JSONObject.parseObject(data.getStringExtra("String"));
                String kickedGroupId = jsonObject.getString("targetId");
                if (jsonObject.getString("operation").equals("Kicked") && kickedGroupId.equals(targetId) && conversationType == Conversation.ConversationType.GROUP) {
                    loadMembers();
                }
            }
        });
        // 群成员变动 广播接收器
        BroadcastHelper.getInstance(context).register("update_group_member", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                if (data != null) {
                    // The local variable shadows the field, so the comparison uses
                    // GroupDetailActivity.this.targetId.
                    String targetId = data.getStringExtra("String");
                    if (targetId != null && targetId.equals(GroupDetailActivity.this.targetId)) {
                        loadMembers();
                    }
                }
            }
        });
        // 群解散 广播接收器
        BroadcastHelper.getInstance(context).register("group_dismiss", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                if (data != null) {
                    String targetId = data.getStringExtra("String");
                    if (targetId != null && targetId.equals(GroupDetailActivity.this.targetId)) {

                    }
                }
            }
        });
        // 群头像更新 广播接收器
        BroadcastHelper.getInstance(context).register("update_group_portraitUri", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                // A matching id reloads the group info, which reruns refreshGroupInfo and with it
                // the pin and do-not-disturb lookups.
                String targetId = data.getStringExtra("String");
                if (targetId != null && targetId.equals(GroupDetailActivity.this.targetId)) {
                    loadGroupInfo();
                }
            }
        });
        // 更新群公告 广播接收器
        BroadcastHelper.getInstance(context).register("update_group_notice", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                if (data != null) {
                    // Expects boatId and notice keys. Only the notice text on screen changes;
                    // groupInfo is not updated here.
                    JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(data.getStringExtra("String"));
                    String id = jsonObject.getString("boatId");
                    if (id.equals(targetId) && conversationType == Conversation.ConversationType.GROUP) {
                        announcementView.setText(jsonObject.getString("notice"));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_group_name:// 群名称
                if (isManager) {
                    // Request code 1 routes the edited name back to onActivityResult, where it is
                    // read from the "data" extra.
                    Intent groupNameIntent = new Intent(this, NoteInformationActivity.class);
                    groupNameIntent.putExtra("nickname", groupInfo.getName());
                    groupNameIntent.putExtra("title", "修改群名称");
                    startActivityForResult(groupNameIntent, 1);
                }
                break;
            case R.id.ll_group_port:// 群头像
                if (isManager) {
                    showImagePicker();
                }
                break;
            case R.id.group_announcement:// 群公告
                // Passes the notice screen the group's fields plus the user's nickname; the
                // conversation type goes as its int value.
                Intent intentGroupNotice = new Intent(context, GroupNoticeActivity.class);
                intentGroupNotice.putExtra("conversationType", Conversation.ConversationType.GROUP.getValue());
                intentGroupNotice.putExtra("targetId", targetId);
                intentGroupNotice.putExtra("announcement", groupInfo.getNotice());
                intentGroupNotice.putExtra("name", groupInfo.getName());
                intentGroupNotice.putExtra("timestamp", groupInfo.getTimestamp());
                intentGroupNotice.putExtra("roleId", groupInfo.getRoleId());
                intentGroupNotice.putExtra("displayName", displayName);
                intentGroupNotice.putExtra("portraitUri", groupInfo.getPortraitUri().toString());
                startActivity(intentGroupNotice);
                break;
            case R.id.group_displayname:// 群昵称
                // Request code 2 brings the new nickname back to onActivityResult in the "data"
                // extra.
                Intent intent = new Intent(this, NoteInformationActivity.class);
                intent.putExtra("nickname", displayName);
                intent.putExtra("title", "本群内昵称");
                startActivityForResult(intent, 2);
                break;
            case R.id.group_dismiss:// 解散群
                // After confirmation the group is dismissed on the server. Then local messages are
                // cleared, the conversation is removed, group sync is reset, GROUP_LIST_UPDATE is
                // broadcast and ImActivity is started with FLAG_ACTIVITY_CLEAR_TOP, which finishes
                // the activities above an existing instance. Each step runs only inside the
                // previous step's success callback, so a false result or a RongIM error ends the
                // chain with no message.
                ConfirmDialogManager.getInstance().show(context, "提示",
                        getString(R.string.confirm_dismiss_group), new ConfirmDialogManager.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                // 解散群组
                                ImDataManager.getInstance().dismissGroup(targetId, "", new ImDataManager.ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean result) {
                                        if (result) {
                                            // 清除群聊天信息
                                            RongIM.getInstance().clearMessages(Conversation.ConversationType.GROUP, targetId, new RongIMClient.ResultCallback() {
                                                // onSuccess delivers Object, which is cast to
                                                // Boolean and passed here; the next step does not
                                                // read the value.
                                                public void onConversationCleared(Boolean result) {
                                                    RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, targetId, new RongIMClient.ResultCallback() {
                                                        public void onConversationRemoved(Boolean result) {
                                                            ImDataManager.getInstance().resetSyncState(false);
                                                            BroadcastHelper.getInstance(context).sendBroadcast("GROUP_LIST_UPDATE");
                                                            Intent intent = new Intent(GroupDetailActivity.this, ImActivity.class);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            startActivity(intent);
                                                        }

                                                        @Override
                                                        public void onSuccess(Object o) {
                                                            onConversationRemoved((Boolean) o);
                                                        }

                                                        @Override
                                                        public void onError(RongIMClient.ErrorCode errorCode) {
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onSuccess(Object o) {
                                                    onConversationCleared((Boolean) o);
                                                }

                                                @Override
                                                public void onError(RongIMClient.ErrorCode errorCode) {
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onFailure(String errMsg) {
                                        ToastUtil.showError("操作失败!");
                                    }
                                });
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;
            case R.id.group_quit:   // 退出群聊
                // Same cleanup chain as dismiss, but the server call is quitGroup and it also
                // sends the user's nickname.
                ConfirmDialogManager.getInstance().show(context, "提示", getString(R.string.confirm_quit_group), new ConfirmDialogManager.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // 退出群组
                        ImDataManager.getInstance().quitGroup(targetId, displayName, "", new ImDataManager.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean result) {
                                if (result) {
                                    // 清除群聊天信息
                                    RongIM.getInstance().clearMessages(Conversation.ConversationType.GROUP, targetId, new RongIMClient.ResultCallback() {
                                        public void onConversationCleared(Boolean result) {
                                            RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, targetId, new RongIMClient.ResultCallback() {
                                                public void onConversationRemoved(Boolean result) {
                                                    ImDataManager.getInstance().resetSyncState(false);
                                                    BroadcastHelper.getInstance(context).sendBroadcast("GROUP_LIST_UPDATE");
                                                    Intent intent = new Intent(GroupDetailActivity.this, ImActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                }

                                                @Override
                                                public void onSuccess(Object o) {
                                                    onConversationRemoved((Boolean) o);
                                                }

                                                @Override
                                                public void onError(RongIMClient.ErrorCode errorCode) {
                                                }
                                            });
                                        }

                                        @Override
                                        public void onSuccess(Object o) {
                                            onConversationCleared((Boolean) o);
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(String errMsg) {
                                ToastUtil.showError("操作失败!");
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
            case R.id.group_clean: // 清空聊天记录
                // The row stays unclickable while the dialog is open, so a second tap cannot stack
                // another dialog. It is re-enabled on both clear results and on onCancel.
                cleanLayout.setClickable(false);
                ConfirmDialogManager.getInstance().show(context, "提示",
                        getString(R.string.clean_group_chat_history), new ConfirmDialogManager.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                if (RongIM.getInstance() != null && groupInfo != null) {
                                    // Clears only the local message history of this group; the
                                    // conversation itself is kept.
                                    RongIM.getInstance().clearMessages(Conversation.ConversationType.GROUP, groupInfo.getGroupId(), new RongIMClient.ResultCallback() {
                                        public void handleClearResult(Boolean result) {
                                            cleanLayout.setClickable(true);
                                            ToastUtil.showToast(getString(R.string.clear_success));
                                        }

                                        @Override
                                        public void onSuccess(Object o) {
                                            handleClearResult((Boolean) o);
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {
                                            cleanLayout.setClickable(true);
                                            ToastUtil.showError(getString(R.string.clear_failure));
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onCancel() {
                                cleanLayout.setClickable(true);
                            }
                        });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The size limit is 5 * 1024 * 1024 = 5,242,880 bytes. The list is built for every
            // request code, but only the ImagePicker.REQUEST_CODE case reads it.
            List<LocalMedia> list = CommonUtil.getSelectedMedia(this, data, 5 * 1024 * 1024L);
            switch (requestCode) {
                case 1:
                    // The rename is confirmed in a dialog first; cancelling leaves the server and
                    // the screen unchanged.
                    ConfirmDialogManager.getInstance().show(this, "提示", "您确定要修改群名称吗？", new ConfirmDialogManager.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // Concatenating with "" turns a missing extra into the text "null"
                            // instead of a null reference.
                            final String name = "" + data.getStringExtra("data");
                            // Fetches a fresh GroupInfo, renames it and saves it through
                            // refreshGroupOnServer, passing the new name and a null portrait.
                            ImDataManager.getInstance().getGroupInfo(targetId, new ImDataManager.ResultCallback<GroupInfo>() {
                                @Override
                                public void onSuccess(GroupInfo group) {
                                    if (group != null) {
                                        group.setName(name);
                                        ImDataManager.getInstance().refreshGroupOnServer(groupInfo.getGroupId(), group, name, null, new ImDataManager.ResultCallback<GroupInfo>() {
                                            @Override
                                            public void onSuccess(GroupInfo data) {
                                                // After the server save the name view updates, a
                                                // Rename notification carrying boatName and boatId
                                                // goes to the chat, and once it is sent the same
                                                // JSON is broadcast as update_group_name, which the
                                                // receiver above uses to update the cache.
                                                groupNameView.setText(name);
                                                JSONObject extra = new JSONObject();
                                                extra.put("operatorNickname", displayName);
                                                extra.put("boatName", name);
                                                extra.put("boatId", groupInfo.getGroupId());
                                                // The notification text embeds the new name; for
                                                // example, renaming to 晚餐 gives 群主将群名称修改为【晚餐】.
                                                GroupNotificationMessage changeNameMsg = GroupNotificationMessage.obtain(AppConfig.currentUserId, "Rename", "", "群主将群名称修改为【" + name + "】");
                                                changeNameMsg.setExtra(extra.toJSONString());
                                                RongIM.getInstance().sendMessage(conversationType, targetId, changeNameMsg, null, null, new RongIMClient.SendMessageCallback() {
                                                    public void onMessageSent(Integer messageId) {
                                                        BroadcastHelper.getInstance(context).sendBroadcast("update_group_name", extra.toJSONString());
                                                    }

                                                    @Override
                                                    public void onSuccess(Integer o) {
                                                        onMessageSent(o);
                                                    }

                                                    @Override
                                                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailure(String msg) {

                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFailure(String msg) {

                                }
                            });
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    break;
                case 2:
                    // The member is looked up by selfMemberId, so updateMemberGrid must already
                    // have found the current user in the member list.
                    displayName = data.getStringExtra("data");
                    ImDataManager.getInstance().getGroupMember(selfMemberId, new ImDataManager.ResultCallback<GroupMember>() {
                        @Override
                        public void onSuccess(GroupMember member) {
                            member.setDisplayName(displayName);
                            // After the save, the nickname row and the user's grid cell are
                            // updated, and an updateGroupMemberInfo command message with the saved
                            // member as JSON goes to the chat.
                            ImDataManager.getInstance().updateGroupMember(targetId, selfMemberId, member, "bnickName", new ImDataManager.ResultCallback<GroupMember>() {
                                @Override
                                public void onSuccess(GroupMember data) {
                                    displayNameView.setText(displayName);
                                    // Only the first member whose row id equals selfMemberId is
                                    // updated, and only that grid cell is redrawn through
                                    // refreshItemAt.
                                    for (int i = 0; i < members.size(); i++) {
                                        if (members.get(i).getObjectId().equals(selfMemberId)) {
                                            members.get(i).setDisplayName(displayName);
                                            memberAdapter.refreshItemAt(memberGrid, i);
                                            break;
                                        }
                                    }
                                    JSONObject extra = new JSONObject();
                                    extra.put("operatorNickname", displayName);
                                    extra.put("groupMember", JSONObject.toJSONString(data));
                                    extra.put("groupMemberId", selfMemberId);
                                    extra.put("fromConversationId", targetId);
                                    // The command's extra names the operator, the serialized
                                    // member, its row id and the group; the send callbacks do
                                    // nothing with the result.
                                    CommandMessage commandMessage = CommandMessage.obtain("updateGroupMemberInfo", extra.toJSONString());
                                    RongIM.getInstance().sendMessage(conversationType, targetId, commandMessage, null, null, new RongIMClient.SendMessageCallback() {
                                        @Override
                                        public void onSuccess(Integer o) {
                                            onMessageSent(o);
                                        }

                                        @Override
                                        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                                        }

                                        public void onMessageSent(Integer messageId) {

                                        }
                                    });
                                }

                                @Override
                                public void onFailure(String msg) {

                                }
                            });
                        }

                        @Override
                        public void onFailure(String msg) {

                        }
                    });
                    break;
                case ImagePicker.REQUEST_CODE:
                    // An empty selection, or an uncompressed first item, shows no dialog; otherwise
                    // only the first picked item is used.
                    if (list.size() > 0 && list.get(0).isCompressed()) {
                        // The portrait change is confirmed in a dialog; cancelling shows nothing
                        // and uploads nothing.
                        ConfirmDialogManager.getInstance().show(context, "提示", "您确定要修改群头像吗？", new ConfirmDialogManager.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                // The loading dialog opens before the upload. It is dismissed
                                // after a successful server save and switched to an error message
                                // if the upload or the save fails.
                                loadingDialog.showLoading("正在上传");
                                selectedMedia = list.get(0);
                                picturePath = selectedMedia.getPath();
                                // Only a compressed pick gets here and adds an upload entry;
                                // entries keyed "icon" are removed first so repeated picks leave one.
                                if (selectedMedia.isCompressed()) {
                                    CommonUtil.removeByKey(uploadParams, "icon");
                                    String compressedPath = selectedMedia.getCompressPath();
                                    Map<String, String> fileParam = new HashMap<>();
                                    // Upload folder and key for the group icon; the format comes
                                    // from the compressed path through CommonUtil.getFileFormat.
                                    fileParam.put("path", "hmy/boat/icon");
                                    fileParam.put("format", CommonUtil.getFileFormat(compressedPath));
                                    fileParam.put("localPath", compressedPath);
                                    fileParam.put("key", "icon");
                                    uploadParams.add(fileParam);
                                }
                                OssUploader.uploadImages(uploadParams, new OssUploader.OssCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // The portrait URI becomes the "path" value of the first
                                        // upload entry as it stands after OssUploader returns. It
                                        // is stored on groupInfo and sent to refreshGroupOnServer
                                        // with a null name.
                                        picturePath = uploadParams.get(0).get("path");
                                        groupInfo.setPortraitUri(Uri.parse(picturePath));
                                        ImDataManager.getInstance().refreshGroupOnServer(groupInfo.getGroupId(), groupInfo, null, picturePath, new ImDataManager.ResultCallback<GroupInfo>() {
                                            @Override
                                            public void onSuccess(GroupInfo data) {
                                                // The header shows the local compressed file instead
                                                // of downloading the uploaded one.
                                                if (selectedMedia.isCompressed()) {
                                                    String compressedPath = selectedMedia.getCompressPath();
                                                    GlideImageLoader.loadRoundedUrl(context, compressedPath, headerImage);
                                                }
                                                if (loadingDialog != null) {
                                                    loadingDialog.showSuccess("上传成功");
                                                    loadingDialog.dismiss();
                                                }
                                                // Other members learn of the change through an
                                                // updatePortraitUri notification whose extra holds
                                                // the new path and the group id.
                                                JSONObject extra = new JSONObject();
                                                extra.put("operatorNickname", displayName);
                                                extra.put("portraitUri", picturePath);
                                                extra.put("groupId", targetId);
                                                GroupNotificationMessage updatePortraitMsg = GroupNotificationMessage.obtain(AppConfig.currentUserId, "updatePortraitUri", "", "群主修改了群头像");
                                                updatePortraitMsg.setExtra(extra.toJSONString());
                                                RongIM.getInstance().sendMessage(conversationType, targetId, updatePortraitMsg, null, null, new RongIMClient.SendMessageCallback() {
                                                    @Override
                                                    public void onSuccess(Integer o) {
                                                        onMessageSent(o);
                                                    }

                                                    @Override
                                                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

                                                    }

                                                    public void onMessageSent(Integer messageId) {

                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailure(String msg) {
                                                loadingDialog.showError("上传失败");
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(Error error) {
                                        loadingDialog.showError("上传失败");
                                    }
                                });
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                    break;
            }
        } else if (resultCode == 100 && data != null) {
            // The result lists the added and removed members. If any member was removed the
            // operation is Kicked, otherwise Add; for example, 2 added and 1 removed sends Kicked.
            List<GroupMember> newAddMembers = (List<GroupMember>) data.getSerializableExtra("newAddMember");
            List<GroupMember> deleteMembers = (List<GroupMember>) data.getSerializableExtra("deleteMember");
            final String groupId = data.getStringExtra("GroupId");
            String showMessage = data.getStringExtra("showMessage");
            // Nothing is sent unless at least one member was added or removed.
            if ((newAddMembers != null && newAddMembers.size() > 0) || (deleteMembers != null && deleteMembers.size() > 0)) {
                JSONObject extra = new JSONObject();
                String operation = (deleteMembers != null && deleteMembers.size() > 0) ? "Kicked" : "Add";
                extra.put("operatorNickname", displayName);
                extra.put("boatId", groupInfo.getGroupId());
                // The showMessage extra from the result becomes the notification text.
                GroupNotificationMessage addMemberMsg = GroupNotificationMessage.obtain(AppConfig.currentUserId, operation, "", showMessage);
                addMemberMsg.setExtra(extra.toJSONString());
                RongIM.getInstance().sendMessage(conversationType, targetId, addMemberMsg, null, null, new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer o) {
                        onMessageSent(o);
                    }

                    @Override
                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                    }

                    public void onMessageSent(Integer messageId) {
                        // Only after a successful send is update_group_member broadcast with
                        // groupId, and the receiver above reloads the members when that id matches
                        // this group.
                        BroadcastHelper.getInstance(context).sendBroadcast("update_group_member", groupId);
                    }
                });
            }
        }
    }

    /**
     * The adapter is rebuilt on every load. The title shows the count, e.g. 12 members gives the
     * group_info text followed by "(12)". The current user is the member whose userId equals
     * AppConfig.currentUserId; selfMemberId keeps that member's row id. The loop stops there when that member has a display name; otherwise it
     * shows "无" and keeps scanning.
     */
    private void updateMemberGrid() {
        if (members != null && members.size() > 0) {
            setTitleText(getString(R.string.group_info) + "(" + members.size() + ")");
            // isManager sets the adapter's manager mode, and this activity is passed as the
            // listener for the grid's add and delete actions.
            memberAdapter = new GroupMemberAdapter(context, members, R.layout.social_chatsetting_gridview_item, isManager, this);
            memberGrid.setAdapter(memberAdapter);
            for (GroupMember member : members) {
                if (member.getUserId().equals(AppConfig.currentUserId)) {
                    selfMemberId = member.getObjectId();
                    if (!TextUtils.isEmpty(member.getDisplayName())) {
                        displayName = member.getDisplayName();
                        displayNameView.setText(displayName);
                        return;
                    } else {
                        displayNameView.setText("无");
                    }
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sw_group_top:
                if (isChecked) {
                    if (groupInfo != null) {
                        ConversationSettingUtil.setConversationTop(context, Conversation.ConversationType.GROUP, groupInfo.getGroupId(), true);
                    }
                } else {
                    if (groupInfo != null) {
                        ConversationSettingUtil.setConversationTop(context, Conversation.ConversationType.GROUP, groupInfo.getGroupId(), false);
                    }
                }
                break;
            case R.id.sw_group_notfaction:
                if (isChecked) {
                    if (groupInfo != null) {
                        ConversationSettingUtil.setDoNotDisturb(context, Conversation.ConversationType.GROUP, groupInfo.getGroupId(), true);
                    }
                } else {
                    if (groupInfo != null) {
                        ConversationSettingUtil.setDoNotDisturb(context, Conversation.ConversationType.GROUP, groupInfo.getGroupId(), false);
                    }
                }
                break;
        }
    }

    // 添加群成员 点击事件
    @Override
    public void onAddClick(GroupMember member, int position) {
        Intent intent = new Intent(this, SelectFriendsActivity.class);
        intent.putExtra("isAddGroupMember", true);
        intent.putExtra("GroupId", groupInfo.getGroupId());
        intent.putExtra("groupName", groupInfo.getName());
        intent.putExtra("displayName", displayName);
        intent.putExtra("maxChecked", 0);
        startActivityForResult(intent, 100);
    }

    // 删除群成员 点击事件
    @Override
    public void onDeleteClick(GroupMember member, int position) {
        Intent intent = new Intent(this, SelectFriendsActivity.class);
        intent.putExtra("isDeleteGroupMember", true);
        intent.putExtra("GroupId", groupInfo.getGroupId());
        intent.putExtra("groupName", groupInfo.getName());
        intent.putExtra("displayName", displayName);
        intent.putExtra("maxChecked", 0);
        startActivityForResult(intent, 100);
    }
}
