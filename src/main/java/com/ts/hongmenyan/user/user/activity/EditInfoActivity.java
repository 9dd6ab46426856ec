/*
 * Lets the signed-in Parse user view and edit their profile: portrait, nickname, gender, province
 * and city, signature, birthday and email. Nickname, signature and email are edited in child
 * screens that return result code 2, while gender, city and birthday are picked in dialogs on this
 * screen. Edits stay only in the views and fields until the right-hand save button is pressed.
 * That button uploads any picked portrait through OssUploader, then writes everything to the
 * current user. A successful save then updates AppConfig and the RongIM cache, calls a cloud
 * function and sends friends a command message.
 */
package com.ts.hongmenyan.user.user.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.TimePickerView;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.citywheel.CityPickerView;
import com.luck.picture.lib.entity.LocalMedia;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.im.cache.ImDataManager;
import com.ts.hongmenyan.user.im.model.FriendInfo;
import com.ts.hongmenyan.user.im.helper.ImagePicker;
import com.ts.hongmenyan.user.im.view.SelectableRoundedImageView;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;
import com.ts.hongmenyan.user.util.ToastUtil;
import com.ts.hongmenyan.user.widget.Wheelview;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;

public class EditInfoActivity extends BaseActivity implements View.OnClickListener, PromptButtonListener {
    private SelectableRoundedImageView avatarView;
    private LinearLayout layoutName, layoutGender, layoutCity, layoutSignName, layoutBirthday, layoutEmail;
    private TextView nameText, genderText, cityText, signNameText, birthdayText, emailText;
    private ImageView qrCodeImage;
    /**
     * selectedGender is set only by the gender wheel's onSelected and stays null until that fires.
     * province and city start from the stored user values and change only when the city picker
     * returns.
     */
    private String selectedGender, province, city;

    /**
     * Upload queue handed to OssUploader; each entry maps "path", "format", "localPath" and "key".
     * Only the portrait picker adds to it, under the key "icon".
     */
    private List<Map<String, String>> mediaParams = new ArrayList<>();
    private String portraitPath;
    private Dialog genderDialog;
    /**
     * Items for the gender wheel. Their text is what genderText shows, and saveUserInfo turns it
     * back into the stored boolean by comparing with "男".
     */
    List<String> genderOptions = new ArrayList<>();

