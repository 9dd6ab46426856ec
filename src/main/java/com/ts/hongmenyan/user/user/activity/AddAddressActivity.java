/*
 * Collects a receiver's name, phone, verification code and postal address, checks the code through
 * SMSSDK, and saves a new "address" row for the current user on the Parse backend. Tapping the
 * send view requests a code and starts a 60-second countdown, and an SMS receiver can fill the
 * code field through smsHandler. Tapping submit first counts the user's existing addresses. The
 * code is submitted only when there are fewer than 15 addresses and every field is filled. The
 * SMSSDK event handler then calls saveAddress on success, and the saved row is handed back to the
 * caller with result code 2 before the activity finishes.
 */
package com.ts.hongmenyan.user.user.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.parse.CountCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.activity.PermissionActivity;
import com.ts.hongmenyan.user.activity.receiver.SmsCodeReceiver;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.ToastUtil;
import com.ts.hongmenyan.user.widget.ClearWriteEditText;

import java.util.List;

public class AddAddressActivity extends BaseActivity implements View.OnClickListener {

    private ClearWriteEditText nameEdit,phoneEdit,codeEdit,addressEdit;
    private TextView sendCodeView;
    /**
     * Both SMSSDK calls use this country code, so the code is requested and checked for the same
     * number.
     */
    private String countryCode = "86";
    /**
     * Set from the edit fields on each click and read later, from the count callback in
     * submitCode.
     */
    private String phone,code,receiverName,postAddress;
    private Button submitButton;
    private SmsCodeReceiver smsReceiver;
    private final int mode = 0;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_address_add;
    }

    @Override
    protected void onPostStart() {
        // Asks for the SMS read and receive permissions that the SMS receiver needs. A denial only
        // shows the settings rationale, and the code can still be typed by hand.
        requestPermissions("权限申请", 60000, new String[]{"android.permission.READ_SMS", "android.permission.RECEIVE_SMS"}, new PermissionActivity.PermissionCallback() {
            @Override
            public void onGranted(List<String> granted) {

            }

            @Override
            public void onDenied(List<String> granted, List<String> denied, Boolean never) {
                showSettingsRationale("权限申请", 60000);
            }
        });
    }

    @Override
    protected void initViews() {
        setTitleText("添加地址");
        // The receiver posts to smsHandler, and a message with what 1888 carries the code read from
        // an SMS. It is unregistered in onDestroy.
        smsReceiver = new SmsCodeReceiver(this,smsHandler,6);
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver,filter);
        submitButton = (Button) findViewById(R.id.bt_address);
        nameEdit = (ClearWriteEditText) findViewById(R.id.et_name_address);
        phoneEdit = (ClearWriteEditText) findViewById(R.id.et_phone_address);
        codeEdit = (ClearWriteEditText) findViewById(R.id.et_code_address);
        addressEdit = (ClearWriteEditText) findViewById(R.id.et_address);
        sendCodeView = (TextView) findViewById(R.id.tv_send_code);
    }

    @Override
    protected void initData() {
        submitButton.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        // Success calls saveAddress. Any other result for this event posts what 0, so the error
        // toast runs through smsHandler.
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                //提交验证码事件
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    if (result == SMSSDK.RESULT_COMPLETE) {//回调完成
                        //提交验证码成功
                        saveAddress();
                    } else {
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

    /**
     * Bound to the main looper, so messages posted from other threads update the views on the UI
     * thread. Only what 1888 (fill the code field) and what 0 (error toast) are handled, and any
     * other value is ignored.
     */
    private Handler smsHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            String message="" ;
            switch (msg.what){
                //短信中读取到的验证码
                case 1888:
                    String code = (String)msg.obj;
                    codeEdit.setText(code);
                    break;
                case 0:
                    message = "验证码错误,请重新填写!";
                    ToastUtil.showError(message);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // All fields are read on every click, before the switch, so submitCode's callback sees what
        // was typed at the submit tap. All whitespace is stripped from the phone, e.g. "138 0000
        // 0000" becomes "13800000000".
        phone = phoneEdit.getText().toString().trim().replaceAll("\\s*", "");
        code = codeEdit.getText().toString().trim();
        receiverName = nameEdit.getText().toString().trim();
        postAddress = addressEdit.getText().toString().trim();
        switch(v.getId()){
            case R.id.bt_address:
                // Nothing is validated here; the field and address-count checks run later, inside
                // submitCode's callback.
                hideSoftKeyboard();
                submitCode();
                break;
            case R.id.tv_send_code:
                // Only the phone is checked before a code is requested. Because whitespace was
                // already stripped, a phone made only of spaces has length 0 and is rejected here.
                if(phone.length() == 0){
                    ToastUtil.showError("请填写手机号!");
                    return;
                }
                // The countdown starts as soon as the request is made, without waiting for its
                // outcome, so the send view stays disabled for 60 seconds either way.
                SMSSDK.getVerificationCode("13987788", countryCode, phone.trim());
                countDownTimer.start();
                break;
        }
    }

    /**
     * Counts the current user's rows in "address" in the background. The code goes to SMSSDK only
     * when the count is below 15 and all four fields are non-empty, and the save then follows from
     * the event handler registered in initData. Example: with 14 addresses and every field filled,
     * the code is submitted; with 15, the limit toast shows instead.
     */
    private void submitCode(){
        ParseObject currentUser = ParseObject.createWithoutData("_User", AppConfig.currentUserId);
        ParseQuery<ParseObject> countQuery = new ParseQuery<>("address");
        countQuery.whereEqualTo("userId",currentUser);
        countQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                if(count < 15){
                    // All four values come from the last onClick, so a field emptied after tapping
                    // submit does not affect this check.
                    if(phone.length() > 0 && code.length() > 0 && receiverName.length() > 0 && postAddress.length() > 0){
                        SMSSDK.submitVerificationCode(countryCode, phone.trim(), code);
                    }else{
                        ToastUtil.showError("请完善信息!");
                    }
                }else{
                    ToastUtil.showError("地址数量达到上限,无法添加!");
                }
            }
        });
    }

    /**
     * Ticks once a second for 60 seconds, disabling the send view and showing the seconds left.
     * For example, 45000 ms left shows "45s". onFinish re-enables the view and restores its label.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000){
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeView.setEnabled(false);
            sendCodeView.setText(millisUntilFinished / 1000 +"s");
        }

        @Override
        public void onFinish() {
            sendCodeView.setEnabled(true);
            sendCodeView.setText("获取验证码");
        }
    };

    /**
     * Builds the row from the edit fields as they are at save time, with "default" false, so an
     * address added here is never made the default.
     */
    private void  saveAddress(){
        ParseACL acl = new ParseACL();
        //  只有current user才能写这条数据(只针对这条数据，不是整个class的接口)
        acl.setWriteAccess(AppConfig.currentUserId, true);
        //  任何人可以读这条数据
        acl.setPublicReadAccess(true);

        final ParseObject currentUser = ParseObject.createWithoutData(ParseUser.class, AppConfig.currentUserId);

        // The location comes from the coordinates held in AppConfig, not from the typed address.
        final ParseGeoPoint geoPoint = new ParseGeoPoint(AppConfig.latitude, AppConfig.longitude);

        final ParseObject addressObject = new ParseObject("address");
        addressObject.put("userId", currentUser);
        addressObject.put("post_address" , addressEdit.getText().toString().trim());
        addressObject.put("default", false);
        addressObject.put("location", geoPoint);
        // Only trim is applied here, so spaces inside the number are kept, unlike the stripped
        // phone that was verified.
        addressObject.put("receive_phone", phoneEdit.getText().toString().trim());
        addressObject.put("receive_name", nameEdit.getText().toString().trim());
        addressObject.setACL(acl);
        addressObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException throwable) {
                handleSaveResult(throwable);
            }

            public void handleSaveResult(ParseException e){
                if(e == null){
                    ToastUtil.showSuccess("保存成功!");
                    Intent intent = new Intent();
                    // Result code 2 is the value AddressActivity's onActivityResult checks before
                    // it reads this "address" extra and appends the row.
                    intent.putExtra("address",addressObject);
                    setResult(2,intent);
                    finish();
                }else{
                    ToastUtil.showError("保存失败!");
                    CommonUtil.logError("AddAddressActivity",e);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in initViews and removes every SMSSDK event handler,
        // including the one from initData, so neither calls into this activity after it is
        // destroyed.
        unregisterReceiver(smsReceiver);
        SMSSDK.unregisterAllEventHandler();
    }
}
