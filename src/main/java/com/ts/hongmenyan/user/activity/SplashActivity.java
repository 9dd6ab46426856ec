/*
 * Shows the launch screen and decides which screen the app opens next. On every onStart it asks
 * for camera, location, storage, phone and network permissions. Once they are granted it starts a
 * one-shot AMap location fix that writes into AppConfig, fetches the server time, runs the update
 * check and then tries automatic login from values saved in sharedPreferences. Automatic login
 * checks the stored user name with the server, confirms the _User record through Parse and
 * connects to RongIM. Each outcome ends by posting a code to the main-thread handler, which opens
 * Guide, Login or Main and finishes this activity.
 */
package com.ts.hongmenyan.user.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.im.cache.ImDataManager;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.AppUpdateChecker;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;

/**
 * 注释：程序启动加载画面
 */
public class SplashActivity extends BaseActivity implements AMapLocationListener {

    // 声明AMapLocationClient类对象
    public AMapLocationClient locationClient = null;

    // 声明AMapLocationClientOption对象
    public AMapLocationClientOption locationOption = null;
    // 通知栏通知
    private NotificationManager notificationManager = null;
    boolean isInitialized = false;
    // 声明Handler对象
    public Handler handler = new Handler(Looper.getMainLooper()) {
        // 跳转用的Intent，所有消息共用
        Intent intent = new Intent();

        // The handler is bound to the main Looper, so codes posted from network, Parse or IM
        // callbacks are handled on the UI thread. 1000 opens MainActivity, 1001 GuideActivity and
        // 1002 LoginActivity. The shared intent only has its target class replaced, and finishing
        // right after the start means Back does not return to the splash.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    intent.setClass(SplashActivity.this, GuideActivity.class);
                    break;
                case 1002:
                    intent.setClass(SplashActivity.this, LoginActivity.class);
                    break;
                case 1000:
                    intent.setClass(SplashActivity.this, MainActivity.class);
                    break;
            }
            startActivity(intent);
            SplashActivity.this.finish();

