/*
 * Shows the user's groups in a list sorted by ContactComparator, with a SideBar letter index that
 * scrolls to the first group under the touched letter. initListeners clears the list, builds a new
 * adapter and fetches groups from ImDataManager. A "GROUP_LIST_UPDATE" broadcast reruns that
 * reload, and an "update_group_name" broadcast renames one group in the cache and redraws its row.
 * Tapping a row opens its group chat in RongIM, and both receivers are unregistered in onDestroy.
 */
package com.ts.hongmenyan.user.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.im.adapter.ContactsIndexAdapter;
import com.ts.hongmenyan.user.im.cache.ImDataManager;
import com.ts.hongmenyan.user.im.common.broadcast.BroadcastHelper;
import com.ts.hongmenyan.user.im.model.GroupInfo;
import com.ts.hongmenyan.user.im.view.SideBar;
import com.ts.hongmenyan.user.util.ContactComparator;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupListActivity extends BaseActivity {

    /**
     * Replaced on every initListeners run; the SideBar listener and row clicks always use the
     * current instance.
     */
    private ContactsIndexAdapter adapter;
    private ListView groupList;
    private TextView dialogText;

    private SideBar sideBar;
    private LinearLayout emptyView;
    /**
     * Shared with the adapter and refilled in place, so notifyDataSetChanged is enough to show new
     * data.
     */
    private ArrayList<GroupInfo> groups = new ArrayList<>();

    private ContactComparator pinyinComparator;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group;
    }

    @Override
    protected void initViews() {
        setTitleText("我的群");

        groupList = (ListView) findViewById(R.id.lv_group);
        sideBar = (SideBar) findViewById(R.id.sideBar_group);
        emptyView = (LinearLayout) findViewById(R.id.show_no_group);
        dialogText = (TextView) findViewById(R.id.tv_group_dialog);
        // The SideBar shows the letter being touched in this text view.
        sideBar.setTextView(dialogText);
        pinyinComparator = ContactComparator.getInstance();
    }

    @Override
    protected void initData() {

        // 设置SideBar触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.LetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String letter) {
                // Uses only the first character of the letter; -1 means no group sits under it,
                // and the list stays where it is.
                int position = adapter.getPositionForSection(letter.charAt(0));
                if (position != -1) {
                    groupList.setSelection(position);
                }
            }
        });

        // CreateGroupActivity sends this broadcast after a group is created; rerunning
        // initListeners rebuilds the adapter and fetches again.
        BroadcastHelper.getInstance(context).register("GROUP_LIST_UPDATE", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                initListeners();
            }
        });

        //修改群名称后更新群列表
        BroadcastHelper.getInstance(this).register("update_group_name", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // The "String" extra holds JSON whose "boatId" is the group id and "boatName"
                    // the new name.
                    final JSONObject json = JSONObject.parseObject(intent.getStringExtra("String"));
                    final String groupId = json.getString("boatId");
                    final String boatName = json.getString("boatName");

                    ImDataManager.getInstance().getGroupInfo(groupId, new ImDataManager.ResultCallback<GroupInfo>() {
                        @Override
                        public void onSuccess(GroupInfo object) {
                            if (object != null) {
                                // The name is changed on the cached object and saved through
                                // updateGroupInfoCache. Only the row with the matching id takes it
                                // and is redrawn.
                                object.setName(boatName);
                                ImDataManager.getInstance().updateGroupInfoCache(object.getGroupId(), object, new ImDataManager.ResultCallback<GroupInfo>() {
                                    @Override
                                    public void onSuccess(GroupInfo groupInfo) {
                                        // Linear scan by group id; if no row matches, the list
                                        // stays unchanged.
                                        for (int i = 0; i < groups.size(); i++) {
                                            if (groups.get(i).getGroupId().equals(groupInfo.getGroupId())) {
                                                groups.set(i, groupInfo);
                                                adapter.refreshItemAt(groupList, i);
                                                break;
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(String message) {

                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(String message) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Runs both the initial load and every reload triggered by the "GROUP_LIST_UPDATE" receiver.
     */
    @Override
    protected void initListeners() {
        groups.clear();
        // A fresh adapter over the same cleared list, so the screen is empty until the fetch
        // returns.
        adapter = new ContactsIndexAdapter(context, groups, R.layout.item_contacts);
        groupList.setAdapter(adapter);


        ImDataManager.getInstance().fetchGroups(new ImDataManager.ResultCallback<List<GroupInfo>>() {
            @Override
            public void onSuccess(List<GroupInfo> object) {
                // An empty result shows emptyView and leaves the list empty, since it was cleared
                // before the fetch; a failure leaves both as they are.
                if (object.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    // An overlapping reload may have added its rows since initListeners cleared
                    // the list; they are replaced, not doubled.
                    groups.clear();
                    groups.addAll(object);
                    // Sorted before notifying so the rows and the SideBar's section positions
                    // follow the same order.
                    Collections.sort(groups, pinyinComparator);
                    adapter.notifyDataSetChanged();
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });

        // Set again on each reload; the new listener replaces the old one on the same ListView.
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the group from the adapter at the tapped position, so it matches the
                // sorted order.
                GroupInfo group = (GroupInfo) adapter.getItem(position);
                RongIM.getInstance().startGroupChat(context, group.getGroupId(), group.getName());
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any IllegalArgumentException from unregister is caught and printed, so the second
        // receiver is still attempted only if the first succeeds, and onDestroy still completes.
        try {
            BroadcastHelper.getInstance(context).unregister("GROUP_LIST_UPDATE");
            BroadcastHelper.getInstance(context).unregister("update_group_name");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
