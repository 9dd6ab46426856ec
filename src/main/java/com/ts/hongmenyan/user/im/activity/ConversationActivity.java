/*
 * Reads the conversation type, target and title from the intent's URI and shows the SDK chat
 * fragment. For private and group chats it shows a more button that opens the matching details
 * screen with the target id and type.
 */
package com.ts.hongmenyan.user.im.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;

import java.util.Locale;

/**
 * The chat screen the IM SDK opens for rong://<package>/conversation/<type>?targetId=..&title=..
 * (private, group or chat room). It shows the SDK's conversation; for a private or group chat the
 * header's more button opens the chat's settings.
 */
public class ConversationActivity extends BaseActivity implements View.OnClickListener {
    private Conversation.ConversationType conversationType;
    private String targetId;

    @Override
    protected int getLayoutId() {
        return R.layout.conversation;
    }

    @Override
    protected void initViews() {
        Uri uri = getIntent().getData();
        // The last path segment is upper-cased with Locale.US so that "private" maps to PRIVATE on
        // every device. Under a Turkish locale the i would become a dotted capital and valueOf
        // would throw, as it does for any unknown name.
        conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
        String title = uri.getQueryParameter("title");
        // A missing title shows as an empty header rather than null.
        setTitleText(title == null ? "" : title);
        getSupportFragmentManager().beginTransaction().add(R.id.rong_content, new ConversationFragment()).commit();
    }

    @Override
    protected void initData() {
        if (conversationType == Conversation.ConversationType.PRIVATE
                || conversationType == Conversation.ConversationType.GROUP) {
            moreImage.setVisibility(View.VISIBLE);
            moreImage.setOnClickListener(this);
        }
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void onClick(View v) {
        // Only private and group chats get this listener, so any type other than GROUP here is
        // PRIVATE.
        Intent intent = new Intent(this, conversationType == Conversation.ConversationType.GROUP
                ? GroupDetailActivity.class : PrivateChatDetailActivity.class);
        // The key is "TargetId" with a capital T, as the details screens read it.
        intent.putExtra("TargetId", targetId);
        intent.putExtra("conversationType", conversationType);
        startActivity(intent);
    }
}
