// Stands in for the IM SDK contact-card module's cn.rongcloud.contactcard.IContactCardClickListener,
// written from the app's callers: a tap on a contact card in a conversation.
package cn.rongcloud.contactcard;

import android.view.View;

import cn.rongcloud.contactcard.message.ContactMessage;

public interface IContactCardClickListener {

    void onContactCardClick(View view, ContactMessage content);
}
