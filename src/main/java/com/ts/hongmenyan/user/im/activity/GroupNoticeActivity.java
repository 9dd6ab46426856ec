/*
 * Shows a group's notice with its portrait, name and creation time, all passed in the intent, and
 * lets the owner publish a new notice. Ownership is decided by comparing the roleId extra with the
 * signed-in user id. Publishing fetches the group, saves it with the new notice through
 * ImDataManager, then sends an IM group notification and a local broadcast before closing.
 */
package com.ts.hongmenyan.user.im.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.im.cache.ImDataManager;
import com.ts.hongmenyan.user.im.common.broadcast.BroadcastHelper;
import com.ts.hongmenyan.user.im.model.GroupInfo;
import com.ts.hongmenyan.user.im.view.SelectableRoundedImageView;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;
import com.ts.hongmenyan.user.util.ToastUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.GroupNotificationMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A group's announcement under the group's portrait, name and creation time. The owner (roleId)
 * can edit and publish it: the group is saved with the new notice, the members get an
 * "updateNotice" group notification, and open group screens are told through
 * "update_group_notice".
 */
public class GroupNoticeActivity extends BaseActivity implements View.OnClickListener {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private String displayName;
    private EditText noticeEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_notice;
    }

    @Override
    protected void initViews() {
        setTitleText("群公告");
        // The type arrives as its int value; a missing extra reads as 0.
        conversationType = Conversation.ConversationType.setValue(getIntent().getIntExtra("conversationType", 0));
        targetId = getIntent().getStringExtra("targetId");
        displayName = getIntent().getStringExtra("displayName");
        noticeEdit = (EditText) findViewById(R.id.et_group_notice);
        noticeEdit.setText(getIntent().getStringExtra("announcement"));
        ((TextView) findViewById(R.id.tv_group_notice_name)).setText(getIntent().getStringExtra("name"));
        // The timestamp arrives as a Serializable Long in epoch milliseconds, as Date takes it;
        // without it the time line stays empty.
        Long timestamp = (Long) getIntent().getSerializableExtra("timestamp");
        if (timestamp != null) {
            ((TextView) findViewById(R.id.tv_group_notice_time)).setText(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(timestamp)));
        }
        GlideImageLoader.loadRoundedUrl(context, OssUploader.getStyledUrl(getIntent().getStringExtra("portraitUri")),
                (SelectableRoundedImageView) findViewById(R.id.iv_group_notice_portrait));
    }

    @Override
    protected void initData() {
        // Non-owners see the notice read-only and get no publish button.
        boolean owner = TextUtils.equals(getIntent().getStringExtra("roleId"), AppConfig.currentUserId);
        noticeEdit.setEnabled(owner);
        if (owner) {
            rightTextView.setText("发布");
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setOnClickListener(this);
        }
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void onClick(View v) {
        final String notice = noticeEdit.getText().toString().trim();
        // Clicks are blocked while publishing, so one tap saves once. Only onPublishFailed makes
        // the button clickable again; success finishes the screen.
        rightTextView.setClickable(false);
        ImDataManager.getInstance().getGroupInfo(targetId, new ImDataManager.ResultCallback<GroupInfo>() {
            // Belongs to this click's callback, so a later click starts fresh.
            private boolean saving;

            @Override
            public void onSuccess(GroupInfo group) {
                // The stored copy and then the server's may both arrive; only the first is saved.
                if (saving || group == null) {
                    return;
                }
                saving = true;
                group.setNotice(notice);
                ImDataManager.getInstance().refreshGroupOnServer(targetId, group, null, null, new ImDataManager.ResultCallback<GroupInfo>() {
                    @Override
                    public void onSuccess(GroupInfo data) {
                        // The extra carries the operator's display name, the group id and the
                        // notice for the members' clients.
                        JSONObject extra = new JSONObject();
                        extra.put("operatorNickname", displayName);
                        extra.put("groupId", targetId);
                        extra.put("notice", notice);
                        GroupNotificationMessage message = GroupNotificationMessage.obtain(AppConfig.currentUserId, "updateNotice", "", "群主更新了群公告");
                        message.setExtra(extra.toJSONString());
                        // The message is sent with null callbacks, so a failed send does not stop
                        // the success path.
                        RongIM.getInstance().sendMessage(conversationType, targetId, message, null, null, null);
                        // boatId is added after the message's extra was serialised, so only the
                        // local broadcast carries it, with the same value as groupId.
                        extra.put("boatId", targetId);
                        BroadcastHelper.getInstance(context).sendBroadcast("update_group_notice", extra.toJSONString());
                        ToastUtil.showSuccess("发布成功");
                        finish();
                    }

                    @Override
                    public void onFailure(String errString) {
                        onPublishFailed();
                    }
                });
            }

            @Override
            public void onFailure(String errString) {
                // Once a save has started, a failing later delivery is ignored; the save's own
                // callback reports the outcome.
                if (!saving) {
                    onPublishFailed();
                }
            }
        });
    }

    /**
     * Makes the publish button clickable again and reports the failure, for both the fetch and the
     * save.
     */
    private void onPublishFailed() {
        rightTextView.setClickable(true);
        ToastUtil.showError("发布失败");
    }
}
