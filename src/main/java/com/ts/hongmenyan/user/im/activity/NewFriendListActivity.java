/*
 * Shows the current user's contact rows as a new-friend list and lets the user accept a pending
 * request. The loader reads up to 20 rows of the contacts table for the current user, newest
 * first. It turns each row into a FriendInfo, appends it to friendList (the list the adapter was
 * built on) and refreshes the view. Tapping an item's action with status 11 calls the
 * friendship_agree cloud function, and on success the loader runs again so the list reflects the
 * change. The header's right text opens friend search.
 */
package com.ts.hongmenyan.user.im.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.im.adapter.NewFriendAdapter;
import com.ts.hongmenyan.user.im.model.FriendInfo;
import com.ts.hongmenyan.user.im.cache.ImDataManager;
import com.ts.hongmenyan.user.im.common.broadcast.BroadcastHelper;
import com.ts.hongmenyan.user.im.utils.NetworkUtil;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.OssUploader;
import com.ts.hongmenyan.user.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewFriendListActivity extends BaseActivity
    implements View.OnClickListener, NewFriendAdapter.NewFriendActionListener {
  /**
   * Backing list handed to the adapter in initViews; the loader appends rows here and then
   * notifies the adapter once.
   */
  public List<FriendInfo> friendList = new ArrayList<>();
  private ListView listView;

  private NewFriendAdapter adapter;

  private TextView emptyView;

  /**
   * Set on each status 11 tap and passed to agreeFriendRequest; selectedPosition is recorded for
   * every action tap.
   */
  private FriendInfo selectedFriend;
  private int selectedPosition;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_new_friendlist;
  }

  @Override
  protected void initViews() {
    setTitle(R.string.new_friends);
    listView = (ListView) findViewById(com.ts.hongmenyan.user.R.id.shiplistview);
    emptyView = (TextView) findViewById(com.ts.hongmenyan.user.R.id.isData);
    // The header's right text acts as the add button; its click handler is attached in initData
    // and opens the search screen.
    rightTextView.setText("添加");
    rightTextView.setVisibility(View.VISIBLE);

    adapter = new NewFriendAdapter(context, friendList, R.layout.rs_ada_user_ship);
    adapter.setListener(this);
    listView.setAdapter(adapter);

  }

  @Override
  protected void initData() {
    rightTextView.setOnClickListener(this);
  }

  @Override
  protected void initListeners() {
    // This method performs the list load, and it runs again after a request is agreed, so the
    // adapter's items are cleared first to avoid showing rows twice.
    loadingDialog.showLoading("正在加载");
    adapter.clearItems();

    // A pointer to the current user's _User row, built without fetching it, which is all the
    // equality filter below needs.
    ParseObject user =
        ParseObject.createWithoutData("_User", AppConfig.currentUserId);

    ParseQuery<ParseObject> mainQuery = new ParseQuery<>("contacts");
    mainQuery.whereEqualTo("userId", user);
    // include makes friendId come back as a full object, so the getString and getBoolean calls on
    // it below read real field values.
    mainQuery.include("friendId");
    mainQuery.addDescendingOrder("createdAt");
    // Only the first page is fetched: skip 0, limit 20, so a user with 25 contact rows sees the
    // newest 20.
    mainQuery.setSkip(0);
    mainQuery.setLimit(20);
    mainQuery.findInBackground(new FindCallback<ParseObject>() {
      @Override
      public void done(List<ParseObject> contacts, ParseException e) {
        // The loading dialog is closed on every outcome, before the result is checked.
        loadingDialog.dismiss();
        if (e == null) {
          if (contacts.size() > 0) {
            for (int i = 0; i < contacts.size(); i++) {
              ParseObject contact = contacts.get(i);

              ParseObject friend = contact.getParseObject("friendId");

              // The friend's stored portrait value is turned into a styled image URL before being
              // parsed as a Uri.
              String portrait = OssUploader.getStyledUrl(
                  friend.getString("portrait")
              );

              // An empty or missing remark falls back to the friend's nickname as the display
              // name. The country code is always "86". Status and the two flags are passed on as
              // strings, and gender true maps to 男, false to 女.
              friendList.add(new FriendInfo(contact.getObjectId(), friend.getObjectId(),
                  friend.getString("nickname"),
                  Uri.parse(portrait),
                  TextUtils.isEmpty(contact.getString("remark")) ?
                      friend.getString("nickname") :
                      contact.getString("remark"),
                  friend.getString("signName"), "86",
                  contact.getInt("status") + "",
                  contact.getCreatedAt().getTime(),
                  contact.getString("message"),
                  contact.getBoolean("asterisk") + "",
                  contact.getBoolean("isblack") + "",
                  friend.getBoolean("gender") ? "男" : "女",
                  friend.getString("province"),
                  friend.getString("city")));
            }
            // A single notify after the whole batch, rather than one per added row.
            adapter.notifyDataSetChanged();
          } else {
            // An empty result and a query error (below) both end in the empty view being shown,
            // with no error message.
            emptyView.setVisibility(View.VISIBLE);
          }
        } else {
          emptyView.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  @Override
  public void onClick(View view) {
    Intent i = new Intent(NewFriendListActivity.this, SearchFriendActivity.class);
    startActivityForResult(i, 1001);
  }

  /**
   * Only status 11, the agree action, does anything; any other status is ignored, and the method
   * returns false in every case.
   */
  @Override
  public boolean onActionClick(int position, View view, int status) {
    selectedPosition = position;

    switch (status) {
      // 同意好友请求
      case 11:
        // The network check runs before the loading dialog, so an offline tap shows only the error
        // toast.
        if (!NetworkUtil.isNetworkAvailable(context)) {
          ToastUtil.showError(getString(R.string.check_network));
        } else {
          loadingDialog.showLoading("正在加载");
          // The item is read from the adapter's list at the tapped position.
          selectedFriend = adapter.getItems().get(position);
          agreeFriendRequest(selectedFriend);
        }
        break;
      default:

        break;
    }

    return false;
  }

  /**
   * Sends the current user's id as both fromUserId and requestUserId, the friend's user id as
   * toUserId, and a userInfo map with the current user's id, name and portrait.
   */
  private void agreeFriendRequest(final FriendInfo friend) {
    Map<String, String> userInfo = new HashMap<>();
    userInfo.put("id", AppConfig.currentUserId);
    userInfo.put("name", AppConfig.currentUserName);
    userInfo.put("icon", AppConfig.currentUserPortrait);

    Map<String, Object> params = new HashMap<String, Object>();
    params.put("fromUserId", AppConfig.currentUserId);
    params.put("toUserId", friend.getUserId());
    params.put("userInfo", userInfo);
    params.put("requestUserId", AppConfig.currentUserId);

    ParseCloud.callFunctionInBackground("friendship_agree", params, new FunctionCallback<Object>() {
      @Override
      public void done(Object response, ParseException err) {
        loadingDialog.dismiss();

        if (err == null) {
          ToastUtil.showSuccess(getString(R.string.agreed_friend));
          // Resetting the IM sync state and broadcasting update_friend let other parts of the app
          // reload the friend data.
          ImDataManager.getInstance().resetSyncState(false);
          BroadcastHelper.getInstance(context).sendBroadcast("update_friend");

          // Reloads this list so the accepted request shows its new status.
          initListeners();
        } else {
          ToastUtil.showError("通过请求发送失败!");
        }
      }
    });
  }
}
