/*
 * Connects the app to the RongIM chat kit as one process-wide object: it registers the app's
 * custom message types, their templates and a contact-card extension, then installs itself as
 * every kit listener and data provider. Incoming messages pass through onReceived, which sorts
 * them by content class and operation string. Each one becomes an ImDataManager cache change, a
 * BroadcastHelper broadcast, or an android.os.Message posted to a Handler looked up by key in
 * App.handlers. The provider methods return null at once and hand data to the kit later through
 * its refresh...Cache calls. onSend checks private messages against the local friend cache, and
 * init must run before getInstance returns anything.
 */
package com.ts.hongmenyan.user.im.event;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import cn.rongcloud.contactcard.ContactCardExtensionModule;
import cn.rongcloud.contactcard.IContactCardClickListener;
import cn.rongcloud.contactcard.IContactCardInfoProvider;
import cn.rongcloud.contactcard.IContactCardSelectListProvider;
import cn.rongcloud.contactcard.message.ContactMessage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.parse.ParseObject;
import com.ts.hongmenyan.user.App;
import com.ts.hongmenyan.user.im.activity.ImActivity;
import com.ts.hongmenyan.user.im.activity.NewFriendListActivity;
import com.ts.hongmenyan.user.im.activity.SelectFriendsActivity;
import com.ts.hongmenyan.user.im.activity.UserDetailActivity;
import com.ts.hongmenyan.user.im.cache.ImDataManager;
import com.ts.hongmenyan.user.im.cache.ImDataManager.ResultCallback;
import com.ts.hongmenyan.user.im.message.BeginDishesMessage;
import com.ts.hongmenyan.user.im.message.ChatRoomMessage;
import com.ts.hongmenyan.user.im.message.DishesMessage;
import com.ts.hongmenyan.user.im.message.HmyMessage;
import com.ts.hongmenyan.user.im.message.ManyDishesMessage;
import com.ts.hongmenyan.user.im.message.extension.ImExtensionModule;
import com.ts.hongmenyan.user.im.message.provider.ContactNotificationTemplate;
import com.ts.hongmenyan.user.im.message.provider.DishesTemplate;
import com.ts.hongmenyan.user.im.message.provider.ManyDishesTemplate;
import com.ts.hongmenyan.user.im.model.FriendInfo;
import com.ts.hongmenyan.user.im.model.GroupInfo;
import com.ts.hongmenyan.user.im.model.GroupMember;
import com.ts.hongmenyan.user.im.provider.GroupNotificationTemplate;
import com.ts.hongmenyan.user.im.common.broadcast.BroadcastHelper;
import com.ts.hongmenyan.user.im.model.notify.ContactNotifyPayload;
import com.ts.hongmenyan.user.im.utils.CharacterParser;
import com.ts.hongmenyan.user.im.utils.DisplayNameHelper;
import com.ts.hongmenyan.user.im.json.JsonUtil;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.OssUploader;
import com.ts.hongmenyan.user.util.ParseUserQueries;
import com.ts.hongmenyan.user.util.ParseUserQueries.ParseCallback;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.location.AMapLocationActivity;
import io.rong.imkit.widget.provider.RealTimeLocationMessageProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.InformationNotificationMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One object implements all of these kit interfaces, so each setter in registerListeners can pass
 * `this`. Every callback therefore shares the same context, caches and ImDataManager instance.
 */