            super.handleMessage(msg);
        }
    };
    private FragmentManager fragmentManager;
    /**
     * The same code is used for the permission request and for the settings rationale shown after
     * a denial.
     */
    private static final int REQUEST_CODE = 60000;

    /**
     * All of these are requested together, and the callbacks below only tell granted from denied
     * as a whole.
     */
    private String[] requiredPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WAKE_LOCK
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews() {
        // Kept so it can be passed to AppUpdateChecker once the server time is known.
        fragmentManager = getSupportFragmentManager();
        // The toolbar comes from BaseActivity and is hidden on the launch screen.
        toolbar.setVisibility(View.GONE);
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    /**
     * 进入主页
     */
    private void navigateToMain() {
        Message msg = new Message();
        // Posting rather than starting directly lets callers on background threads reach the
        // main-thread handler.
        msg.what = 1000;
        handler.sendMessage(msg);
    }

    /**
     * 前去登录
     */
    private void navigateToLogin() {
        // Message 1002: sent when stored credentials are missing, the user record no longer exists
        // or the IM connection fails; 1001 (the guide, which then opens login) on the first run,
        // before the guide has stored "mFirst".
        Message msg = new Message();
        // A missing key reads as false. For example, a fresh install gets 1001 and the handler
        // opens GuideActivity; once mFirst is true the code is 1002 and LoginActivity opens.
        msg.what = sharedPreferences.getBoolean("mFirst", false) ? 1002 : 1001;
        handler.sendMessage(msg);
    }


    private void requestPermissionsThenLocate() {
        // Location runs independently of the rest of the chain. Automatic login starts only after
        // the server time succeeds and the update check reports either up to date or failure.
        requestPermissions("需要存储权限和位置权限", REQUEST_CODE, requiredPermissions, new PermissionActivity.PermissionCallback() {

            @Override
            public void onGranted(final List<String> grantedPermissions) {
                startLocation();
                CommonUtil.getServerTime(new CommonUtil.TimeCallback() {
                    @Override
                    public void onResult(boolean isSuccess, long currentTime) {
                        if (isSuccess) {
                            // 检查版本信息
                            AppUpdateChecker.checkForUpdate(SplashActivity.this, fragmentManager, new AppUpdateChecker.UpdateListener() {
                                @Override
                                public void onUpToDate() {
                                    autoLogin();
                                }
                                @Override
                                public void onFailure(){
                                    autoLogin();
                                }
                            });
                        } else {
                            // No code is posted on this path, so the splash stays on screen until
                            // the next onStart repeats the chain.
                            ToastUtil.showToast("获取当前时间失败，请稍后再试！");
                        }
                    }
                });

            }

            @Override
            public void onDenied(List<String> deniedPermissions, List<String> grantedPermissions, Boolean
                    hasNeverAsk) {
                // A denial never navigates anywhere; the user is pointed to the settings with the
                // same request code.
                showSettingsRationale("需要存储权限和位置权限", REQUEST_CODE);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every onStart, so returning to this screen repeats the permission request,
        // the location fix and the login chain.
        requestPermissionsThenLocate();
    }

    private void connectIm(final String token, final String userId, final String nickName, final String headImg) {
        // Each of the three outcomes posts exactly one navigation code: success goes to main, and
        // an error or a rejected token goes to login.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                // Records an analytics event for a successful IM connection.
                MobclickAgent.onEvent(context, "ts_20180118151340002922296685");
                // The IM cache is initialized before MainActivity is opened.
                ImDataManager.getInstance().initialize();
                SplashActivity.this.navigateToMain();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                CommonUtil.logError("SplashActivity", errorCode);
                SplashActivity.this.navigateToLogin();
            }

            @Override
            public void onTokenIncorrect() {
                CommonUtil.log("SplashActivity", "onTokenIncorrect");
                SplashActivity.this.navigateToLogin();
            }
        });
    }

    /**
     * Each call builds a new client with a single high-accuracy fix, address lookup, no cache, no
     * mock locations and a 20-second network timeout, and reports the result to onLocationChanged.
     */
    private void startLocation() {
        // 初始化AMapLocationClientOption对象
        locationOption = new AMapLocationClientOption();
        // 初始化定位
        locationClient = new AMapLocationClient(getApplicationContext());
        // 设置定位回调监听
        locationClient.setLocationListener(this);
        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置返回地址信息
        locationOption.setNeedAddress(true);
        // 设置只定位一次
        locationOption.setOnceLocation(true);
        // 获取最近的一次定位结果
        locationOption.setOnceLocationLatest(true);
        // 设置强制刷新WIFI
        locationOption.setWifiActiveScan(true);
        // 设置不允许模拟位置
        locationOption.setMockEnable(false);
        // 设置定位间隔,单位毫秒
        locationOption.setInterval(2000);
        //设置网络请求超时时间
        locationOption.setHttpTimeOut(20000);
        // 关闭缓存机制
        locationOption.setLocationCacheEnable(false);
        // 设置定位场景为签到
        locationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        if (locationClient != null) {
            // 给定位客户端对象设置定位参数
            locationClient.setLocationOption(locationOption);
            locationClient.stopLocation();
            // 启动定位
            locationClient.startLocation();
        }
    }

    /**
     * 定位监听
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        // A null result leaves AppConfig unchanged.
        if (null != location) {
            int errorCode = location.getErrorCode();
            // Error code 0 means success. On any other code latitude and longitude are reset to 0,
            // while city and province keep their earlier values.
            if (errorCode == 0) {
                //可在其中解析amapLocation获取相应内容。
                AppConfig.latitude = location.getLatitude();//获取纬度
                AppConfig.longitude = location.getLongitude();//获取经度
                AppConfig.currentCity = location.getCity();//获取市
                AppConfig.currentProvince = location.getProvince();//获取省
            } else {
                AppConfig.latitude = 0;//存数据
                AppConfig.longitude = 0;//存数据
            }
        }
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        // Each value defaults to an empty string when it has never been saved.
        final String userId = sharedPreferences.getString("userId", "");
        final String nickname = sharedPreferences.getString("nickname", "");
        final String portrait = sharedPreferences.getString("portrait", "");
        final String userName = sharedPreferences.getString("userName", "");
        final String token = sharedPreferences.getString("token", "");
        // Only userId and userName must be non-empty; the token, nickname and portrait can still
        // be empty and are passed on as they are.
        if (null != userId && !"".equals(userId) && userName != null && !userName.equals("")) {
            // These are set before any server check, so they stay in AppConfig even when the later
            // checks send the user to login.
            AppConfig.currentUserId = userId;
            AppConfig.currentUserName = nickname;
            AppConfig.currentUserPortrait = portrait;
            /** 校验用户名 **/
            CommonUtil.checkUserName(userName, new com.lzy.okgo.callback.StringCallback() {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                    // The response body is expected to be a JSON object with a boolean "success"
                    // and a "msg" text.
                    JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(response.body().trim());
                    boolean isSuccess = jsonObject.getBooleanValue("success");
                    // A rejected user name only shows the server's message; no code is posted, so
                    // the splash stays.
                    if (!isSuccess) {
                        ToastUtil.showToast(jsonObject.getString("msg"));
                    } else {
                        // 查询用户是否存在
                        ParseQuery<ParseObject> query = new ParseQuery<>("_User");
                        // AppConfig.currentUserId is the stored userId set above. Only an existing _User
                        // record leads on to the IM connection.
                        query.getInBackground(AppConfig.currentUserId, new GetCallback<ParseObject>() {
                            public void onResult(ParseObject object, ParseException e) {
                                // A Parse error or a missing object both count as "user gone" and
                                // lead to login.
                                if (e == null && object != null) {
                                    connectIm(token, userId, nickname, portrait);
                                } else {
                                    navigateToLogin();
                                }
                            }

                            @Override
                            public void done(ParseObject o, ParseException throwable) {
                                // Passes the callback result on to onResult.
                                onResult(o, throwable);
                            }
                        });
                    }
                }

                @Override
                public void onError(com.lzy.okgo.model.Response<String> response) {
                    super.onError(response);
                    // A network failure also leaves the splash on screen without navigating.
                    ToastUtil.showToast("当前网络不可用,请检查你的网络设置!");
                }
            });
        } else {
            // Without a saved user id and user name there is nothing to log in with, so the guide
            // or login screen opens.
            navigateToLogin();
        }
    }
}
