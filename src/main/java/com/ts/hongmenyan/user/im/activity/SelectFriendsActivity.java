/*
 * Lets the user pick contacts from a list sorted by pinyin and indexed by letter, then acts on the
 * picks. The possible actions are removing or adding group members, returning a contact card,
 * starting a group or private chat, or sending a dish invitation tied to a chat room. Intent
 * extras select the mode, and setModeTitle also decides whether rows are single- or multi-select.
 * Friend data arrives through ImDataManager callbacks, is gathered in friendList, and is lettered
 * and sorted into sortedFriends. The inner FriendsAdapter shows that list and records ticks per
 * row position in checkedStates and the chosen friends in selectedFriends. The confirm handler
 * reads that selection and runs the first branch whose mode conditions hold.
 */
package com.ts.hongmenyan.user.im.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.ts.hongmenyan.user.App;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.dine.activity.WaitDishesActivity;
import com.ts.hongmenyan.user.im.cache.ImDataManager;
import com.ts.hongmenyan.user.im.contact.sort.PinyinComparator;
import com.ts.hongmenyan.user.im.message.ManyDishesMessage;
import com.ts.hongmenyan.user.im.model.FriendInfo;
import com.ts.hongmenyan.user.im.model.GroupMember;
import com.ts.hongmenyan.user.im.utils.CharacterParser;
import com.ts.hongmenyan.user.im.span.ColorClickableSpan;
import com.ts.hongmenyan.user.im.view.ConfirmDialogManager;
import com.ts.hongmenyan.user.im.view.SelectableRoundedImageView;
import com.ts.hongmenyan.user.im.view.SideBar;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.OssUploader;
import com.ts.hongmenyan.user.util.ToastUtil;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity whose screen is driven entirely by intent extras; the same list UI serves every mode,
 * and only the confirm handler and the title differ between them.
 */
