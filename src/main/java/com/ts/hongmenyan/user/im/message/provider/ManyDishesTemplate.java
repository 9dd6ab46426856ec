/*
 * Shows a multi-user ordering invitation card with store name, text and icon, and counts down a
 * 50-second join window that starts at the message's begin time. The window is measured against
 * server time from CommonUtil.getServerTime, not the device clock, both when binding and again
 * when the card is tapped. Running CountDownTimers live in a SparseArray owned by this provider
 * instance and keyed by the row's time TextView, so rebinding a row cancels its earlier countdown.
 * Tapping a still-valid invitation joins the invitation's chat room, sends a ChatRoomMessage
 * announcing the current user, and only after that send succeeds opens WaitDishesActivity with the
 * invitation's details.
 */
package com.ts.hongmenyan.user.im.message.provider;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.ParseUser;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.dine.activity.WaitDishesActivity;
import com.ts.hongmenyan.user.im.message.ChatRoomMessage;
import com.ts.hongmenyan.user.im.message.ManyDishesMessage;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;
import com.ts.hongmenyan.user.util.ToastUtil;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * 多人点餐
 */
@ProviderTag(messageContent = ManyDishesMessage.class,
        showReadState = true)
public class ManyDishesTemplate extends IContainerItemProvider.MessageProvider<ManyDishesMessage> {

    @Override
    public void bindView(View v, int position, ManyDishesMessage content, UIMessage message) {
        bindInvitation(v, position, content, message);
    }

    @Override
    public Spannable getContentSummary(ManyDishesMessage data) {
        return getSummaryText(data);
    }

    @Override
    public void onItemClick(View view, int position, ManyDishesMessage content, UIMessage message) {
        acceptInvitation(view, position, content, message);

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated without a parent. The holder stored in the tag is what bindInvitation reads
        // back.
        View view = LayoutInflater.from(context).inflate(R.layout.item_many_dishes_message, null);

        ManyDishesViewHolder contentViewHolder = new ManyDishesViewHolder();
        contentViewHolder.icon = (ImageView) view.findViewById(R.id.iv_icon);
        contentViewHolder.storeName = (TextView) view.findViewById(R.id.tv_storeName);
        contentViewHolder.content = (TextView) view.findViewById(R.id.tv_content);
        contentViewHolder.time = (TextView) view.findViewById(R.id.tv_time);
        contentViewHolder.container = (LinearLayout) view.findViewById(R.id.ll_many_dishes);
        view.setTag(contentViewHolder);
        return view;
    }

    public void bindInvitation(View v, final int position, final ManyDishesMessage content, final UIMessage message) {
        final ManyDishesViewHolder holder = (ManyDishesViewHolder) v.getTag();
        // Sent invitations get the right-hand bubble and received ones the left, matching normal
        // chat rows.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {

            holder.container.setBackgroundResource(R.drawable.rc_ic_bubble_right);
        } else {

            holder.container.setBackgroundResource(R.drawable.rc_ic_bubble_left);
        }

        // Keep running timers across binds so a recycled view's old countdown can be cancelled
        if (countdownTimers == null) {
            // Created lazily on the first bind and shared by every row this provider instance
            // binds.
            countdownTimers = new SparseArray<>();
        }