public class ImEventHandler
        implements RongIM.ConversationBehaviorListener, RongIM.ConversationListBehaviorListener,
        RongIM.GroupInfoProvider, RongIM.GroupUserInfoProvider, RongIM.IGroupMembersProvider,
        RongIM.LocationProvider, RongIM.OnSendMessageListener, RongIM.UserInfoProvider,
        RongIMClient.ConnectionStatusListener, RongIMClient.OnReceiveMessageListener{

    /**
     * Stays null until init runs, and init assigns it once under the class lock.
     */
    private static ImEventHandler instance;

    /**
     * The Context given to the first init call, kept for the object's lifetime. Asynchronous
     * callbacks use it to reach BroadcastHelper, and inner methods deliberately use this field
     * where it is not shadowed by a callback parameter.
     */
    private Context context;

    private LinkedHashMap<String, UserInfo> userInfoCache;
    private LinkedHashMap<String, Group> groupCache;
    /**
     * Two-level cache: group id maps to (user id maps to group nickname info). Only
     * getGroupUserInfo reads or fills it, so an entry appears only after a successful Parse lookup
     * for that pair.
     */
    private LinkedHashMap<String, LinkedHashMap<String, GroupUserInfo>> groupUserInfoCache;


    /**
     * The constructor is public, but init is the guarded path that keeps a single instance.
     * Listeners are registered first, then message types and the contact-card module, then the
     * caches, and ImDataManager is initialised last.
     */
    public ImEventHandler(Context context) {
        this.context = context;

        Long delta = RongIM.getInstance().getDeltaTime();

        // registerListeners swaps out the default extension module before registerMessageTypes
        // adds the contact-card module. As a result the card module is never mistaken for the
        // default one and removed.
        registerListeners();
        // 注册消息类型和模板
        registerMessageTypes();

        userInfoCache = new LinkedHashMap<>();
        groupCache = new LinkedHashMap<>();
        groupUserInfoCache = new LinkedHashMap<>();

        // Nearly every callback below goes through ImDataManager.getInstance(), so ImDataManager
        // has to be initialised by the time the kit starts delivering events.
        ImDataManager.init(context);

    }

    /**
     * 注册消息类型和模板
     */
    private void registerMessageTypes() {
        //注册多菜点餐消息模板显示
        RongIM.registerMessageType(ManyDishesMessage.class);
        // Each custom content class is registered as a type before its template, so the kit can
        // first decode the message and then pick the view that draws it.
        RongIM.registerMessageTemplate(new ManyDishesTemplate());

        //注册点餐消息模板显示
        RongIM.registerMessageType(DishesMessage.class);
        RongIM.registerMessageTemplate(new DishesTemplate());

        // 注册用户通讯录通知、群信息通知
        RongIM.registerMessageType(ContactNotificationMessage.class);
        RongIM.registerMessageTemplate(new ContactNotificationTemplate());
        RongIM.registerMessageType(GroupNotificationMessage.class);
        RongIM.registerMessageTemplate(new GroupNotificationTemplate());

        // 注册实时位置消息
        RongIM.registerMessageTemplate(new RealTimeLocationMessageProvider());

        // 注册聊天室消息
        RongIM.registerMessageType(ChatRoomMessage.class);

        //注册开始点餐消息
        RongIM.registerMessageType(BeginDishesMessage.class);

        RongIM.registerMessageType(HmyMessage.class);

        // The card module takes three parts in this order: a provider that opens the friend
        // picker, a provider that supplies card data, and a listener for taps on a received card.
        RongExtensionManager.getInstance().registerExtensionModule(
                new ContactCardExtensionModule(new IContactCardSelectListProvider() {
                    @Override
                    public void onContactPluginClick(int position, Fragment fragment, RongExtension rongExtension, IPluginModule pluginModule) {
                        // The boolean extra "contactCard" puts SelectFriendsActivity into
                        // card-picking mode for this launch.
                        Intent intent = new Intent(fragment.getActivity(), SelectFriendsActivity.class);
                        intent.putExtra("contactCard",true);
                        // The extension panel is collapsed before the picker opens, so it is
                        // closed when the user comes back.
                        rongExtension.collapseExtension();
                        // Starting through the extension with request code 55 sends the picker's
                        // result back to this pluginModule rather than to the fragment.
                        rongExtension.startActivityForPluginResult(intent, 55, pluginModule);
                    }
                }, new IContactCardInfoProvider() {
                    @Override
                    public void getContactAllInfoProvider(final IContactCardInfoProvider.IContactCardInfoCallback callback) {
                        // The whole friend list goes straight to the card UI. When the fetch
                        // fails, the callback gets null rather than an empty list.
                        ImDataManager.getInstance().fetchFriendList(new ResultCallback<List<FriendInfo>>() {
                            @Override
                            public void onSuccess(List<FriendInfo> friendInfos) {
                                callback.getContactCardInfoCallback(friendInfos);
                            }

                            @Override
                            public void onFailure(String message) {
                                callback.getContactCardInfoCallback(null);
                            }
                        });
                    }

                    // Only userId is used for the lookup; the name and imgUrl passed in are
                    // ignored. The local friend cache is tried first and Parse is used only if
                    // that fails.
                    @Override
                    public void getContactAppointedInfoProvider(final String userId, String name, String imgUrl, final IContactCardInfoProvider.IContactCardInfoCallback callback) {
                        ImDataManager.getInstance().getFriend(userId, new ResultCallback<FriendInfo>() {
                            @Override
                            public void onSuccess(FriendInfo friendInfo) {
                                List<UserInfo> users = new ArrayList<>();
                                String friendName = friendInfo.getName();
                                // A friend-specific display name takes precedence. For example,
                                // name "Li" with display name "Uncle Li" gives a card titled
                                // "Uncle Li"; without one the card shows "Li".
                                String displayName = friendName;
                                if (friendInfo.hasDisplayName()) {
                                    displayName = friendInfo.getDisplayName();
                                }
                                users.add(new UserInfo(friendInfo.getUserId(), displayName, friendInfo.getPortraitUri()));
                                callback.getContactCardInfoCallback(users);
                            }

                            @Override
                            public void onFailure(String message) {
                                // Fallback for users who are not local friends. Only a successful
                                // query calls back, with a one-element list built from the Parse
                                // user's objectId, "nickname" and "portrait" fields.
                                ParseUserQueries.queryUser(userId, new ParseCallback<ParseObject>() {
                                    @Override
                                    public void onResult(boolean success, ParseObject object) {
                                        if (success) {
                                            List<UserInfo> users = new ArrayList<>();
                                            // The stored portrait value goes through
                                            // OssUploader.getStyledUrl before it becomes a Uri, so
                                            // the card gets the styled URL, not the raw field.
                                            String strUrl = OssUploader.getStyledUrl(object.getString("portrait"));
                                            users.add(new UserInfo(object.getObjectId(), object.getString("nickname"), Uri.parse(strUrl)));
                                            callback.getContactCardInfoCallback(users);
                                        }
                                    }
                                });
                            }
                        });
                    }
                }, new IContactCardClickListener() {
                    @Override
                    public void onContactCardClick(View view, ContactMessage content) {
                        Intent intent = new Intent(view.getContext(), UserDetailActivity.class);
                        // A tapped card opens UserDetailActivity with a FriendInfo under "friend".
                        // A local friend record is used when one exists; otherwise one is built
                        // from the card's own id, name and image.
                        FriendInfo friend = ImDataManager.getInstance().queryFriend(content.getId());
                        if (friend == null) {
                            // An empty card image URL is replaced by
                            // DisplayNameHelper.buildDefaultPortrait, built from the card's name
                            // and id, so the Uri is never parsed from an empty string.
                            UserInfo user = new UserInfo(content.getId(), content.getName(), Uri.parse(TextUtils.isEmpty(content.getImgUrl()) ? DisplayNameHelper.buildDefaultPortrait(content.getName(), content.getId()) : content.getImgUrl()));
                            // convertFromUserInfo gives UserDetailActivity the same FriendInfo
                            // type whether or not the user is a friend.
                            friend = CharacterParser.getInstance().convertFromUserInfo(user);
                        }
                        intent.putExtra("friend", friend);
                        view.getContext().startActivity(intent);
                    }
                })
        );
    }

    /**
     * Double-checked locking: the unlocked test skips the lock after the first call, and the
     * second test inside the lock stops two threads from both constructing. A later call with a
     * different Context changes nothing.
     */
    public static void init(Context context) {

        if (instance == null) {

            synchronized (ImEventHandler.class) {
                if (instance == null) {
                    instance = new ImEventHandler(context);
                }
            }

        }
    }

    /**
     * Returns null if init has not been called yet, so callers such as onStartLocation depend on
     * init having run first.
     */
    public static ImEventHandler getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        // App.activities is a shared static list; this class only adds to it and removes from it,
        // and never takes ownership of the activities' lifecycle.
        App.activities.add(activity);
    }

    /**
     * Only tracked activities are finished; an activity that was never added is left running.
     */
    public void removeActivity(Activity activity) {
        if (App.activities.contains(activity)) {
            activity.finish();
            App.activities.remove(activity);
        }
    }

    public void finishAllActivities() {
        try {
            // The static ViewPager of ImActivity is reset to its first page before everything
            // closes, if it exists.
            if (ImActivity.viewPager != null) {
                ImActivity.viewPager.setCurrentItem(0);
            }
            // The loop only calls finish(); the list is cleared afterwards in one step, so it is
            // not changed while being iterated. Null entries are skipped.
            for (Activity activity : App.activities) {
                if (activity != null) {
                    activity.finish();
                }
            }
            App.activities.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册所有监听
     */
    private void registerListeners() {

        // The same object is installed as each listener and provider. A later call to any of these
        // setters elsewhere would replace this object for that role only.
        RongIM.setConversationBehaviorListener(this);
        RongIM.setConversationListBehaviorListener(this);
        RongIM.setConnectionStatusListener(this);
        // The true flag asks the kit to cache what these providers supply. That is what lets
        // getUserInfo, getGroupInfo and getGroupUserInfo return null now and push data later
        // through the kit's refresh calls.
        RongIM.setUserInfoProvider(this, true);
        RongIM.setGroupInfoProvider(this, true);
        RongIM.setGroupUserInfoProvider(this, true);
        RongIM.setLocationProvider(this);
        RongIM.getInstance().setSendMessageListener(this);

        RongIM.getInstance().getCurrentConnectionStatus();
        // This also installs the receive listener, so onReceived starts getting messages from this
        // point on.
        registerExtensionModules();

        // 设置需要显示群成员已读状态的会话类型
        setReadReceiptTypes();

        // 显示新消息和未读消息提示图标
        RongIM.getInstance().enableNewComingMessageIcon(true);
        RongIM.getInstance().enableUnreadMessageIcon(true);

        // getGroupMembers below answers the kit's requests for a group's member list.
        RongIM.getInstance().setGroupMembersProvider(this);

        BroadcastHelper.getInstance(context).register("EXIT", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        });
    }

    /**
     * Finds the first DefaultExtensionModule and replaces it with ImExtensionModule. If the kit
     * lists no modules, or none of them is a DefaultExtensionModule, nothing is removed and
     * ImExtensionModule is not registered.
     */
    private void registerExtensionModules() {
        // 注册接收消息
        RongIM.setOnReceiveMessageListener(this);
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            // 移除默认扩展功能，添加自定义扩展功能
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    // Stops at the first match, so only one default module instance is replaced.
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                //register your custom ExtensionModule
                RongExtensionManager.getInstance().registerExtensionModule(new ImExtensionModule());
            }

        }
    }

    private void setReadReceiptTypes() {
        Conversation.ConversationType[] conversationTypes = new Conversation.ConversationType[]{
                Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP,
                Conversation.ConversationType.DISCUSSION};
        // Read-receipt display is enabled for private, group and discussion conversations only;
        // other conversation types keep the kit's default behaviour.
        RongIM.getInstance().setReadReceiptConversationTypeList(conversationTypes);
    }

    /**
     * 事件监听接口。
     *
     * @param conversationType 会话类型
     * @param userInfo         用户信息。
     * @return 如果用户自己处理了点击事件，返回 true，否则返回 false 走融云默认处理方式。
     */
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        // Customer-service and public-service conversations return false, so the kit's default
        // portrait handling applies. Every other type returns true even when userInfo is
        // incomplete; in that case the tap is consumed but nothing opens.
        boolean isConsume = false;
        if (conversationType != Conversation.ConversationType.CUSTOMER_SERVICE &&
                conversationType != Conversation.ConversationType.PUBLIC_SERVICE &&
                conversationType != Conversation.ConversationType.APP_PUBLIC_SERVICE) {
            isConsume = true;
            // Name and portrait must both be non-null to navigate. For example, a user with a name
            // but no portrait gets a consumed tap and no detail screen.
            if (userInfo != null && userInfo.getName() != null && userInfo.getPortraitUri() != null) {
                Intent intent = new Intent(context, UserDetailActivity.class);

                //指定会话类型
                intent.putExtra("conversationType", conversationType.getValue());
                // A cached friend record is preferred because it carries friend-specific data.
                // Otherwise the kit's UserInfo is converted so the "friend" extra has the same
                // type either way.
                FriendInfo friend = ImDataManager.getInstance().queryFriend(userInfo.getUserId());
                if (friend == null) {
                    friend = CharacterParser.getInstance().convertFromUserInfo(userInfo);
                }
                intent.putExtra("friend", friend);
                // Besides "friend", UserDetailActivity receives the conversation type's int value
                // and the extra "type" set to 1.
                intent.putExtra("type", 1);
                context.startActivity(intent);
            }
        }

        return isConsume;
    }

    /**
     * Returning false from these callbacks leaves the gesture to the kit's default handling.
     */
    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String s) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }

    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {
        return false;
    }

    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
        return false;
    }

    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation conversation) {
        return false;
    }

    @Override
    public boolean onConversationClick(Context context, View v, UIConversation uiConversation) {
        // Only conversations whose latest content is a ContactNotificationMessage are consumed;
        // any other conversation falls through to the kit with false.
        boolean isConsume = false;
        MessageContent messageContent = uiConversation.getMessageContent();
        if (messageContent instanceof ContactNotificationMessage) {
            isConsume = true;
            ContactNotificationMessage contactNotificationMessage = (ContactNotificationMessage) messageContent;
            // For "AcceptResponse" a private chat opens with the sender, titled with the name from
            // the JSON extra. For any other operation the new-friends list opens. A null extra
            // consumes the click without opening anything.
            if (contactNotificationMessage.getOperation().equals("AcceptResponse")) { //被加方同意请求后
                if (contactNotificationMessage.getExtra() != null) {
                    ContactNotifyPayload payload = null;
                    try {
                        payload = JsonUtil.fromJson(contactNotificationMessage.getExtra(), ContactNotifyPayload.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The conversation's sender id becomes the chat target, and the payload's name
                    // becomes the chat title.
                    RongIM.getInstance().startPrivateChat(context, uiConversation.getConversationSenderId(), payload.getName());
                }
            } else {
                Intent intent = new Intent(context, NewFriendListActivity.class);
                context.startActivity(intent);
            }
        }

        return isConsume;
    }

    @Override
    public Group getGroupInfo(final String groupId) {
        // Nothing is returned synchronously. On success a Group built from the fetched id, name
        // and portrait goes into the kit's cache.
        ImDataManager.getInstance().getGroupInfo(groupId, new ResultCallback<GroupInfo>() {
            @Override
            public void onSuccess(GroupInfo groupInfo) {
                RongIM.getInstance().refreshGroupInfoCache(new Group(groupInfo.getGroupId(), groupInfo.getName(), groupInfo.getPortraitUri()));
            }

            @Override
            public void onFailure(String message) {
                // When the group cannot be fetched, its messages are cleared first and the
                // conversation is removed only after clearing succeeds. Errors in either step stop
                // the chain silently.
                RongIM.getInstance().clearMessages(Conversation.ConversationType.GROUP, groupId, new RongIMClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, groupId, new RongIMClient.ResultCallback() {
                            @Override
                            public void onSuccess(Object o) {
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }
                        });
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
            }
        });
        return null;
    }

    @Override
    public GroupUserInfo getGroupUserInfo(final String groupId, final String userId) {
        // An empty group id or user id returns null with no lookup.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(groupId))
            return null;
        LinkedHashMap<String, GroupUserInfo> groupUsers = null;
        GroupUserInfo groupUserInfo = null;

        if (groupUserInfoCache != null) {
            // Cache hit: the stored entry is pushed into the kit and null is returned, so no Parse
            // query runs. For example, a second request for (g1, u1) after a successful first
            // lookup stops here.
            groupUsers = groupUserInfoCache.get(groupId);

            if (groupUsers != null) {
                groupUserInfo = groupUsers.get(userId);
                if (groupUserInfo != null) {
                    RongIM.getInstance().refreshGroupUserInfoCache(groupUserInfo);
                    return null;
                }

            }
        }

        // Cache miss: the group member's "bnickName" field from Parse becomes the group nickname
        // and is pushed into the kit when the query succeeds. A failed query leaves both caches
        // unchanged.
        ParseUserQueries.queryGroupUser(groupId, userId, new ParseUserQueries.ParseCallback<ParseObject>() {

            @Override
            public void onResult(boolean success, ParseObject object) {
                if (success) {
                    GroupUserInfo userInfo = new GroupUserInfo(groupId, userId, object.getString("bnickName"));
                    RongIM.getInstance().refreshGroupUserInfoCache(userInfo);
                    LinkedHashMap<String, GroupUserInfo> cachedUsers = groupUserInfoCache.get(groupId);

                    if (cachedUsers != null) {
                        GroupUserInfo groupUserInfo = cachedUsers.get(userId);
                        if (userInfo != null) {
                            RongIM.getInstance().refreshGroupUserInfoCache(userInfo);
                        }
                    } else {
                        // When this group has no map yet, a new one is created holding this user,
                        // so the next request for the same pair is answered from the cache.
                        LinkedHashMap<String, GroupUserInfo> userMap = new LinkedHashMap<>();
                        userMap.put(userId, userInfo);
                        groupUserInfoCache.put(groupId, userMap);
                    }
                }
            }
        });
        return null;
    }

    @Override
    public void getGroupMembers(String groupId, final RongIM.IGroupMemberCallback callback) {
        // Each non-null GroupMember becomes a UserInfo with its id, name and portrait. A null or
        // empty result yields an empty list, while a failed fetch gives the kit null.
        ImDataManager.getInstance().getGroupMembers(groupId, new ResultCallback<List<GroupMember>>() {
            @Override
            public void onSuccess(List<GroupMember> groupMemberModels) {
                List<UserInfo> userInfos = new ArrayList<>();
                if (groupMemberModels != null && groupMemberModels.size() > 0) {
                    for (GroupMember user : groupMemberModels) {
                        if (user != null) {

                            userInfos.add(new UserInfo(user.getUserId(), user.getName(), user.getPortraitUri()));
                        }
                    }
                }
                callback.onGetGroupMembersResult(userInfos);
            }

            @Override
            public void onFailure(String message) {
                callback.onGetGroupMembersResult(null);
            }
        });
    }

    /**
     * The most recent callback handed over by onStartLocation; each new location request
     * overwrites it.
     */
    private RongIM.LocationProvider.LocationCallback locationCallback;

    public void setLocationCallback(RongIM.LocationProvider.LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
    }

    /**
     * 开始地理位置展示界面
     *
     * @param context               应用上下文。
     * @param locationCallback <LocationCallback>
     *                              在此 locationCallback 中回传开发者需要展示的位置信息。
     */
    @Override
    public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback locationCallback) {
        // The callback is stored on the singleton so that code elsewhere can answer the kit once a
        // location has been chosen in AMapLocationActivity.
        getInstance().setLocationCallback(locationCallback);
        Intent intent = new Intent(context, AMapLocationActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context, and the context passed in may be one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public UserInfo getUserInfo(final String userId) {
        // Returns null immediately. Any user data has to reach the kit through the work
        // refreshUserInfo does, not through this return value.
        ImDataManager.getInstance().refreshUserInfo(userId);
        return null;
    }

    /**
     * 连接状态监听，以便单独处理各种状态
     * 状态码:
     * ConnectionStatusListener.ConnectionStatus.CONNECTED;//连接成功。
     * ConnectionStatusListener.ConnectionStatus.CONNECTING;//连接中。
     * ConnectionStatusListener.ConnectionStatus.DISCONNECTED;//断开连接。
     * ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT;//其他设备登录。
     * ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE;//网络不可用。
     */
    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus s) {
    }

    @Override
    public boolean onReceived(final Message message, int i) {
        // Always returns false. Messages sent by the current user, checked against
        // AppConfig.currentUserId, are dropped before any content check.
        MessageContent messageContent = message.getContent();

        //不处理自己发送的消息
        if (message.getSenderUserId().equals(AppConfig.currentUserId)) {
            return false;
        }

        if (messageContent instanceof ContactNotificationMessage) {
            ContactNotificationMessage contactNotificationMessage = (ContactNotificationMessage) messageContent;
            // For a friend request from someone already in the local friend cache, that record's
            // status is set to "20" and saved. For an unknown sender only an "update_red_dot"
            // broadcast goes out.
            if (contactNotificationMessage.getOperation().equals("Request")) { //对方发来好友邀请
                FriendInfo friend = ImDataManager.getInstance().queryFriend(contactNotificationMessage.getSourceUserId());
                if (friend != null) {//如果对方在本地好友列表里，则直接更新本地db状态
                    friend.setStatus("20");
                    ImDataManager.getInstance().updateFriendCache(friend);
                } else {
                    BroadcastHelper.getInstance(context).sendBroadcast("update_red_dot");
                }


            } else if (contactNotificationMessage.getOperation().equals("AcceptResponse")) { //被加方同意请求后
                ContactNotifyPayload payload = JsonUtil.fromJson(contactNotificationMessage.getExtra(), ContactNotifyPayload.class);
                // Resetting the sync state to false comes before the broadcasts, so screens
                // refreshed by "update_friend" do not rely on the old sync state.
                ImDataManager.getInstance().resetSyncState(false);
                BroadcastHelper.getInstance(context).sendBroadcast("update_friend");
                BroadcastHelper.getInstance(context).sendBroadcast("update_red_dot");

            }
        } else if (messageContent instanceof GroupNotificationMessage) {
            GroupNotificationMessage groupNotificationMessage = (GroupNotificationMessage) messageContent;
            // For group notifications the conversation target is the group id, and most branches
            // below act on it.
            final String targetId = message.getTargetId();
            String currentId = RongIM.getInstance().getCurrentUserId();

            if (groupNotificationMessage.getOperation().equals("Create")) { //创建讨论组
            } else if (groupNotificationMessage.getOperation().equals("Dismiss")) { //群主解散群
                // A dismissed group is removed from both the kit and the local caches by
                // dismissGroup.
                dismissGroup(targetId);
            } else if (groupNotificationMessage.getOperation().equals("Kicked")) { //将人踢出群
                // The group's cached members are cleared before "update_group_member" is sent with
                // the group id, so listeners reload fresh data.
                ImDataManager.getInstance().clearGroupMemberCache(targetId);
                BroadcastHelper.getInstance(context).sendBroadcast("update_group_member", targetId);
            } else if (groupNotificationMessage.getOperation().equals("Add")) {
                // "Add" marks sync as stale and announces a group-list update. It then clears the
                // stored members and broadcasts "update_group_member" only when clearing reports
                // true.
                ImDataManager.getInstance().resetSyncState(false);

                BroadcastHelper.getInstance(context).sendBroadcast("GROUP_LIST_UPDATE");
                ImDataManager.getInstance().clearGroupMembers(targetId, new ImDataManager.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean success) {
                        if (success) {
                            BroadcastHelper.getInstance(context).sendBroadcast("update_group_member", targetId);
                        }
                    }

                    @Override
                    public void onFailure(String message) {

                    }
                });
            } else if (groupNotificationMessage.getOperation().equals("Quit")) { //退出群


                // "Quit" reads the group from the extra's "boatId" rather than from the
                // conversation target, and reads the leaving member from "userId".
                JSONObject operationMsg = JSON.parseObject(groupNotificationMessage.getExtra());

                final String boatId = operationMsg.getString("boatId");
                String userId = operationMsg.getString("userId");

                // The steps are chained: remove the member, clear group messages, remove the
                // conversation, then broadcast "update_group_member" with boatId. A false result
                // or an error at any step silently ends the chain.
                ImDataManager.getInstance().removeMemberFromGroup(boatId, userId, new ImDataManager.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean success) {
                        if(success) {
                            RongIM.getInstance().clearMessages(Conversation.ConversationType.GROUP, boatId, new RongIMClient.ResultCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, boatId, new RongIMClient.ResultCallback() {
                                        @Override
                                        public void onSuccess(Object o) {
                                            BroadcastHelper.getInstance(context).sendBroadcast("update_group_member", boatId);
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {

                                        }
                                    });
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(String message) {

                    }
                });

            } else if (groupNotificationMessage.getOperation().equals("Rename")) { //重命名群名称
                String extra = groupNotificationMessage.getExtra();
                JSONObject operationMsg = JSON.parseObject(extra);
                // The new name from "boatName" is stored through ImDataManager first. Only a group
                // already held locally also gets a kit cache refresh, which keeps the old portrait
                // with the new name.
                ImDataManager.getInstance().updateGroupName(targetId, operationMsg.getString("boatName"));

                GroupInfo group = ImDataManager.getInstance().queryGroupLocal(targetId);
                if (group != null) {
                    Group groupInfo = new Group(targetId, operationMsg.getString("boatName"), group.getPortraitUri());
                    RongIM.getInstance().refreshGroupInfoCache(groupInfo);
                }

                // The raw extra JSON is broadcast unchanged as the "update_group_name" payload.
                BroadcastHelper.getInstance(context).sendBroadcast("update_group_name", extra);
            } else if (groupNotificationMessage.getOperation().equals("updateNotice")) {
                JSONObject msg = JSON.parseObject(groupNotificationMessage.getExtra());
                String groupId = msg.getString("groupId");
                final String notice = msg.getString("notice");

                // The notice is written onto the fetched group and saved. Only after the save
                // succeeds is "boatId" added to the parsed JSON and the whole object broadcast as
                // "update_group_notice".
                ImDataManager.getInstance().getGroupInfo(targetId, new ImDataManager.ResultCallback<GroupInfo>() {
                    @Override
                    public void onSuccess(GroupInfo groupInfo) {
                        groupInfo.setNotice(notice);
                        ImDataManager.getInstance().updateGroupInfoCache(targetId, groupInfo, new ImDataManager.ResultCallback<GroupInfo>() {
                            @Override
                            public void onSuccess(GroupInfo groupInfo) {
                                msg.put("boatId", targetId);
                                BroadcastHelper.getInstance(context).sendBroadcast("update_group_notice", msg.toJSONString());
                            }

                            @Override
                            public void onFailure(String message) {

                            }
                        });
                    }

                    @Override
                    public void onFailure(String message) {

                    }
                });


            } else if (groupNotificationMessage.getOperation().equals("updatePortraitUri")) {
                JSONObject msg = JSON.parseObject(groupNotificationMessage.getExtra());
                String groupId = msg.getString("groupId");
                final String portraitUri = msg.getString("portraitUri");

                // Same fetch-update-save chain as for notices, but the portrait string is parsed
                // into a Uri and the broadcast carries only the group id.
                ImDataManager.getInstance().getGroupInfo(targetId, new ImDataManager.ResultCallback<GroupInfo>() {
                    @Override
                    public void onSuccess(GroupInfo groupInfo) {
                        groupInfo.setPortraitUri(Uri.parse(portraitUri));
                        ImDataManager.getInstance().updateGroupInfoCache(targetId, groupInfo, new ImDataManager.ResultCallback<GroupInfo>() {
                            @Override
                            public void onSuccess(GroupInfo groupInfo) {
                                BroadcastHelper.getInstance(context).sendBroadcast("update_group_portraitUri", targetId);
                            }

                            @Override
                            public void onFailure(String message) {

                            }
                        });
                    }

                    @Override
                    public void onFailure(String message) {

                    }
                });
            }

        } else if (messageContent instanceof DishesMessage) {

            // Dish messages reach the screen only when a Handler is registered under
            // "DishesActivity". Otherwise they are dropped, and the what code 0 tells that Handler
            // the message kind.
            Handler handler = App.handlers.get("DishesActivity");

            if (handler != null) {
                android.os.Message msg = new android.os.Message();
                msg.what = 0;
                msg.obj = message;

                handler.sendMessage(msg);
            }

        } else if (messageContent instanceof ChatRoomMessage) {

            // Chat-room messages go to the "WaitDishesActivity" Handler with what code 0, and only
            // when that Handler exists.
            Handler handler = App.handlers.get("WaitDishesActivity");

            if (handler != null) {
                android.os.Message msg = new android.os.Message();
                msg.what = 0;
                msg.obj = message;

                handler.sendMessage(msg);
            }

        } else if (messageContent instanceof BeginDishesMessage) {

            BeginDishesMessage beginDishesMessage = (BeginDishesMessage) messageContent;

            // getJoin() picks the receiver: true goes to "WaitDishesActivity" and false to
            // "DishesActivity", both with what code 2 and the full Message as obj.
            if (beginDishesMessage.getJoin()) {
                Handler handler = App.handlers.get("WaitDishesActivity");

                if (handler != null) {
                    android.os.Message msg = new android.os.Message();
                    msg.what = 2;
                    msg.obj = message;

                    handler.sendMessage(msg);
                }
            } else {
                Handler handler = App.handlers.get("DishesActivity");

                if (handler != null) {
                    android.os.Message msg = new android.os.Message();
                    msg.what = 2;
                    msg.obj = message;

                    handler.sendMessage(msg);
                }
            }


        } else if (messageContent instanceof ManyDishesMessage) {

            // Multi-dish messages go to the "BaseActivity" Handler with what code 0.
            Handler handler = App.handlers.get("BaseActivity");

            if (handler != null) {
                android.os.Message msg = new android.os.Message();
                msg.what = 0;
                msg.obj = message;

                handler.sendMessage(msg);
            }
        } else if (messageContent instanceof CommandMessage) {
            CommandMessage commandMessage = (CommandMessage) message.getContent();

            // For "cancelOrder" the obj is the CommandMessage itself, not the surrounding Message,
            // and the what code is 4. That Handler therefore receives two different obj types
            // depending on what.
            if (commandMessage.getName().equals("cancelOrder")) {
                Handler handler = App.handlers.get("BaseActivity");

                if (handler != null) {
                    android.os.Message msg = new android.os.Message();
                    msg.what = 4;
                    msg.obj = commandMessage;

                    handler.sendMessage(msg);
                }

            } else if (commandMessage.getName().equals("updateGroupMemberInfo")) {
                final String groupId = message.getTargetId();

                // The command data carries "groupMemberId", "groupMember" (itself a JSON string
                // parsed into GroupMember) and "fromConversationId".
                JSONObject msgJson = JSONObject.parseObject(commandMessage.getData());

                final String memberId = msgJson.getString("groupMemberId");
                final GroupMember member = JSONObject.parseObject(msgJson.getString("groupMember"), GroupMember.class);
                final String fromConversationId = msgJson.getString("fromConversationId");

                ImDataManager.getInstance().updateGroupMemberCache(groupId, memberId, member, new ImDataManager.ResultCallback<GroupMember>() {
                    @Override
                    public void onSuccess(GroupMember groupMember) {
                        // The broadcast carries fromConversationId from the data, not the
                        // conversation's group id.
                        BroadcastHelper.getInstance(context).sendBroadcast("update_group_member", fromConversationId);
                    }

                    @Override
                    public void onFailure(String message) {

                    }
                });

            } else if (commandMessage.getName().equals("updateGroupMembers")) {
                final String groupId = message.getTargetId();

                JSONObject msgJson = JSONObject.parseObject(commandMessage.getData());

                // The local group record is deleted, and "update_group_member" is broadcast
                // whenever the delete reports success, whatever Boolean it carries.
                ImDataManager.getInstance().deleteGroupLocal(groupId, new ImDataManager.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        BroadcastHelper.getInstance(context).sendBroadcast("update_group_member", groupId);
                    }

                    @Override
                    public void onFailure(String message) {

                    }
                });

            } else if (commandMessage.getName().equals("groupOption")) { //踢人/退群/解散时将操作通知发出
                // groupId is the conversation the command arrived in, while targetId from the data
                // names the group being acted on. The data's "message" text becomes the local
                // notice inserted on success.
                final String groupId = message.getTargetId();
                final String userId = message.getSenderUserId();

                final String data = commandMessage.getData();
                JSONObject commandJson = JSONObject.parseObject(data);

                final String targetId = commandJson.getString("targetId");
                String operation = commandJson.getString("operation");
                String msgContent = commandJson.getString("message");
                final InformationNotificationMessage notificationMessage = InformationNotificationMessage.obtain(msgContent);

                if (operation.equals("Kicked")) {
                    // "Kicked" removes the current user, not the sender, from targetId. After the
                    // local notice is inserted as a sent message, the raw command data is
                    // broadcast as "GROUP_KICKED_MYSELF".
                    ImDataManager.getInstance().removeMemberFromGroup(targetId, AppConfig.currentUserId, new ImDataManager.ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean success) {
                            if (success) {
                                //发本地通知
                                RongIM.getInstance().insertOutgoingMessage(Conversation.ConversationType.GROUP, targetId, Message.SentStatus.SENT, notificationMessage, new RongIMClient.ResultCallback<Message>() {
                                    @Override
                                    public void onSuccess(Message message) {
                                        BroadcastHelper.getInstance(context).sendBroadcast("GROUP_KICKED_MYSELF", data);
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode e) {
                                        CommonUtil.logError("SealAppContext", e);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(String message) {

                        }
                    });
                } else if (operation.equals("Quit")) {
                    // "Quit" removes the sender from targetId. The follow-up broadcast uses the
                    // conversation's groupId rather than targetId.
                    ImDataManager.getInstance().removeMemberFromGroup(targetId, userId, new ImDataManager.ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean success) {
                            if (success) {
                                //发本地通知
                                RongIM.getInstance().insertOutgoingMessage(Conversation.ConversationType.GROUP, targetId, Message.SentStatus.SENT, notificationMessage, new RongIMClient.ResultCallback<Message>() {
                                    @Override
                                    public void onSuccess(Message message) {
                                        BroadcastHelper.getInstance(context).sendBroadcast("update_group_member", groupId);
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                        CommonUtil.logError("SealAppContext", errorCode);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(String message) {

                        }
                    });
                } else if (operation.equals("Dismiss")) {
                    // "Dismiss" deletes the local group and inserts the notice on any successful
                    // callback, whatever Boolean it carries. Operations other than these three do
                    // nothing.
                    ImDataManager.getInstance().deleteGroupLocal(targetId, new ImDataManager.ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            //发本地通知
                            RongIM.getInstance().insertOutgoingMessage(Conversation.ConversationType.GROUP, targetId, Message.SentStatus.SENT, notificationMessage, new RongIMClient.ResultCallback<Message>() {
                                @Override
                                public void onSuccess(Message message) {
                                    BroadcastHelper.getInstance(context).sendBroadcast("update_group_member", groupId);
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    CommonUtil.logError("SealAppContext", errorCode);
                                }
                            });
                        }

                        @Override
                        public void onFailure(String message) {

                        }
                    });
                }

            } else if (commandMessage.getName().equals("userOption")) { //删除和更新朋友信息时发送
                // userId is the command's sender, so both branches act on the friend who sent it.
                final String userId = message.getSenderUserId();

                String data = commandMessage.getData();
                JSONObject commandJson = JSONObject.parseObject(data);

                String friendId = commandJson.getString("targetId");
                String operation = commandJson.getString("operation");

                if (operation.equals("delete")) { //删除好友时
                    FriendInfo friend = ImDataManager.getInstance().queryFriend(userId);
                    if (friend != null) {
                        // A delete from a cached friend sets status "30", the same value onSend
                        // checks to refuse further private messages to that friend.
                        friend.setStatus("30");
                        ImDataManager.getInstance().updateFriendCache(friend);
                    }
                } else if (operation.equals("updateInfo")) { //更新好友信息时
                    final FriendInfo friend = ImDataManager.getInstance().queryFriend(userId);

                    if (friend != null) {
                        // Only users already in the local friend cache are refreshed. The single
                        // friendship row from Parse is wrapped in a list because convertToFriends
                        // takes a list, and "update_friend" is broadcast afterwards.
                        ParseUserQueries.queryFriendship(AppConfig.currentUserId, userId, new ParseCallback<ParseObject>() {
                            @Override
                            public void onResult(boolean success, ParseObject object) {
                                if (success) {
                                    List<ParseObject> users = new ArrayList<>();
                                    users.add(object);

                                    ImDataManager.getInstance().convertToFriends(users);

                                    BroadcastHelper.getInstance(context).sendBroadcast("update_friend");
                                }
                            }
                        });
                    }
                }


            }
        }

        return false;
    }

    private void dismissGroup(final String groupId) {
        // The kit-side cleanup runs as an asynchronous chain: look up the conversation, clear its
        // messages, then remove it with no result callback. Errors end the chain silently.
        RongIM.getInstance().getConversation(Conversation.ConversationType.GROUP, groupId, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                RongIM.getInstance().clearMessages(Conversation.ConversationType.GROUP, groupId, new RongIMClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, groupId, null);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });

        // These local deletions and broadcasts run right away without waiting for the kit chain
        // above, so listeners may refresh before the conversation is gone.
        ImDataManager.getInstance().deleteGroupRecord(new GroupInfo(groupId));
        ImDataManager.getInstance().clearGroupMemberCache(groupId);
        BroadcastHelper.getInstance(context).sendBroadcast("GROUP_LIST_UPDATE");
        BroadcastHelper.getInstance(context).sendBroadcast("group_dismiss", groupId);
    }

    @Override
    public Message onSend(Message message) {
        Conversation.ConversationType type = message.getConversationType();
        String targetUserId = message.getTargetId();
        MessageContent messageContent = message.getContent();
        // Only private messages to someone other than the current user are checked; group messages
        // and messages to oneself pass through unchanged.
        if (type == Conversation.ConversationType.PRIVATE && !targetUserId.equals(AppConfig.currentUserId)) { // 私聊时对方不是好友或已被删除，则给出提示并禁止发消息
            FriendInfo friend = ImDataManager.getInstance().queryFriend(targetUserId);
            boolean isSendDefaultMessage = false;
            // A message is blocked for a non-friend unless it is an HmyMessage, and it is blocked
            // for any cached friend with status "30". For example, text to a stranger is blocked,
            // while an HmyMessage to a stranger is sent.
            if (friend == null && !(messageContent instanceof HmyMessage)) {
                isSendDefaultMessage = true;
            } else if (friend != null && friend.getStatus().equals("30")) {
                isSendDefaultMessage = true;
            }

            if (isSendDefaultMessage) {
                // Returning null instead of the message is the path that stops this send.
                message = null;
                InformationNotificationMessage informationNotificationMessage = InformationNotificationMessage.obtain("您并非对方的好友，请通过好友后再会话！");

                // A local information message, stored as already sent, shows the refusal inside
                // that private conversation. Insert errors are only logged.
                RongIM.getInstance().insertOutgoingMessage(Conversation.ConversationType.PRIVATE, targetUserId, Message.SentStatus.SENT, informationNotificationMessage, new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {

                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        CommonUtil.logError("SealAppContext", errorCode);
                    }
                });
            }
        }

        return message;
    }

    @Override
    public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
        // Returning false leaves post-send handling to the kit.
        return false;
    }

}
