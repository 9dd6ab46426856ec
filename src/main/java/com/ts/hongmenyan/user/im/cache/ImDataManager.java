/*
 * Keeps the chat layer's contact and group data consistent across three tiers: in-memory
 * LinkedHashMaps, local DAO tables, and the Parse backend. It also pushes changed names and
 * portraits into RongIM's caches. Lookups such as getGroupMembers, getGroupMember and getGroupInfo
 * check memory first, then the local table, then the server, and fill the faster tiers on the way
 * back. Mutations call a Parse cloud function or save a row, and only on success adjust the local
 * tables and caches. Work is posted to one background HandlerThread, and results come back through
 * ResultCallback. Callers must run init(context), then initialize(), before using getInstance() or
 * any method that posts work or reads the caches.
 */
package com.ts.hongmenyan.user.im.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.ts.hongmenyan.user.im.model.FriendInfo;
import com.ts.hongmenyan.user.im.model.GroupInfo;
import com.ts.hongmenyan.user.im.model.GroupMember;
import com.ts.hongmenyan.user.im.dao.BlackListDao;
import com.ts.hongmenyan.user.im.dao.FriendDao;
import com.ts.hongmenyan.user.im.dao.GroupMemberDao;
import com.ts.hongmenyan.user.im.dao.GroupsDao;
import com.ts.hongmenyan.user.im.common.broadcast.BroadcastHelper;
import com.ts.hongmenyan.user.im.utils.DisplayNameHelper;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.OssUploader;
import com.ts.hongmenyan.user.util.ParseUserQueries;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImDataManager {
    /**
     * Source of the DAO session; initialize() replaces it when it is missing or reports itself
     * invalid, and all four DAO fields are taken from it.
     */
    private DaoHelper daoHelper;
    /**
     * Single worker thread; Runnables posted to workHandler run one at a time in the order they
     * were posted, so a task posted from inside another task runs after the current one returns.
     */
    private HandlerThread workThread;
    private Handler workHandler;
    private FriendDao friendDao;
    private GroupsDao groupsDao;
    private GroupMemberDao groupMemberDao;
    private BlackListDao blackListDao;
    private SharedPreferences prefs;
    private Context context = null;
    /**
     * Keyed by user id; filled only by the server branches of refreshUserInfo. Plain
     * LinkedHashMaps are used with no size cap, so entries stay until removed or until initialize
     * rebuilds the maps.
     */
    private LinkedHashMap<String, UserInfo> userInfoCache;
    private LinkedHashMap<String, GroupInfo> groupInfoCache;
    /**
     * Keyed by group (boat) id, holding that group's member list; removal of an entry forces the
     * next getGroupMembers call to go to the table or server.
     */
    private LinkedHashMap<String, List<GroupMember>> groupMembersCache;
    /**
     * Keyed by the boatInfo row's object id, not by user id, matching the key getGroupMember and
     * updateGroupMemberCache use.
     */
    private LinkedHashMap<String, GroupMember> boatMemberCache;
    /**
     * Set by init; getInstance returns null until init has run.
     */
    private static ImDataManager instance;
    private boolean syncing = false;
    /**
     * Bit flags persisted under "getAllUserInfoState": 0x01 once a friend fetch succeeds, 0x02
     * once a group fetch succeeds, so both done gives 0x03 = 3.
     */
    private int syncState;
    /**
     * Static and bound to the main looper; ResultCallback.postSuccess/postFailure need it, so a
     * manager must have been constructed before any callback posts.
     */
    static Handler mainHandler;
    private List<GroupInfo> groupList;

    public static ImDataManager getInstance() {
        return instance;
    }

    /**
     * Each call replaces the singleton with a fresh manager whose caches and worker thread stay
     * null until initialize() runs.
     */
    public static void init(Context context) {
        instance = new ImDataManager(context);
    }

    public ImDataManager(Context context) {
        this.context = context;
        // The "config" preferences file holds the persisted sync flags read back in initialize.
        prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Overwrites the shared static main-thread handler each time a manager is built.
        mainHandler = new Handler(Looper.getMainLooper());
        groupList = null;
    }

    public void initialize() {
        // Runs the setup on first use or when the helper went invalid; otherwise the existing
        // thread, DAOs and caches are kept.
        if (daoHelper == null || !daoHelper.isValid()) {
            daoHelper = DaoHelper.getInstance(context);
            workThread = new HandlerThread("sealUserInfoManager");
            workThread.start();
            workHandler = new Handler(workThread.getLooper());
            friendDao = getFriendDao();
            groupsDao = getGroupsDao();
            groupMemberDao = getGroupMemberDao();
            blackListDao = getBlackListDao();
            userInfoCache = new LinkedHashMap<String, UserInfo>();
            groupInfoCache = new LinkedHashMap<String, GroupInfo>();
            groupMembersCache = new LinkedHashMap<String, List<GroupMember>>();
            boatMemberCache = new LinkedHashMap<String, GroupMember>();
        }
        // Reloaded on every call, even when the rest of the setup is kept, so the in-memory flags
        // follow the persisted value.
        syncState = prefs.getInt("getAllUserInfoState", 0);
    }

    /**
     * Each of the four DAO getters returns null when the helper or its session is missing, which
     * is why most callers null-check the DAO before use.
     */
    private FriendDao getFriendDao() {
        return daoHelper != null && daoHelper.getDaoSession() != null ? daoHelper.getDaoSession().getFriendDao() : null;
    }

    private GroupsDao getGroupsDao() {
        return daoHelper != null && daoHelper.getDaoSession() != null ? daoHelper.getDaoSession().getGroupsDao() : null;
    }

    private GroupMemberDao getGroupMemberDao() {
        return daoHelper != null && daoHelper.getDaoSession() != null ? daoHelper.getDaoSession().getGroupMemberDao() : null;
    }

    private BlackListDao getBlackListDao() {
        return daoHelper != null && daoHelper.getDaoSession() != null ? daoHelper.getDaoSession().getBlackListDao() : null;
    }

//    查询远程contactsList列表
    public void fetchFriendList(final ResultCallback<List<FriendInfo>> callback) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<FriendInfo> friends = new ArrayList<FriendInfo>();
                // A pointer built from the id alone is enough for an equality match; nothing is
                // fetched for it.
                ParseObject currentUser = ParseObject.createWithoutData("_User", AppConfig.currentUserId);
                ParseQuery<ParseObject> query = new ParseQuery<>("contacts");
                query.whereEqualTo("userId", currentUser);
                query.whereEqualTo("status", 20);
                // Including the friendId pointer brings the friend's user fields back with each
                // row, which convertToFriends reads without a second query.
                query.include("friendId");
                // Only the first 1000 rows are read; skip is fixed at 0, so there is no paging
                // past that.
                query.setLimit(1000);
                query.setSkip(0);
                query.findInBackground(new FindCallback<ParseObject>() {
                    public void done(List<ParseObject> parseObject, ParseException e) {
                        handleResult(parseObject, e);
                    }
                    public void handleResult(List<ParseObject> parseObjects, ParseException e) {
                        if (e == null && parseObjects != null) {
                            // The table is cleared only when the server returned rows, so an empty
                            // answer keeps the old friends. Clearing must come before
                            // convertToFriends, because that method writes the new rows and would
                            // otherwise be wiped.
                            if (parseObjects.size() > 0) {
                                clearFriendCache();
                                friends.addAll(convertToFriends(parseObjects));
                            }
                            // The friend bit is set even when zero rows came back, as long as the
                            // query itself succeeded.
                            syncState |= 0x01;
                            // commit writes synchronously, so the flag is on disk before the
                            // callback is posted.
                            prefs.edit().putInt("getAllUserInfoState", syncState).commit();
                        }
                        if (callback != null)
                            callback.postSuccess(friends);
                    }
                });
            }
        });
    }

