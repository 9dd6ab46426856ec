// Stands in for the IM SDK's io.rong.imkit.widget.provider.RealTimeLocationMessageProvider, written from the
// app's callers. Live location sharing needs a map renderer, which is not rebuilt: this template carries no
// @ProviderTag, so registering it shows nothing new.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public class RealTimeLocationMessageProvider extends IContainerItemProvider.MessageProvider<MessageContent> {

    /**
     * A bare TextView showing the summary text takes the place of the SDK's inflated
     * location-sharing bubble.
     */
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
        return new SpannableString("[位置共享]");
    }

    @Override
    public void onItemClick(View view, int position, MessageContent content, UIMessage message) {
    }
}
