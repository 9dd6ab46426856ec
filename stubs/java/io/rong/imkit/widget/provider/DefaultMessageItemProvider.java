// Part of the IM SDK stand-in (not an SDK class): shows the built-in message types (text, notices) and any
// type without a registered template as one line of text, and gives the conversation list's summary line.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

public class DefaultMessageItemProvider extends IContainerItemProvider.MessageProvider<MessageContent> {
    public static final DefaultMessageItemProvider INSTANCE = new DefaultMessageItemProvider();

    /** The registered template for the content's type, or this one. */
    @SuppressWarnings("unchecked")
    public static IContainerItemProvider.MessageProvider<MessageContent> of(MessageContent content) {
        RongContext context = RongContext.getInstance();
        IContainerItemProvider.MessageProvider provider = context == null ? null : context.getMessageTemplate(content.getClass());
        return provider != null ? provider : INSTANCE;
    }

    /** The summary line of a content, from its template when that gives one. */
    public static CharSequence summaryOf(Context context, MessageContent content) {
        if (content == null) return "";
        CharSequence summary = of(content).getContentSummary(context, content);
        return summary != null ? summary : INSTANCE.getContentSummary(content);
    }

    public static boolean isNotice(MessageContent content) {
        return content instanceof InformationNotificationMessage || content instanceof GroupNotificationMessage;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        return new TextView(context);
    }

    @Override
    public void bindView(View v, int position, MessageContent content, UIMessage message) {
        ((TextView) v).setText(getContentSummary(content));
    }

    @Override
    public Spannable getContentSummary(MessageContent data) {
        String text;
        if (data instanceof TextMessage) text = ((TextMessage) data).getContent();
        else if (data instanceof InformationNotificationMessage) text = ((InformationNotificationMessage) data).getMessage();
        else if (data instanceof GroupNotificationMessage) text = ((GroupNotificationMessage) data).getMessage();
        else {
            MessageTag tag = data.getClass().getAnnotation(MessageTag.class);
            text = "[" + (tag == null ? data.getClass().getSimpleName() : tag.value()) + "]";
        }
        return new SpannableString(text == null ? "" : text);
    }

    @Override
    public void onItemClick(View view, int position, MessageContent content, UIMessage message) {
    }
}
