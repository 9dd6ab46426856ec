/*
 * Renders contact (friend-request) notifications in a Rong IM conversation as centered rows with
 * no portrait, and builds their conversation-list summaries. newView inflates the row and stores a
 * holder in the view tag, which bindView reads back. Both bindNotification and buildSummary parse
 * the message's extra JSON into a ContactNotifyPayload and choose text by operation.
 * "AcceptResponse" gives an agreed text that includes the payload name when one is present and a
 * generic one otherwise, while "Request" uses the message's own text. A long press opens a
 * one-item menu that deletes the message by its id.
 */
package com.ts.hongmenyan.user.im.message.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.im.model.notify.ContactNotifyPayload;
import com.ts.hongmenyan.user.im.json.JsonUtil;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.message.ContactNotificationMessage;

@ProviderTag(messageContent = ContactNotificationMessage.class,
        showProgress = false, showPortrait = false,
        centerInHorizontal = true, showSummaryWithName = false)
public class ContactNotificationTemplate extends IContainerItemProvider.MessageProvider<ContactNotificationMessage> {
    @Override
    public void bindView(View v, int position, ContactNotificationMessage content, UIMessage message) {
        bindNotification(v, position, content, message);
    }

    @Override
    public Spannable getContentSummary(Context context, ContactNotificationMessage data) {
        return buildSummary(context, data);
    }

    @Override
    public Spannable getContentSummary(ContactNotificationMessage data) {
        return getSummaryText(data);
    }

    @Override
    public void onItemClick(View view, int position, ContactNotificationMessage content, UIMessage message) {

        handleItemClick(view, position, content, message);
    }

    @Override
    public void onItemLongClick(View view, int position, ContactNotificationMessage content, UIMessage message) {
        showDeleteMenu(view, position, content, message);
    }

    public void bindNotification(View v, int position, ContactNotificationMessage content, final UIMessage message) {
        // The cast relies on the row having been built by this provider's newView, which is where
        // the holder tag is set.
        ContactViewHolder contactViewHolder = (ContactViewHolder) v.getTag();


        // With null content or an empty extra nothing is set, so the TextView keeps whatever text
        // it held before.
        if (content != null && !TextUtils.isEmpty(content.getExtra())) {
            ContactNotifyPayload contactNotifyPayload = JsonUtil.fromJson(content.getExtra(),ContactNotifyPayload.class);
            if (contactNotifyPayload != null && !TextUtils.isEmpty(contactNotifyPayload.getName())) {
                // The operation is matched by exact, case-sensitive string equality. For example,
                // payload name "Sam" with "AcceptResponse" formats the resource string with "Sam".
                if (content.getOperation().equals("AcceptResponse")) {

                    contactViewHolder.messageView.setText(RongContext.getInstance().getResources().getString(R.string.contact_notification_someone_agree_your_request, contactNotifyPayload.getName()));
                }
            } else {
                if (content.getOperation().equals("AcceptResponse")) {
                    contactViewHolder.messageView.setText(RongContext.getInstance().getResources().getString(R.string.contact_notification_agree_your_request));

                }
            }

            // This check runs whatever the payload held, but only when extra is non-empty. A
            // "Request" message with an empty extra therefore shows nothing.
            if (content.getOperation().equals("Request")) {
                contactViewHolder.messageView.setText(content.getMessage());
            }
        }
    }

    public Spannable getSummaryText(ContactNotificationMessage data) {

        return null;
    }

    /**
     * Follows the same branches as bindNotification but uses inline text instead of string
     * resources and returns at the first match. Any other operation, a null message or an empty
     * extra yields null.
     */
    public Spannable buildSummary(Context context, ContactNotificationMessage data) {
        if (data != null && !TextUtils.isEmpty(data.getExtra())) {
            ContactNotifyPayload contactNotifyPayload = JsonUtil.fromJson(data.getExtra(),ContactNotifyPayload.class);
            if (contactNotifyPayload != null && !TextUtils.isEmpty(contactNotifyPayload.getName())) {
                if (data.getOperation().equals("AcceptResponse")) {

                    return new SpannableString(contactNotifyPayload.getName() + "已同意你的好友请求");
                }
            } else {
                if (data.getOperation().equals("AcceptResponse")) {
                    return new SpannableString("对方已同意你的好友请求");
                }
            }


            if (data.getOperation().equals("Request")) {
                return new SpannableString(data.getMessage());
            }
        }

        return null;

    }

    public void handleItemClick(View view, int position, ContactNotificationMessage content, UIMessage message) {

    }

    /**
     * Builds a single-entry options dialog whose only item is the localized delete label. The
     * position and content parameters are not used.
     */
    public void showDeleteMenu(View view, final int position, final ContactNotificationMessage content, final UIMessage uiMessage) {

        String[] items = new String[1];
        items[0] = view.getContext().getResources().getString(R.string.de_dialog_item_message_delete);

        OptionsPopupDialog.newInstance(view.getContext(), items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                // Index 0 is the only item, so any selection of the delete entry removes the
                // message.
                if (which == 0) {
                    int[] messageIds = new int[1];
                    messageIds[0] = uiMessage.getMessageId();

                    // The message is deleted by its local id with a null callback, so the outcome
                    // is not observed here.
                    RongIM.getInstance().deleteMessages(messageIds, null);
                }

            }
        }).show();

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Reuses the group-information notification layout, inflated with no parent.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_group_information_notification_message, null);
        ContactViewHolder contactViewHolder = new ContactViewHolder();
        contactViewHolder.messageView = (TextView) view.findViewById(R.id.rc_msg);
        // LinkMovementMethod lets links inside the notification text be tapped.
        contactViewHolder.messageView.setMovementMethod(LinkMovementMethod.getInstance());
        view.setTag(contactViewHolder);
        return view;
    }

    /**
     * Caches the single text view so bindView avoids findViewById on every bind.
     */
    private static class ContactViewHolder {
        TextView messageView;
    }
}
