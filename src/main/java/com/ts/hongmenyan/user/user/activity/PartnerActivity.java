/*
 * Runs a four-page partner application wizard: basic details with SMS code verification, document
 * and payment proof, submission status, and a final result page with a QR code. On start it
 * queries the current user's partner record through Parse and jumps straight to the page that
 * matches its pass_status, recoloring the step bars and dots to fit. Moving from page 0 to page 1
 * happens only after SMSSDK confirms the code, through smsEventListener posting to messageHandler.
 * Picked images collect in uploadItems, one per slot chosen by pickIndex; on submit they are
 * uploaded with OssUploader, checkDuplicateAndSubmit looks up existing rows by ID card and payment
 * account, and savePartner creates or updates the row. The receiver and SMS callback registered
 * during setup are released in onDestroy.
 */
package com.ts.hongmenyan.user.user.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.alibaba.fastjson.JSONObject;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.citywheel.CityPickerView;
import com.luck.picture.lib.entity.LocalMedia;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.activity.GvrpActivity;
import com.ts.hongmenyan.user.activity.PermissionActivity;
import com.ts.hongmenyan.user.activity.receiver.SmsCodeReceiver;
import com.ts.hongmenyan.user.im.helper.ImagePicker;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.IdCardUtil;
import com.ts.hongmenyan.user.util.OssUploader;
import com.ts.hongmenyan.user.util.PhoneValidator;
import com.ts.hongmenyan.user.util.ToastUtil;
import com.ts.hongmenyan.user.util.ViewPagerAdapter;
import com.ts.hongmenyan.user.widget.ClearWriteEditText;
import com.ts.hongmenyan.user.widget.Wheelview;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;

/**
 * Listens both to view clicks and to prompt-sheet buttons; the two onClick overloads share the
 * activity's field state, mainly pickIndex and the cached input strings.
 */