    private ParseUser currentUser;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_info;
    }

    @Override
    protected void initViews() {
        setTitleText("个人信息");
        rightTextView.setText("保存");

        currentUser = ParseUser.getCurrentUser();

        avatarView = (SelectableRoundedImageView) findViewById(R.id.iv_edit_info);
        layoutName = (LinearLayout) findViewById(R.id.rl_name_edit_info);
        layoutGender = (LinearLayout) findViewById(R.id.rl_gender_edit_info);
        layoutCity = (LinearLayout) findViewById(R.id.rl_city_edit_info);
        layoutSignName = (LinearLayout) findViewById(R.id.ll_signName_edit_info);
        layoutBirthday = (LinearLayout) findViewById(R.id.rl_birthday_edit_info);
        layoutEmail = (LinearLayout) findViewById(R.id.ll_email_edit_info);
        nameText = (TextView) findViewById(R.id.tv_name_edit_info);
        genderText = (TextView) findViewById(R.id.tv_gender_edit_info);
        cityText = (TextView) findViewById(R.id.tv_city_edit_info);
        signNameText = (TextView) findViewById(R.id.tv_signName_edit_info);
        birthdayText = (TextView) findViewById(R.id.tv_birthday_edit_info);
        emailText = (TextView) findViewById(R.id.tv_email_edit_info);
        qrCodeImage = (ImageView) findViewById(R.id.iv_code);

        genderOptions.add("男");
        genderOptions.add("女");
    }

    @Override
    protected void initData() {
        avatarView.setOnClickListener(this);
        layoutName.setOnClickListener(this);
        layoutGender.setOnClickListener(this);
        layoutCity.setOnClickListener(this);
        layoutSignName.setOnClickListener(this);
        layoutBirthday.setOnClickListener(this);
        layoutEmail.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        qrCodeImage.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // initListeners reads currentUser, so it depends on initViews having set it first. The
        // avatar is loaded only when the styled URL is non-null and non-empty; otherwise
        // avatarView is left as it is.
        String avatarUrl = OssUploader.getStyledUrl(currentUser.getString("portrait"));
        if (avatarUrl != null && avatarUrl.length() > 0) {
            GlideImageLoader.loadRoundedUrl(context, avatarUrl, avatarView);
        }
        nameText.setText(currentUser.getString("nickname"));
        // The boolean gender field maps true to "男" and anything else to "女"; saveUserInfo
        // reverses this mapping on save.
        if (currentUser.getBoolean("gender")) {
            genderText.setText("男");
        } else {
            genderText.setText("女");
        }
        // Null values become empty strings, so the label reads for example "湖北 武汉", or a space
        // followed by the city when no province is stored.
        province = currentUser.getString("province") == null ? "" : currentUser.getString("province");
        city = currentUser.getString("city") == null ? "" : currentUser.getString("city");
        cityText.setText(province + " " + city);
        String signName = currentUser.getString("signName") == null ? "" : currentUser.getString("signName");
        signNameText.setText(signName);
        // The date goes through CommonUtil.formatDate. saveUserInfo later parses this same text
        // back with its own pattern.
        String birthdayStr = currentUser.getDate("birthday") == null ? "" : CommonUtil.formatDate(currentUser.getDate("birthday").getTime());
        birthdayText.setText(birthdayStr);
        emailText.setText(currentUser.getString("email"));
    }

    public final int type = 2;
    /**
     * Reuses the activity's loadingDialog as an action sheet. The cancel button has no listener;
     * the album and camera buttons pass this activity, so their taps arrive in
     * onClick(PromptButton).
     */
    private void showImageSourceDialog() {
        loadingDialog.getDefaultBuilder()
                .touchAble(true)
                .round(3f)
                .loadingDuration(3 * 1000L);
        PromptButton cancelButton = new PromptButton("取消", null);
        cancelButton.setTextColor(Color.parseColor("#0076ff"));
        PromptButton albumButton = new PromptButton("浏览相册", this);
        albumButton.setTextColor(Color.parseColor("#0076ff"));
        PromptButton cameraButton = new PromptButton("优雅拍照", this);
        cameraButton.setTextColor(Color.parseColor("#0076ff"));
        loadingDialog.getAlertDefaultBuilder()
                .textSize(12f)
                .textColor(Color.GRAY);
        loadingDialog.showAlertSheet("请选择图片来源", true, cancelButton, albumButton, cameraButton);
    }

    @Override
    public void onClick(PromptButton button) {
        // Dispatches on the button text, so these labels must stay identical to the ones created
        // in showImageSourceDialog.
        switch (button.getText()) {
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

        // Runs for every result, whatever its code, so the save button appears after returning
        // from any child screen or picker.
        rightTextView.setVisibility(View.VISIBLE);

        if (resultCode == RESULT_OK) {
            // 1024 * 1024 * 5 is 5,242,880 bytes, i.e. 5 MB. The list is read for every OK result
            // before the request code is checked.
            List<LocalMedia> selectList = CommonUtil.getSelectedMedia(this, data, 1024 * 1024 * 5L);
            switch (requestCode) {
                case ImagePicker.REQUEST_CODE: // 图片选择结果
                    if (selectList.size() > 0) {
                        LocalMedia media = selectList.get(0);
                        // Only a compressed image is queued. The compressed file is both shown and
                        // uploaded, while the uncompressed path is kept in portraitPath.
                        // removeByKey is called with "icon", the same key the new entry is stored
                        // under.
                        if (media.isCompressed()) {
                            CommonUtil.removeByKey(mediaParams, "icon");

                            String localPath = media.getCompressPath();
                            GlideImageLoader.loadRoundedUrl(context, localPath, avatarView);
                            // Holds the local original path until the upload ends. A success
                            // replaces it by the "path" value of the first queued entry, a failure
                            // clears it so no local path is saved as the portrait.
                            portraitPath = media.getPath();

                            Map<String, String> mediaData = new HashMap<>();
                            mediaData.put("path", "hmy/user/icon");
                            mediaData.put("format", CommonUtil.getFileFormat(localPath));
                            mediaData.put("localPath", localPath);
                            mediaData.put("key", "icon");
                            mediaParams.add(mediaData);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == 2) {
            switch (requestCode) {
                case 1:
                    String nickName = data.getStringExtra("nickname") + "";
                    nameText.setText(nickName);
                    break;
                case 2:
                    String signName = data.getStringExtra("signName") + "";
                    signNameText.setText(signName);
                    break;
                case 3:
                    String email = data.getStringExtra("email") + "";
                    emailText.setText(email);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any click shows the save button, including one that opens a dialog which is then
        // cancelled.
        rightTextView.setVisibility(View.VISIBLE);
        switch (v.getId()) {
            case R.id.iv_edit_info:
                showImageSourceDialog();
                break;
            case R.id.rl_name_edit_info: {
                Intent intent = new Intent(this, NicknameActivity.class);
                // The nickname screen gets the stored nickname, not the one shown on screen. The
                // email screen below is given the shown text instead.
                intent.putExtra("nickname", currentUser.getString("nickname"));
                intent.putExtra("title", "修改昵称");
                startActivityForResult(intent, 1);
                break;
            }
            case R.id.rl_gender_edit_info:
                showGenderDialog();
                break;
            case R.id.rl_city_edit_info:
                showCityPicker();
                break;
            case R.id.ll_signName_edit_info: {
                Intent intent = new Intent(this, SignNameActivity.class);
                intent.putExtra("signName", currentUser.getString("signName"));
                startActivityForResult(intent, 2);
                break;
            }
            case R.id.rl_birthday_edit_info:
                showBirthdayPicker();
                break;
            case R.id.ll_email_edit_info: {
                Intent intent = new Intent(this, EmailActivity.class);
                intent.putExtra("email", emailText.getText().toString().trim());
                startActivityForResult(intent, 3);
                break;
            }
            // These two ids belong to the popup built in showGenderDialog, whose buttons are
            // routed to this same listener. genderDialog is assigned only once that popup has been
            // opened.
            case R.id.tv_cancel_diners: // 性别弹窗-取消
                genderDialog.dismiss();
                break;
            case R.id.tv_confirm_diners: // 性别弹窗-确认
                // A null selectedGender, meaning the wheel's onSelected has not fired, leaves the
                // shown gender unchanged.
                if (selectedGender != null) {
                    genderText.setText(selectedGender);
                }
                genderDialog.dismiss();
                break;
            case R.id.iv_code: {
                Intent intent = new Intent(this, QRcodeActivity.class);
                intent.putExtra("userInfo", currentUser);
                startActivity(intent);
                break;
            }
            case R.id.text_right: {
                // An empty name is rejected, and a non-empty email must pass isEmail; an empty
                // email is allowed. saveUserInfo runs whether the upload succeeds or fails. On
                // failure portraitPath is cleared first, so the stored portrait is kept.
                String name = nameText.getText().toString().trim();
                String email = emailText.getText().toString().trim();
                if (email == null || name.length() <= 0) {
                    ToastUtil.showError("姓名不能为空！");
                } else if (!"".equals(email) && !CommonUtil.isEmail(email)) {
                    ToastUtil.showError("邮箱格式不正确！");
                } else {
                    OssUploader.uploadImages(mediaParams, new OssUploader.OssCallback() {
                        @Override
                        public void onSuccess() {
                            portraitPath = mediaParams.get(0).get("path");
                            saveUserInfo();
                        }

                        @Override
                        public void onError(Error error) {
                            portraitPath = null;
                            saveUserInfo();
                        }
                    });
                }
            }
            break;
        }
    }

    /**
     * Builds a new Dialog on every open and replaces the one held in genderDialog.
     */
    private void showGenderDialog() {
        genderDialog = new Dialog(this, R.style.cartdialog);
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_diners, null);
        Wheelview wheelview = (Wheelview) popupView.findViewById(R.id.main_wv);
        TextView tvCancel = (TextView) popupView.findViewById(R.id.tv_cancel_diners);
        TextView tvConfirm = (TextView) popupView.findViewById(R.id.tv_confirm_diners);

        wheelview.setOffset(1);
        wheelview.setItems(genderOptions);
        // The wheel always opens at index 0, "男", whatever gender is currently shown.
        wheelview.setSeletion(0);
        wheelview.setOnWheelViewListener(new Wheelview.OnWheelViewListener() {
            @Override
            public void onSelected(int position, String s) {
                selectedGender = s;
            }
        });

        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);


        genderDialog.setContentView(popupView);
        Window dialogWindow = genderDialog.getWindow();
        genderDialog.setCanceledOnTouchOutside(true);
        genderDialog.setCancelable(true);
        genderDialog.show();


        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        lp.gravity = Gravity.BOTTOM; // 底部
        lp.windowAnimations = R.style.BottomDialog; // 设置window动画
        lp.dimAmount = 0.5f; // 透明度,0.0f完全透明，1.0完全不透明
        dialogWindow.setAttributes(lp);
    }

    private void showCityPicker() {
        // The picker always opens at 湖北 / 武汉 rather than at the user's current city. With PRO_CITY
        // it shows only the province and city wheels, and onSelected uses only those two.
        CityConfig cityConfig = new CityConfig.Builder(this)
                .title("")
                .titleBackgroundColor("#FFFFFF")
                .textSize(18).textColor("#696969")
                .confirTextColor("#0195ff")
                .cancelTextColor("#0195ff")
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

        CityPickerView pickerView = new CityPickerView(cityConfig);
        pickerView.show();
        pickerView.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                super.onSelected(province, city, district);
                // A "直辖市" province is stored as an empty province, so the label becomes a space
                // followed by the city name.
                if (province != null && city != null) {
                    if (province.getName().equals("直辖市")) {
                        EditInfoActivity.this.province = "";
                    } else {
                        EditInfoActivity.this.province = province.getName();
                    }
                    EditInfoActivity.this.city = city.getName();

                    cityText.setText(EditInfoActivity.this.province + " " + EditInfoActivity.this.city);
                }
            }

            @Override
            public void onCancel() {
                super.onCancel();
            }

        });
    }

    /**
     * The selectable range runs from 1 January 1960 up to today, so a future birthday cannot be
     * picked. setDate receives startDate, so the wheels open at 1960-01-01 rather than at the
     * stored birthday. The boolean array turns on only the year, month and day wheels.
     */
    private void showBirthdayPicker() {
        int[] dateParts = CommonUtil.getDateParts(new Date().getTime());

        Calendar selectedCalendar = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();

        startDate.set(1960, 0, 1);
        // Calendar months are zero-based. The 1 is subtracted because getDateParts returns month 3
        // for March, which becomes index 2.
        selectedCalendar.set(dateParts[0], dateParts[1] - 1, dateParts[2]);
        //时间选择器
        new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                birthdayText.setText(CommonUtil.formatDate(date.getTime()));
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentSize(18)
                .setTitleSize(20)
                .setDividerColor(Color.parseColor("#0195ff"))
                .setTextColorCenter(Color.parseColor("#0195ff"))
                .setTextColorOut(Color.parseColor("#696969"))
                .setOutSideCancelable(true)
                .isCyclic(true)
                .setTitleColor(Color.GRAY)
                .setSubmitColor(Color.parseColor("#0195ff"))
                .setCancelColor(Color.parseColor("#0195ff"))
                .setTitleBgColor(Color.WHITE)
                .setBgColor(Color.WHITE)
                .setDate(startDate)
                .setRangDate(startDate, selectedCalendar)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(true)
                .isDialog(false)
                .build()
                .show();
    }

    private void saveUserInfo() {
        ParseUser.getCurrentUser();
        Boolean gender;
        // Any text other than "男", including "女", stores false.
        if (genderText.getText().equals("男")) {
            gender = true;
        } else {
            gender = false;
        }
        // If the birthday text does not parse, for example when empty, no birthday is written and
        // the stored one is kept.
        Date birthday = null;
        // This pattern must match what CommonUtil.formatDate writes into birthdayText, or every
        // save leaves the birthday out.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            birthday = dateFormat.parse(birthdayText.getText() + "");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A null or empty portraitPath leaves the stored portrait unchanged.
        if (portraitPath != null && !portraitPath.equals("")) {
            currentUser.put("portrait", portraitPath);
        }
        currentUser.put("nickname", nameText.getText().toString().trim());
        currentUser.put("gender", gender);
        // Province and city are written only when a city is set; a "直辖市" city has an empty
        // province. Otherwise the stored values are left as they are.
        if (province != null && city != null && !city.equals("")) {
            currentUser.put("province", province);
            currentUser.put("city", city);
        }
        // The signature is always written, so clearing it stores an empty string.
        currentUser.put("signName", signNameText.getText().toString().trim());
        if (birthday != null) {
            currentUser.put("birthday", birthday);
        }

        // The email is written only when non-empty, so clearing the field keeps the stored email.
        String email = emailText.getText().toString().trim();
        if (email != null && !email.equals("")) {
            currentUser.put("email", emailText.getText());
        }
        currentUser.saveInBackground(new SaveCallback() {
            public void done(com.parse.ParseException ex) {
                handleSaveResult(ex);
            }

            public void handleSaveResult(com.parse.ParseException ex) {
                // The nickname always goes to AppConfig. The portrait goes there only when
                // portraitPath is set. portraitUrl falls back to the cached AppConfig portrait, so
                // RongIM and refreshUserCloud still get a portrait when it did not change.
                if (ex == null) {
                    String nickname = nameText.getText().toString().trim();
                    AppConfig.currentUserName = nickname;
                    String portraitUrl = portraitPath == null ? AppConfig.currentUserPortrait : portraitPath;
                    if (portraitPath != null) {
                        AppConfig.currentUserPortrait = portraitUrl;
                    }
                    // 更新当前用户信息
                    currentUser.fetchInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, com.parse.ParseException throwable) {
                            handleFetchResult(object, throwable);
                        }
                        private void handleFetchResult(ParseObject object, com.parse.ParseException e) {
                        }
                    });
                    // The RongIM cache update, the cloud call and the "refurbishUserData"
                    // broadcast all start straight away without waiting for the fetch above.
                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(AppConfig.currentUserId, nickname, Uri.parse(portraitUrl)));
                    refreshUserCloud(nickname, portraitUrl);
                    sendBroadcast(new Intent("refurbishUserData"));
                } else {
                    ToastUtil.showError("修改失败！");
                }
            }
        });
    }

    /**
     * Sends the current user id, the name and the portrait to the "refreshUser" cloud function.
     * Friends are notified only if that call succeeds; otherwise an error toast is shown and no
     * command message goes out.
     */
    private void refreshUserCloud(String name, String portrait) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AppConfig.currentUserId);
        params.put("name", name);
        params.put("portraitUri", portrait);
        ParseCloud.callFunctionInBackground("refreshUser", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, com.parse.ParseException error) {
                if (error == null) {
                    // 成功
                    notifyContactsUpdated();
                } else {
                    ToastUtil.showError("操作失败！");
                }
            }
        });
    }

    /**
     * Collects the user ids of all friends and asks "message_private_publish" to send them one
     * RC:CmdMsg. Its content is {"name":"userOption","data":{"operation":"updateInfo"}}. With a
     * null or empty friend list nothing is published and no toast appears, so "操作成功！" shows only
     * after a successful publish.
     */
    private void notifyContactsUpdated() {
        ImDataManager.getInstance().fetchAllFriends(new ImDataManager.ResultCallback<List<FriendInfo>>() {
            @Override
            public void onSuccess(List<FriendInfo> data) {
                if (data != null && data.size() > 0) {
                    List<String> userIds = new ArrayList<>();
                    for (int i = 0; i < data.size(); i++) {
                        userIds.add(data.get(i).getUserId());
                    }
                    JSONObject mInfo = new JSONObject();
                    JSONObject mData = new JSONObject();
                    mData.put("operation", "updateInfo");
                    mInfo.put("name", "userOption");
                    mInfo.put("data", mData);

                    Map<String, Object> params = new HashMap<>();
                    params.put("fromUserId", AppConfig.currentUserId);
                    params.put("toUserIds", userIds);
                    params.put("objectName", "RC:CmdMsg");
                    params.put("content", mInfo);
                    ParseCloud.callFunctionInBackground("message_private_publish", params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object result, com.parse.ParseException error) {
                            if (error == null) {
                                ToastUtil.showSuccess("操作成功！");
                            } else {
                                ToastUtil.showError("操作失败!");
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(String errString) {
                ToastUtil.showError("操作失败!");
            }
        });
    }

    /**
     * Runs on the main looper. what 0 saves the profile. what 2 expects a Bitmap in obj, encodes
     * it as PNG at quality 100, and shows the bytes as the rounded QR code image. Other what
     * values are ignored.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    EditInfoActivity.this.saveUserInfo();
                    break;
                case 2:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    byte[] bytes = bos.toByteArray();
                    GlideImageLoader.loadRoundedBytes(context, bytes, qrCodeImage);
                    break;
            }
        }
    };
}
