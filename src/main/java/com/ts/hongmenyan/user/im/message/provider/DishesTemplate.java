/*
 * Registers DishesMessage as a Rong IM message type whose rows show read state. Every override
 * forwards to a public method of the same shape: bindDishes, getSummaryText or handleItemClick.
 * Subclasses can override those methods without touching the provider callbacks. The summary is an
 * empty SpannableString, so the conversation list shows no preview text.
 */
package com.ts.hongmenyan.user.im.message.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;

import com.ts.hongmenyan.user.im.message.DishesMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * 点餐
 */
@ProviderTag(messageContent = DishesMessage.class,
        showReadState = true)
public class DishesTemplate extends IContainerItemProvider.MessageProvider<DishesMessage> {
    @Override
    public void bindView(View v, int position, DishesMessage content, UIMessage message) {
        bindDishes(v, position, content, message);
    }

    @Override
    public Spannable getContentSummary(DishesMessage data) {
        return getSummaryText(data);
    }

    @Override
    public void onItemClick(View view, int position, DishesMessage content, UIMessage message) {
        handleItemClick(view, position, content, message);

    }

    @Override
    public View newView(Context context, ViewGroup group) {

        return null;
    }


    public void bindDishes(View v, final int position, DishesMessage content, final UIMessage message) {
        // Only the message direction is inspected and nothing is bound yet, so direction-specific
        // styling would go in this branch.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
        }


    }


    public Spannable getSummaryText(DishesMessage data) {

        // An empty SpannableString rather than null gives the list a blank preview for this type.
        SpannableString spannableString = new SpannableString("");
        return spannableString;
    }


    public void handleItemClick(View view, final int position, final DishesMessage content, final UIMessage message) {

    }


}