public class SelectFriendsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Raw rows collected from the group-member and friend-list callbacks; sortFriends derives
     * sortedFriends from it and copies fields back by index.
     */
    private List<FriendInfo> friendList = new ArrayList<FriendInfo>();
    /**
     * Sorted, lettered rows the adapter shows; sortFriends replaces this reference, so
     * refreshAdapter must hand each new list to the adapter.
     */
    private List<FriendInfo> sortedFriends = new ArrayList<FriendInfo>();
    public TextView dialogText;
    private PinyinComparator pinyinComparator;
    private ListView listView;
    private TextView noFriendView;
    private FriendsAdapter adapter;
    private boolean singleSelect, isAddGroupMember, isDeleteGroupMember, createGroup, singleChat;
    /**
     * conversationType starts as the text "null", so removeExistingMembers only runs its PRIVATE
     * pass if the field is set to "PRIVATE"; excludeUserId is the id that pass filters out.
     */
    private String groupId, groupName, conversationType = "null", displayName, excludeUserId;
    /**
     * Tick state keyed by row position in displayedFriends; initCheckStates fills every position
     * with false, because getView unboxes the stored value when binding a row.
     */
    public Map<Integer, Boolean> checkedStates;
    /**
     * Friends ticked so far, in tick order; in single-select mode it holds at most one entry, and
     * the confirm handler reads only this list.
     */
    private List<FriendInfo> selectedFriends;
    private CharacterParser pinyinHelper;
    /**
     * The list the rows actually read, set by the adapter's constructor and by updateData; between
     * a sort and the next refreshAdapter it can differ from sortedFriends.
     */
    public List<FriendInfo> displayedFriends;
    private List<String> selectedUserIds;
    private List<GroupMember> currentGroupMembers, existingMembers;
    private LinearLayout selectedFriendsLayout;
    private boolean contactCard;
    private String type;
    private String entrance;
    /**
     * Limit on ticks in multi-select mode; 0, the intent default, turns the limit off in the
     * adapter's click check.
     */
    private int maxChecked;
    private ParseUser currentUser;
    private ParseObject storeInfo;
    /**
     * Participants for a dish invitation: initViews puts the current user at index 0, and the
     * confirm handler replaces every later entry with the current selection.
     */
    private JSONArray usersJson = new JSONArray();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_dishes;
    }

    /**
     * Reads the mode extras and builds the adapter over the still-empty sortedFriends; data
     * loading starts here only for the two group modes.
     */
    @Override
    protected void initViews() {
        pinyinHelper = CharacterParser.getInstance();
        pinyinComparator = PinyinComparator.getInstance();

        listView = (ListView) findViewById(R.id.dis_friendlistview);
        noFriendView = (TextView) findViewById(R.id.dis_show_no_friend);

        SideBar sideBar = (SideBar) findViewById(R.id.dis_sidrbar);
        dialogText = (TextView) findViewById(R.id.dis_dialog);
        sideBar.setTextView(dialogText);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.LetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The side bar passes a letter whose char widens to the int section index, so
                // touching "K" finds the first row lettered K; -1 means no row has that letter and
                // the list stays put.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        // Seeds usersJson with the current user's id, styled portrait URL and nickname, so every
        // invitation lists the sender first.
        currentUser = ParseUser.getCurrentUser();
        JSONObject currentUserEntry = new JSONObject();
        currentUserEntry.put("userId", currentUser.getObjectId());
        currentUserEntry.put("portrait", OssUploader.getStyledUrl(currentUser.getString("portrait")));
        currentUserEntry.put("displayName", currentUser.getString("nickname"));
        usersJson.add(currentUserEntry);

        maxChecked = getIntent().getIntExtra("maxChecked", 0);

        // Swaps the toolbar's icon button for the text confirm button that onClick handles as
        // text_right.
        getRightButton().setVisibility(View.GONE);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText("确定");

        selectedFriends = new ArrayList<FriendInfo>();
        selectedFriendsLayout = (LinearLayout) findViewById(R.id.ll_selected_friends);
        isAddGroupMember = getIntent().getBooleanExtra("isAddGroupMember", false);
        isDeleteGroupMember = getIntent().getBooleanExtra("isDeleteGroupMember", false);
        groupId = getIntent().getStringExtra("GroupId");
        groupName = getIntent().getStringExtra("groupName");
        createGroup = getIntent().getBooleanExtra("createGroup", false);
        displayName = getIntent().getStringExtra("displayName");
        // The adapter is built before setModeTitle sets singleSelect, which works because getView
        // reads singleSelect each time a row is bound.
        adapter = new SelectFriendsActivity.FriendsAdapter(context, sortedFriends, maxChecked);
        singleChat = getIntent().getBooleanExtra("singleChat", false);
        contactCard = getIntent().getBooleanExtra("contactCard", false);
        type = getIntent().getStringExtra("type");
        entrance = getIntent().getStringExtra("entrance");
        storeInfo = getIntent().getParcelableExtra("storeInfo");

        // In the group modes the friend list must wait for the member list: add mode needs it to
        // filter friends, and delete mode lists members rather than friends.
        if (isAddGroupMember || isDeleteGroupMember) {
            loadGroupMembers();
        }
        setModeTitle();
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        rightTextView.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // Loads friends straight away only outside the group modes; there, loadGroupMembers'
        // callback starts the load instead.
        if (!isDeleteGroupMember && !isAddGroupMember) {
            loadFriendList();
        }
    }

    /**
     * Checks modes in priority order: delete, then add, then create group, then dish invitation,
     * then plain contact picking. Only the last two set singleSelect, so the group modes keep its
     * default false and allow multiple ticks.
     */
    private void setModeTitle() {
        if (isDeleteGroupMember) {
            setTitleText(getString(R.string.remove_group_member));
        } else if (isAddGroupMember) {
            setTitleText(getString(R.string.add_group_member));
        } else if (createGroup) {
            setTitleText(getString(R.string.select_group_member));
        } else if (storeInfo != null && type != null && entrance != null) {
            setTitleText("邀请点餐");
            singleSelect = false;
        } else {
            setTitleText(getString(R.string.select_contact));
            singleSelect = true;
        }
    }

    /**
     * Fetches the group's members and routes them by mode: add mode keeps them as existingMembers
     * to exclude from the friend list, delete mode keeps them as currentGroupMembers to build the
     * rows from. A failure is ignored and the list stays empty.
     */
    private void loadGroupMembers() {
        ImDataManager.getInstance().getGroupMembers(groupId, new ImDataManager.ResultCallback<List<GroupMember>>() {
            @Override
            public void onSuccess(List<GroupMember> groupMembers) {
                // With no members the message is shown and no rows load, so sortedFriends stays
                // empty and the confirm button only shows its no-data toast.
                if (groupMembers == null || groupMembers.size() <= 0) {
                    noFriendView.setText("未查询到群成员信息");
                    noFriendView.setVisibility(View.VISIBLE);
                    return;
                }
                if (isAddGroupMember) {
                    existingMembers = groupMembers;
                    loadFriendList();
                } else {
                    currentGroupMembers = groupMembers;
                    mergeGroupMembers();
                }
            }

            @Override
            public void onFailure(String s) {
            }
        });
    }

    /**
     * Appends the fetched friends to friendList, drops existing group members in add mode, then
     * sorts, filters and refreshes the rows. An empty or null result shows the no-friends message
     * instead.
     */
    private void loadFriendList() {
        ImDataManager.getInstance().fetchFriendList(new ImDataManager.ResultCallback<List<FriendInfo>>() {
            @Override
            public void onSuccess(List<FriendInfo> friendInfoList) {
                // onDestroy nulls listView, so a reply that arrives after the activity is gone
                // returns here without touching the adapter.
                if (listView == null) return;

                if (friendInfoList != null && friendInfoList.size() > 0) {
                    for (FriendInfo friendInfo : friendInfoList) {
                        friendList.add(friendInfo);
                    }
                    // Add mode removes friends whose id equals an existing member's id, so people
                    // already in the group cannot be invited twice.
                    if (isAddGroupMember) {
                        for (GroupMember member : existingMembers) {
                            for (int i = 0; i < friendList.size(); i++) {
                                if (member.getUserId().equals(friendList.get(i).getUserId())) {
                                    friendList.remove(i);
                                }
                            }
                        }
                    }
                    // Must come before the member filter below, because sortFriends replaces
                    // sortedFriends with a new list and would discard anything filtered earlier.
                    sortFriends();
                    // Filters the sorted list again against existingMembers, matching when a
                    // friend's id contains a member's id. The second pass applies only when
                    // conversationType equals "PRIVATE".
                    removeExistingMembers();
                    refreshAdapter();
                } else {
                    noFriendView.setText(getString(R.string.No_friends));
                    noFriendView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String s) {
            }
        });
    }

    /**
     * Turns the group's members into rows for removal, then swaps in the friend-list record for
     * any member who is also a friend. Members who are not friends keep the name, portrait and
     * signature from their group entry.
     */
    private void mergeGroupMembers() {
        if (currentGroupMembers == null || currentGroupMembers.size() <= 0) {
            return;
        }

        for (GroupMember member : currentGroupMembers) {
            // Skips the current user, so the user's own entry is never offered for removal.
            if (!member.getUserId().equals(AppConfig.currentUserId)) {
                friendList.add(new FriendInfo(null, member.getUserId(), member.getName(), member.getPortraitUri(), member.getDisplayName(), member.getSignature()));
            }
        }

        ImDataManager.getInstance().fetchFriendList(new ImDataManager.ResultCallback<List<FriendInfo>>() {
            @Override
            public void onSuccess(List<FriendInfo> friendInfoList) {
                if (listView == null) return;

                if (friendInfoList != null && friendInfoList.size() > 0) {
                    // Each matched friend replaces the member row and is removed from
                    // friendInfoList before the inner loop breaks, so it cannot match again. For
                    // example, members u2 and u3 with friends [u3] give rows [u2 from the group,
                    // u3 from the friend list].
                    for (int i = 0; i < friendList.size(); i++) {
                        for (int j = 0; j < friendInfoList.size(); j++) {
                            if (friendList.get(i).getUserId().equals(friendInfoList.get(j).getUserId())) {
                                friendList.set(i, friendInfoList.get(j));
                                friendInfoList.remove(j);
                                break;
                            }
                        }
                    }
                }
                // Runs even when the friend fetch returned nothing, so the members still appear
                // with their group data.
                sortFriends();
                refreshAdapter();
            }

            @Override
            public void onFailure(String s) {
            }
        });
    }

    /**
     * updateData hands the adapter the current sortedFriends reference and clears every stored
     * tick, and notifyDataSetChanged then redraws the rows from that list.
     */
    private void refreshAdapter() {
        adapter.updateData(sortedFriends);   // 刷新数据
        adapter.notifyDataSetChanged();
    }

    /**
     * Works on sortedFriends, so it only has an effect after sortFriends has built that list.
     */
    private void removeExistingMembers() {
        if (existingMembers != null && existingMembers.size() > 0) {
            for (GroupMember member : existingMembers) {
                for (int i = 0; i < sortedFriends.size(); i++) {
                    if (sortedFriends.get(i).getUserId().contains(member.getUserId())) {
                        sortedFriends.remove(sortedFriends.get(i));
                    }
                }
            }
        }
        if (conversationType.equals("PRIVATE")) {
            for (int i = 0; i < sortedFriends.size(); i++) {
                if (sortedFriends.get(i).getUserId().contains(excludeUserId)) {
                    sortedFriends.remove(sortedFriends.get(i));
                }
            }
        }
    }

    /**
     * Gives each friend its index letter and returns a new list holding the same objects, so the
     * letters are also set on the objects in friendList. The name used is the display name, then
     * the name, then the name in the Rong user cache.
     */
    private List<FriendInfo> assignSectionLetters(List<FriendInfo> friendList) {
        List<FriendInfo> sortedList = new ArrayList<FriendInfo>();
        for (int i = 0; i < friendList.size(); i++) {
            FriendInfo friend = friendList.get(i);
            String pinyin = null;

            if (!TextUtils.isEmpty(friendList.get(i).getDisplayName())) {
                pinyin = pinyinHelper.getPinyin(friendList.get(i).getDisplayName());
            } else if (!TextUtils.isEmpty(friendList.get(i).getName())) {
                pinyin = pinyinHelper.getPinyin(friendList.get(i).getName());
            } else {
                // When both names are empty, the cached Rong user info is the last source; if it
                // is missing, pinyin stays null and the row goes under "#".
                UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(friendList.get(i).getUserId());
                if (userInfo != null) {
                    pinyin = pinyinHelper.getPinyin(userInfo.getName());
                }
            }

            String sectionLetter;
            if (!TextUtils.isEmpty(pinyin)) {
                // Takes the first pinyin character in upper case, so "zhang" gives "Z".
                sectionLetter = pinyin.substring(0, 1).toUpperCase();
            } else {
                sectionLetter = "#";
            }

            // Anything that is not a single letter A–Z, such as a pinyin starting with "3", is
            // filed under "#".
            if (sectionLetter.matches("[A-Z]")) {
                friend.setLetters(sectionLetter);
            } else {
                friend.setLetters("#");
            }

            sortedList.add(friend);
        }
        return sortedList;
    }

    /**
     * Rebuilds sortedFriends from friendList and orders it with PinyinComparator. With an empty
     * friendList only the no-friends view is shown, and sortedFriends keeps its previous list.
     */
    private void sortFriends() {
        if (friendList != null && friendList.size() > 0) {
            sortedFriends = assignSectionLetters(friendList);
        } else {
            noFriendView.setVisibility(View.VISIBLE);
        }

        // Copies the name, id, portrait and display name by index while both lists are still in
        // the same order; this has to run before the sort below reorders sortedFriends.
        for (int i = 0; i < friendList.size(); i++) {
            sortedFriends.get(i).setName(friendList.get(i).getName());
            sortedFriends.get(i).setUserId(friendList.get(i).getUserId());
            sortedFriends.get(i).setPortraitUri(friendList.get(i).getPortraitUri());
            sortedFriends.get(i).setDisplayName(friendList.get(i).getDisplayName());
        }

        Collections.sort(sortedFriends, pinyinComparator);
    }

    /**
     * ListView Adapter
     */
    class FriendsAdapter extends BaseAdapter implements SectionIndexer {

        /**
         * checkedBoxes holds the CheckBox views currently ticked in single-select mode, so a new
         * tick can untick them; maxSelect mirrors maxChecked.
         */
        private Context context;
        private int maxSelect;
        private ArrayList<CheckBox> checkedBoxes = new ArrayList<CheckBox>();

        /**
         * Publishes the list into the activity's displayedFriends field and creates the shared
         * checkedStates map, which the activity's own methods then read.
         */
        public FriendsAdapter(Context context, List<FriendInfo> displayedFriends, int maxSelect) {
            this.context = context;
            SelectFriendsActivity.this.displayedFriends = displayedFriends;
            this.maxSelect = maxSelect;
            checkedStates = new HashMap<Integer, Boolean>();
            initCheckStates();
        }

        public void updateData(List<FriendInfo> displayedFriends) {
            SelectFriendsActivity.this.displayedFriends = displayedFriends;
            initCheckStates();
        }

        /**
         * Resets positions 0 to size-1 to false; keys past the current size from an earlier,
         * longer list are left as they were.
         */
        void initCheckStates() {
            for (int i = 0; i < displayedFriends.size(); i++) {
                checkedStates.put(i, false);
            }
        }

        @Override
        public Object[] getSections() {
            // The sections array is empty; section numbers here are letter char codes, used only
            // by getPositionForSection and getSectionForPosition.
            return new Object[0];
        }

        /**
         * Returns the first row whose letter matches the char code sectionIndex, for example 66
         * for "B", or -1 when none matches; the side bar and the header logic both rely on this.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            for (int i = 0; i < getCount(); i++) {
                String sortLetters = displayedFriends.get(i).getLetters();
                char firstChar = sortLetters.toUpperCase().charAt(0);
                if (firstChar == sectionIndex) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Returns the char code of the row's letter, for example 90 for a row lettered "Z", which
         * getPositionForSection can take straight back.
         */
        @Override
        public int getSectionForPosition(int position) {
            return displayedFriends.get(position).getLetters().charAt(0);
        }

        @Override
        public int getCount() {
            return displayedFriends.size();
        }

        @Override
        public Object getItem(int position) {
            return displayedFriends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one row: the section header, the click listener for the current mode, the stored
         * tick, the name, id, signature and avatar. Views are reused, so every field is set on
         * every call.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final FriendInfo friend = displayedFriends.get(position);

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_contacts, parent, false);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_contacts_name);
                holder.sectionLabel = (TextView) convertView.findViewById(R.id.catalog);
                holder.signText = (TextView) convertView.findViewById(R.id.tv_contacts_signName);
                holder.objectIdText = (TextView) convertView.findViewById(R.id.tv_contacts_objectId);
                holder.avatar = (SelectableRoundedImageView) convertView.findViewById(R.id.iv_icon);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);

                holder.checkBox.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The header shows only on the first row of each letter. For letters A, A, B, rows 0
            // and 2 show "A" and "B", and row 1 hides its header.
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                holder.sectionLabel.setVisibility(View.VISIBLE);
                holder.sectionLabel.setText(friend.getLetters());
            } else {
                holder.sectionLabel.setVisibility(View.GONE);
            }

            // The listener is replaced on each bind so that a reused view captures the position
            // and friend it now shows rather than those of its earlier row.
            if (singleSelect) {
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CheckBox cb = (CheckBox) view;
                        if (cb != null) {
                            if (cb.isChecked()) {
                                // In single-select mode, ticking one box unticks every box ticked
                                // earlier, and the stored states with them, so selectedFriends
                                // holds at most one friend. A recycled box now showing this row
                                // stays ticked.
                                for (CheckBox checkedBox : checkedBoxes) {
                                    if (checkedBox != cb) {
                                        checkedBox.setChecked(false);      // 取消勾选
                                    }
                                }
                                initCheckStates();
                                checkedBoxes.clear();
                                checkedBoxes.add(cb);
                                selectedFriends.clear();
                                selectedFriends.add(friend);
                            } else {
                                checkedBoxes.clear();
                                selectedFriends.clear();
                            }
                        }
                        // Stores the final tick for this position after the reset above, so only
                        // the newly ticked row is true.
                        checkedStates.put(position, holder.checkBox.isChecked());
                    }
                });
            } else {
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Multi-select: a tick adds the friend once and an untick removes it, and
                        // the map entry for the position follows the list.
                        if (holder.checkBox.isChecked() && !selectedFriends.contains(friend)) {
                            selectedFriends.add(friend);
                            checkedStates.put(position, true);
                        } else if (!holder.checkBox.isChecked() && selectedFriends.contains(friend)) {
                            selectedFriends.remove(friend);
                            checkedStates.put(position, false);
                        }
                        // Enforces the limit after adding: with maxSelect 2 and two friends
                        // chosen, a third tick raises the count to 3, so the box is reverted, the
                        // friend removed and a toast shown. 0 means no limit.
                        if (selectedFriends.size() > maxSelect && maxSelect != 0) {
                            holder.checkBox.setChecked(!holder.checkBox.isChecked());
                            selectedFriends.remove(friend);
                            checkedStates.put(position, false);
                            ToastUtil.showError("最多邀请 " + maxSelect + " 位好友");
                        } else {
                            // Sets the box to the stored state so the view and checkedStates
                            // agree.
                            holder.checkBox.setChecked(checkedStates.get(position));
                        }
                        updateConfirmButton(checkedStates);
                    }
                });
            }

            // Restores the stored tick for this position, because a reused view may still show the
            // tick of the row it held before.
            holder.checkBox.setChecked(checkedStates.get(position));

            // Shows the display name when present, otherwise the name.
            if (TextUtils.isEmpty(displayedFriends.get(position).getDisplayName())) {
                holder.nameText.setText(displayedFriends.get(position).getName());
            } else {
                holder.nameText.setText(displayedFriends.get(position).getDisplayName());
            }

            holder.objectIdText.setText(friend.getUserId());
            String signature = friend.getSignature();
            // An empty or null signature is replaced by a fixed placeholder line.
            signature = (signature == null || signature.equals("")) ? "【无】主人很懒，签名是啥？" : signature;
            holder.signText.setText(signature);

            // ImDataManager resolves the avatar path from the friend record, and ImageLoader loads
            // it into the round image view with the app's shared options.
            String path = ImDataManager.getInstance().resolvePortrait(displayedFriends.get(position));
            ImageLoader.getInstance().displayImage(path, holder.avatar, App.getImageOptions());

            return convertView;
        }

        /**
         * 多选模式下刷新确定按钮上的已选人数
         */
        private void updateConfirmButton(Map<Integer, Boolean> checkedStates) {
            // Only multi-select mode changes the label: with three friends chosen it reads
            // "确定(3)", and it goes back to plain "确定" at zero. Both branches keep the
            // selected-friends strip hidden.
            if (singleSelect || checkedStates == null) {
                return;
            }
            if (selectedFriends.size() == 0) {
                rightTextView.setText("确定");
                selectedFriendsLayout.setVisibility(View.GONE);
            } else {
                rightTextView.setText("确定(" + selectedFriends.size() + ")");
                selectedFriendsLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Caches the row's child views on the row's tag so reused rows skip findViewById.
         */
        final class ViewHolder {
            TextView sectionLabel;
            TextView nameText;
            TextView signText;
            SelectableRoundedImageView avatar;
            TextView objectIdText;
            CheckBox checkBox;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_right:
                // Confirm needs rows on screen; otherwise it only shows the no-data toast. Each
                // tap rebuilds selectedUserIds from selectedFriends.
                if (checkedStates != null && sortedFriends != null && sortedFriends.size() > 0) {
                    selectedUserIds = new ArrayList<String>();
                    // Builds the id list and appends each selected friend to usersJson before any
                    // branch runs, so the dish invitation includes them. Friends appended by an
                    // earlier tap are dropped first, leaving the current user.
                    usersJson.subList(1, usersJson.size()).clear();
                    for (int i = 0; i < selectedFriends.size(); i++) {
                        selectedUserIds.add(selectedFriends.get(i).getUserId());

                        JSONObject user = new JSONObject();
                        user.put("userId", selectedFriends.get(i).getUserId());
                        if (selectedFriends.get(i).hasDisplayName()) {
                            user.put("displayName", selectedFriends.get(i).getDisplayName());
                        } else {
                            user.put("displayName", selectedFriends.get(i).getName());
                        }
                        user.put("portrait", selectedFriends.get(i).getPortraitUri().toString());
                        usersJson.add(user);
                    }

                    // An empty selection stops here with a toast, so every later branch can assume
                    // at least one friend, for example through selectedFriends.get(0).
                    if (selectedFriends.size() == 0) {
                        ToastUtil.showError(getString(R.string.least_one_friend));
                    } else if (currentGroupMembers != null && sortedFriends.size() > 0) {
                        rightTextView.setClickable(true);
                        ConfirmDialogManager.getInstance().show(context, "移除群成员", getString(R.string.remove_group_members), new ConfirmDialogManager.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                final String message = "群主将 " + joinNames(selectedFriends) + " 移除了群聊";
                                ImDataManager.getInstance().removeGroupMembers(groupId, selectedFriends, null, null, new ImDataManager.ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean aBoolean) {
                                        Intent intent = new Intent();
                                        intent.putExtra("deleteMember", (Serializable) selectedFriends);
                                        intent.putExtra("GroupId", groupId);
                                        intent.putExtra("showMessage", message);
                                        setResult(100, intent);

                                        ToastUtil.showToast(context, getString(R.string.remove_successful));
                                        SelectFriendsActivity.this.finish();
                                    }

                                    @Override
                                    public void onFailure(String s) {
                                        ToastUtil.showError("操作失败！");
                                    }
                                });
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    } else if (existingMembers != null && existingMembers.size() > 0) {
                        rightTextView.setClickable(true);
                        ConfirmDialogManager.getInstance().show(context, "添加群成员", getString(R.string.add_group_members), new ConfirmDialogManager.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                final String message = displayName + " 邀请 " + joinNames(selectedFriends) + " 加入了群聊";
                                ImDataManager.getInstance().addGroupMembers(groupId, selectedFriends, groupName, null, new ImDataManager.ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean aBoolean) {
                                        Intent intent = new Intent();
                                        intent.putExtra("newAddMember", (Serializable) selectedFriends);
                                        intent.putExtra("GroupId", groupId);
                                        intent.putExtra("showMessage", message);
                                        setResult(100, intent);

                                        ToastUtil.showToast(context, getString(R.string.add_successful));
                                        SelectFriendsActivity.this.finish();
                                    }

                                    @Override
                                    public void onFailure(String s) {
                                        ToastUtil.showError("操作失败！");
                                    }
                                });
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    } else if (contactCard) {
                        FriendInfo friend = selectedFriends.get(0);
                        String name = friend.getName();
                        String displayName = friend.hasDisplayName() ? friend.getDisplayName() : name;
                        UserInfo contact = new UserInfo(friend.getUserId(), displayName, friend.getPortraitUri());

                        Intent intent = new Intent();
                        intent.putExtra("contact", contact);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (storeInfo != null && type != null && entrance != null && entrance.equals("dishes")) {

                        // The room id is the current time in milliseconds as text, so invitations
                        // sent at different moments get different rooms.
                        final String roomId = String.valueOf(System.currentTimeMillis());
                        RongIM.getInstance().joinChatRoom(roomId, -1, new RongIMClient.OperationCallback() {
                            @Override
                            public void onSuccess() {
                                CommonUtil.getServerTime(new CommonUtil.TimeCallback() {
                                    @Override
                                    public void onResult(boolean isSuccess, final long beginTime) {
                                        // If the server time cannot be fetched, no invitation is
                                        // sent and the activity stays open.
                                        if (isSuccess) {
                                            sendDishInvitation(roomId, selectedUserIds, beginTime);

                                            Intent intent = new Intent(context, WaitDishesActivity.class);
                                            intent.putExtra("roomId", roomId);
                                            intent.putExtra("type", type);
                                            intent.putExtra("users", usersJson.toString());
                                            intent.putExtra("storeId", storeInfo.getObjectId());
                                            intent.putExtra("invitedUserId", AppConfig.currentUserId);
                                            intent.putExtra("beginTime", beginTime);
                                            intent.putExtra("service_price", storeInfo.getDouble("service_price"));
                                            intent.putExtra("delivery_price", storeInfo.getDouble("delivery_price"));
                                            startActivity(intent);
                                            SelectFriendsActivity.this.finish();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                CommonUtil.logError("SelectFriendsActivity", errorCode);
                                ToastUtil.showError("邀请好友出错，已返回！");
                                SelectFriendsActivity.this.finish();
                            }
                        });
                    } else if (createGroup) {
                        if (selectedFriends.size() > 0) {
                            rightTextView.setClickable(true);
                            Intent intent = new Intent(this, CreateGroupActivity.class);
                            intent.putParcelableArrayListExtra("GroupMember", (ArrayList<FriendInfo>) selectedFriends);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtil.showError("请至少邀请一位好友创建群组");
                            rightTextView.setClickable(true);
                        }
                    } else if (selectedUserIds != null && selectedUserIds.size() == 1 && singleChat) {
                        String name = selectedFriends.get(0).getName();
                        String displayName = selectedFriends.get(0).hasDisplayName() ? selectedFriends.get(0).getDisplayName() : name;
                        RongIM.getInstance().startPrivateChat(context, selectedUserIds.get(0), displayName);
                        SelectFriendsActivity.this.finish();
                    }
                } else {
                    ToastUtil.showError("无数据");
                }
                break;
        }
    }

    /**
     * Clearing listView is what the fetch callbacks check to skip work after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        listView = null;
        adapter = null;
    }

    /**
     * Publishes the invitation through the Parse cloud function "message_private_publish" as an
     * app:ManyDishes message from the current user to every id in userIds. The content carries the
     * store, room, begin time, prices and the participant list built from usersJson.
     */
    private void sendDishInvitation(final String roomId, final List<String> userIds, final long beginTime) {
        final String icon = storeInfo.getString("icon");

        JSONObject json = new JSONObject();
        json.put("icon", icon);                                                             //餐厅图片
        json.put("storeName", storeInfo.getString("name"));                         //餐厅名
        json.put("content", storeInfo.getString("aim"));                               //描述
        json.put("type", type);
        json.put("storeId", storeInfo.getObjectId());                                 //餐厅ID
        json.put("userS", usersJson.toString());                                         //会话里面的用户信息
        json.put("roomId", roomId);
        json.put("invitedUserId", AppConfig.currentUserId);                    //发送人的ID
        json.put("beginTime", beginTime);
        json.put("service_price", storeInfo.getDouble("service_price"));     //服务费
        json.put("delivery_price", storeInfo.getDouble("delivery_price"));   //配送费

        //通过云函数发布多选点餐邀请
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("fromUserId", AppConfig.currentUserId);
        params.put("toUserIds", userIds);
        params.put("objectName", "app:ManyDishes");
        params.put("content", json);

        ParseCloud.callFunctionInBackground("message_private_publish", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, com.parse.ParseException e) {

                if (e == null) {
                    ToastUtil.showToast("发送邀请成功");
                    // On success with more than one recipient, a local copy is also inserted into
                    // each recipient's private conversation; a single recipient gets no local
                    // copy.
                    if (userIds.size() > 1) {
                        for (int i = 0; i < userIds.size(); i++) {
                            insertDishMessage(userIds.get(i), roomId, beginTime);
                        }
                    }
                } else {
                    ToastUtil.showError("发送邀请失败");
                    CommonUtil.logError("SelectFriendsActivity", e);
                }
            }

        });
    }


    /**
     * Builds a ManyDishesMessage from the same store and room data as the published invitation and
     * inserts it locally as an already sent outgoing message in the private conversation with
     * targetId. A null store description becomes an empty string.
     */
    private void insertDishMessage(String targetId, final String roomId, final long beginTime) {
        final String icon = storeInfo.getString("icon");

        ManyDishesMessage myMessage = new ManyDishesMessage();
        myMessage.setIcon(icon);
        myMessage.setStoreName(storeInfo.getString("name"));
        myMessage.setContent(storeInfo.getString("aim") == null ? "" : storeInfo.getString("aim"));
        myMessage.setType(type);
        myMessage.setStoreId(storeInfo.getObjectId());
        myMessage.setUserS(usersJson);
        myMessage.setRoomId(roomId);
        myMessage.setService_price(storeInfo.getDouble("service_price"));
        myMessage.setDelivery_price(storeInfo.getDouble("delivery_price"));
        myMessage.setInvitedUserId(AppConfig.currentUserId);
        myMessage.setBeginTime(beginTime);

        // The message is encoded and rebuilt from its bytes, and the rebuilt instance is the one
        // inserted.
        byte[] bytes = myMessage.encode();
        ManyDishesMessage many = new ManyDishesMessage(bytes);
        RongIM.getInstance().insertOutgoingMessage(Conversation.ConversationType.PRIVATE, targetId, Message.SentStatus.SENT, many, new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                CommonUtil.logError("SelectFriendsActivity", errorCode);
            }
        });
    }

    /**
     * Wraps the whole name in a clickable coloured span whose click shows a toast with the name
     * and user id.
     */
    private SpannableString createClickableName(final String name, final String userId) {
        SpannableString outputName = new SpannableString(name);
        outputName.setSpan(new ColorClickableSpan(R.color.text_color) {
            @Override
            public void onClick(View widget) {
                Toast.makeText(App.getContext(), name + " &id = " + userId, Toast.LENGTH_SHORT).show();
            }
        }, 0, outputName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return outputName;
    }

    /**
     * Joins the friends' names with ", ", so names A, B and C give "A, B, C". toString returns
     * plain text, so the name spans are not part of the result.
     */
    private String joinNames(List<FriendInfo> friendInfos) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < friendInfos.size(); i++) {
            FriendInfo info = friendInfos.get(i);
            builder.append(createClickableName(info.getName(), info.getUserId()));
            if (i != friendInfos.size() - 1) {
                builder.append(", ");
            }
        }
        return builder.toString();
    }
}
