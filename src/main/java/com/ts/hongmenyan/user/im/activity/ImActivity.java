/*
 * Hosts two pages in a ViewPager, the SDK's conversation list and a contacts fragment, with two
 * header tabs kept in step with the page. A tab click moves the pager, and the page listener marks
 * the tab, so both paths end in selectTab. The pager is also exposed through a static field that
 * is cleared in onDestroy. The contacts fragment loads friends from ImDataManager and listens for
 * two local broadcasts between initListener and onDestroyView.
 */
package com.ts.hongmenyan.user.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.activity.base.BaseFragment;
import com.ts.hongmenyan.user.im.adapter.ContactsAdapter;
import com.ts.hongmenyan.user.im.adapter.DiscussionConversationAdapter;
import com.ts.hongmenyan.user.im.cache.ImDataManager;
import com.ts.hongmenyan.user.im.common.broadcast.BroadcastHelper;
import com.ts.hongmenyan.user.im.contact.sort.PinyinComparator;
import com.ts.hongmenyan.user.im.model.FriendInfo;
import com.ts.hongmenyan.user.im.utils.CharacterParser;
import com.ts.hongmenyan.user.im.view.AddMenuPopup;
import com.ts.hongmenyan.user.im.view.SideBar;

import io.rong.imkit.RongContext;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

import java.util.Collections;
import java.util.List;

/**
 * The IM home: page 0 lists the conversations (system ones gathered into one row), page 1 the
 * contacts: new friend requests, my groups and the friends by letter. The header's more button
 * opens the menu for group chat, single chat and friend search.
 */
public class ImActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in initViews and null after onDestroy, so code that reads it must check for null.
     */
    public static ViewPager viewPager;

    private TextView chatTab;
    private TextView contactsTab;
    private AddMenuPopup addMenu;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_im;
    }

    @Override
    protected void initViews() {
        setTitleText("消息");
        chatTab = (TextView) findViewById(R.id.tv_im_chat);
        contactsTab = (TextView) findViewById(R.id.tv_im_contacts);
        viewPager = (ViewPager) findViewById(R.id.vp_im);

        ConversationListFragment conversations = new ConversationListFragment();
        // Conversation rows are drawn by DiscussionConversationAdapter instead of the SDK's
        // default adapter.
        conversations.setAdapter(new DiscussionConversationAdapter(RongContext.getInstance()));
        conversations.setUri(Uri.parse("rong://" + getPackageName()).buildUpon().appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true").build());
        // Both fragments are created up front and handed out by position; FragmentPagerAdapter
        // calls getItem only for pages not already in the fragment manager.
        final Fragment[] pages = {conversations, new ContactsFragment()};
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The page listener fires only when the page changes, so the first tab is marked here by
        // hand.
        selectTab(0);
        moreImage.setVisibility(View.VISIBLE);
        // The popup is created once and toggled by the more button, anchored to it.
        addMenu = new AddMenuPopup(this);
    }

    @Override
    protected void initData() {
        chatTab.setOnClickListener(this);
        contactsTab.setOnClickListener(this);
        moreImage.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
    }

    /**
     * Exactly one tab is selected for position 0 or 1.
     */
    private void selectTab(int position) {
        chatTab.setSelected(position == 0);
        contactsTab.setSelected(position == 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.seal_more:
                addMenu.toggle(moreImage);
                break;
            case R.id.tv_im_chat:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_im_contacts:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference so it does not keep this finished screen's pager.
        viewPager = null;
    }

    /**
     * The friends, sorted by letter, reloaded on "update_friend". "update_red_dot" (a request from
     * someone who is not a friend yet) marks the new-friends row until it is opened.
     */
    public static class ContactsFragment extends BaseFragment implements View.OnClickListener {
        private ContactsAdapter adapter;
        private ListView friendList;
        private ImageView newFriendDot;

        @Override
        protected int getLayoutId() {
            return R.layout.fragment_im_contacts;
        }

        @Override
        protected void initView() {
            friendList = (ListView) rootView.findViewById(R.id.lv_friends);
            newFriendDot = (ImageView) rootView.findViewById(R.id.iv_new_friend_dot);
            SideBar sideBar = (SideBar) rootView.findViewById(R.id.sideBar_friends);
            sideBar.setTextView((TextView) rootView.findViewById(R.id.tv_friends_dialog));
            // A letter from the side bar jumps the list to the first friend under that letter. -1
            // means no friend has that letter, and the list stays where it is.
            sideBar.setOnTouchingLetterChangedListener(new SideBar.LetterChangedListener() {
                @Override
                public void onTouchingLetterChanged(String letter) {
                    int position = adapter.getPositionForSection(letter.charAt(0));
                    if (position != -1) {
                        friendList.setSelection(position);
                    }
                }
            });
            // Starts empty; loadFriends fills it once the friend list arrives.
            adapter = new ContactsAdapter(context, null);
            friendList.setAdapter(adapter);
        }

        @Override
        protected void initData() {
            loadFriends();
        }

        @Override
        protected void initListener() {
            rootView.findViewById(R.id.ll_new_friend).setOnClickListener(this);
            rootView.findViewById(R.id.ll_my_group).setOnClickListener(this);
            friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    // The row's FriendInfo is passed whole to the detail screen as an extra.
                    intent.putExtra("friend", (FriendInfo) adapter.getItem(position));
                    startActivity(intent);
                }
            });
            // Registered by action name on the shared BroadcastHelper and removed by the same
            // names in onDestroyView, so the receivers do not outlive the view.
            BroadcastHelper.getInstance(context).register("update_friend", new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    loadFriends();
                }
            });
            BroadcastHelper.getInstance(context).register("update_red_dot", new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only shown here; the dot is hidden again when the new-friends row is
                    // clicked.
                    newFriendDot.setVisibility(View.VISIBLE);
                }
            });
        }

        private void loadFriends() {
            ImDataManager.getInstance().fetchFriendList(new ImDataManager.ResultCallback<List<FriendInfo>>() {
                @Override
                public void onSuccess(List<FriendInfo> friends) {
                    for (FriendInfo friend : friends) {
                        // The sort letter comes from the display name when the friend has one,
                        // otherwise from the name, so a friend renamed "Amy" sorts under A.
                        friend.setLetters(CharacterParser.getInstance().getSortLetter(
                                friend.hasDisplayName() ? friend.getDisplayName() : friend.getName()));
                    }
                    // Sorted in place before the adapter gets the list, so friends with the same
                    // letter sit together for the side bar lookup.
                    Collections.sort(friends, PinyinComparator.getInstance());
                    adapter.setContacts(friends);
                }

                @Override
                public void onFailure(String errString) {
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ll_new_friend) {
                newFriendDot.setVisibility(View.GONE);
                startActivity(new Intent(context, NewFriendListActivity.class));
            } else {
                startActivity(new Intent(context, GroupListActivity.class));
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            BroadcastHelper.getInstance(context).unregister("update_friend");
            BroadcastHelper.getInstance(context).unregister("update_red_dot");
        }
    }
}
