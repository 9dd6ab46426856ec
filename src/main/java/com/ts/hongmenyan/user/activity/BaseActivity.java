/*
 * Wraps each subclass screen in a shared toolbar frame: onCreate sets the frame as the window
 * content, binds its views, puts the subclass layout into a flipper inside it, and then calls
 * getLayoutId, initViews, initData and initListeners in that order. onCreate also registers a
 * close-all receiver, a network receiver and a system-dialog receiver, which onDestroy
 * unregisters. It also sets a RongIM connection listener that, when the account is kicked offline,
 * looks up the newest Parse device record and shows a forced-logout dialog. A main-looper handler,
 * published in App.handlers, turns message code 0 into a time-checked dining invitation dialog and
 * code 4 into an order-cancellation dialog.
 */
package com.ts.hongmenyan.user.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidkun.xtablayout.XTabLayout;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.ts.hongmenyan.user.App;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.dine.activity.WaitDishesActivity;
import com.ts.hongmenyan.user.im.common.broadcast.BroadcastHelper;
import com.ts.hongmenyan.user.im.message.ChatRoomMessage;
import com.ts.hongmenyan.user.im.message.ManyDishesMessage;
import com.ts.hongmenyan.user.order.activity.OrderActivity;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.OssUploader;
import com.ts.hongmenyan.user.util.ParseUserQueries;
import com.ts.hongmenyan.user.util.ToastUtil;
import com.ts.hongmenyan.user.activity.receiver.NetworkChangeReceiver;
import com.ts.hongmenyan.user.activity.receiver.SystemDialogReceiver;
import com.ts.hongmenyan.user.widget.ClearWriteEditText;
import com.ts.hongmenyan.user.widget.ConfirmDialog;
import com.ts.hongmenyan.user.widget.CustomSnackbar;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.CommandMessage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;

import me.leefeng.promptlibrary.PromptDialog;

/**
 * onNetworkChanged is called by the NetworkChangeReceiver that onCreate builds with this activity
 * as its listener.
 */
public abstract class BaseActivity extends PermissionActivity implements NetworkChangeReceiver.NetworkChangeListener {
    /**
     * Holds the subclass content. It is bound only in onCreate, so the setContentView overrides
     * below work only after super.onCreate has run.
     */
    private ViewFlipper containerFlipper;
    protected RelativeLayout headLayout;
    protected Button rightButton;
    protected TextView titleView;
    protected TextView leftTextView;
    protected TextView rightTextView;
    protected LinearLayout baseLayout;
    protected Toolbar toolbar;
    protected PromptDialog loadingDialog;
    protected SharedPreferences sharedPreferences;
    protected SharedPreferences.Editor editor;
    /**
     * 60000 ms, which is one minute, made available to subclasses.
     */
    protected final int timeoutMillis = 60000;
    protected com.gyf.barlibrary.ImmersionBar immersionBar;

    /**
     * Static, so one value is shared by every instance. Any onCreate sets it to true, and every
     * onDestroy checks it before unregistering its own wifiReceiver.
     */
    private static boolean wifiReceiverRegistered = false;
    private Drawable backDrawable;
    private CloseAllReceiver closeAllReceiver;
    private NetworkChangeReceiver wifiReceiver;
    /**
     * Collects each "network unavailable" snackbar so that the next "available" event can dismiss
     * all of them.
     */
    private ArrayList<CustomSnackbar> snackbars = new ArrayList<>();

    protected Context context;
    public Handler handler;
    protected ClearWriteEditText searchEditText;
    protected ImageView searchImage;
    protected ImageView moreImage;
    protected XTabLayout tabLayout;

