/*
 * Signs a user in through four steps chained by callbacks: an account check, a Parse login with
 * the encrypted password, a POST that trades the Parse session for an IM token, and an IM connect.
 * The loading dialog is shown before the first step and dismissed once on each path: by fail on
 * any error, or by the connect success just before MainActivity opens and this screen finishes.
 * The user's id, nickname, portrait, username and token are written to preferences and AppConfig
 * before IM connects. Register and Forget are opened for a result so their phone and password can
 * be filled in here.
 */
package com.ts.hongmenyan.user.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.im.cache.ImDataManager;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;
import com.ts.hongmenyan.user.util.ToastUtil;
import com.ts.hongmenyan.user.widget.ClearWriteEditText;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sign-in with phone number and password. After the account check of the start-up screen it
 * signs in to Parse, gets the user's IM token from the back end, stores the user in the "config"
 * preferences and AppConfig, connects IM and opens MainActivity. Register and forgotten password
 * come back here (result code 2) with the phone and password filled in.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_REGISTER = 1;
    private static final int REQUEST_FORGET = 2;
    /**
     * One client shared by all instances; its enqueue callbacks run on OkHttp's own threads, not
     * the main thread.
     */
    private static final OkHttpClient http = new OkHttpClient();

    private ClearWriteEditText phoneEdit;
    private ClearWriteEditText passwordEdit;
    private Button loginButton;
    private TextView registerText;
    private TextView forgetText;
    private ImageView logoImage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        toolbar.setVisibility(View.GONE);
        phoneEdit = (ClearWriteEditText) findViewById(R.id.login_phone);
        passwordEdit = (ClearWriteEditText) findViewById(R.id.login_password);
        loginButton = (Button) findViewById(R.id.login_button);
        registerText = (TextView) findViewById(R.id.login_register);
        forgetText = (TextView) findViewById(R.id.login_forget);
        logoImage = (ImageView) findViewById(R.id.iv_login_logo);
        // The launching intent may carry the same phone and password extras as a register or reset
        // result.
        fillIn(getIntent());
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        loginButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        forgetText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                login();
                break;
            case R.id.login_register:
                startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
                break;
            case R.id.login_forget:
                startActivityForResult(new Intent(this, ForgetActivity.class), REQUEST_FORGET);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, because register and forget both answer with result code 2.
        // Any other result code, or a null intent, leaves the fields as they are.
        if (resultCode == 2 && data != null) {
            fillIn(data);
            String portrait = data.getStringExtra("portrait");
            // The logo becomes the returned portrait, loaded as a rounded image from its styled
            // URL.
            if (portrait != null) {
                GlideImageLoader.loadRoundedUrl(context, OssUploader.getStyledUrl(portrait), logoImage);
            }
        }
    }

    private void fillIn(Intent intent) {
        // The password is copied only when a phone is present; if the password extra is then
        // missing, the password field is emptied.
        if (intent.getStringExtra("phone") != null) {
            phoneEdit.setText(intent.getStringExtra("phone"));
            passwordEdit.setText(intent.getStringExtra("password"));
        }
    }

    private void login() {
        // Whitespace is removed everywhere in the phone, not just at the ends: " 138 0013 8000 "
        // becomes "13800138000". The password is only trimmed, so its inner spaces count.
        final String phone = phoneEdit.getText().toString().trim().replaceAll("\\s*", "");
        final String password = passwordEdit.getText().toString().trim();
        if (phone.isEmpty()) {
            ToastUtil.showError("手机号码未填写！");
            return;
        }
        if (password.isEmpty()) {
            ToastUtil.showError("密码不能为空！");
            return;
        }
        loadingDialog.showLoading("登录中...");
        // The same account check as the start-up screen's auto-login.
        CommonUtil.checkUserName(phone, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The reply must be JSON with a boolean success. A missing success reads as false
                // and shows msg. The dialog is dismissed directly here because fail is not used on
                // this path.
                JSONObject answer = JSON.parseObject(response.body().trim());
                if (!answer.getBooleanValue("success")) {
                    loadingDialog.dismiss();
                    ToastUtil.showToast(answer.getString("msg"));
                    return;
                }
                // Parse gets the phone as the username and the output of
                // CommonUtil.encryptPassword, not the typed password.
                ParseUser.logInInBackground(phone, CommonUtil.encryptPassword(password), new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException e) {
                        // A null user and any exception both end in the same wrong-credentials
                        // message, network errors at this step included.
                        if (user != null && e == null) {
                            fetchToken(user);
                        } else {
                            CommonUtil.logError("LoginActivity", e);
                            fail("手机号或密码错误！");
                        }
                    }
                });
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                fail("当前网络不可用,请检查你的网络设置!");
            }
        });
    }

    /** The back end issues the IM token to the Parse session. */
    private void fetchToken(final ParseUser user) {
        // The signed-in user's session token goes in the header; the body is empty and has no
        // media type.
        Request request = new Request.Builder().url(AppConfig.imTokenUrl)
                .header("X-Parse-Session-Token", user.getSessionToken())
                .post(RequestBody.create(null, new byte[0]))
                .build();
        http.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is handled like a missing token.
                answer(null);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                try {
                    // A non-2xx reply and a reply without a "token" field both give null, and so
                    // the failure message. The response is closed in every case to release its
                    // connection.
                    answer(response.isSuccessful() ? JSON.parseObject(response.body().string()).getString("token") : null);
                } finally {
                    response.close();
                }
            }

            private void answer(final String token) {
                // Both outcomes switch to the main thread, because fail and signIn touch views and
                // start activities.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (token == null) {
                            fail("登录失败，请稍后再试！");
                        } else {
                            signIn(user, token);
                        }
                    }
                });
            }
        });
    }

    /** Stores the user as SplashActivity's auto-login reads it, then connects IM as it does. */
    private void signIn(ParseUser user, String token) {
        // AppConfig and the editor get the same three values. commit writes synchronously, so the
        // stored login remains even if the IM connect below fails.
        AppConfig.currentUserId = user.getObjectId();
        AppConfig.currentUserName = user.getString("nickname");
        AppConfig.currentUserPortrait = user.getString("portrait");
        editor.putString("userId", AppConfig.currentUserId);
        editor.putString("nickname", AppConfig.currentUserName);
        editor.putString("portrait", AppConfig.currentUserPortrait);
        editor.putString("userName", user.getUsername());
        editor.putString("token", token);
        editor.commit();
        // Only a successful connect dismisses the dialog and leaves this screen; an error or a
        // rejected token keeps the user here.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                loadingDialog.dismiss();
                MobclickAgent.onEvent(context, "ts_20180118151340002922296685");
                // The IM data manager is initialised once the connection is up and before
                // MainActivity starts.
                ImDataManager.getInstance().initialize();
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                CommonUtil.logError("LoginActivity", errorCode);
                fail("登录失败，请稍后再试！");
            }

            @Override
            public void onTokenIncorrect() {
                fail("登录失败，请稍后再试！");
            }
        });
    }

    /**
     * Every failure path comes through here, so the dialog opened in login is always dismissed.
     */
    private void fail(String message) {
        loadingDialog.dismiss();
        ToastUtil.showError(message);
    }
}
