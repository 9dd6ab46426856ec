// Stands in for the IM SDK's io.rong.imkit.widget.adapter.ConversationListAdapter, written from the app's
// callers: the rows of the conversation list (portrait, title, summary of the newest message, unread mark).
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.DefaultMessageItemProvider;

import java.util.ArrayList;
import java.util.List;

public class ConversationListAdapter extends BaseAdapter {
    protected final Context mContext;
    private final List<UIConversation> items = new ArrayList<>();

    public ConversationListAdapter(Context context) {
        mContext = context;
    }

    /** Replaces the rows (called by the list screens). */
    public void setConversations(List<UIConversation> conversations) {
        items.clear();
        items.addAll(conversations);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UIConversation getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(parent.getContext(), position, parent);
        bindView(view, position, getItem(position));
        return view;
    }

    /**
     * The SDK's adapter inflates its row layout from resources and hands each row's content to the
     * conversation template registered for its type. This stub builds one fixed row in code and
     * draws every type alike.
     */
    protected View newView(Context context, int position, ViewGroup group) {
        int pad = dp(context, 10);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        Holder holder = new Holder();
        holder.portrait = new ImageView(context);
        row.addView(holder.portrait, new LinearLayout.LayoutParams(dp(context, 44), dp(context, 44)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, pad, 0);
        holder.title = new TextView(context);
        holder.title.setTypeface(Typeface.DEFAULT_BOLD);
        holder.title.setSingleLine();
        holder.summary = new TextView(context);
        holder.summary.setSingleLine();
        holder.summary.setTextColor(Color.GRAY);
        texts.addView(holder.title);
        texts.addView(holder.summary);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        holder.unread = new TextView(context);
        holder.unread.setTextColor(Color.RED);
        row.addView(holder.unread);
        row.setTag(holder);
        return row;
    }

    protected void bindView(View v, int position, UIConversation data) {
        Holder holder = (Holder) v.getTag();
        holder.title.setText(data.getUIConversationTitle());
        holder.summary.setText(DefaultMessageItemProvider.summaryOf(v.getContext(), data.getMessageContent()));
        int unread = data.getUnReadMessageCount();
        holder.unread.setText(unread == 0 ? "" : data.getUnReadType() == UIConversation.UnreadRemindType.REMIND_ONLY
                ? "●" : unread > 99 ? "99+" : String.valueOf(unread));
        if (data.getIconUrl() != null && !TextUtils.isEmpty(data.getIconUrl().toString())) {
            ImageLoader.getInstance().displayImage(data.getIconUrl().toString(), holder.portrait, null);
        } else {
            holder.portrait.setImageDrawable(null);
            holder.portrait.setBackgroundColor(Color.LTGRAY);
        }
    }

    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private static class Holder {
        ImageView portrait;
        TextView title;
        TextView summary;
        TextView unread;
    }
}