//    获取所有好友列表
    public void fetchAllFriends(final ResultCallback<List<FriendInfo>> callback) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {

                final List<FriendInfo> friends = new ArrayList<FriendInfo>();
                ParseObject currentUser = ParseObject.createWithoutData("_User", AppConfig.currentUserId);
                ParseQuery<ParseObject> query = new ParseQuery<>("contacts");
                query.whereEqualTo("userId", currentUser);
                query.include("friendId");
                query.setLimit(1000);
                query.setSkip(0);
                query.findInBackground(new FindCallback<ParseObject>() {
                    public void done(List<ParseObject> parseObject, ParseException e) {
                        handleResult(parseObject, e);
                    }
                    public void handleResult(List<ParseObject> parseObjects, ParseException e) {
                        if (e == null && parseObjects != null) {
                            for (int i = 0; i < parseObjects.size(); i++) {
                                ParseObject friendship = parseObjects.get(i);
                                ParseObject friend = friendship.getParseObject("friendId");
                                String portraitUri = OssUploader.getStyledUrl(friend.getString("portrait"));
                                // The shown name is the remark, or the nickname when the remark is
                                // empty or missing. The country code is always "86", and a true
                                // gender flag maps to 男, anything else to 女.
                                friends.add(new FriendInfo(friendship.getObjectId(), friend.getObjectId(), friend.getString("nickname"),
                                        Uri.parse(portraitUri), TextUtils.isEmpty(friendship.getString("remark")) ? friend.getString("nickname") : friendship.getString("remark"), friend.getString("signName"), "86",
                                        String.valueOf(friendship.getInt("status")), Long.valueOf(friendship.getCreatedAt().getTime()),
                                        friendship.getString("message"), String.valueOf(friendship.getBoolean("asterisk")), String.valueOf(friendship.getBoolean("isblack")),
                                        friend.getBoolean("gender") ? "男" : "女", friend.getString("province"), friend.getString("city")));
                            }
                        }
                        if (callback != null)
                            callback.postSuccess(friends);
                    }
                });


            }
        });
    }

    /**
     * Empties the friend table only; userInfoCache in memory is not touched.
     */
    private void clearFriendCache() {
        if (friendDao != null)
            friendDao.deleteAll();
    }

    /**
     * 重新存储好友，群组，群员信息
     **/
    public void refreshAll() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
//                清除好友，群组，群员信息
                clearFriendCache();
                clearGroups();
                clearAllMembers();
//                好友
                fetchFriendList(new ResultCallback<List<FriendInfo>>() {
                    @Override
                    public void onSuccess(List<FriendInfo> friendInfoList) {
                    }
                    @Override
                    public void onFailure(String errString) {
                    }
                });
//                群组
                fetchGroups(new ResultCallback<List<GroupInfo>>() {
                    @Override
                    public void onSuccess(List<GroupInfo> groups) {
//                        群员
                        if (groups.size() > 0) {
                            for (int i = 0; i < groups.size(); i++) {
                                GroupInfo groupInfo = groups.get(i);
                                getGroupMembers(groupInfo.getGroupId(), new ResultCallback<List<GroupMember>>() {
                                    @Override
                                    public void onSuccess(List<GroupMember> groupMemberList) {
                                    }
                                    @Override
                                    public void onFailure(String errString) {
                                    }
                                });
                            }
                        }
                    }
                    @Override
                    public void onFailure(String errString) {
                    }
                });
            }
        });
    }

    /**
     * onSuccess and onFailure run on whichever thread calls them. postSuccess and postFailure
     * re-post them to the main thread. Several paths here call onSuccess or onFailure directly, so
     * implementations may run on a background thread.
     */
    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T data);
        public abstract void onFailure(String errString);

        /**
         * Captures data in the Runnable; onSuccess runs later, on the main looper, after the
         * current main-thread work.
         */
        public void postSuccess(final T data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(data);
                }
            });
        }

        public void postFailure(final String errString) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFailure(errString);
                }
            });
        }
    }

    /**
     * Returns null, not an empty list, when given null or no rows. Otherwise it maps each contacts
     * row and stores the whole batch in one transaction. For example, three rows give three
     * FriendInfo objects written by a single insertOrReplaceInTx call.
     */
    public List<FriendInfo> convertToFriends(List<ParseObject> parseObjects) {
        List<FriendInfo> friends = null;
        if (parseObjects != null && parseObjects.size() > 0) {
            friends = new ArrayList<FriendInfo>();
            for (int i = 0; i < parseObjects.size(); i++) {
                ParseObject friendship = parseObjects.get(i);
                ParseObject friend = friendship.getParseObject("friendId");
                String portraitUri = OssUploader.getStyledUrl(friend.getString("portrait"));
                // The first argument is the contacts row id, the value that removeFriend later
                // hands to deleteFriendLocal and updateRemark uses to address the row. Status
                // becomes a decimal string, the creation time is in epoch milliseconds, and the
                // two flags become "true" or "false".
                friends.add(new FriendInfo(friendship.getObjectId(), friend.getObjectId(), friend.getString("nickname"),
                        Uri.parse(portraitUri), TextUtils.isEmpty(friendship.getString("remark")) ? friend.getString("nickname") : friendship.getString("remark"), friend.getString("signName"), "86",
                        String.valueOf(friendship.getInt("status")), Long.valueOf(friendship.getCreatedAt().getTime()),
                        friendship.getString("message"), String.valueOf(friendship.getBoolean("asterisk")), String.valueOf(friendship.getBoolean("isblack")),
                        friend.getBoolean("gender") ? "男" : "女", friend.getString("province"), friend.getString("city")));
            }
            if (friends.size() > 0 && friendDao != null) {
                friendDao.insertOrReplaceInTx(friends);
            }
        }
        return friends;
    }