public class PartnerActivity extends BaseActivity implements View.OnClickListener, PromptButtonListener {
    private TextView stepDot2, stepDot3, stepDot4, cityView, sendCodeText, pvText, agreementText, idDueText,
            payDateText, clothesSizeText, auditMessageText, auditHintText, backText, stepText;
    private Button nextButton, submitButton, resubmitButton;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private ArrayList<View> pages;
    private ArrayList<String> pageTitles;
    /**
     * stepBarN and stepDotN pairs form the step indicator: they are set to green as the wizard
     * advances or a stored status is loaded, and back to gray when the user returns to an earlier
     * page.
     */
    private View stepBar2, stepBar3, stepBar4, pageBasic, pageCert, pageAudit, pageResult;
    private ClearWriteEditText nameEdit, phoneEdit, codeEdit, idCardEdit, emailEdit, organizationEdit, jobEdit, accountEdit,
            alipayEdit, addressEdit, payNumberEdit;
    private ImageView payImage, qrcodeImage, frontIdImage, backIdImage;
    /**
     * Input snapshot, refreshed at the top of every onClick(View); countryCode is the fixed dial
     * prefix sent to SMSSDK with the phone. The three ...ImagePath fields are only checked for
     * null before submitting, while the files actually uploaded come from uploadItems.
     * provinceName and cityName are written only by the city picker and saved as separate columns.
     */
    private String countryCode = "86", phone, name, code, idDueDate, idCardNo, address,
            email, organization, job, alipay, cityInput, provinceName, cityName, backImagePath, payImagePath, frontImagePath;
    private Dialog pickerDialog;
    /**
     * Image slot that the next picked photo fills: 0 front of the ID card, 1 back, 2 payment
     * screenshot. It is set before the source sheet opens and read later in onActivityResult, so
     * nothing may change it in between.
     */
    private int pickIndex = 0;
    private String selectedSize;
    private final int maxUploadCount=10;
    /**
     * One map per image slot with the entries path, format, localPath and key; onActivityResult
     * removes a slot's old entry before adding the new one, so picking again replaces the earlier
     * photo instead of adding a second one.
     */
    private List<Map<String, String>> uploadItems = new ArrayList<>();
    /**
     * Bound to the main looper, so view updates requested from the SMS callback always run on the
     * main thread, whatever thread posts the message.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // what 0 means the code was accepted: show the documents page and mark step 2
                    // green.
                    viewPager.setCurrentItem(1);
                    stepBar2.setBackgroundResource(R.color.text_green);
                    stepDot2.setBackgroundResource(R.drawable.circle_green);
                    break;
                case 10:
                    ToastUtil.showError("验证码错误,请重新填写！");
                    break;
                case 1888:
                    // what 1888 expects msg.obj to be a String, which is written into the code
                    // field.
                    String smsCode = (String) msg.obj;
                    codeEdit.setText(smsCode);
                    break;
            }
        }
    };
    private SmsCodeReceiver smsReceiver;
    private EventHandler smsEventListener;

    /**
     * Disables the send-code link while counting down; each tick shows the whole seconds left,
     * e.g. 42,300 ms left gives 42,300 / 1000 = 42 and the text "42s". onFinish enables the link
     * again and restores its label.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) { // 倒计时60秒，每隔1秒执行一次
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeText.setEnabled(false);
            sendCodeText.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            sendCodeText.setEnabled(true);
            sendCodeText.setText("获取验证码");
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_partner;
    }

    @Override
    protected void initViews() {
        setTitleText("申请成为合伙人");
        // The receiver is given messageHandler, whose case 1888 fills the code field. It is
        // registered here and unregistered in onDestroy, so the two calls must stay paired.
        smsReceiver = new SmsCodeReceiver(this, messageHandler, 6);
        IntentFilter filter = new IntentFilter();
        // Listens for the system broadcast for incoming SMS.
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, filter);
        viewPager = (ViewPager) findViewById(R.id.vp_partner);
        stepDot2 = (TextView) findViewById(R.id.tv_partner2);
        stepDot3 = (TextView) findViewById(R.id.tv_partner3);
        stepDot4 = (TextView) findViewById(R.id.tv_partner4);
        stepBar2 = findViewById(R.id.view2);
        stepBar3 = findViewById(R.id.view3);
        stepBar4 = findViewById(R.id.view4);
        LayoutInflater layoutInflater = getLayoutInflater();
        stepText = (TextView) findViewById(R.id.tv_step4);
        // Pages are inflated without a parent and handed to ViewPagerAdapter, which supplies them
        // to the pager.
        pageBasic = layoutInflater.inflate(R.layout.vp_partner1, null);
        pageCert = layoutInflater.inflate(R.layout.vp_partner2, null);
        pageAudit = layoutInflater.inflate(R.layout.vp_partner3, null);
        pageResult = layoutInflater.inflate(R.layout.vp_partner4, null);
        nextButton = (Button) pageBasic.findViewById(R.id.bt_next_partner1);
        idDueText = (TextView) pageBasic.findViewById(R.id.tv_idcard_due);
        sendCodeText = (TextView) pageBasic.findViewById(R.id.tv_send_code);
        nameEdit = (ClearWriteEditText) pageBasic.findViewById(R.id.et_name_partner);
        phoneEdit = (ClearWriteEditText) pageBasic.findViewById(R.id.et_phone_partner);
        codeEdit = (ClearWriteEditText) pageBasic.findViewById(R.id.et_code);
        idCardEdit = (ClearWriteEditText) pageBasic.findViewById(R.id.tv_idCard_partner);
        emailEdit = (ClearWriteEditText) pageBasic.findViewById(R.id.tv_email_partner);
        organizationEdit = (ClearWriteEditText) pageBasic.findViewById(R.id.tv_organization_partner);
        jobEdit = (ClearWriteEditText) pageBasic.findViewById(R.id.tv_job_partner);
        alipayEdit = (ClearWriteEditText) pageBasic.findViewById(R.id.tv_alipay_partner);
        addressEdit = (ClearWriteEditText) pageBasic.findViewById(R.id.tv_address_partner);
        cityView = (TextView) pageBasic.findViewById(R.id.tv_city_partner);
        agreementText = (TextView) pageBasic.findViewById(R.id.tv_partner);
        backText = (TextView) pageCert.findViewById(R.id.tv_back_partner2);
        submitButton = (Button) pageCert.findViewById(R.id.bt_submit_submit);
        accountEdit = (ClearWriteEditText) pageCert.findViewById(R.id.et_account_partner);
        payNumberEdit = (ClearWriteEditText) pageCert.findViewById(R.id.et_pay_number);
        payDateText = (TextView) pageCert.findViewById(R.id.et_pay_expenses);
        clothesSizeText = (TextView) pageCert.findViewById(R.id.et_clothes_size);
        frontIdImage = (ImageView) pageCert.findViewById(R.id.iv_front_idCard);
        backIdImage = (ImageView) pageCert.findViewById(R.id.iv_back_idCard);
        payImage = (ImageView) pageCert.findViewById(R.id.iv_pay_expenses);
        resubmitButton = (Button) pageAudit.findViewById(R.id.bt_resubmit);
        auditMessageText = (TextView) pageAudit.findViewById(R.id.tv_message);
        auditHintText = (TextView) pageAudit.findViewById(R.id.textView);
        qrcodeImage = (ImageView) pageResult.findViewById(R.id.iv_qrcode_partner);
        pvText = (TextView) pageResult.findViewById(R.id.tv_pv_partner);
        // The order of this list fixes the page indices used by every setCurrentItem call: 0 basic
        // info, 1 documents, 2 submission status, 3 result.
        pages = new ArrayList<>();
        pages.add(pageBasic);
        pages.add(pageCert);
        pages.add(pageAudit);
        pages.add(pageResult);
        // Titles are passed to the adapter in the same order as the pages.
        pageTitles = new ArrayList<>();
        pageTitles.add("基本信息");
        pageTitles.add("证件信息");
        pageTitles.add("提交信息");
        pageTitles.add("审核结果");
        pagerAdapter = new ViewPagerAdapter(pages, pageTitles);
        viewPager.setAdapter(pagerAdapter);
        // Clothing sizes shown by showSizePicker's wheel, S through 7XL, in display order.
        sizeOptions.add("S");
        sizeOptions.add("M");
        sizeOptions.add("L");
        sizeOptions.add("XL");
        sizeOptions.add("2XL");
        sizeOptions.add("3XL");
        sizeOptions.add("4XL");
        sizeOptions.add("5XL");
        sizeOptions.add("6XL");
        sizeOptions.add("7XL");
    }

    @Override
    protected void initListeners() {
        // Every listener here routes to onClick(View), which dispatches on view id.
        nextButton.setOnClickListener(this);
        backText.setOnClickListener(this);
        frontIdImage.setOnClickListener(this);
        backIdImage.setOnClickListener(this);
        payImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        idDueText.setOnClickListener(this);
        payDateText.setOnClickListener(this);
        sendCodeText.setOnClickListener(this);
        cityView.setOnClickListener(this);
        resubmitButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        clothesSizeText.setOnClickListener(this);
        // The SMS verification callback is registered once here and removed in onDestroy.
        registerSmsCallback();
    }

    // 弹出衣服尺码选择框
    private void showSizePicker() {
        // A new dialog is built on each call and replaces pickerDialog, which the confirm branch
        // of onClick dismisses.
        pickerDialog = new Dialog(this, R.style.cartdialog);
        View inflate = LayoutInflater.from(this).inflate(R.layout.popup_diners, null);
        Wheelview popupListView = (Wheelview) inflate.findViewById(R.id.main_wv);
        TextView cancelText = (TextView) inflate.findViewById(R.id.tv_cancel_diners);
        TextView confirmText = (TextView) inflate.findViewById(R.id.tv_confirm_diners);
        popupListView.setOffset(1);
        popupListView.setItems(sizeOptions);
        // The wheel always opens on the first size, S.
        popupListView.setSeletion(0);
        // selectedSize changes only when the wheel reports a selection and keeps its value between
        // openings, so the confirm branch can reuse an earlier choice.
        popupListView.setOnWheelViewListener(new Wheelview.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                selectedSize = item;
            }
        });
        // Cancel and confirm both go to onClick(View) and are told apart by view id.
        cancelText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        pickerDialog.setContentView(inflate);
        Window window = pickerDialog.getWindow();
        pickerDialog.setCanceledOnTouchOutside(true);
        pickerDialog.setCancelable(true);
        pickerDialog.show();
        // Window attributes are applied after show(): full width, content height, anchored to the
        // bottom, with the background dimmed by half.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.BottomDialog;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
    }

    @Override
    protected void onPostStart() {
        // Asks for SMS read and camera access; granting needs no further action, and a denial only
        // shows the settings rationale.
        requestPermissions("权限申请", 60000, new String[]{Manifest.permission.READ_SMS, Manifest.permission.CAMERA}, new PermissionActivity.PermissionCallback() {
            @Override
            public void onGranted(List<String> grantedPermissions) {

            }

            @Override
            public void onDenied(List<String> deniedPermissions, List<String> grantedPermissions, Boolean alwaysDenied) {
                showSettingsRationale("权限申请", 60000);
            }
        });
    }

    /**
     * Only EVENT_SUBMIT_VERIFICATION_CODE results are acted on: RESULT_COMPLETE posts what 0 and
     * any other result posts what 10, both handled by messageHandler on the main thread. Other
     * events, such as the code request itself, pass through without effect.
     */
    private void registerSmsCallback() {
        smsEventListener = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        Message msg = new Message();
                        msg.what = 0;
                        messageHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 10;
                        messageHandler.sendMessage(msg);
                    }
                }
            }
        };
        SMSSDK.registerEventHandler(smsEventListener);
    }


    @Override
    protected void initData() {
        // Loading the stored status first lets a returning user land on the right page instead of
        // the empty form.
        loadPartnerStatus();
    }

    /**
     * Fetches the first partner row whose userId points at the current user, with pass_status and
     * partnerType included so their fields can be read without extra fetches. The status's
     * com_en_name picks the page; any error, including no matching row, is only logged, and the
     * pager stays on page 0.
     */
    private void loadPartnerStatus() {
        ParseObject user = ParseObject.createWithoutData("_User", AppConfig.currentUserId);
        ParseQuery<ParseObject> partners = ParseQuery.getQuery("partner");
        partners.whereEqualTo("userId", user);
        partners.include("pass_status");
        partners.include("partnerType");
        partners.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                handleResult(object, e);
            }

            public void handleResult(ParseObject object, ParseException e) {
                if (e == null) {
                    if (object != null) {
                        final ParseObject bean = object;
                        String partnerStatus = object.getParseObject("pass_status").getString("com_en_name");
                        // partnerType carries an English name, later parsed as an integer for the
                        // QR payload, and a Chinese name shown as the current level.
                        final String partnerType = object.getParseObject("partnerType").getString("com_en_name");
                        final String partnerTypeCn = object.getParseObject("partnerType").getString("com_cn_name");
                        // submitted and auditing are handled identically: steps 2 and 3 green,
                        // status page shown without animation, resubmit hidden. A status matching
                        // none of the four names changes nothing.
                        if (partnerStatus.equals("submitted")) {
                            //待认证
                            stepBar2.setBackgroundResource(R.color.text_green);
                            stepDot2.setBackgroundResource(R.drawable.circle_green);
                            stepBar3.setBackgroundResource(R.color.text_green);
                            stepDot3.setBackgroundResource(R.drawable.circle_green);
                            viewPager.setCurrentItem(2, false);
                            resubmitButton.setVisibility(View.GONE);
                            stepText.setText("审核通过");
                        } else if (partnerStatus.equals("auditing")) {
                            //待认证
                            stepBar2.setBackgroundResource(R.color.text_green);
                            stepDot2.setBackgroundResource(R.drawable.circle_green);
                            stepBar3.setBackgroundResource(R.color.text_green);
                            stepDot3.setBackgroundResource(R.drawable.circle_green);
                            viewPager.setCurrentItem(2, false);
                            resubmitButton.setVisibility(View.GONE);
                            stepText.setText("审核通过");
                        } else if (partnerStatus.equals("verified")) {
                            //已认证
                            viewPager.setCurrentItem(3, false);
                            stepBar2.setBackgroundResource(R.color.text_green);
                            stepDot2.setBackgroundResource(R.drawable.circle_green);
                            stepBar3.setBackgroundResource(R.color.text_green);
                            stepDot3.setBackgroundResource(R.drawable.circle_green);
                            stepBar4.setBackgroundResource(R.color.text_green);
                            stepDot4.setBackgroundResource(R.drawable.circle_green);
                            pvText.setText("当前等级：  " + partnerTypeCn);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap logo = BitmapFactory.decodeResource(PartnerActivity.this.getResources(), R.drawable.ic_launcher);
                                    // Payload holds the record id, name, current count and
                                    // max_count. max_count comes from Integer.valueOf on the
                                    // partnerType English name, so "50" gives 50 and a non-numeric
                                    // name throws NumberFormatException on this worker thread.
                                    JSONObject object = new JSONObject();
                                    object.put("partner", bean.getObjectId());
                                    object.put("name", bean.getString("name"));
                                    object.put("count", bean.getNumber("count").intValue());
                                    object.put("max_count", Integer.valueOf(partnerType));
                                    // Encodes at 300 px in black with the launcher icon as the
                                    // centre logo.
                                    Bitmap resultMap = QRCodeEncoder.syncEncodeQRCode(object.toString(), 300, getResources().getColor(R.color.black), logo);
                                    Message message = new Message();
                                    message.what = qrResultWhat;
                                    message.obj = resultMap;
                                    qrcodeHandler.sendMessage(message);
                                }
                            }).start();
                        } else if (partnerStatus.equals("rejected")) {
                            // Rejected: status page shows the server's message in place of the
                            // hint, and resubmit is visible so the user can restart from page 0.
                            stepBar2.setBackgroundResource(R.color.text_green);
                            stepDot2.setBackgroundResource(R.drawable.circle_green);
                            stepBar3.setBackgroundResource(R.color.text_green);
                            stepDot3.setBackgroundResource(R.drawable.circle_green);
                            stepBar4.setBackgroundResource(R.color.text_green);
                            stepDot4.setBackgroundResource(R.drawable.circle_green);
                            viewPager.setCurrentItem(2, false);
                            auditHintText.setVisibility(View.INVISIBLE);
                            auditMessageText.setText(object.getString("message"));
                            auditMessageText.setVisibility(View.VISIBLE);
                            resubmitButton.setVisibility(View.VISIBLE);
                            stepText.setText("审核失败");
                        }
                    }
                } else {
                    CommonUtil.logError("PartnerActivity", e);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every click first snapshots the page-1 fields, whichever view was clicked. Phone has all
        // whitespace removed, e.g. "138 1234 5678" becomes "13812345678".
        phone = phoneEdit.getText().toString().trim().replaceAll("\\s*", "");
        name = nameEdit.getText().toString().trim();
        code = codeEdit.getText().toString().trim();
        idDueDate = idDueText.getText().toString().trim();
        idCardNo = idCardEdit.getText().toString().trim();
        email = emailEdit.getText().toString().trim();
        organization = organizationEdit.getText().toString().trim();
        job = jobEdit.getText().toString().trim();
        alipay = alipayEdit.getText().toString().trim();
        cityInput = cityView.getText().toString().trim();
        address = addressEdit.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tv_city_partner:
                //地址选择器
                hideSoftKeyboard();
                showCityPicker();
                break;
            case R.id.tv_back_partner2:
                //上一步
                viewPager.setCurrentItem(0);
                // Only step 2's bar and dot return to gray; steps 3 and 4 are left as they were.
                stepBar2.setBackgroundResource(R.color.gray);
                stepDot2.setBackgroundResource(R.drawable.circle_gray);
                break;
            case R.id.bt_next_partner1:
                //下一步
                if (phone.length() > 0 && name.length() > 0 && code.length() > 0
                        && idDueDate.length() > 0 && idCardNo.length() > 0 && email.length() > 0
                        && organization.length() > 0 && job.length() > 0 && alipay.length() > 0
                        && cityInput.length() > 0 && address.length() > 0) {
                    // The page advances only indirectly: once all eleven fields are non-empty and
                    // phone, ID card and email pass their checks, the code goes to SMSSDK, and the
                    // page changes when registerSmsCallback posts what 0.
                    if (!PhoneValidator.isMobileNumber(phone.toString().trim())) {
                        ToastUtil.showError("您输入的不是一个手机号码！");
                    } else if (IdCardUtil.isInvalid(idCardNo)) {
                        ToastUtil.showError("身份证号不合法!");
                    } else {
                        if (!CommonUtil.isEmail(email))
                            ToastUtil.showError("邮箱格式有误！");
                        else {
                            //提交验证码
                            SMSSDK.submitVerificationCode(countryCode, phone.trim(), code);
                        }
                    }
                } else {
                    // When a field is empty, the first empty one in this order is reported, and at
                    // most one message is shown per click.
                    if (name.length() == 0)
                        ToastUtil.showError("姓名不能为空！");
                    else if (phone.length() == 0)
                        ToastUtil.showError("手机号码不能为空！");
                    else if (code.length() == 0)
                        ToastUtil.showError("验证码不能为空!");
                    else if (idCardNo.length() == 0)
                        ToastUtil.showError("身份证号不能为空!");
                    else if (IdCardUtil.isInvalid(idCardNo))
                        ToastUtil.showError("身份证号不合法!");
                    else if (idDueDate.length() == 0)
                        ToastUtil.showError("到期日期不能为空!");
                    else if (email.length() == 0)
                        ToastUtil.showError("邮箱不能为空!");
                    else if (organization.length() == 0)
                        ToastUtil.showError("当前任职机构不能为空!");
                    else if (job.length() == 0)
                        ToastUtil.showError("职位不能为空!");
                    else if (cityInput.length() == 0)
                        ToastUtil.showError("所在城市不能为空！");
                    else if (address.length() == 0)
                        ToastUtil.showError("详细住址不能为空！");
                }
                break;
            case R.id.tv_idcard_due:
                //身份证到期时间
                showDatePicker(true);
                break;
            case R.id.et_pay_expenses:
                //交易时间
                showDatePicker(false);
                break;
            case R.id.iv_front_idCard:
                // Each image slot records its index before the source sheet opens;
                // onActivityResult reads it to know which slot the result belongs to.
                pickIndex = 0;
                showImageSourceDialog();
                break;
            case R.id.iv_back_idCard:
                pickIndex = 1;
                showImageSourceDialog();
                break;
            case R.id.iv_pay_expenses:
                pickIndex = 2;
                showImageSourceDialog();
                break;
            case R.id.et_clothes_size:
                showSizePicker();
                break;
            case R.id.tv_confirm_diners:
                // If the wheel never reported a selection, the size text is left unchanged and the
                // dialog simply closes.
                if (selectedSize != null)
                    clothesSizeText.setText(selectedSize);
                pickerDialog.dismiss();
                break;
            case R.id.tv_send_code:
                // A code is requested only for a non-empty phone. The countdown starts at once,
                // without waiting for the result of the request.
                if (phone.length() == 0) {
                    ToastUtil.showError("请填写手机号！");
                    break;
                }
                SMSSDK.getVerificationCode("16043751", countryCode, phone.trim());
                countDownTimer.start();
                break;
            case R.id.tv_partner:
                // Opens the agreement in GvrpActivity, passing the title and page URL as extras.
                Intent intent = new Intent(this, GvrpActivity.class);
                intent.putExtra("title", "鸿门宴合作伙伴协议");
                intent.putExtra("loadUrl", AppConfig.partnerAgreementUrl);
                startActivity(intent);
                break;
            case R.id.bt_resubmit:
                // Resubmit: back to page 0 with every step gray and the audit page restored to its
                // hint, ready for a fresh pass through SMS verification.
                viewPager.setCurrentItem(0);
                stepBar2.setBackgroundResource(R.color.gray);
                stepDot2.setBackgroundResource(R.drawable.circle_gray);
                stepBar3.setBackgroundResource(R.color.gray);
                stepDot3.setBackgroundResource(R.drawable.circle_gray);
                stepBar4.setBackgroundResource(R.color.gray);
                stepDot4.setBackgroundResource(R.drawable.circle_gray);
                auditMessageText.setVisibility(View.GONE);
                auditHintText.setVisibility(View.VISIBLE);
                stepText.setText("审核通过");
                break;
            case R.id.bt_submit_submit:
                String account = accountEdit.getText().toString().trim();
                String pay_number = payNumberEdit.getText().toString().trim();
                String pay_expenses = payDateText.getText().toString().trim();
                // All three images, the reason text, the payment account and the payment date are
                // required; the chain below reports the first missing one, with the payment
                // account checked first.
                if (frontImagePath == null || backImagePath == null || account.length() <= 0 || payImagePath == null
                        || pay_number.length() <= 0 || pay_expenses.length() <= 0) {
                    if (pay_number.length() == 0)
                        ToastUtil.showError("付款账号不能为空！");
                    else if (pay_expenses.length() == 0)
                        ToastUtil.showError("付款日期不能为空！");
                    else if (payImagePath == null)
                        ToastUtil.showError("交易截图不能为空！");
                    else if (frontImagePath == null || backImagePath == null)
                        ToastUtil.showError("证件不能为空！");
                    else if (account.length() == 0)
                        ToastUtil.showError("申请理由不能为空！");
                } else {
                    // The loading dialog stays up through upload, duplicate check and save; every
                    // failure path and the final success dismiss it.
                    loadingDialog.showLoading("正在提交");
                    //上传证件及交易截图
                    OssUploader.uploadImages(uploadItems, new OssUploader.OssCallback() {
                        @Override
                        public void onSuccess() {
                            checkDuplicateAndSubmit();
                        }

                        @Override
                        public void onError(Error error) {
                            ToastUtil.showError("提交失败！");
                            loadingDialog.dismiss();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Writes the form into a partner row, creating one when given null and otherwise overwriting
     * the given row, which checkDuplicateAndSubmit has matched to the current user. Either way
     * pass, count, partnerType and pass_status are reset to a fresh submission.
     */
    private void savePartner(ParseObject partner) {
        ParseObject newPartner = new ParseObject("partner");
        ParseObject user = ParseObject.createWithoutData("_User", AppConfig.currentUserId);
        if (partner == null) {
            partner = newPartner;
        }
        Date maturity_time = new Date();
        Date pay_expenses = new Date();
        // The text written by showDatePicker through CommonUtil.formatDate is parsed here as
        // yyyy-MM-dd, e.g. "2030-05-01", so the two formats have to agree. If the ID due date
        // fails to parse, the payment date is not parsed either and both keep the current time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            maturity_time = sdf.parse("" + idDueText.getText());
            pay_expenses = sdf.parse("" + payDateText.getText());
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        // Copies each slot's path entry into the column named by its key; slots never picked are
        // not written, so an updated row keeps its earlier value for them.
        if (uploadItems.size() > 0) {
            String key, path;
            for (int i = 0; i < uploadItems.size(); i++) {
                Map<String, String> item = uploadItems.get(i);
                key = item.get("key");
                path = item.get("path");
                if ("idCard_front".equals(key)) {
                    partner.put("idCard_front", path);
                } else if ("idCard_back".equals(key)) {
                    partner.put("idCard_back", path);
                } else if ("pay_image".equals(key)) {
                    partner.put("pay_image", path);
                }
            }
        }
        partner.put("userId", user);
        partner.put("name", nameEdit.getText().toString().trim());
        partner.put("mobilePhone", phoneEdit.getText().toString().trim());
        partner.put("idCard", idCardEdit.getText().toString().trim());
        partner.put("organization", organizationEdit.getText().toString().trim());
        partner.put("job", jobEdit.getText().toString().trim());
        partner.put("account", accountEdit.getText().toString().trim());
        // province is an empty string when the picker reported 直辖市, and null if no city was ever
        // picked.
        partner.put("province", provinceName);
        partner.put("city", cityName);
        partner.put("address", addressEdit.getText().toString().trim());
        partner.put("email", emailEdit.getText().toString().trim());
        partner.put("maturity_time", maturity_time);
        partner.put("pay_expenses", pay_expenses);
        partner.put("pay_number", payNumberEdit.getText().toString().trim());
        partner.put("clothes_size", clothesSizeText.getText().toString().trim());
        partner.put("aliPay", alipayEdit.getText().toString().trim());
        partner.put("pass", false);
        partner.put("count", 0);
        partner.put("partnerType", AppConfig.partnerTypeOrdinary);
        partner.put("pass_status", AppConfig.passStatusSubmitted);
        partner.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                handleResult(e);
            }

            // On success the status page is shown with step 3 green and the hint in place of any
            // earlier rejection message.
            public void handleResult(ParseException e) {
                if (e == null) {
                    ToastUtil.showSuccess("提交成功");
                    loadingDialog.dismiss();
                    resubmitButton.setVisibility(View.GONE);
                    viewPager.setCurrentItem(2);
                    stepBar3.setBackgroundResource(R.color.text_green);
                    auditHintText.setVisibility(View.VISIBLE);
                    stepDot3.setBackgroundResource(R.drawable.circle_green);
                    auditMessageText.setVisibility(View.GONE);
                    resubmitButton.setVisibility(View.GONE);
                } else {
                    ToastUtil.showError("提交失败");
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Runs two chained lookups, by ID card number and then by payment account, and decides from
     * the two results alone. Neither error argument is read, so a failed lookup counts the same as
     * no match.
     */
    private void checkDuplicateAndSubmit() {
        String idCard = idCardEdit.getText().toString().trim();
        final String pay_number = payNumberEdit.getText().toString().trim();
        //先检查此身份证是否已登记，有登记不允许用户提交申请
        ParseQuery<ParseObject> idCardQuery = ParseQuery.getQuery("partner");
        idCardQuery.whereEqualTo("idCard", idCard);
        idCardQuery.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject idCard, ParseException e) {
                handleResult(idCard, e);
            }

            public void handleResult(final ParseObject idCard, ParseException e) {
                //再次验证付款账户是否已登记
                ParseQuery<ParseObject> payNumberQuery = ParseQuery.getQuery("partner");
                payNumberQuery.whereEqualTo("pay_number", pay_number);
                payNumberQuery.getFirstInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject payNumber, ParseException e) {
                        handleResult(payNumber, e);
                    }

                    public void handleResult(ParseObject payNumber, ParseException e) {
                        // Neither found: new row. Only one found: update it if its userId is the
                        // current user, else refuse. Both found: update only if they are the same
                        // row owned by the current user. E.g. ID card matches row A and account
                        // matches row B: the ids differ, so the submission is refused.
                        if (idCard == null && payNumber == null) {
                            savePartner(null);
                        } else if (idCard != null && payNumber == null) {
                            ParseObject idCardUser = idCard.getParseObject("userId");
                            // Ownership is decided by comparing the found row's userId pointer id
                            // with AppConfig.currentUserId.
                            if (idCardUser.getObjectId().equals(AppConfig.currentUserId))
                                savePartner(idCard);
                            else {
                                ToastUtil.showError("当前身份证信息已登记，请勿重复提交！");
                                loadingDialog.dismiss();
                            }
                        } else if (idCard == null && payNumber != null) {
                            ParseObject payNumberUser = payNumber.getParseObject("userId");
                            if (payNumberUser.getObjectId().equals(AppConfig.currentUserId))
                                savePartner(payNumber);
                            else {
                                ToastUtil.showError("当前付款账户已登记，请勿重复提交！");
                                loadingDialog.dismiss();
                            }
                        } else if (idCard != null && payNumber != null) {
                            ParseObject payNumberUser = payNumber.getParseObject("userId");
                            if (idCard.getObjectId().equals(payNumber.getObjectId())
                                    && payNumberUser.getObjectId().equals(AppConfig.currentUserId))
                                savePartner(payNumber);
                            else {
                                ToastUtil.showError("当前身份证信息及付款账户已登记，请勿重复提交！");
                                loadingDialog.dismiss();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Album and camera buttons use this activity as their listener, so onClick(PromptButton) tells
     * them apart by label; the labels here and the case strings there must match exactly. The
     * cancel button has no listener.
     */
    private void showImageSourceDialog() {
        //取消按钮
        PromptButton cancelButton = new PromptButton("取消", null);
        cancelButton.setTextColor(Color.parseColor("#0076ff"));
        //条目
        PromptButton albumButton = new PromptButton("浏览相册", PartnerActivity.this);
        albumButton.setTextColor(Color.parseColor("#0076ff"));
        PromptButton cameraButton = new PromptButton("优雅拍照", PartnerActivity.this);
        cameraButton.setTextColor(Color.parseColor("#0076ff"));
        // Styles the sheet title on the loading dialog's shared builder before the sheet is shown.
        loadingDialog.getAlertDefaultBuilder().textSize(12.0F).textColor(Color.GRAY);
        loadingDialog.showAlertSheet("请选择图片来源", true,
                //取消
                cancelButton
                //条目，可以有多个条目
                , albumButton,cameraButton);
    }

    @Override
    public void onClick(PromptButton button) {
        // Dispatches on label text; the target image slot was already fixed through pickIndex
        // before the sheet opened.
        switch (button.getText()) {
            case "浏览相册":
                // Both pickers return through onActivityResult, where only
                // ImagePicker.REQUEST_CODE is handled.
                ImagePicker.openGallery(PartnerActivity.this, 1);
                break;
            case "优雅拍照":
                ImagePicker.openCamera(PartnerActivity.this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only successful results are read; 5 * 1024 * 1024 = 5,242,880 is passed to
            // getSelectedMedia along with the returned intent.
            List<LocalMedia> selectList = CommonUtil.getSelectedMedia(this, data, 5 * 1024 * 1024L);
            switch (requestCode) {
                case ImagePicker.REQUEST_CODE:
                    // Only the first item is used, and only when it is compressed: its compressed
                    // path is previewed and queued for upload, while its original path goes into
                    // the slot's ...ImagePath field.
                    if (selectList.size() > 0) {
                        LocalMedia media = selectList.get(0);
                        if (media.isCompressed()) {
                            String url = media.getCompressPath();
                            if (pickIndex == 0) {
                                // Remove before add keeps at most one upload entry per slot key.
                                CommonUtil.removeByKey(uploadItems, "idCard_front");
                                GlideImageLoader.loadRoundedUrl(context, url, frontIdImage);
                                frontImagePath = media.getPath();
                                Map<String, String> map = new HashMap<>();
                                // All three slots use the same upload folder; the key entry is
                                // what savePartner matches to choose the column.
                                map.put("path", "hmy/user/portrait");
                                map.put("format", CommonUtil.getFileFormat(url));
                                map.put("localPath", url);
                                map.put("key", "idCard_front");
                                uploadItems.add(map);
                            } else if (pickIndex == 1) {
                                CommonUtil.removeByKey(uploadItems, "idCard_back");
                                GlideImageLoader.loadRoundedUrl(context, url, backIdImage);
                                backImagePath = media.getPath();
                                Map<String, String> map = new HashMap<>();
                                map.put("path", "hmy/user/portrait");
                                map.put("format", CommonUtil.getFileFormat(url));
                                map.put("localPath", url);
                                map.put("key", "idCard_back");
                                uploadItems.add(map);
                            } else if (pickIndex == 2) {
                                CommonUtil.removeByKey(uploadItems, "pay_image");
                                GlideImageLoader.loadRoundedUrl(context, url, payImage);
                                payImagePath = media.getPath();
                                Map<String, String> map = new HashMap<>();
                                map.put("path", "hmy/user/portrait");
                                map.put("format", CommonUtil.getFileFormat(url));
                                map.put("localPath", url);
                                map.put("key", "pay_image");
                                uploadItems.add(map);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Shared by the ID due date (idDue true) and payment date (false) pickers; idDue chooses both
     * the start-date rule and the text view that receives the result.
     */
    private void showDatePicker(final boolean idDue) {
        int[] d = CommonUtil.getDateParts(new Date().getTime());
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // With at least three date parts, year and day come from today. For the ID due date, d[1]
        // - 1 is passed as Calendar's zero-based month, so the range starts today. For the payment
        // date the month index is 1. Fewer parts fall back to 2018-01-01, month 0 being January.
        if (d.length >= 3) {
            if (!idDue)
                startDate.set(d[0], 1, d[2]);
            else
                startDate.set(d[0], d[1] - 1, d[2]);
        } else
            startDate.set(2018, 0, 1);
        // Upper bound is 31 December 2080; month 11 is December in Calendar's zero-based months.
        endDate.set(2080, 11, 31);
        //时间选择器
        new com.bigkoo.pickerview.TimePickerView.Builder(this, new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                if (idDue)
                    idDueText.setText(CommonUtil.formatDate(date.getTime()));
                else
                    payDateText.setText(CommonUtil.formatDate(date.getTime()));
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentSize(18)
                .setTitleSize(20)
                .setDividerColor(R.color.de_title_bg)
                .setTextColorCenter(R.color.de_title_bg)
                .setOutSideCancelable(true)
                .isCyclic(true)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(-16611122)
                .setCancelColor(Color.BLACK)
                .setTitleBgColor(Color.WHITE)
                .setBgColor(Color.WHITE).setDate(startDate).setRangDate(startDate, endDate)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(true)
                .isDialog(false)
                .build().show();
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made during setup. unregisterReceiver throws
        // IllegalArgumentException if smsReceiver was never registered, so it relies on initViews
        // having run.
        super.onDestroy();
        unregisterReceiver(smsReceiver);
        SMSSDK.unregisterEventHandler(smsEventListener); // 清除短信回调
    }

    /**
     * Province and city wheels only, preselected to 湖北 and 武汉. The choice is stored in
     * provinceName and cityName for savePartner and echoed into cityView, whose text onClick only
     * checks for emptiness.
     */
    private void showCityPicker() {
        CityConfig config = new CityConfig.Builder(this)
                .title("")
                .titleBackgroundColor("#FFFFFF")
                .textSize(18)
                .textColor("#585858")
                .confirTextColor("#0076ff")
                .cancelTextColor("#000000")
                .province("湖北")
                .city("武汉")
                .visibleItemsCount(7)
                .provinceCyclic(true)
                .cityCyclic(true)
                .showBackground(true)
                .itemPadding(10)
                .setCityInfoType(CityConfig.CityInfoType.BASE)
                .setCityWheelType(CityConfig.WheelType.PRO_CITY)
                .build();
        CityPickerView pickerView = new CityPickerView(config);
        pickerView.show();
        pickerView.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                super.onSelected(province, city, district);
                // Nothing is stored unless both province and city are present, so an incomplete
                // pick leaves the earlier values in place.
                if (province != null && city != null) {
                    // A province named 直辖市 is saved as an empty province, so cityView then shows a
                    // leading space before the city name; e.g. 湖北 with 武汉 shows "湖北 武汉".
                    if (province.getName().equals("直辖市")) {
                        provinceName = "";
                    } else {
                        provinceName = province.getName();
                    }
                    cityName = city.getName();
                    cityView.setText(provinceName + " " + cityName);
                }
            }

            @Override
            public void onCancel() {
                super.onCancel();
            }
        });
    }

    /**
     * what code for the QR bitmap message; being a compile-time constant lets it serve as a case
     * label below.
     */
    public final int qrResultWhat = 2;
    /**
     * Runs on the main looper: the bitmap from the worker thread is compressed to PNG at quality
     * 100 into a byte array, which GlideImageLoader then shows in qrcodeImage.
     */
    public Handler qrcodeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case qrResultWhat:
                    Bitmap resultMap = (Bitmap) msg.obj;
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    resultMap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    byte[] qrcode = os.toByteArray();
                    GlideImageLoader.loadRoundedBytes(context, qrcode, qrcodeImage);
                    break;
            }
        }
    };

    /**
     * Filled once in initViews and handed to the wheel each time showSizePicker runs.
     */
    List<String> sizeOptions = new ArrayList<>();
}
