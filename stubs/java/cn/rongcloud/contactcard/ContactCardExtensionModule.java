// Stands in for the IM SDK contact-card module's cn.rongcloud.contactcard.ContactCardExtensionModule, written
// from the app's callers. It registers ContactMessage and its template, and adds a "名片" plugin to private and
// group conversations: the plugin opens the app's picker, sends the contact the picker returns (UserInfo extra
// "contact") as a ContactMessage, and a tap on a card goes to the app's click listener.
package cn.rongcloud.contactcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rongcloud.contactcard.message.ContactMessage;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactCardExtensionModule implements IExtensionModule {
    private final IContactCardSelectListProvider selectListProvider;
    private final IPluginModule plugin = new ContactCardPlugin();

    /** infoProvider: kept by the real module to refresh cards; this stand-in's cards show what they carry. */
    public ContactCardExtensionModule(IContactCardSelectListProvider selectListProvider, IContactCardInfoProvider infoProvider,
                                      IContactCardClickListener clickListener) {
        this.selectListProvider = selectListProvider;
        RongIM.registerMessageType(ContactMessage.class);
        RongIM.registerMessageTemplate(new ContactMessageItemProvider(clickListener));
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> plugins = new ArrayList<>();
        if (conversationType == Conversation.ConversationType.PRIVATE || conversationType == Conversation.ConversationType.GROUP) {
            plugins.add(plugin);
        }
        return plugins;
    }

    private class ContactCardPlugin implements IPluginModule {
        private RongExtension extension;

        @Override
        public String obtainTitle(Context context) {
            return "名片";
        }

        @Override
        public void onClick(Fragment currentFragment, RongExtension extension) {
            this.extension = extension;
            if (selectListProvider != null) selectListProvider.onContactPluginClick(0, currentFragment, extension, this);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode != Activity.RESULT_OK || data == null || extension == null) return;
            UserInfo contact = data.getParcelableExtra("contact");
            if (contact == null) return;
            ContactMessage card = ContactMessage.obtain(contact.getUserId(), contact.getName(),
                    contact.getPortraitUri() == null ? "" : contact.getPortraitUri().toString());
            RongIM.getInstance().sendMessage(Message.obtain(extension.getTargetId(), extension.getConversationType(), card),
                    null, null, null);
        }
    }

    @ProviderTag(messageContent = ContactMessage.class)
    private static class ContactMessageItemProvider extends IContainerItemProvider.MessageProvider<ContactMessage> {
        private final IContactCardClickListener clickListener;

        ContactMessageItemProvider(IContactCardClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public View newView(Context context, ViewGroup group) {
            return new TextView(context);
        }

        /**
         * Shows the summary and the id as plain text, with no portrait; the library draws the card
         * in its own layout with the contact's portrait and name.
         */
        @Override
        public void bindView(View v, int position, ContactMessage content, UIMessage message) {
            ((TextView) v).setText(getContentSummary(content) + "\n" + content.getId());
        }

        @Override
        public Spannable getContentSummary(ContactMessage data) {
            return new SpannableString("[个人名片] " + data.getName());
        }

        @Override
        public void onItemClick(View view, int position, ContactMessage content, UIMessage message) {
            if (clickListener != null) clickListener.onContactCardClick(view, content);
        }
    }
}