    public BaseActivity() {
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends
        // to it. Senders find it through App.handlers and must use code 0 or 4.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // For code 0, obj must be a RongIM Message whose content is a
                        // ManyDishesMessage; the casts fail otherwise.
                        final io.rong.imlib.model.Message message = (io.rong.imlib.model.Message) msg.obj;
                        final ManyDishesMessage inviteMessage = (ManyDishesMessage) message.getContent();
                        CommonUtil.getServerTime(new CommonUtil.TimeCallback() {
                            @Override
                            public void onResult(boolean result, long time) {
                                // The invitation is shown only if the server-time lookup succeeds
                                // and the returned time is below beginTime + 50000. For example,
                                // beginTime 1000000 gives a cutoff of 1050000, so 1049999 shows
                                // the dialog and 1050000 does not.
                                if (result && time < inviteMessage.getBeginTime() + 50000)
                                    handleInviteMessage(inviteMessage);
                            }
                        });
                        break;
                    case 4:
                        CommandMessage commandMessage = (CommandMessage) msg.obj;
                        // For code 4, obj is a CommandMessage whose data is JSON text with the
                        // keys orderId, orderType and message.
                        JSONObject jsonData = JSON.parseObject(commandMessage.getData());
                        String orderId = jsonData.getString("orderId");
                        String orderType = jsonData.getString("orderType");
                        String res = jsonData.getString("message");

                        String dialogMessage = "";
                        // 美食订单
                        if (orderType.equals(AppConfig.DELICACY_ORDER_TYPE.getObjectId())) {
                            dialogMessage = "您的美食订单已被餐厅取消 ";
                        } else {
                            dialogMessage = "您的外卖订单已被餐厅取消 ";
                        }
                        showRefundDialog(dialogMessage, orderId, orderType, res);
                        break;
                }
            }
        };
    }

    @Override
    public void setContentView(View contentView) {
        // The content fills the flipper in both directions.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        // The view is added inside the flipper instead of replacing the window content, so the
        // toolbar frame stays above it.
        containerFlipper.addView(contentView, layoutParams);
    }

    @Override
    public void setContentView(int id) {
        // Inflating with a null parent drops the root's own layout params; the params from
        // setContentView(View) apply instead.
        View view = LayoutInflater.from(this).inflate(id, null);
        setContentView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must call super. The overridden setContentView would add to containerFlipper, which
        // is not bound yet at this point.
        super.setContentView(R.layout.toolbar_my);
        toolbar = (Toolbar) super.findViewById(R.id.toolbar);
        containerFlipper = (ViewFlipper)super.findViewById(R.id.layout_container);
        headLayout = (RelativeLayout)super.findViewById(R.id.layout_head);
        baseLayout = (LinearLayout)super.findViewById(R.id.base_layout);
        tabLayout = (XTabLayout)findViewById(R.id.tl_bar_title);
        rightTextView = (TextView)super.findViewById(R.id.text_right);
        searchEditText = (ClearWriteEditText)super.findViewById(R.id.et_bar_search);
        leftTextView = (TextView) super.findViewById(R.id.btn_left);
        rightButton = (Button) super.findViewById(R.id.btn_right);
        titleView = (TextView) super.findViewById(R.id.tv_bar_title);
        searchImage = (ImageView)super.findViewById(R.id.ac_iv_search);
        moreImage = (ImageView)super.findViewById(R.id.seal_more);
        // The subclass layout goes in only after all the toolbar views are bound, so subclasses
        // can use them in initViews.
        setContentView(getLayoutId());

        // Matched by simple class name. That screen gets a colored status bar and
        // fitsSystemWindows; every other screen pads the toolbar under the status bar instead.
        if (getClass().getSimpleName().equals("ConversationActivity")){
            baseLayout.setFitsSystemWindows(true);
            immersionBar = com.gyf.barlibrary.ImmersionBar.with(this).statusBarColor(R.color.mainColor).statusBarDarkFont(true);
        } else {
            immersionBar = com.gyf.barlibrary.ImmersionBar.with(this).titleBar(toolbar).statusBarDarkFont(true);
        }
        immersionBar.init();

        loadingDialog = new PromptDialog(this);
        context = this;

        // This "config" file is wiped on forced logout.
        sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        closeAllReceiver = new CloseAllReceiver();
        // 关闭所有activity的广播接收器
        IntentFilter intentFilter = new IntentFilter("drc.xxx.yyy.baseActivity");
        registerReceiver(closeAllReceiver, intentFilter);
        // The receiver reports connectivity changes back through onNetworkChanged.
        wifiReceiver = new NetworkChangeReceiver(this);
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); // 系统网络状态发生变化时的广播
        registerReceiver(wifiReceiver, wifiFilter);

        // The receiver is created only once per instance; onDestroy unregisters it.
        registerSystemDialogReceiver(this);

        // Every instance stores its handler under the same key, here and in onResume, so the map
        // keeps only the handler of the screen in front.
        App.handlers.put("BaseActivity", handler);

        wifiReceiverRegistered = true;
        App.activities.add(this);

        backDrawable = this.getResources().getDrawable(R.drawable.de_actionbar_back);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set here
        // from the drawable's minimum size.
        backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
        final Drawable clearDrawable = this.getResources().getDrawable(R.drawable.clear);
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        searchEditText.setClearDrawable(clearDrawable);

        // Every onCreate sets a new RongIM listener that holds this activity.
        registerConnectionListener();

        // Subclass hooks run last, after all base fields such as context, editor and loadingDialog
        // are ready.
        initViews();
        initData();
        initListeners();
    }

    @Override
    public void setTitle(int resId) {
        // Keeps the back icon, because false means the icon is not removed.
        this.setTitleWithBackIcon(this.getString(resId), false);
    }

    public void setTitleText(String title) {
        this.setTitleWithBackIcon(title, false);
    }

    /**
     * true clears every compound drawable of leftTextView; false puts backDrawable on its left
     * side.
     */
    public void setTitleWithBackIcon(String title, boolean removeBackIcon) {
        this.titleView.setText(title);
        if(removeBackIcon)
            this.leftTextView.setCompoundDrawables(null, null, null, null);
        else
            this.leftTextView.setCompoundDrawables(backDrawable, null, null, null);
    }

    /**
     * Cached after the first successful reflective lookup so that later saves can skip the search.
     */
    private Object fragmentManager;
    private Method noteStateNotSavedMethod;
    /**
     * Simple names of the framework superclasses where the upward search stops.
     */
    private String[] activityClassNames = { "Activity", "FragmentActivity" };

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Runs after super has saved state, so the reflective call always comes after the
        // framework's save step.
        noteStateNotSaved();
    }

    // Clears the fragment manager's saved-state flag through reflection
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void noteStateNotSaved() {
        // Only API 11 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                // Fast path. If either cache is still null, the full search below runs again on
                // the next save.
                if (noteStateNotSavedMethod != null && fragmentManager != null) {
                    noteStateNotSavedMethod.invoke(fragmentManager);
                } else {
                    Class cls = getClass();
                    // The do-while steps up before testing, so the direct parent is the first
                    // class checked. It stops at the first class named "Activity" or
                    // "FragmentActivity".
                    do {
                        cls = cls.getSuperclass();
                    } while (!(activityClassNames[0].equals(cls.getSimpleName()) || activityClassNames[1].equals(cls.getSimpleName())));

                    // Reads the mFragments field declared on that class from this instance.
                    Field fragmentMgrField = findDeclaredField(cls, "mFragments");
                    if (fragmentMgrField != null) {
                        fragmentManager = fragmentMgrField.get(this);
                        // Searches the class chain of the field's value for a no-argument method
                        // with this name.
                        noteStateNotSavedMethod = findDeclaredMethod(fragmentManager, "noteStateNotSaved");
                        if (noteStateNotSavedMethod != null) {
                            noteStateNotSavedMethod.invoke(fragmentManager);
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Looks only in cls itself, not its superclasses, and makes the field accessible so private
     * fields can be read. A null cls, or a field that is not found, ends in NoSuchFieldException,
     * which the caller's catch absorbs.
     */
    private Field findDeclaredField(Class<?> cls, String field) throws NoSuchFieldException {
        if (cls == null) {
            throw new NoSuchFieldException();
        } else {
            try {
                Field declared = cls.getDeclaredField(field);
                declared.setAccessible(true);
                return declared;
            } finally {
                cls.getSuperclass();
            }
        }
    }

    /**
     * Walks from the instance's class up to Object, without checking Object itself, and returns
     * the first declared match. A miss in one class moves on to its parent; null means none was
     * found.
     */
    private Method findDeclaredMethod(Object instance, String method, Class<?>... parameterTypes) {
        for (Class cls = instance.getClass(); cls != Object.class; cls = cls.getSuperclass()) {
            try {
                return cls.getDeclaredMethod(method, parameterTypes);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Routes through onBackPressed, so a subclass that overrides that method also changes what
     * this toolbar button does.
     */
    public void onHeadLeftButtonClick(View v){
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        hideSoftKeyboard();
        finish();
    }


    /**
     * Empty hook that subclasses can override.
     */
    public void onHeadRightButtonClick(View v){
    }

    /**
     * The layout resource that onCreate inflates into the flipper.
     */
    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void initListeners();

    //关闭所有activity的广播
    public class CloseAllReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int close = intent.getIntExtra("closeAll", 0);
            if (close == 1)
                finish();
        }
    }

    //wifi改变广播
    @Override
    public void onNetworkChanged(boolean networkAvailable) {
        // Each "unavailable" event creates and shows a new snackbar. An "available" event
        // dismisses every snackbar collected so far.
        if (!networkAvailable) {
            final CustomSnackbar snackbar = CustomSnackbar.make(BaseActivity.this);
            snackbar.setMessage("当前网络不可用,请检查网络设置", -1).setIcon(R.drawable.error).setAction(new CustomSnackbar.ActionListener() {
                @Override
                public void onAction(View view) {
                    snackbar.dismiss();
                }
            }).setBackgroundColor(R.color.snack);
            snackbars.add(snackbar);
        } else {
            if (snackbars.size() > 0)
                for (CustomSnackbar snackbar : snackbars)
                    snackbar.dismiss();
        }
    }

    public Button getRightButton() {
        return rightButton;
    }
    private SystemDialogReceiver systemDialogReceiver = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideSoftKeyboard();
        // The three calls share one try, so an IllegalArgumentException from one of them skips the
        // calls after it.
        try {
            this.unregisterReceiver(closeAllReceiver);
            this.unregisterReceiver(systemDialogReceiver);
            BroadcastHelper.getInstance(App.getContext()).unregister("manyDishesMessage");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Guarded by the static flag that onCreate sets.
        if (wifiReceiverRegistered) this.unregisterReceiver(wifiReceiver);
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }

    public void registerConnectionListener() {
        RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus connectionStatus) {
                // The account signed in on another device
                if (connectionStatus == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
                    checkOtherDeviceLogin();
                }
            }
        });
    }

    public void checkOtherDeviceLogin() {
        // A pointer to the current user built only from its id, used as a query constraint.
        ParseObject currentUser = ParseObject.createWithoutData("_User", AppConfig.currentUserId);
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("deviceInfo");
        // Only device records whose deviceType is the literal "用户" and whose user is the current
        // user.
        query.whereEqualTo("deviceType", "用户");
        query.whereEqualTo("user", currentUser);
        // Newest first, so getFirst returns the latest login record; its createdAt is formatted
        // and shown as the login time.
        query.orderByDescending("createdAt");
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (object != null && e == null) {
                    Date date = object.getCreatedAt();
                    long time = date.getTime();
                    String result = CommonUtil.formatTime(time);
                    // 其它设备登陆了
                    showOtherDeviceLoginDialog(result);
                } else {
                    // On an error or when no record comes back, the error is only logged and no
                    // dialog appears.
                    CommonUtil.logError("BaseActivity", e);
                }
            }
        });
    }

    /**
     * Static, so the value is shared by all instances. showInviteDialog checks it, and both invite
     * buttons reset it to false.
     */
    private static Boolean inviteDialogShowing = false;

    public void showOtherDeviceLoginDialog(String time) {
        // context is set in onCreate. No dialog is shown before then or while the activity is
        // finishing.
        if (context == null || ((Activity) context).isFinishing()) return;
        final ConfirmDialog dialog = new ConfirmDialog(context, R.style.editdialog);
        dialog.setCanceledOnTouchOutside(false);
        // The user cannot cancel the dialog and must press one of its two buttons.
        dialog.setCancelable(false);
        dialog.show();
        // Title, texts, colors and listeners are set after show(), each setter returning the
        // dialog for chaining.
        dialog.setTitle("系统提示").setNegativeText("重置密码").
                setPositiveText("立即登陆").setNegativeColor(Color.parseColor("#0195ff")).
                setPositiveColor(Color.parseColor("#0195ff")).setMessage("您的鸿门宴账户于" + time + "在其他设备登录,如非本人操作,登录密码可能已泄露,请修改密码,建议密码与其他网站密码不同").
                setListeners(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                        // commit() writes synchronously, so the preferences are already empty when
                        // the next screen starts.
                        editor.clear();
                        editor.commit();
                        Intent closeAll = new Intent("drc.xxx.yyy.baseActivity");
                        closeAll.putExtra("closeAll", 1);
                        // Reaches every registered CloseAllReceiver, including this activity's
                        // own, so all screens finish.
                        sendBroadcast(closeAll);
                        Intent forget = new Intent(App.getContext(), ForgetActivity.class);
                        // EXCLUDE_FROM_RECENTS keeps the screen out of the recent-apps list.
                        forget.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        forget.putExtra("forget","forget");
                        startActivity(forget);
                    }
                }, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                        editor.clear();
                        editor.commit();
                        Intent closeAll = new Intent("drc.xxx.yyy.baseActivity");
                        closeAll.putExtra("closeAll", 1);
                        sendBroadcast(closeAll);
                        Intent login = new Intent(App.getContext(), LoginActivity.class);
                        login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(login);
                    }
                });
    }

    private void registerSystemDialogReceiver(Context context) {
        // Stops this instance from registering a second receiver.
        if (systemDialogReceiver == null) {
            systemDialogReceiver = new SystemDialogReceiver();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            try {
                context.registerReceiver(systemDialogReceiver, intentFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void handleInviteMessage(final ManyDishesMessage inviteMessage) {
        // Looks up the friendship between the current user and the invited user id from the
        // message.
        ParseUserQueries.queryFriendship(AppConfig.currentUserId, inviteMessage.getInvitedUserId(), new ParseUserQueries.ParseCallback<ParseObject>() {
            @Override
            public void onResult(boolean result, ParseObject object) {
                String remark = object.getString("remark");
                if (result) {
                    ParseObject parseUser = object.getParseObject("friendId");
                    // Uses the remark when it is non-empty, otherwise the friend's nickname. For
                    // example, remark "" with nickname "Li" shows "Li".
                    String nickname = TextUtils.isEmpty(remark) ? parseUser.getString("nickname") : remark;
                    showInviteDialog(nickname, inviteMessage);
                }
            }
        });
    }

    //请求点餐dialog
    public void showInviteDialog(String name, final ManyDishesMessage inviteMessage) {
        // Returns without a dialog while the shared flag is true, before onCreate has set context,
        // or when the activity is finishing.
        if (inviteDialogShowing || context == null || ((Activity) context).isFinishing()) return;
        final ConfirmDialog dialog = new ConfirmDialog(context, R.style.editdialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setTitle("邀您点餐");
        dialog.setMessage("您的好友【" + name + "】邀您点餐 ");
        dialog.setMessageColor(Color.WHITE);
        dialog.setPositiveText("确定");
        dialog.setNegativeText("取消");
        // The first listener only closes the dialog. The second also joins the invitation's chat
        // room.
        dialog.setListeners(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onClick() {
                inviteDialogShowing = false;
                dialog.dismiss();
            }
        }, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
                inviteDialogShowing = false;
                RongIM.getInstance().joinExistChatRoom(inviteMessage.getRoomId(), -1, new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        dialog.dismiss();
                        ParseUser parseUser = ParseUser.getCurrentUser();
                        // Announces the joining user to the room with their user id and styled
                        // portrait URL.
                        ChatRoomMessage bean = new ChatRoomMessage();
                        bean.setUserId(parseUser.getObjectId());
                        bean.setPortrait(OssUploader.getStyledUrl(parseUser.getString("portrait")));
                        io.rong.imlib.model.Message message = io.rong.imlib.model.Message.obtain(inviteMessage.getRoomId(), Conversation.ConversationType.CHATROOM, bean);
                        IRongCallback.ISendMessageCallback iRongCallback = new IRongCallback.ISendMessageCallback() {
                            @Override
                            public void onAttached(io.rong.imlib.model.Message message) {

                            }

                            @Override
                            public void onSuccess(io.rong.imlib.model.Message message) {
                                // Runs only after the join message has been sent. It copies the
                                // invitation's fields into extras for WaitDishesActivity.
                                Intent intent = new Intent(App.getContext(), WaitDishesActivity.class);
                                intent.putExtra("type", inviteMessage.getType());
                                intent.putExtra("storeId", inviteMessage.getStoreId());
                                intent.putExtra("roomId", inviteMessage.getRoomId());
                                // String.valueOf gives the text "null" for a null value.
                                intent.putExtra("users", String.valueOf(inviteMessage.getUserS()));
                                intent.putExtra("invitedUserId", inviteMessage.getInvitedUserId());
                                intent.putExtra("beginTime", inviteMessage.getBeginTime());
                                intent.putExtra("service_price", inviteMessage.getService_price());
                                intent.putExtra("delivery_price", inviteMessage.getDelivery_price());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                context.startActivity(intent);
                            }

                            @Override
                            public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                                // If the send fails, only a toast is shown and no screen opens.
                                ToastUtil.showToast("呼叫失败!");

                            }
                        };
                        RongIM.getInstance().sendMessage(message, null, null, iRongCallback);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // If joining the room fails, the error is only logged.
                        CommonUtil.logError("BaseActivity", errorCode);
                    }
                });
            }
        });
    }

    protected void hideSoftKeyboard() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when the input method is inactive or no view has focus.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies a fresh ImmersionBar for this activity on every resume.
        com.gyf.barlibrary.ImmersionBar.with(this).init();
        // Republishes this handler so that the screen now in front receives the IM messages.
        App.handlers.put("BaseActivity", handler);
        // Umeng resume and pause are called in pairs in onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hook that runs after super.onStart, for subclasses.
        onPostStart();
    }

    protected void onPostStart() {
    }

    /**
     * Both buttons close the dialog; the positive button also opens OrderActivity.
     */
    private void showRefundDialog(final String message, final String orderId, final String orderType, String res) {
        if (context == null || ((Activity) context).isFinishing()) return;
        final ConfirmDialog dialog = new ConfirmDialog(context, R.style.editdialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setTitle("退单提示").setNegativeText("取消").
                setPositiveText("查看详情").setPositiveColor(Color.parseColor("#0195ff")).setMessage(message).
                setListeners(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                    }
                }, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                        Intent intent = new Intent(App.getContext(), OrderActivity.class);
                        // Started from this activity's context, so no NEW_TASK flag is set.
                        context.startActivity(intent);
                    }
                });
    }
}
