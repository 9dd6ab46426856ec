/*
 * Resets a forgotten password in three steps. First the phone number is checked against the _User
 * table and an SMS code is requested. Then the typed code is submitted to SMSSDK, and its event
 * handler calls resetPassword once the code passes, which saves the new password on the matching
 * ParseUser. onClick copies the text fields into phone, code and password, and resetPassword later
 * reads those copies. smsHandler shows the wrong-code error or fills the code field on the main
 * thread, and countDownTimer locks the get-code button for a minute after each request.
 */
package com.ts.hongmenyan.user.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.receiver.SmsCodeReceiver;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.PhoneValidator;
import com.ts.hongmenyan.user.util.ToastUtil;
import com.ts.hongmenyan.user.widget.ClearWriteEditText;

import java.util.List;

/**
 * <p>功能 : 忘记密码</p>
 */

public class ForgetActivity extends BaseActivity implements View.OnClickListener {

    private SmsCodeReceiver smsReceiver;

    /**
     * Either null or "forget", read from the launching intent; it decides whether a successful
     * reset returns a result to the caller or opens LoginActivity.
     */
    private String forgetFlag;
    private ClearWriteEditText phoneEdit;
    private ClearWriteEditText codeEdit;
    private ClearWriteEditText passwordEdit;
    private ClearWriteEditText passwordRepeatEdit;
    private Button getCodeButton;
    private Button submitButton;
    /**
     * Copies of the field contents taken on every click; resetPassword reads phone and password
     * from these, so they hold the values of the last click, not the current text.
     */
    private String phone;
    private String code;
    private String password;
    private String passwordRepeat;

    /**
     * Passed as the country argument to both SMSSDK calls, so the code request and the code check
     * use the same value.
     */
    private String countryCode = "86";