        holder.storeName.setText(content.getStoreName());
        holder.content.setText(content.getContent());
        // The server time arrives asynchronously. When isResult is false the time text is left as
        // it was and no timer is started.
        CommonUtil.getServerTime(new CommonUtil.TimeCallback() {
            @Override
            public void onResult(boolean isResult, long time) {
                if (isResult) {
                    // Timers are keyed by the time TextView's hashCode, not by message. A recycled
                    // row therefore cancels the countdown of the message it showed before showing
                    // the new one's state.
                    CountDownTimer countDownTimer = countdownTimers.get(holder.time.hashCode());
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Times are in milliseconds, so 50 * 1000 is a 50-second window. For example,
                    // beginTime 1,000,000 with server time 1,050,000 or later shows the expired
                    // text at once.
                    if (time >= content.getBeginTime() + 50 * 1000) {

                        holder.time.setText("已失效");
                    } else {
                        // Remaining time is the window minus the elapsed time. For beginTime
                        // 1,000,000 and server time 1,020,000 it is 50,000 - 20,000 = 30,000 ms.
                        long intervalTime = 50 * 1000 - (time - content.getBeginTime());


                        if (intervalTime > 0) {
                            // Ticks once a second for the remaining time and shows the expired
                            // text when it finishes.
                            countDownTimer = new CountDownTimer(intervalTime, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // Integer division truncates, so 29,999 ms remaining shows as
                                    // 29s.
                                    holder.time.setText("进入点餐" + (millisUntilFinished / 1000) + "s");
                                }

                                @Override
                                public void onFinish() {
                                    holder.time.setText("已失效");
                                }
                            }.start();
                            // The new timer is stored under the same key, so the next bind of this
                            // row finds it and cancels it.
                            countdownTimers.put(holder.time.hashCode(), countDownTimer);
                        } else {
                            holder.time.setText("已失效");
                        }

                    }
                }
            }
        });


        // A null icon becomes an empty string so getStyledUrl and the equals check below always
        // get a non-null value.
        String icon = content.getIcon() == null ? "" : content.getIcon();
        String path = OssUploader.getStyledUrl(icon);
        // The last loaded URL is cached on the ImageView under R.id.indexTag, so rebinding a row
        // with the same icon skips a reload.
        if (!path.equals(holder.icon.getTag(R.id.indexTag))) {
            GlideImageLoader.loadRoundedUrl(v.getContext(), path, holder.icon);
            holder.icon.setTag(R.id.indexTag, path);
        }
    }


    public Spannable getSummaryText(ManyDishesMessage data) {

        SpannableString spannableString = new SpannableString("【邀请点餐】");
        return spannableString;
    }

    /**
     * Maps a TextView hash code to the countdown currently driving it. It is null until the first
     * bind.
     */
    private SparseArray<CountDownTimer> countdownTimers;

    /**
     * The view and position are used only for the Context that starts the activity. All invitation
     * data comes from the message content.
     */
    public void acceptInvitation(final View view, final int position, final ManyDishesMessage content, final UIMessage message) {

        // The fields are read into finals up front because they are used inside nested
        // asynchronous callbacks.
        final String storeId = content.getStoreId();
        final String type = content.getType();
        final String roomId = content.getRoomId();
        final String users = String.valueOf(content.getUserS());
        final String invitedUserId = content.getInvitedUserId();
        final long beginTime = content.getBeginTime();

        CommonUtil.getServerTime(new CommonUtil.TimeCallback() {
            @Override
            public void onResult(boolean isResult, long time) {
                if (isResult) {
                    // Repeats the binding's 50-second check against a fresh server time, since the
                    // displayed countdown may be stale when the card is tapped.
                    if (time >= content.getBeginTime() + 50 * 1000) {
                        ToastUtil.showError("邀请已失效！");
                    } else {
                        long intervalTime = 50 * 1000 - (time - content.getBeginTime());
                        if (intervalTime > 0) {
                            // The invitation's roomId is used both to join the chat room and as
                            // the target of the announcement message below.
                            RongIM.getInstance().joinExistChatRoom(roomId, -1, new RongIMClient.OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    // Requires a logged-in Parse user. Its object id and styled
                                    // portrait URL identify the joiner to other room members.
                                    final ParseUser user = ParseUser.getCurrentUser();
                                    ChatRoomMessage chatRoomMessage = new ChatRoomMessage();
                                    chatRoomMessage.setUserId(user.getObjectId());

                                    chatRoomMessage.setPortrait(OssUploader.getStyledUrl(user.getString("portrait")));
                                    // Builds a CHATROOM conversation message addressed to the
                                    // joined room.
                                    final Message message = Message.obtain(roomId, Conversation.ConversationType.CHATROOM, chatRoomMessage);
                                    RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {

                                        @Override
                                        public void onAttached(Message message) {

                                        }

                                        @Override
                                        public void onSuccess(Message message) {

                                            // Navigation happens only in the send-success
                                            // callback. A failed send shows an error toast and
                                            // stays on the conversation.
                                            Intent intent = new Intent(view.getContext(), WaitDishesActivity.class);

                                            intent.putExtra("type", type);
                                            intent.putExtra("storeId", storeId);
                                            intent.putExtra("roomId", roomId);
                                            intent.putExtra("users", users);
                                            intent.putExtra("invitedUserId", invitedUserId);
                                            // beginTime is passed on so the next screen can keep
                                            // measuring the same 50-second window.
                                            intent.putExtra("beginTime", beginTime);
                                            intent.putExtra("service_price", content.getService_price());
                                            intent.putExtra("delivery_price", content.getDelivery_price());
                                            // FLAG_ACTIVITY_CLEAR_TOP clears activities above an
                                            // existing WaitDishesActivity in the task instead of
                                            // stacking another copy on top.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            view.getContext().startActivity(intent);
                                        }

                                        @Override
                                        public void onError(Message message, RongIMClient.ErrorCode errorCode) {

                                            ToastUtil.showError("呼叫失败!");
                                        }

                                    });


                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {

                                }
                            });


                        } else {
                            ToastUtil.showError("邀请已失效！");
                        }

                    }
                }
            }
        });


    }


    /**
     * Holds the row's views so bindInvitation avoids findViewById. The time TextView also serves
     * as the key for the row's countdown timer.
     */
    private static class ManyDishesViewHolder {
        ImageView icon;
        TextView storeName;
        TextView content;
        TextView time;
        LinearLayout container;
    }
}