//获取头像
    public String resolvePortrait(UserInfo userInfo) {
        String portraitUri = null;
        if (userInfo != null) {
            if (userInfo.getPortraitUri() != null) {
                if (TextUtils.isEmpty(userInfo.getPortraitUri().toString())) {
                    if (userInfo.getName() != null) {
                        portraitUri = DisplayNameHelper.generateDefaultAvatar(userInfo);
                    }
                } else {
                    portraitUri = userInfo.getPortraitUri().toString();
                }
            } else if (userInfo.getName() != null) {
                portraitUri = DisplayNameHelper.generateDefaultAvatar(userInfo);
            }
        }

        return portraitUri;
    }


    /**
     * 通知融云监听器更新用户信息
     *
     * @param userId
     */

    public void refreshUserInfo(final String userId) {
        if (!TextUtils.isEmpty(userId)) {
            if (userInfoCache != null && userInfoCache.size() != 0) {
//               从缓存在取用户信息
                UserInfo userInfo = userInfoCache.get(userId);
                if (userInfo != null) {
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                    return;
                }
            }

//            从本地数据库或服务器端获取用户信息,加入缓存
            workHandler.post(new Runnable() {
                @Override
                public void run() {

                    // A table hit is pushed but not memoised, so each later call for the same
                    // friend reads the table again.
                    FriendInfo friendInfo = queryFriend(userId);
                    if (friendInfo != null) {
                        String name = friendInfo.getName();
                        // A remark, when set, takes precedence over the friend's own name.
                        if (friendInfo.hasDisplayName()) {//判断用户是否被备注
                            name = friendInfo.getDisplayName();
                        }
                        UserInfo userInfo = new UserInfo(friendInfo.getUserId(), name, friendInfo.getPortraitUri());

                        RongIM.getInstance().refreshUserInfoCache(userInfo);
                    } else {
                        ParseUserQueries.queryFriendship(AppConfig.currentUserId, userId, new ParseUserQueries.ParseCallback<ParseObject>() {
                            @Override
                            public void onResult(boolean isSuccess, ParseObject parseObject) {
                                if (isSuccess) {
                                    String remark = parseObject.getString("remark");
                                    ParseObject friend = parseObject.getParseObject("friendId");
                                    // An empty remark falls back to the friend's nickname.
                                    remark = TextUtils.isEmpty(remark) ? friend.getString("nickname") : remark;
                                    String portraitUri = OssUploader.getStyledUrl(friend.getString("portrait"));
                                    UserInfo info = new UserInfo(friend.getObjectId(), remark, Uri.parse(portraitUri));
                                    // Stored under the requested id, the same key the memory
                                    // lookup above uses.
                                    userInfoCache.put(userId, info);
                                    RongIM.getInstance().refreshUserInfoCache(info);
                                } else {
                                    ParseUserQueries.queryUser(userId, new ParseUserQueries.ParseCallback<ParseObject>() {
                                        @Override
                                        public void onResult(boolean isSuccess, ParseObject parseObject) {
                                            if (isSuccess) {
                                                String portraitUri = OssUploader.getStyledUrl(parseObject.getString("portrait"));
                                                UserInfo info = new UserInfo(parseObject.getObjectId(), parseObject.getString("nickname"), Uri.parse(portraitUri));
                                                userInfoCache.put(userId, info);
                                                RongIM.getInstance().refreshUserInfoCache(info);                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * 将好友信息存入数据库并刷新融云的用户信息缓存
     *
     * @param friend
     */
    public void updateFriendCache(final FriendInfo friend) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (friendDao != null && friend != null) {
                    friendDao.insertOrReplace(friend);

                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(friend.getUserId(), friend.getDisplayName(), friend.getPortraitUri()));

                }
            }
        });
    }

//    删除好友操作
    public void removeFriend(String friendUserId, final String contactsId, final ResultCallback<Boolean> callback) {
        // The current user's id, name and icon are sent alongside the ids as the "userInfo"
        // parameter.
        Map<String, Object> userInfo = new HashMap<String, Object>();
        userInfo.put("id", AppConfig.currentUserId);
        userInfo.put("name", AppConfig.currentUserName);
        userInfo.put("icon", AppConfig.currentUserPortrait);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("fromUserId", AppConfig.currentUserId);
        params.put("toUserId", friendUserId);
        params.put("userInfo", userInfo);
        params.put("requestUserId", AppConfig.currentUserId);
        ParseCloud.callFunctionInBackground("remMyFriend", params, new FunctionCallback<Boolean>() {
            @Override
            public void done(Boolean isSuccess, ParseException e) {
                handleResult(isSuccess, e);
            }
            public void handleResult(Boolean isSuccess, ParseException e) {
                if (e == null && isSuccess) {
                    // Deletion is by contacts row id, the table key set in convertToFriends, not
                    // by the friend's user id.
                    deleteFriendLocal(contactsId);
                    BroadcastHelper.getInstance(context).sendBroadcast("update_friend");
                    callback.postSuccess(true);
                } else {
                    callback.onFailure("删除失败！");
                }
            }
        });
    }

//    删除本地好友信息
    public void deleteFriendLocal(String objectId) {
        if (!TextUtils.isEmpty(objectId) && friendDao != null) {
            friendDao.deleteByKey(objectId);
        }
    }


    /* 修改好友备注
    * */
    public void updateRemark(final FriendInfo friend, final String remark) {
        ParseObject contacts = ParseObject.createWithoutData("contacts", friend.getContactsId());
        contacts.put("remark", remark);
        contacts.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                handleResult(e);
            }

            public void handleResult(ParseException e) {
                if (e == null) {
                    // The remark becomes the display name, so updateFriendCache pushes it to
                    // RongIM.
                    friend.setDisplayName(remark);
                    // updateFriendCache posts its write to the worker thread, so the broadcast
                    // below can reach listeners before the row is stored.
                    updateFriendCache(friend);
                    BroadcastHelper.getInstance(context).sendBroadcast("update_friend", friend);
                }
            }
        });
    }


    /**
     * Runs synchronously on the caller's thread. Returns null for an empty id or a missing table;
     * otherwise it returns the single row whose user id matches.
     */
    public FriendInfo queryFriend(String userId) {
        if (!TextUtils.isEmpty(userId) && friendDao != null)
            return friendDao.queryBuilder().where(FriendDao.Properties.userId.eq(userId)).unique();
        return null;
    }

    /**
     * An empty id fails at once on the calling thread with a null message. Otherwise only the
     * local table is consulted on the worker thread, with no server fallback.
     */
    public void getFriend(final String id, final ResultCallback<FriendInfo> callback) {
        if (TextUtils.isEmpty(id)) {
            if (callback != null)
                callback.onFailure(null);
            return;
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                FriendInfo friendInfo = null;
                if (friendDao != null)
                    friendInfo = queryFriend(id);
                if (callback != null) {
                    if (friendInfo != null)
                        callback.postSuccess(friendInfo);
                    else
                        callback.postFailure("Appointed UserInfo does not existed.");
                }
            }
        });
    }


    /**
     * Tiered member lookup: memory, then table (memoised on a hit), then the server's boatInfo
     * rows for the group. An empty groupId fails at once with onFailure(null). Otherwise the
     * callback always gets postSuccess, with an empty list when the server errors or has no rows,
     * so callback must be non-null.
     */
    public void getGroupMembers(final String groupId, final ResultCallback<List<GroupMember>> callback) {
        if (TextUtils.isEmpty(groupId)) {
            if (callback != null) {
                callback.onFailure(null);
            }
            return;
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                List<GroupMember> groupMembers = null;
                groupMembers = groupMembersCache.get(groupId);
                // An empty cached list counts as a miss, so a group with no members is queried
                // again on every call.
                if (groupMembers != null && groupMembers.size() != 0) {
                    callback.postSuccess(groupMembers);
                    return;
                } else {
                    groupMembers = queryGroupMembersLocal(groupId);
                    if (groupMembers != null && groupMembers.size() != 0) {
                        groupMembersCache.put(groupId, groupMembers);
                        callback.postSuccess(groupMembers);
                        return;
                    } else {
                        ParseObject groupObj = ParseObject.createWithoutData("boat", groupId);
                        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("boatInfo");
                        query.whereEqualTo("boatId", groupObj);
                        query.include("userId");
                        // Rows arrive newest first, and parseMembers reverses them, so members end
                        // up oldest first behind the creator. The 900 limit caps how many members
                        // are loaded.
                        query.addDescendingOrder("createdAt");
                        query.setSkip(0);
                        query.setLimit(900);

                        query.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> parseObjects, ParseException e) {
                                handleResult(parseObjects, e);
                            }

                            public void handleResult(List<ParseObject> parseObjects, ParseException e) {
                                // Only a non-empty server answer is stored and memoised; an empty
                                // or failed one is not cached, so the next call asks again.
                                if (e == null && parseObjects != null && parseObjects.size() > 0) {
                                    List<GroupMember> groupMembers = convertAndCacheMembers(parseObjects, groupId);
                                    groupMembersCache.put(groupId, groupMembers);
                                    callback.postSuccess(groupMembers);
                                } else {
                                    List<GroupMember> groupmembers = new ArrayList<>();
                                    callback.postSuccess(groupmembers);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Synchronous table read. Returns null for an empty id or a missing table, and otherwise a
     * list that may be empty.
     */
    public List<GroupMember> queryGroupMembersLocal(String groupId) {
        if (!TextUtils.isEmpty(groupId) && groupMemberDao != null)
            return groupMemberDao.queryBuilder().where(GroupMemberDao.Properties.groupId.eq(groupId)).list();
        return null;
    }

    /**
     * Returns null for null or empty input. Otherwise it parses the rows and writes every member
     * of the batch in one transaction.
     */
    public List<GroupMember> convertAndCacheMembers(List<ParseObject> parseObjects, String groupId) {
        List<GroupMember> groupMembers = null;
        if (parseObjects == null || parseObjects.size() <= 0)
            return null;

        groupMembers = parseMembers(parseObjects, groupId);

        if (groupMembers != null && groupMembers.size() > 0 && groupMemberDao != null)
            groupMemberDao.insertOrReplaceInTx(groupMembers);

        return groupMembers;
    }

    /**
     * Collects non-creators in input order, appends the creator, then reverses the list. With rows
     * [M3, M2, Owner, M1], the list becomes [M3, M2, M1, Owner] and then [Owner, M1, M2, M3]. If
     * more than one row is flagged isCreate, only the last one seen is kept and the others are
     * left out.
     */
    public List<GroupMember> parseMembers(List<ParseObject> parseObjects, String groupId) {
        List<GroupMember> groupMembers = new ArrayList<>();
        GroupMember creator = null;
        for (ParseObject boatInfo : parseObjects) {
            // Reads fields through the included userId pointer, so the rows must come from a query
            // that included "userId".
            String portraitUri = OssUploader.getStyledUrl(boatInfo.getParseObject("userId").getString("portrait"));
            GroupMember groupMember = new GroupMember(boatInfo.getObjectId(), boatInfo.getParseObject("userId").getString("nickname"), Uri.parse(portraitUri),
                    groupId, boatInfo.getParseObject("userId").getObjectId(), boatInfo.getString("bnickName"), Boolean.valueOf(boatInfo.getBoolean("isCreate")), Boolean.valueOf(boatInfo.getBoolean("ismessage")), boatInfo.getParseObject("userId").getString("signName"));
            if (boatInfo.getBoolean("isCreate")) {
                creator = groupMember;
            } else {
                groupMembers.add(groupMember);
            }
        }
        if (creator != null)
            groupMembers.add(creator);

        Collections.reverse(groupMembers);
        return groupMembers;
    }

    /**
     * Looks a single member up by boatInfo row id: memory, then table, then the server. A table
     * hit is returned without being memoised. A server error reaches the callback through
     * onFailure directly, and an empty id fails at once with null.
     */
    public void getGroupMember(final String boatInfoId, final ResultCallback<GroupMember> callback) {
        if (TextUtils.isEmpty(boatInfoId)) {
            if (callback != null) {
                callback.onFailure(null);
            }
            return;
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                GroupMember member = null;
                member = boatMemberCache.get(boatInfoId);
                if (member != null) {
                    callback.postSuccess(member);
                    return;
                } else {
                    member = queryGroupMemberLocal(boatInfoId);
                    if (member != null) {
                        callback.postSuccess(member);
                        return;
                    } else {
                        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("boatInfo");
                        query.include("userId");

                        query.getInBackground(boatInfoId, new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject parseObject, ParseException e) {
                                handleResult(parseObject, e);
                            }

                            public void handleResult(ParseObject parseObject, ParseException e) {
                                if (e == null && parseObject != null) {
                                    // The boatId pointer is not included, so only its object id is
                                    // read, which is available without fetching the group.
                                    ParseObject groupObj = parseObject.getParseObject("boatId");
                                    GroupMember result;
                                    String portraitUri = OssUploader.getStyledUrl(parseObject.getParseObject("userId").getString("portrait"));
                                    result = new GroupMember(parseObject.getObjectId(), parseObject.getParseObject("userId").getString("nickname"), Uri.parse(portraitUri),
                                            groupObj.getObjectId(), parseObject.getParseObject("userId").getObjectId(), parseObject.getString("bnickName"), Boolean.valueOf(parseObject.getBoolean("isCreate")), Boolean.valueOf(parseObject.getBoolean("ismessage")), parseObject.getParseObject("userId").getString("signName"));
                                    // Stored in memory and in the table, so later lookups stop at
                                    // the first tier.
                                    boatMemberCache.put(boatInfoId, result);
                                    groupMemberDao.insertOrReplace(result);
                                    callback.postSuccess(result);
                                } else {
                                    callback.onFailure("查询出错！");
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Matches on the boatInfo row's object id, not on the group or user id.
     */
    public GroupMember queryGroupMemberLocal(String boatInfoId) {
        if (!TextUtils.isEmpty(boatInfoId) && groupMemberDao != null)
            return groupMemberDao.queryBuilder().where(GroupMemberDao.Properties.objectId.eq(boatInfoId)).unique();
        return null;
    }


    /**
     * Writes the member's display name, creator flag and message flag onto the boatInfo row.
     * Caches change only after a successful save; a failed save, an empty id, or a save error
     * never reaches the callback.
     */
    public void updateGroupMember(final String boatId, final String boatInfoId, final GroupMember member, final String type, final ResultCallback<GroupMember> callback) {
        if (TextUtils.isEmpty(boatInfoId) || TextUtils.isEmpty(boatId)) {
            return;
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                ParseObject boatInfo = ParseObject.createWithoutData("boatInfo", boatInfoId);
                boatInfo.put("bnickName", member.getDisplayName());
                boatInfo.put("isCreate", member.isCreator());
                boatInfo.put("ismessage", member.isMessageEnabled());
                boatInfo.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null)
                            updateGroupMemberCache(boatId, boatInfoId, member, callback);
                    }
                });
            }
        });
    }

    /**
     * Merges the edited member into every tier that already holds it, copying the stored portrait
     * onto member each time, so the incoming portrait is replaced. Memory entries change only
     * where present, and the table and RongIM only when a local row exists. The callback always
     * gets postSuccess with member.
     */
    public void updateGroupMemberCache(final String boatId, final String boatInfoId, final GroupMember member, final ResultCallback<GroupMember> callback) {
        if (TextUtils.isEmpty(boatInfoId) || TextUtils.isEmpty(boatId)) {
            return;
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                GroupMember cached = boatMemberCache.get(boatInfoId);
                if (cached != null) {
                    member.setPortraitUri(cached.getPortraitUri());
                    boatMemberCache.put(boatInfoId, member);
                }

                List<GroupMember> groupMembers = groupMembersCache.get(boatId);
                // The list is the same object held in groupMembersCache, so replacing the element
                // in place updates the cache without a put.
                for (int i = 0; (groupMembers != null) && (i < groupMembers.size()); i++) {
                    if (groupMembers.get(i).getObjectId().equals(boatInfoId)) {
                        member.setPortraitUri(groupMembers.get(i).getPortraitUri());
                        groupMembers.set(i, member);
                    }
                }
                GroupMember local = queryGroupMemberLocal(boatInfoId);
                if (local != null) {
                    member.setPortraitUri(local.getPortraitUri());
                    // A local row also puts the member into boatMemberCache, even when it was
                    // absent there before.
                    groupMemberDao.insertOrReplace(member);
                    boatMemberCache.put(boatInfoId, member);
                    RongIM.getInstance().refreshGroupUserInfoCache(new GroupUserInfo(member.getGroupId(), member.getUserId(), member.getDisplayName()));
                }
                callback.postSuccess(member);
            }
        });
    }

    /**
     * Sends the "group_kicked" cloud function a JSON array of {objectId: user id, name} for each
     * user, with the group id as both fromUserId and groupId. Only a true result triggers local
     * removal; any other answer, including a null result, reaches onFailure directly.
     */
    public void removeGroupMembers(String boatId, List<FriendInfo> userList, String name, String reason, final ResultCallback<Boolean> callback) {
        if (TextUtils.isEmpty(boatId)) {
            return;
        }
        JSONArray arrayJson = new JSONArray();
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < userList.size(); i++) {
            JSONObject object = new JSONObject();
            object.put("objectId", userList.get(i).getUserId());
            object.put("name", userList.get(i).getName());
            arrayJson.add(object);
        }
        params.put("fromUserId", boatId);
        params.put("users", arrayJson);
        params.put("groupId", boatId);
        params.put("message", "您被群主移除了群聊");
        ParseCloud.callFunctionInBackground("group_kicked", params, new FunctionCallback<Boolean>() {
            @Override
            public void done(Boolean isSuccess, ParseException e) {
                handleResult(isSuccess, e);
            }

            public void handleResult(Boolean isSuccess, ParseException e) {
                if (isSuccess != null && isSuccess) {
                    removeMembersLocal(boatId, userList, callback);
                } else {
                    callback.onFailure("移除失败");
                }
            }
        });
    }

    /**
     * Drops the group's cached member list so the next lookup reloads it, then deletes the table
     * rows for each user id. boatMemberCache entries for those members are left as they are. An
     * empty list returns without calling the callback.
     */
    public void removeMembersLocal(String boatId, List<FriendInfo> userList, ResultCallback<Boolean> callback) {
        if (TextUtils.isEmpty(boatId) || userList.size() == 0) {
            return;
        }
        groupMembersCache.remove(boatId);
        List<String> userIds = new ArrayList<>();
        for (int i = 0; i < userList.size(); i++) {
            userIds.add(userList.get(i).getUserId());
        }
        removeMembers(boatId, userIds);
        callback.onSuccess(true);
    }

    /**
     * Calls the "group_join" cloud function with the users as a JSON array and the group's name.
     * On success, the group's cached and stored members are reloaded from the server. An empty
     * boatId, an empty groupName or an empty user list returns silently.
     */
    public void addGroupMembers(String boatId, List<FriendInfo> userList, String groupName, String boatPortrait, final ResultCallback<Boolean> callback) {
        if (TextUtils.isEmpty(boatId) || TextUtils.isEmpty(groupName)) {
            return;
        }
        if ((userList != null) && (userList.size() == 0)) {
            return;
        }

        JSONArray arrayJson = new JSONArray();
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < userList.size(); i++) {
            JSONObject object = new JSONObject();
            object.put("objectId", userList.get(i).getUserId());
            object.put("name", userList.get(i).getName());
            arrayJson.add(object);
        }
        params.put("fromUserId", boatId);
        params.put("users", arrayJson);
        params.put("groupId", boatId);
        params.put("groupName", groupName);
        ParseCloud.callFunctionInBackground("group_join", params, new FunctionCallback<Boolean>() {
            @Override
            public void done(Boolean isSuccess, ParseException e) {
                handleResult(isSuccess, e);
            }

            public void handleResult(Boolean isSuccess, ParseException e) {
                if (isSuccess != null && isSuccess) {
                    clearGroupMembers(boatId, callback);
                } else {
                    callback.onFailure("移除失败");
                }
            }
        });
    }

    // 清除群成员缓存后重新加载群成员
    public void clearGroupMembers(String boatId, final ResultCallback<Boolean> callback) {
        if (TextUtils.isEmpty(boatId)) {
            return;
        }
        List<GroupMember> groupMembers = groupMembersCache.get(boatId);
        if (groupMembers == null)
            groupMembers = queryGroupMembersLocal(boatId);
        groupMemberDao.deleteInTx(groupMembers);
        groupMembersCache.remove(boatId);
        getGroupMembers(boatId, new ResultCallback<List<GroupMember>>() {
            @Override
            public void onSuccess(List<GroupMember> groupMemberList) {
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(String errString) {
                callback.onFailure("出错啦！");
            }
        });
    }

    /**
     * Calls the "group_dismiss" cloud function as the current user. Only a true result clears the
     * group locally; any other answer, including a null result, reaches onFailure directly.
     */
    public void dismissGroup(String boatId, String objectId, final ResultCallback<Boolean> callback) {
        if (TextUtils.isEmpty(boatId)) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("userId", AppConfig.currentUserId);
        params.put("groupId", boatId);
        params.put("message", "群主 解散了该群");
        ParseCloud.callFunctionInBackground("group_dismiss", params, new FunctionCallback<Boolean>() {
            @Override
            public void done(Boolean isSuccess, ParseException e) {
                handleResult(isSuccess, e);
            }

            public void handleResult(Boolean isSuccess, ParseException e) {
                if (isSuccess != null && isSuccess) {
                    deleteGroupLocal(boatId, callback);
                } else {
                    callback.onFailure("操作失败");
                }
            }
        });
    }

    /**
     * Removes the group's member list from memory, its row from the group table and its member
     * rows from the member table, then calls onSuccess directly. groupInfoCache still holds the
     * group, so getGroupInfo can keep answering from memory.
     */
    public void deleteGroupLocal(String boatId, ResultCallback<Boolean> callback) {
        if (TextUtils.isEmpty(boatId)) {
            return;
        }
        groupMembersCache.remove(boatId);
        if (groupsDao != null) {
            groupsDao.deleteByKey(boatId);
        }
        deleteGroupMembers(boatId);
        callback.onSuccess(true);
    }


    /**
     * Renames the group only when its table row exists; the updated row is also put into
     * groupInfoCache. A missing row changes nothing, and RongIM is not notified.
     */
    public void updateGroupName(final String boatId, final String groupName) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (groupsDao != null) {
                    GroupInfo groupInfo = groupsDao.load(boatId);
                    if (groupInfo != null) {
                        groupInfo.setName(groupName);
                        if (groupsDao != null) {
                            groupsDao.insertOrReplace(groupInfo);
                            groupInfoCache.put(boatId, groupInfo);
                        }
                    }
                }
            }
        });
    }

    /**
     * Calls the "group_quit" cloud function with the member's name prefixed to the message. On
     * success the same local cleanup as dismissal runs, since the current user no longer belongs
     * to the group.
     */
    public void quitGroup(String boatId, String memberName, String objectId, final ResultCallback<Boolean> callback) {
        if (TextUtils.isEmpty(boatId)) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("fromUserId", AppConfig.currentUserId);
        params.put("groupId", boatId);
        params.put("message", memberName + " 退出了群聊");
        ParseCloud.callFunctionInBackground("group_quit", params, new FunctionCallback<Boolean>() {
            @Override
            public void done(Boolean isSuccess, ParseException e) {
                handleResult(isSuccess, e);
            }

            public void handleResult(Boolean isSuccess, ParseException e) {
                if (isSuccess != null && isSuccess) {
                    deleteGroupLocal(boatId, callback);
                } else {
                    callback.onFailure("退出失败");
                }
            }
        });
    }

    /**
     * Local-only removal of one member: objectId is used as the user id in removeMembers, and
     * onSuccess is called directly.
     */
    public void removeMemberFromGroup(String boatId, String objectId, ResultCallback<Boolean> callback) {
        if (TextUtils.isEmpty(boatId) || TextUtils.isEmpty(objectId))
            return;
        groupMembersCache.remove(boatId);
        List<String> userIds = new ArrayList<>();
        userIds.add(objectId);
        removeMembers(boatId, userIds);
        callback.onSuccess(true);
    }

    /**
     * Posted to the worker thread: it drops the memory list and deletes the group's member rows
     * with one delete query.
     */
    public void clearGroupMemberCache(final String boatId) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (groupMembersCache != null && groupMembersCache.get(boatId) != null) {
                    groupMembersCache.remove(boatId);
                }
                if (groupMemberDao != null) {
                    groupMemberDao.queryBuilder()
                            .where(GroupMemberDao.Properties.groupId.eq(boatId))
                            .buildDelete()
                            .executeDeleteWithoutDetachingEntities();
                }
            }
        });
    }

    /**
     * Same table delete as clearGroupMemberCache, but synchronous on the caller's thread and
     * without touching memory.
     */
    public void deleteGroupMembers(String boatId) {
        if (groupMemberDao != null) {
            groupMemberDao.queryBuilder()
                    .where(GroupMemberDao.Properties.groupId.eq(boatId))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * A memory hit is posted and ends the lookup. A table hit is posted without returning, so the
     * server is still queried and a second postSuccess follows with the fresh data. A server error
     * then goes to onFailure directly, even after a local success. The server result is memoised
     * in memory only, not written to the table.
     */
    public void getGroupInfo(final String boatId, final ResultCallback<GroupInfo> callback) {
        if (TextUtils.isEmpty(boatId)) {
            if (callback != null) {
                callback.onFailure(null);
            }
            return;
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                GroupInfo groupInfoDB = null;

                groupInfoDB = groupInfoCache.get(boatId);
                if (groupInfoDB != null) {
                    callback.postSuccess(groupInfoDB);
                    return;
                } else {
                    groupInfoDB = queryGroupLocal(boatId);
                    if (groupInfoDB != null) {
                        callback.postSuccess(groupInfoDB);
                    }
                }

                ParseUserQueries.queryBoat(boatId, new ParseUserQueries.ParseCallback<ParseObject>() {
                    @Override
                    public void onResult(boolean isSuccess, ParseObject parseObject) {
                        if (isSuccess) {
                            String portraitUri = OssUploader.getStyledUrl(parseObject.getString("portrait"));
                            // The owner id comes from the group's userId pointer, count and
                            // max_number are read as ints, and the creation time is in epoch
                            // milliseconds.
                            GroupInfo groupInfo = new GroupInfo(parseObject.getObjectId(), parseObject.getString("boatName"), Uri.parse(portraitUri), parseObject.getParseObject("userId").getObjectId(), parseObject.getString("introduce"), parseObject.getString("notice"), parseObject.getInt("count"), parseObject.getInt("max_number"), parseObject.getBoolean("isjoin"), Long.valueOf(parseObject.getCreatedAt().getTime()));
                            if (callback != null) {
                                groupInfoCache.put(boatId, groupInfo);
                                callback.postSuccess(groupInfo);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure("为查询到该群信息");
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * Synchronous load by primary key. Returns null for an empty id, a missing table or an absent
     * row.
     */
    public GroupInfo queryGroupLocal(String boatId) {
        if (!TextUtils.isEmpty(boatId) && groupsDao != null)
            return groupsDao.load(boatId);
        return null;
    }

    /**
     * Sends the fields of groupInfo, not the boatName and boatPortrait arguments, to the
     * "group_refresh" cloud function. groupInfo and its portrait URI must be non-null. isjoin is
     * sent as the string "true" or "false".
     */
    public void refreshGroupOnServer(String boatId, final GroupInfo groupInfo, String boatName, String boatPortrait, final ResultCallback<GroupInfo> callback) {
        if (TextUtils.isEmpty(boatId)) {
            return;
        }
        workHandler.post(new Runnable() {
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("groupId", groupInfo.getGroupId());
                params.put("groupName", groupInfo.getName());
                params.put("portrait", groupInfo.getPortraitUri().toString());
                params.put("notice", groupInfo.getNotice());
                params.put("introduce", groupInfo.getIntroduce());
                params.put("isjoin", String.valueOf(groupInfo.isJoin()));

                ParseCloud.callFunctionInBackground("group_refresh", params, new FunctionCallback<Boolean>() {
                    @Override
                    public void done(Boolean isSuccess, ParseException e) {
                        handleResult(isSuccess, e);
                    }

                    public void handleResult(Boolean isSuccess, ParseException e) {
                        // Requires both a true result and no exception; anything else reaches
                        // onFailure(null) directly.
                        if ((isSuccess != null && isSuccess) && (e == null)) {
                            updateGroupInfoCache(boatId, groupInfo, callback);
                        } else {
                            callback.onFailure(null);
                        }
                    }
                });
            }
        });
    }

    /**
     * The memory cache is replaced only if it already holds the group. The table and RongIM are
     * updated only if a local row exists. The callback receives the updated group.
     */
    public void updateGroupInfoCache(final String boatId, final GroupInfo groupInfo, final ResultCallback<GroupInfo> callback) {
        if (TextUtils.isEmpty(boatId)) {
            return;
        }
        workHandler.post(new Runnable() {
            public void run() {
                GroupInfo cache = groupInfoCache.get(boatId);
                if (cache != null) {
                    groupInfoCache.put(boatId, groupInfo);
                }
                GroupInfo stored = queryGroupLocal(boatId);
                if (stored != null) {
                    groupsDao.insertOrReplace(groupInfo);
                    RongIM.getInstance().refreshGroupInfoCache(new Group(groupInfo.getGroupId(), groupInfo.getName(), groupInfo.getPortraitUri()));
                }
                // Posted even when neither memory nor the table held the group.
                callback.postSuccess(groupInfo);
            }
        });
    }

    /**
     * Zeroes only the in-memory flags without writing preferences, so the next initialize()
     * restores the persisted value.
     */
    public void resetSyncState(boolean syncing) {
        this.syncing = syncing;
        syncState = 0;
    }

    /**
     * Loads the current user's boatInfo rows whose group is not dismissed, and replaces the group
     * table with those groups. No limit is set, so the server's default page size applies. The
     * callback always gets postSuccess, with an empty list on error.
     */
    public void fetchGroups(final ResultCallback<List<GroupInfo>> callback) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<GroupInfo> groups = new ArrayList<GroupInfo>();
                ParseObject currUser = ParseObject.createWithoutData("_User", AppConfig.currentUserId);
                ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("boatInfo");
                ParseQuery<ParseObject> queryBoat = new ParseQuery<ParseObject>("boat");
                queryBoat.whereEqualTo("isDismiss",false);
                query.whereEqualTo("userId", currUser);
                // Matches through a subquery on the boat class, so membership rows of dismissed
                // groups are skipped.
                query.whereMatchesQuery("boatId",queryBoat);
                // Including boatId lets convertToGroups read each group's fields from the
                // membership row.
                query.include("boatId");
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> objects, ParseException e) {
                        handleResult(objects, e);
                    }

                    public void handleResult(List<ParseObject> list, ParseException e) {
                        if ((e == null) && (list != null)) {
                            // The same clear-then-convert order as friends: clearing after
                            // conversion would delete the rows just written, and an empty answer
                            // keeps the old table.
                            if (list.size() > 0) {
                                clearGroups();
                                groups.addAll(convertToGroups(list));
                            }
                            // Sets the group bit; if the friend fetch already succeeded, the
                            // stored value becomes 0x01 | 0x02 = 3.
                            syncState |= 0x02;
                            prefs.edit().putInt("getAllUserInfoState", syncState).commit();
                        }
                        if (callback != null)
                            callback.postSuccess(groups);
                    }

                });
            }
        });
    }

    /**
     * Looks for a boatInfo row linking the current user to the group. Results go to onSuccess
     * directly, while a query error is posted to onFailure on the main thread. An empty id returns
     * without calling back.
     */
    public void checkMembership(String boatId, final ResultCallback<Boolean> callback) {
        if (TextUtils.isEmpty(boatId))
            return;
        ParseObject curruser = ParseObject.createWithoutData("_User", AppConfig.currentUserId);
        ParseObject groupObj = ParseObject.createWithoutData("boat", boatId);
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("boatInfo");
        query.whereEqualTo("userId", curruser);
        query.whereEqualTo("boatId", groupObj);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                handleResult(parseObject, e);
            }

            public void handleResult(ParseObject parseObject, ParseException e) {
                if (e == null) {
                    if (parseObject != null) {
                        callback.onSuccess(true);
                    } else {
                        callback.onSuccess(false);
                    }
                } else {
                    callback.postFailure("查询出错！");
                }
            }
        });
    }

    /**
     * Empties the group table only; groupInfoCache in memory is kept.
     */
    public void clearGroups() {
        if (groupsDao != null)
            groupsDao.deleteAll();
    }

    /**
     * Posted to the worker thread, so the row is gone only once earlier queued tasks have run.
     */
    public void deleteGroupRecord(final GroupInfo group) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (groupsDao != null) {
                    groupsDao.delete(group);
                }
            }
        });
    }

    /**
     * Deletes member rows of every group; the memory lists are untouched.
     */
    public void clearAllMembers() {
        if (groupMemberDao != null)
            groupMemberDao.deleteAll();
    }

    /**
     * Runs one delete query per user id, each matching both the group and the user column, with no
     * wrapping transaction. Three ids mean three separate deletes. A null or empty list does
     * nothing.
     */
    public void removeMembers(String groupId, List<String> userIds) {
        if (userIds != null && userIds.size() > 0) {
            for (String userId : userIds) {
                if (groupMemberDao != null) {
                    groupMemberDao.queryBuilder()
                            .where(GroupMemberDao.Properties.groupId.eq(groupId),
                                    GroupMemberDao.Properties.userId.eq(userId))
                            .buildDelete()
                            .executeDeleteWithoutDetachingEntities();
                }
            }
        }
    }

    /*
    * 将查询得到的已加入群组转换并存入数据库
    * */
    public List<GroupInfo> convertToGroups(List<ParseObject> parseObjects) {
        List<GroupInfo> groups = null;
        if (parseObjects != null && parseObjects.size() > 0) {

            groups = new ArrayList<GroupInfo>();
            for (ParseObject boatInfo : parseObjects) {
                ParseObject boat = boatInfo.getParseObject("boatId");
                String boatName = boat.getString("boatName");
                String portraitUri = OssUploader.getStyledUrl(boat.getString("portrait"));

                groups.add(new GroupInfo(boat.getObjectId(), boatName, Uri.parse(portraitUri), boat.getParseObject("userId").getObjectId(), boat.getString("introduce"), boat.getString("notice"), boat.getInt("count"), boat.getInt("max_number"), boat.getBoolean("isjoin"), Long.valueOf(boat.getCreatedAt().getTime())));
            }
            if (groups.size() > 0 && groupsDao != null) {
                groupsDao.insertOrReplaceInTx(groups);
            }
        }
        return groups;
    }

}
