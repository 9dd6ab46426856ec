/*
 * Registration screen that collects a phone number, SMS code, nickname, password entered twice and
 * a portrait, and then creates a Parse user. The phone field enables the code button once an
 * 11-character valid number is typed. A code click first checks that no _User has that username,
 * then requests an SMS code and starts a 60-second countdown. A register click validates the
 * input, submits the code to SMSSDK, and the SMSSDK event handler then uploads the portrait and
 * calls registerUser, which signs the user up and returns phone, password and portrait to the
 * caller. The field snapshots, portraitPath, uploadParams and loadingDialog are shared by these
 * callbacks, and every failure path dismisses the dialog opened by the register click.
 */
package com.ts.hongmenyan.user.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.luck.picture.lib.entity.LocalMedia;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.receiver.SmsCodeReceiver;
import com.ts.hongmenyan.user.im.helper.ImagePicker;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;
import com.ts.hongmenyan.user.util.PhoneValidator;
import com.ts.hongmenyan.user.util.ToastUtil;
import com.ts.hongmenyan.user.widget.ClearWriteEditText;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:注册Activity
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, PromptButtonListener {

    private TextView loginText;
    private Button getCodeButton;
    private Button registerButton;
    private ClearWriteEditText phoneEdit;
    private ClearWriteEditText codeEdit;
    private ClearWriteEditText nicknameEdit;
    private ClearWriteEditText passwordEdit;
    private ClearWriteEditText repeatPasswordEdit;
    private ImageView logoImage;
    private TextView cityMsgText;
    private CheckBox agreeCheckBox;
    private TextView agreementText;

    /**
     * Snapshots of the field texts, re-read at the start of every onClick. checkInput, the SMS
     * calls and registerUser all read these copies, not the views.
     */
    private String phone;
    private String code;
    private String nickname;
    private String password;
    private String repeatPassword;
    /**
     * Set to the picked media path in onActivityResult and replaced after a successful upload.
     * Null means no portrait was chosen, which keeps the register button grey and makes checkInput
     * fail first.
     */
    private String portraitPath;

    /**
     * The same code is passed to the permission request and to the settings rationale shown on
     * denial.
     */
    private final int permissionRequestCode = 65534;//权限请求码
    /**
     * Country code passed to every SMSSDK call: requesting the code, submitting it and submitting
     * user info.
     */
    private String countryCode = "86"; //中国国家码

    private SmsCodeReceiver smsReceiver;
    /**
     * Message what value that the SMSSDK event handler posts to smsHandler when the submitted code
     * is rejected.
     */
    private final int wrongCodeMessage = 0;
    /**
     * Upload descriptions handed to OssUploader. onActivityResult removes any entry keyed "icon"
     * before adding a new one, so repeated picks leave a single icon entry.
     */
    private List<Map<String, String>> uploadParams = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews() {
        //隐藏Toolbar
        toolbar.setVisibility(View.GONE);

        // The receiver is given smsHandler and the value 6 and listens for incoming SMS
        // broadcasts. It is unregistered in onDestroy, so registration here and removal there must
        // stay paired.
        smsReceiver = new SmsCodeReceiver(this, smsHandler, 6);
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, intentFilter);

        loginText = (TextView) findViewById(R.id.reg_login);
        getCodeButton = (Button) findViewById(R.id.reg_getcode);
        registerButton = (Button) findViewById(R.id.reg_button);
        phoneEdit = (ClearWriteEditText) findViewById(R.id.reg_phone);
        codeEdit = (ClearWriteEditText) findViewById(R.id.reg_code);
        nicknameEdit = (ClearWriteEditText) findViewById(R.id.reg_username);
        passwordEdit = (ClearWriteEditText) findViewById(R.id.reg_password);
        repeatPasswordEdit = (ClearWriteEditText) findViewById(R.id.reg_password_repeat);
        logoImage = (ImageView) findViewById(R.id.iv_login_logo);
        agreeCheckBox = (CheckBox) findViewById(R.id.reg_check);
        agreementText = (TextView) findViewById(R.id.tv_gvrp);
        cityMsgText = (TextView) findViewById(R.id.tv_register_city_msg);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onPostStart is called on every start, so the permission request runs again each time the
        // screen becomes visible.
        onPostStart();
    }

    @Override
    protected void onPostStart() {
        // Asks for READ_SMS and CAMERA. Granting needs no action; any denial shows the settings
        // rationale under the same request code.
        requestPermissions("权限申请", permissionRequestCode,
                new String[]{android.Manifest.permission.READ_SMS, android.Manifest.permission.CAMERA},
                new PermissionActivity.PermissionCallback() {
                    @Override
                    public void onGranted(List<String> perms) {
                    }

                    @Override
                    public void onDenied(List<String> permissionsDenied,
                                         List<String> permissionsGranted, Boolean neverAsked) {
                        showSettingsRationale("权限申请", permissionRequestCode);
                    }
                });
    }

    @Override
    protected void initData() {
        loginText.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        // The code button starts unclickable. Only the phone watcher below makes it clickable.
        getCodeButton.setClickable(false);
        registerButton.setOnClickListener(this);
        logoImage.setOnClickListener(this);
        agreementText.setOnClickListener(this);

        // One shared watcher recomputes the register button look after any of the five fields
        // changes.
        InputWatcher watcher = new InputWatcher();
        phoneEdit.addTextChangedListener(watcher);
        codeEdit.addTextChangedListener(watcher);
        nicknameEdit.addTextChangedListener(watcher);
        passwordEdit.addTextChangedListener(watcher);
        repeatPasswordEdit.addTextChangedListener(watcher);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the exact length 11 is tested. Typing the 11th digit of a valid mobile
                // number hides the keyboard and makes the button clickable and red. An
                // 11-character invalid number only shows an error and leaves the button as it was.
                // Any other length makes it unclickable and grey again.
                if (s.length() == 11) {
                    if (PhoneValidator.isMobileNumber(s.toString().trim())) {
                        PhoneValidator.hideSoftInput(context, phoneEdit);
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

        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box turns the button red only when all five fields are filled and a
                // portrait exists. Unchecking always greys it.
                if (isChecked) {
                    if (phoneEdit.length() > 0 && codeEdit.length() > 0
                            && nicknameEdit.length() > 0 && passwordEdit.length() > 0
                            && repeatPasswordEdit.length() > 0 && portraitPath != null) {
                        registerButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_red));
                    }
                } else {
                    registerButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_red1));
                }
            }
        });

        // Runs after the register click submits the code. A complete result uploads the portrait
        // and then calls registerUser. Any other result goes through smsHandler, which is bound to
        // the main looper, so the dialog is dismissed and the error toast is shown there.
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        OssUploader.uploadImages(uploadParams, new OssUploader.OssCallback() {
                            @Override
                            public void onSuccess() {
                                // The stored portrait becomes the "path" entry of the first upload
                                // map. This needs the icon entry to be at index 0 of uploadParams
                                // before the code is submitted.
                                portraitPath = uploadParams.get(0).get("path");
                                registerUser();
                            }

                            @Override
                            public void onError(Error error) {
                                // The upload failed, so the dialog opened by the register click is
                                // closed and registration stops here.
                                loadingDialog.dismiss();
                                ToastUtil.showError("上传头像失败！");
                            }
                        });
                    } else {
                        Message message = new Message();
                        message.what = wrongCodeMessage;
                        smsHandler.sendMessage(message);
                    }
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        // An empty current city disables phone entry up front. The remote check below can also
        // disable it but never re-enables it.
        if (AppConfig.currentCity.equals("")) {
            cityMsgText.setVisibility(View.VISIBLE);
            phoneEdit.setEnabled(false);
        }
        CommonUtil.checkCityAvailable(AppConfig.currentCity, new com.lzy.okgo.callback.StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                String responseValue = response.body().trim();
                // Reads the boolean "success" key of the JSON reply; false marks the current city
                // as unavailable for registration.
                boolean flag = com.alibaba.fastjson.JSON.parseObject(responseValue).getBooleanValue("success");
                if (!flag) {
                    cityMsgText.setVisibility(View.VISIBLE);
                    phoneEdit.setEnabled(false);
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                super.onError(response);
                // The network failure only shows a toast; phone entry keeps whatever state the
                // empty-city check gave it.
                ToastUtil.showError("当前网络不可用,请检查你的网络设置!");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(smsReceiver);
        // Removes the SMSSDK event handler registered in initData, together with the receiver
        // unregistered above.
        SMSSDK.unregisterAllEventHandler();
    }

    @Override
    public void onClick(View v) {
        // Every click reads all fields, whatever view was tapped. The phone also loses all
        // whitespace, so "123 4567 8901" becomes "12345678901", which is used as the username.
        phone = phoneEdit.getText().toString().trim().replaceAll("\\s*", "");
        code = codeEdit.getText().toString().trim();
        nickname = nicknameEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        repeatPassword = repeatPasswordEdit.getText().toString().trim();

        switch (v.getId()) {
            case R.id.reg_login:
                finish();
                break;
            case R.id.reg_getcode:
                // Looks up a _User whose username equals the phone. A null result requests the SMS
                // code and starts the countdown; a found user is reported as already registered.
                ParseQuery<ParseObject> query = ParseQuery.getQuery("_User");
                query.whereEqualTo("username", phone);
                query.getFirstInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject o, ParseException e) {
                        handleQueryResult(o, e);
                    }

                    public void handleQueryResult(ParseObject obj, ParseException e) {
                        if (obj == null) {
                            SMSSDK.getVerificationCode("16043752", countryCode, phone.trim());
                            countDownTimer.start();
                        } else
                            ToastUtil.showToast("手机号已注册");
                    }
                });
                break;
            case R.id.reg_button:
                // Input is validated before the agreement check. The sign-up itself continues in
                // the SMSSDK event handler once the code has been checked.
                if (checkInput()) {
                    if (!agreeCheckBox.isChecked()) {
                        ToastUtil.showToast("请勾选同意协议");
                    } else {
                        loadingDialog.showLoading("注册中...");
                        SMSSDK.submitVerificationCode(countryCode, phone.trim(), code);
                    }
                }
                break;
            case R.id.tv_gvrp:
                Intent intent = new Intent(this,GvrpActivity.class);
                intent.putExtra("title", "用户服务协议");
                intent.putExtra("loadUrl", AppConfig.userAgreementUrl);
                startActivity(intent);
                break;
            case R.id.iv_login_logo:
                showImagePicker();
                break;
        }
    }

    /**
     * Checks the fields in a fixed order and reports only the first problem: portrait, nickname,
     * phone, code, password, repeat, then whether the passwords are equal. Returns true only when
     * every value is non-empty and the two passwords match.
     */
    private boolean checkInput() {
        boolean flag = false;
        if (portraitPath == null || portraitPath.equals("")) {
            ToastUtil.showError("请上传您的头像！");
        } else if (nickname == null || nickname.equals("")) {
            ToastUtil.showError("昵称不能为空！");
        } else if (phone == null || phone.equals("")) {
            ToastUtil.showError("手机号码未填写！");
        } else if (code == null || code.equals("")) {
            ToastUtil.showError("请填写验证码！");
        } else if (password == null || password.equals("")) {
            ToastUtil.showError("密码不能为空！");
        } else if (repeatPassword == null || repeatPassword.equals("")) {
            ToastUtil.showError("重复密码不能为空！");
        } else {
            if (!password.equals(repeatPassword)) {
                ToastUtil.showError("两次密码输入不一致！");
            } else
                flag = true;
        }
        return flag;
    }

    private void registerUser() {
        // Asks the server whether this phone may register before the account is created. A false
        // success flag or a network error dismisses the dialog and stops.
        CommonUtil.checkAccountAllowed(phone, new com.lzy.okgo.callback.StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                String responseValue = response.body().trim();
                boolean flag = com.alibaba.fastjson.JSON.parseObject(responseValue).getBooleanValue("success");
                if (!flag) {
                    loadingDialog.dismiss();
                    ToastUtil.showError("此账号禁止注册");
                } else {
                    //设置默认生日
                    Date birthday = new Date();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        // Every new account gets the fixed birthday 1990-10-01. If parsing failed,
                        // the current date set above would remain.
                        birthday = simpleDateFormat.parse("1990-10-01");
                    } catch (java.text.ParseException e) {
                        e.printStackTrace();
                    }
                    //保存极光推送id
                    String rid = JPushInterface.getRegistrationID(getApplicationContext());
                    // New user defaults: the username is the phone and the password goes through
                    // CommonUtil.encryptPassword. Other fields are point 0, credit 5.0, gender
                    // true, a default signature, the push registration id, and the current
                    // province and city.
                    ParseUser user = new ParseUser();
                    user.setUsername(phone);
                    user.setPassword(CommonUtil.encryptPassword(password));
                    user.put("point", 0);
                    user.put("credit", 5.0f);
                    user.put("nickname", nickname);
                    user.put("portrait", portraitPath);
                    user.put("gender", true);
                    user.put("birthday", birthday);
                    user.put("rid", rid);
                    user.put("signName", "【无】主人很懒，什么都木有写！！");
                    user.put("province", AppConfig.currentProvince);
                    user.put("city", AppConfig.currentCity);
                    user.signUpInBackground(new SignUpCallback() {
                        @Override
                        public void done(ParseException e) {
                            handleSignUpResult(e);
                        }

                        public void handleSignUpResult(ParseException e) {
                            loadingDialog.dismiss();
                            // On success the user is also sent to SMSSDK and to analytics. The
                            // activity then finishes with result code 2, carrying the portrait,
                            // the phone and the unencrypted password for the caller.
                            if (e == null) {
                                try {
                                    SMSSDK.submitUserInfo(user.getObjectId(), nickname, portraitPath, countryCode, phone);
                                    ToastUtil.showToast("注册成功！");
                                    Intent intent = new Intent();
                                    JSONObject properties = new JSONObject();
                                    properties.put("objectId", user.getObjectId());
                                    properties.put("type", "user");
                                    MobclickAgent.registerPreProperties(RegisterActivity.this, properties);
                                    intent.putExtra("portrait", portraitPath);
                                    intent.putExtra("phone", phone);
                                    intent.putExtra("password", password);
                                    RegisterActivity.this.setResult(2, intent);
                                    RegisterActivity.this.finish();
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                // On failure the register button look is recomputed; the loading
                                // dialog was already dismissed above.
                                ToastUtil.showError("注册失败！");
                                updateRegisterButton();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                super.onError(response);
                loadingDialog.dismiss();
                ToastUtil.showError("当前网络不可用,请检查你的网络设置!");
            }
        });
    }

    /**
     * Uses the red background only when all five fields are non-empty, a portrait is set and the
     * agreement is checked; otherwise it uses the grey one. This only changes the look: clicks
     * still reach onClick and are guarded by checkInput.
     */
    private void updateRegisterButton() {
        if (phoneEdit.length() > 0 && codeEdit.length() > 0
                && nicknameEdit.length() > 0 && passwordEdit.length() > 0 && repeatPasswordEdit.length() > 0
                && portraitPath != null && agreeCheckBox.isChecked()) {
            registerButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_red));
        } else {
            registerButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_red1));
        }
    }

    /**
     * Builds an action sheet with cancel, album and camera items. Cancel has no listener; the
     * other two route to onClick(PromptButton).
     */
    private void showImagePicker() {
        PromptButton cancelItem = new PromptButton("取消", null);
        cancelItem.setTextColor(Color.parseColor("#0076ff"));
        PromptButton albumItem = new PromptButton("浏览相册", this);
        albumItem.setTextColor(Color.parseColor("#0076ff"));
        PromptButton cameraItem = new PromptButton("优雅拍照", this);
        cameraItem.setTextColor(Color.parseColor("#0076ff"));
        loadingDialog.getAlertDefaultBuilder().textSize(12.0F).textColor(Color.GRAY);
        loadingDialog.showAlertSheet("请选择图片来源", true, cancelItem, albumItem, cameraItem);
    }

    @Override
    public void onClick(PromptButton item) {
        // Dispatches on the button text, so these labels must match those in showImagePicker. The
        // gallery is opened with the count 1.
        switch (item.getText()) {
            case "浏览相册":
                ImagePicker.openGallery(this, 1);
                break;
            case "优雅拍照":
                ImagePicker.openCamera(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Selected media are read with a limit argument of 5 * 1024 * 1024 = 5242880 bytes.
            List<LocalMedia> selectedMedia = CommonUtil.getSelectedMedia(this, data, 5 * 1024 * 1024);
            switch (requestCode) {
                case ImagePicker.REQUEST_CODE:
                    if (selectedMedia.size() > 0) {
                        LocalMedia media = selectedMedia.get(0);
                        // Only a compressed image replaces the icon upload entry and the rounded
                        // preview. The old icon entry is removed first, so uploadParams keeps one
                        // icon.
                        if (media.isCompressed()) {
                            CommonUtil.removeByKey(uploadParams, "icon");
                            String filePath = media.getCompressPath();
                            GlideImageLoader.loadRoundedUrl(context, filePath, logoImage);

                            Map<String, String> param = new HashMap<>();
                            param.put("path", "hmy/user/icon");
                            param.put("format", CommonUtil.getFileFormat(filePath));
                            param.put("localPath", filePath);
                            param.put("key", "icon");
                            uploadParams.add(param);
                        }
                        // The original media path is stored whether or not compression happened,
                        // and the button look is refreshed.
                        portraitPath = media.getPath();
                        updateRegisterButton();
                    }
                    break;
            }
        }
    }

    /**
     * Handles messages on the main thread. wrongCodeMessage dismisses the dialog if present and
     * asks for the code again. A message with what 1888 writes the String carried in obj into the
     * code field.
     */
    private Handler smsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case wrongCodeMessage:
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    ToastUtil.showError("验证码错误,请重新填写!");
                    break;
                case 1888:
                    codeEdit.setText((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * 监听输入栏变化
     */
    class InputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Only afterTextChanged acts, so the register button follows the final text of each edit.
         */
        @Override
        public void afterTextChanged(Editable s) {
            updateRegisterButton();
        }
    }

    /**
     * A 60 000 ms countdown with 1 000 ms ticks. With 42 500 ms left, integer division gives 42 in
     * the label. The button is disabled and grey while counting, and red with its original label
     * again when the count finishes.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setEnabled(false);
            getCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_red1));
            getCodeButton.setText(millisUntilFinished / 1000 + "秒后可重发");
        }

        public void onFinish() {
            getCodeButton.setEnabled(true);
            getCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_red));
            getCodeButton.setText("获取验证码");
        }
    };
}
