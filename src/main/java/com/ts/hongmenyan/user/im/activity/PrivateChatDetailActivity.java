/*
 * Shows a user's profile and the settings of the private conversation with that user, and lets the
 * viewer clear the history or delete the contact. When a TargetId extra is present, the profile is
 * loaded from Parse and three RongIM lookups set the top, do-not-disturb and blacklist switches.
 * Switch changes go straight to RongIM or to ConversationSettingUtil. The profile comes from the
 * contacts row when the viewer and target are friends, from the plain user row when they are not,
 * and from AppConfig when the target is the viewer; friend-only controls are hidden in the last
 * two cases.
 */
package com.ts.hongmenyan.user.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.parse.ParseObject;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.im.cache.ImDataManager;
import com.ts.hongmenyan.user.im.helper.ConversationSettingUtil;
import com.ts.hongmenyan.user.im.view.ConfirmDialogManager;
import com.ts.hongmenyan.user.im.view.SelectableRoundedImageView;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;
import com.ts.hongmenyan.user.util.ParseUserQueries;
import com.ts.hongmenyan.user.util.ToastUtil;
import com.ts.hongmenyan.user.widget.ConfirmDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class PrivateChatDetailActivity extends BaseActivity implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {
  private LinearLayout clearHistoryLayout, blacklistLayout;
  private SwitchButton notDisturbSwitch; // 消息免提醒
  private SwitchButton topSwitch; // 设置置顶
  private SwitchButton blacklistSwitch;  // 黑名单开关
  private Conversation.ConversationType conversationType;

  private String targetId;
  /**
   * Object id of the contacts row that links viewer and target. It stays empty until the
   * friendship query succeeds and is passed to removeFriend on delete.
   */
  private String contactId = "";
  private SelectableRoundedImageView avatarView;
  private TextView nameView;
  private TextView idView;
  private TextView nicknameView;
  private Button deleteButton;

  @Override
  protected int getLayoutId() {
    return R.layout.fr_friend_detail;
  }

  @Override
  protected void initViews() {
    setTitleText("用户详情");
    targetId = getIntent().getStringExtra("TargetId");
    conversationType =
        (Conversation.ConversationType) getIntent().getSerializableExtra("conversationType");
    topSwitch = (SwitchButton) findViewById(R.id.sw_freind_top);
    blacklistSwitch = (SwitchButton) findViewById(R.id.sw_freind_blacklist);
    blacklistLayout = (LinearLayout) findViewById(R.id.ll_freind_blacklist);
    notDisturbSwitch = (SwitchButton) findViewById(R.id.sw_friend_notfaction);
    nameView = (TextView) findViewById(R.id.friend_name);
    clearHistoryLayout = (LinearLayout) findViewById(R.id.clean_friend);
    avatarView = (SelectableRoundedImageView) findViewById(R.id.friend_header);
    idView = (TextView) findViewById(R.id.contact_below);
    deleteButton = (Button) findViewById(R.id.bt_del_user_info);
    nicknameView = (TextView) findViewById(R.id.tv_name_user_info);

    // Without a target id no lookups run, and the views keep their layout defaults.
    if (!TextUtils.isEmpty(targetId)) {
      loadAll();
    }
  }

  @Override
  protected void initData() {
    clearHistoryLayout.setOnClickListener(this);
    notDisturbSwitch.setOnCheckedChangeListener(this);
    topSwitch.setOnCheckedChangeListener(this);
    blacklistSwitch.setOnCheckedChangeListener(this);
    deleteButton.setOnClickListener(this);
  }

  /**
   * 初始化会话的置顶、消息提醒和黑名单状态。
   *
   * @param targetId targetId.
   */
  private void loadConversationStatus(String targetId) {
    // The three lookups below are asynchronous and independent of each other; each error callback
    // is empty, so a failed lookup leaves its switch as it was.
    if (targetId != null && RongIM.getInstance() != null) {
      //获取置顶状态
      RongIM.getInstance()
          .getConversation(Conversation.ConversationType.PRIVATE, targetId,
              new RongIMClient.ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                  applyTopState((Conversation) o);
                }

                public void applyTopState(Conversation conversation) {
                  // A null conversation, which can occur when no conversation exists yet, leaves
                  // the top switch untouched.
                  if (conversation != null) {
                    if (conversation.isTop()) {
                      topSwitch.setChecked(true);
                    } else {
                      topSwitch.setChecked(false);
                    }
                  }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
              });
      //获取消息提醒状态
      RongIM.getInstance()
          .getConversationNotificationStatus(Conversation.ConversationType.PRIVATE, targetId,
              new RongIMClient.ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                  applyNotDisturbState((Conversation.ConversationNotificationStatus) o);
                }

                public void applyNotDisturbState(
                    Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                  // Only DO_NOT_DISTURB checks the switch; any other status unchecks it.
                  if (conversationNotificationStatus
                      == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                    notDisturbSwitch.setChecked(true);
                  } else {
                    notDisturbSwitch.setChecked(false);
                  }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
              });

      // 获取该账号是否在黑名单中
      RongIM.getInstance().getBlacklistStatus(targetId, new RongIMClient.ResultCallback() {
        @Override
        public void onSuccess(Object o) {
          applyBlacklistState((RongIMClient.BlacklistStatus) o);
        }

        public void applyBlacklistState(RongIMClient.BlacklistStatus blacklistStatus) {
          if (RongIMClient.BlacklistStatus.IN_BLACK_LIST == blacklistStatus) {
            blacklistSwitch.setChecked(true);
          } else {
            blacklistSwitch.setChecked(false);
          }
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
        }
      });
    }
  }

  @Override
  protected void initListeners() {
    // When viewing someone else, the friendship row is tried first; viewing oneself uses the local
    // AppConfig values.
    if (!targetId.equals(AppConfig.currentUserId)) {
      ParseUserQueries.queryFriendship(AppConfig.currentUserId, targetId,
          new ParseUserQueries.ParseCallback<ParseObject>() {
            @Override
            public void onResult(boolean isSuccess, ParseObject response) {
              if (isSuccess) {
                // Kept so the delete action can remove this exact contacts row.
                contactId = response.getObjectId();
                String cropUrl = OssUploader.getStyledUrl(
                    response.getParseObject("friendId")
                        .getString("portrait"));

                // The view's tag under R.id.indexTag holds the URL last loaded into it, so an
                // unchanged URL is not fetched again; a new URL is loaded and replaces the tag.
                if (!cropUrl.equals(avatarView.getTag(R.id.indexTag))) {
                  GlideImageLoader.loadRoundedUrl(PrivateChatDetailActivity.this.context, cropUrl,
                      avatarView);
                  avatarView.setTag(R.id.indexTag, cropUrl);
                }

                // An empty or missing remark falls back to the friend's nickname as the display
                // name.
                String remark = response.getString("remark");
                if (!TextUtils.isEmpty(remark)) {
                  nameView.setText(remark);
                } else {
                  String nickName = response.getParseObject("friendId")
                      .getString("nickname");
                  nameView.setText(nickName);
                }
                // The ID line shows the friend's user id, not the contacts row id kept in
                // contactId.
                idView.setText(getString(R.string.ac_contact_id)
                    + " "
                    + response.getParseObject("friendId").getObjectId());
                nicknameView.setText(getString(R.string.ac_contact_nick_name)
                    + " "
                    + response.getParseObject("friendId")
                    .getString("nickname"));
              } else {
                // With no friendship row, or a failed query, the friend-only controls are hidden
                // and the public user row is shown instead; if that query also fails, the views
                // stay unchanged.
                hideFriendControls();
                ParseUserQueries.queryUser(targetId,
                    new ParseUserQueries.ParseCallback<ParseObject>() {
                      @Override
                      public void onResult(boolean isSuccess, ParseObject response) {
                        if (isSuccess) {
                          String cropUrl = OssUploader.getStyledUrl(
                              response.getString("portrait"));

                          if (!cropUrl.equals(avatarView.getTag(R.id.indexTag))) {
                            GlideImageLoader.loadRoundedUrl(PrivateChatDetailActivity.this.context,
                                cropUrl, avatarView);
                            avatarView.setTag(R.id.indexTag, cropUrl);
                          }

                          String nickName = response.getString("nickname");
                          nameView.setText(nickName);
                          idView.setText(getString(R.string.ac_contact_id)
                              + " "
                              + response.getObjectId());
                          nicknameView.setText(getString(R.string.ac_contact_nick_name)
                              + " "
                              + response.getString("nickname"));
                        }
                      }
                    });
              }
            }
          });
    } else {
      // When viewing one's own profile, blacklisting or deleting oneself does not apply, so those
      // controls are hidden.
      hideFriendControls();
      String cropUrl = OssUploader.getStyledUrl(AppConfig.currentUserPortrait);

      if (!cropUrl.equals(avatarView.getTag(R.id.indexTag))) {
        GlideImageLoader.loadRoundedUrl(PrivateChatDetailActivity.this.context, cropUrl,
            avatarView);
        avatarView.setTag(R.id.indexTag, cropUrl);
      }

      String nickName = AppConfig.currentUserName;
      nameView.setText(nickName);
      idView.setText(getString(R.string.ac_contact_id) + " " + AppConfig.currentUserId);
      nicknameView.setText(getString(R.string.ac_contact_nick_name) + " " + nickName);
    }
  }

  /**
   * 隐藏黑名单开关和删除按钮
   */
  private void hideFriendControls() {
    // INVISIBLE rather than GONE, so the hidden controls still take up their space in the layout.
    blacklistSwitch.setVisibility(View.INVISIBLE);
    blacklistLayout.setVisibility(View.INVISIBLE);

    deleteButton.setVisibility(View.INVISIBLE);
  }

  /**
   * Starts the profile load and then the three status lookups; both start asynchronous work and
   * return at once.
   */
  private void loadAll() {
    initListeners();
    loadConversationStatus(targetId);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.bt_del_user_info:
        // The dialog is shown only while the screen is not finishing, since showing a dialog on a
        // closing activity fails.
        if ((context != null && !((Activity) context).isFinishing())) {
          final ConfirmDialog dialog = new ConfirmDialog(PrivateChatDetailActivity.this.context,
              R.style.editdialog);
          dialog.setCanceledOnTouchOutside(false);
          dialog.setCancelable(false);
          dialog.show();
          dialog.setTitle("提示");
          dialog.setMessage("删除该联系人，同时删除与该联系人的聊天记录？");
          dialog.setPositiveColor(Color.parseColor("#d9534f"));
          dialog.setNegativeColor(Color.parseColor("#0195ff"));
          dialog.setPositiveText("删除");
          dialog.setNegativeText("取消");
          // The first listener only closes the dialog; the second closes it and starts the
          // deletion.
          dialog.setListeners(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onClick() {
              dialog.dismiss();
            }
          }, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onClick() {
              dialog.dismiss();
              ImDataManager.getInstance()
                  .removeFriend(targetId, contactId, new ImDataManager.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean removed) {
                      // History is cleared and the conversation removed only when removal reports
                      // true; a false result does nothing and shows no message.
                      if (removed) {
                        clearChatHistory();
                        RongIM.getInstance()
                            .removeConversation(Conversation.ConversationType.PRIVATE, targetId,
                                new RongIMClient.ResultCallback() {
                                  @Override
                                  public void onSuccess(Object o) {
                                    onConversationRemoved((Boolean) o);
                                  }

                                  public void onConversationRemoved(Boolean isRemoved) {
                                    ToastUtil.showSuccess("删除成功!");

                                    Intent intent = new Intent(PrivateChatDetailActivity.this,
                                        ImActivity.class);
                                    // If ImActivity is already in the task, CLEAR_TOP closes the
                                    // screens above it, including this one.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                  }

                                  @Override
                                  public void onError(RongIMClient.ErrorCode e) {
                                  }
                                });
                      }
                    }

                    @Override
                    public void onFailure(String errMsg) {
                      ToastUtil.showError("删除失败！");
                    }
                  });
            }
          });
        }
        break;
      case R.id.clean_friend:
        // Blocks repeat taps while the confirm dialog is open; both confirm and cancel make it
        // clickable again.
        clearHistoryLayout.setClickable(false);
        ConfirmDialogManager.getInstance()
            .show(context, "提示", getString(R.string.clean_private_chat_history),
                new ConfirmDialogManager.ConfirmCallback() {
                  @Override
                  public void onConfirm() {
                    clearHistoryLayout.setClickable(true);
                    clearChatHistory();
                  }

                  @Override
                  public void onCancel() {
                    clearHistoryLayout.setClickable(true);
                  }
                });
        break;
    }
  }

  private void clearChatHistory() {
    // Both callbacks make the layout clickable again. After a contact deletion, the clear_success
    // toast is shown as well as the deletion toast.
    if (RongIM.getInstance() != null && targetId != null) {
      RongIM.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, targetId,
          new RongIMClient.ResultCallback() {

            @Override
            public void onSuccess(Object o) {
              onHistoryCleared((Boolean) o);
            }

            public void onHistoryCleared(Boolean aBoolean) {
              clearHistoryLayout.setClickable(true);
              ToastUtil.showSuccess(getString(R.string.clear_success));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
              clearHistoryLayout.setClickable(true);
              ToastUtil.showError(getString(R.string.clear_failure));
            }
          });
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    switch (compoundButton.getId()) {
      // The switch state goes straight to RongIM. Setting the same state again in onSuccess does
      // not fire this listener a second time, because CompoundButton notifies only on an actual
      // change. On error the switch keeps the position the user chose.
      case R.id.sw_freind_blacklist:
        if (isChecked) {
          if (targetId != null) {
            RongIM.getInstance().addToBlacklist(targetId, new RongIMClient.OperationCallback() {
              @Override
              public void onSuccess() {
                blacklistSwitch.setChecked(true);
              }

              @Override
              public void onError(RongIMClient.ErrorCode errorCode) {
              }
            });
          }
        } else {
          if (targetId != null) {
            RongIM.getInstance().removeFromBlacklist(targetId, new RongIMClient.OperationCallback() {
              @Override
              public void onSuccess() {
                blacklistSwitch.setChecked(false);
              }

              @Override
              public void onError(RongIMClient.ErrorCode errorCode) {
              }
            });
          }
        }
        break;
      case R.id.sw_freind_top:
        if (isChecked) {
          if (targetId != null) {
            // Top and do-not-disturb changes are handed to ConversationSettingUtil with the
            // PRIVATE type and the new checked state.
            ConversationSettingUtil.setConversationTop(context, Conversation.ConversationType.PRIVATE, targetId,
                true);
          }
        } else {
          if (targetId != null) {
            ConversationSettingUtil.setConversationTop(context, Conversation.ConversationType.PRIVATE, targetId,
                false);
          }
        }
        break;
      case R.id.sw_friend_notfaction:
        if (isChecked) {
          if (targetId != null) {
            ConversationSettingUtil.setDoNotDisturb(context, Conversation.ConversationType.PRIVATE,
                targetId, true);
          }
        } else {
          if (targetId != null) {
            ConversationSettingUtil.setDoNotDisturb(context, Conversation.ConversationType.PRIVATE,
                targetId, false);
          }
        }
        break;
    }
  }
}