    private final int requestType = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget;
    }

    @Override
    protected void initViews() {

        setTitleText("找回密码");
        // smsHandler is a field initializer, so it already exists when this constructor call
        // receives it.
        smsReceiver = new SmsCodeReceiver(ForgetActivity.this, smsHandler, 6);
        IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Registered here and unregistered in onDestroy; the two must stay paired, since
        // unregistering a receiver that was never registered throws.
        registerReceiver(smsReceiver, smsFilter);
        phoneEdit = (ClearWriteEditText) findViewById(R.id.forget_phone);
        codeEdit = (ClearWriteEditText) findViewById(R.id.forget_code);
        passwordEdit = (ClearWriteEditText) findViewById(R.id.forget_password);
        passwordRepeatEdit = (ClearWriteEditText) findViewById(R.id.forget_password_repeat);
        getCodeButton = (Button) findViewById(R.id.forget_getcode);
        submitButton = (Button) findViewById(R.id.forget_button);
        // Stays null when the launcher sent no "forget" extra, which selects the setResult branch
        // in resetPassword.
        forgetFlag = getIntent().getStringExtra("forget");
    }

    @Override
    protected void onPostStart() {
        // Asks for READ_SMS; a refusal only opens the settings rationale, and nothing else in this
        // screen checks the grant.
        requestPermissions("权限申请", 60000, new String[]{"android.permission.READ_SMS"}, new PermissionActivity.PermissionCallback() {
            @Override
            public void onGranted(List<String> grantedPermissions) {

            }

            @Override
            public void onDenied(List<String> deniedPermissions, List<String> grantedPermissions, Boolean neverAsked) {

                showSettingsRationale("权限申请", 60000);
            }
        });
    }

    @Override
    protected void initData() {
        // Both buttons start inactive: submit stays disabled until ButtonStateWatcher sees all
        // four fields filled, and get-code stays unclickable until the phone watcher sees a valid
        // 11-character number.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);
        getCodeButton.setClickable(false);
        getCodeButton.setOnClickListener(this);
        ButtonStateWatcher buttonStateWatcher = new ButtonStateWatcher();
        phoneEdit.addTextChangedListener(buttonStateWatcher);
        codeEdit.addTextChangedListener(buttonStateWatcher);
        passwordEdit.addTextChangedListener(buttonStateWatcher);
        passwordRepeatEdit.addTextChangedListener(buttonStateWatcher);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Only a length of exactly 11 unlocks the button; typing a 12th character falls
                // into the else branch and locks it again. The length counts spaces, while the
                // validity check trims them.
                if (s.length() == 11) {
                    if (PhoneValidator.isMobileNumber(s.toString().trim())) {
                        PhoneValidator.hideSoftInput(context, phoneEdit);
                        // Clickable, not enabled, is toggled here; while countDownTimer runs the
                        // button is disabled, so it stays inert even if this makes it clickable.
                        getCodeButton.setClickable(true);
                        getCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_red));
                    } else {
                        ToastUtil.showError(getString(R.string.Illegal_phone_number));
                    }
                } else {
                    getCodeButton.setClickable(false);
                    getCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_red1));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        registerSmsEventHandler();
    }

    private void registerSmsEventHandler() {
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // A submitted code: a passed one resets the password, a wrong one is told to the user
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    // resetPassword reads phone and password from the fields copied on the click
                    // that submitted this code.
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        resetPassword();
                    } else {
                        // The failure is posted to smsHandler, which runs on the main looper, so
                        // the toast is shown from the main thread.
                        Message msg = new Message();
                        msg.what = 0;
                        smsHandler.sendMessage(msg);
                    }
                }
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {
        // All four fields are re-read on every click of either button; the phone loses all
        // whitespace, so "1 2 3" becomes "123", while the others are only trimmed.
        phone = phoneEdit.getText().toString().trim().replaceAll("\\s*", "");
        code = codeEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        passwordRepeat = passwordRepeatEdit.getText().toString().trim();
        switch (v.getId()) {
            case R.id.forget_button:
                // Mismatched passwords show an error; a matching password that fails
                // isPasswordValid submits nothing and shows no message from this method.
                if (password.equals(passwordRepeat)) {
                    if (CommonUtil.isPasswordValid(password)) {
                        // The outcome arrives later in the handler from registerSmsEventHandler,
                        // not here.
                        SMSSDK.submitVerificationCode(countryCode, phone.trim(), code);
                    }
                } else {
                    ToastUtil.showError("密码不一致，请重新填写!");
                }
                break;

            case R.id.forget_getcode:

                // A code is only requested for a phone that already exists as a username in _User.
                ParseQuery<ParseObject> query = new ParseQuery<>("_User");
                query.whereEqualTo("username", phone);
                query.getFirstInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        if (object == null) {
                            ToastUtil.showError("手机号未注册!");
                        } else {
                            SMSSDK.getVerificationCode("10085129", countryCode, phone.trim());
                            // Starts the 60-second lock on the get-code button only after the
                            // lookup has found the user.
                            countDownTimer.start();
                        }
                        CommonUtil.logError("ForgetActivity", e);
                    }
                });
                break;
            default:
                break;
        }
    }

    private void resetPassword() {
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo("username", phone);
        query.getFirstInBackground(new GetCallback<ParseUser>() {
            @Override
            public void done(ParseUser parseUser, ParseException e) {
                // Goes on only when the lookup both succeeded and returned a user.
                if (null == e && parseUser != null) {
                    // The stored password is the output of CommonUtil.encryptPassword, not the
                    // typed text.
                    parseUser.setPassword(CommonUtil.encryptPassword(password));
                    parseUser.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (null == e) {
                                ToastUtil.showSuccess("修改成功!");
                                // A null flag returns result code 2 with the phone and the typed
                                // password to the caller. A flag of "forget" opens LoginActivity
                                // with the same extras instead. Any other value leaves the screen
                                // open after the success toast.
                                if (forgetFlag == null) {
                                    Intent intent = new Intent();
                                    intent.putExtra("phone", phone);
                                    intent.putExtra("password", password);
                                    setResult(2, intent);
                                    finish();
                                } else if (forgetFlag.equals("forget")) {
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.putExtra("phone", phone);
                                    intent.putExtra("password", password);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                ToastUtil.showError("修改失败!");
                                CommonUtil.logError("ForgetActivity", e);
                            }
                        }
                    });
                } else {
                    CommonUtil.logError("ForgetActivity", e);
                }
            }
        });
    }

    /**
     * One instance is shared by all four fields, so an edit in any one of them re-checks all four.
     */
    class ButtonStateWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // length counts untrimmed text, so a field holding only spaces counts as filled here.
            if (phoneEdit.length() > 0 && codeEdit.length() > 0 && passwordEdit.length() > 0 && passwordRepeatEdit.length() > 0) {
                submitButton.setEnabled(true);
                submitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_red));
            } else {
                submitButton.setEnabled(false);
                submitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_red1));
            }
        }
    }

    /**
     * 验证码自动填充
     */
    private Handler smsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is sent for a rejected code; message 1888 carries the code text in obj and
            // sets it on codeEdit, which also triggers ButtonStateWatcher.
            switch (msg.what) {
                case 0:
                    ToastUtil.showError("验证码错误,请重新填写!");
                    break;
                case 1888:
                    codeEdit.setText((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs 60000 ms with ticks every 1000 ms; the first tick, with about 59999 ms left, shows
     * "59秒后可重发" because the division truncates. Each tick disables the button again and restores
     * the grey background the phone watcher may have changed.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setEnabled(false);
            getCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_red1));
            getCodeButton.setText(millisUntilFinished / 1000 + "秒后可重发");
        }

        @Override
        public void onFinish() {
            // Enables the button and restores its label; the clickable flag set by the phone
            // watcher is left as it was.
            getCodeButton.setEnabled(true);
            getCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_red));
            getCodeButton.setText("获取验证码");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(smsReceiver);
        // Removes every registered SMSSDK event handler, not only the one this screen added.
        SMSSDK.unregisterAllEventHandler();
    }
}
