/*
 * Collects a new group's name, notice, introduction, portrait and member cap, then uploads the
 * portrait and asks the backend to create the group. Picking a portrait goes from an action sheet
 * through ImagePicker to onActivityResult, which records the local path in portraitPath and an
 * upload descriptor in portraitUploads. The submit button validates the fields, uploads the
 * descriptors with OssUploader, and only on upload success calls createGroup, which sends the
 * "group_create" cloud function. The cap is chosen in a bottom wheel dialog, whose selection goes
 * into pickedNumber and reaches maxNumber only on confirm.
 */
package com.ts.hongmenyan.user.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.entity.LocalMedia;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.im.cache.ImDataManager;
import com.ts.hongmenyan.user.im.common.broadcast.BroadcastHelper;
import com.ts.hongmenyan.user.im.model.FriendInfo;
import com.ts.hongmenyan.user.im.helper.ImagePicker;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;
import com.ts.hongmenyan.user.util.ToastUtil;
import com.ts.hongmenyan.user.widget.ClearWriteEditText;
import com.ts.hongmenyan.user.widget.Wheelview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;

//创建群
public class CreateGroupActivity extends BaseActivity implements View.OnClickListener, PromptButtonListener {
    /**
     * Members passed in by the caller; createGroup turns each one into an objectId and name pair
     * in the users array.
     */
    private List<FriendInfo> groupMembers;
    private ImageView portraitView;
    private ClearWriteEditText nameEdit, noticeEdit, introduceEdit;
    private TextView numberText, integralText;
    private Button createButton;
    private Dialog dinersDialog;
    /**
     * Wheel entries "200", "500" and "800", added in initViews; they must stay numeric strings
     * because onSelected parses the chosen one with Integer.parseInt.
     */
    List<String> maxNumberOptions = new ArrayList<>();
    /**
     * Starts at 200, the first wheel option. Confirm copies the wheel's last selection here, and
     * this value is what gets sent as the cap.
     */
    private int maxNumber = 200;
    /**
     * The wheel's last selection while its dialog is open, overwritten on every scroll.
     */
    private int pickedNumber;
    /**
     * Stays null until a compressed image is picked, and the submit check treats null as no
     * portrait. It holds the picked media's path until the upload succeeds, then takes the "path"
     * entry of the first upload descriptor.
     */
    private String portraitPath;
    /**
     * Upload descriptors handed to OssUploader; onActivityResult removes the old "portrait" entry
     * before adding a new one, so re-picking replaces the portrait rather than adding a second.
     */
    private List<Map<String, String>> portraitUploads = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_group;
    }

    @Override
    protected void initViews() {
        setTitleText("创建群");
        // createGroup iterates this list, so callers must always pass the "GroupMember" extra.
        groupMembers = getIntent().getParcelableArrayListExtra("GroupMember");
        portraitView = (ImageView) findViewById(R.id.iv_group_create);
        numberText = (TextView) findViewById(R.id.tv_num_group);
        integralText = (TextView) findViewById(R.id.tv_group_Integral);
        nameEdit = (ClearWriteEditText) findViewById(R.id.et_name_group);
        noticeEdit = (ClearWriteEditText) findViewById(R.id.et_notice_group);
        introduceEdit = (ClearWriteEditText) findViewById(R.id.et_introduce_group);
        createButton = (Button) findViewById(R.id.bt_group_create);
        // Shows the starting cap of 200 before the wheel dialog has ever been opened.
        numberText.setText(String.valueOf(maxNumber));
        maxNumberOptions.add("200");
        maxNumberOptions.add("500");
        maxNumberOptions.add("800");
    }

    @Override
    protected void initData() {
        portraitView.setOnClickListener(this);
        numberText.setOnClickListener(this);
        createButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    /**
     * Handles the activity's own views and also the confirm and cancel texts of the wheel dialog,
     * because showDinersDialog registers this activity as their listener.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.iv_group_create://群头像
                showImageSourceDialog();
                break;
            case R.id.tv_num_group://群人数
                showDinersDialog();
                break;
            case R.id.bt_group_create://提交创建群

                //总群名称  群公告 简介不能为空 群头像不能为空
                final String groupName = nameEdit.getText().toString().trim();
                final String introduceGroup = introduceEdit.getText().toString().trim();
                final String noticeGroup = noticeEdit.getText().toString().trim();
                // All four fields are required; portraitPath is non-null only after a compressed
                // image has been picked.
                if (!groupName.isEmpty() && !introduceGroup.isEmpty() && portraitPath != null && !noticeGroup.isEmpty()) {
                    //加载框
                    loadingDialog.showLoading("正在提交");
                    // The upload runs first so that createGroup sends the uploaded portrait path
                    // rather than a path on the device.
                    OssUploader.uploadImages(portraitUploads, new OssUploader.OssCallback() {
                        @Override
                        public void onSuccess() {
                            // Reads index 0, which is the single "portrait" descriptor that
                            // onActivityResult keeps in the list.
                            portraitPath = portraitUploads.get(0).get("path");
                            createGroup();
                        }

                        @Override
                        public void onError(Error error) {
                            // On upload failure createGroup is never called and the group is not
                            // created.
                            loadingDialog.showError("提交失败");
                        }
                    });

                } else {
                    // Only the first missing field is reported, checked in the order portrait,
                    // name, notice, introduction; for example an empty name and an empty notice
                    // show only the name message.
                    if (portraitPath == null) {
                        ToastUtil.showToast("请上传群头像!");

                    } else if (groupName.isEmpty()) {

                        ToastUtil.showToast("群名称不能为空!");
                    } else if (noticeGroup.isEmpty()) {

                        ToastUtil.showToast("群公告不能为空!");
                    } else if (introduceGroup.isEmpty()) {

                        ToastUtil.showToast("群介绍不能为空!");
                    }

                }
                break;
            case R.id.tv_confirm_diners:
                // Confirm takes the wheel's last selection as the cap and shows it on the label;
                // cancel keeps the cap the label shows.
                maxNumber = pickedNumber;
                numberText.setText(String.valueOf(maxNumber));
                dinersDialog.dismiss();
                break;
            case R.id.tv_cancel_diners:
                dinersDialog.dismiss();
                break;
        }
    }

    //点击提交创建群
    private void createGroup() {
        // Reads the text fields again rather than the values captured in onClick, so edits made
        // while the upload runs are the ones sent.
        final JSONArray users = new JSONArray();
        HashMap<String, Object> params = new HashMap<>();

        // For example two selected friends produce a users array of two objects, each with its
        // objectId and name.
        for (int i = 0; i < groupMembers.size(); i++) {
            final JSONObject member = new JSONObject();
            member.put("objectId", groupMembers.get(i).getUserId());
            member.put("name", groupMembers.get(i).getName());
            users.add(member);
        }
        params.put("userId", AppConfig.currentUserId);//用户Id
        params.put("groupName", nameEdit.getText().toString().trim());//群名称
        params.put("bnickName", AppConfig.currentUserName);//昵称
        params.put("introduce", introduceEdit.getText().toString().trim());//群介绍
        params.put("portrait", portraitPath);//群头像
        params.put("users", users);//群成员
        // The cap is sent as a string, e.g. "500" after confirming 500 in the wheel dialog.
        params.put("maxNummber", String.valueOf(maxNumber));//群人数上限
        params.put("notice", noticeEdit.getText().toString().trim());//群公告

        ParseCloud.callFunctionInBackground("group_create", params, new FunctionCallback<Object>() {
            @Override

            public void done(final Object result, ParseException e) {
                // The cloud result is cast to Boolean; a null result reaches onSaveResult and
                // counts as failure.
                onSaveResult((Boolean) result, e);
            }

            public void onSaveResult(Boolean created, ParseException e) {

                // Success needs a non-null true result and no exception; anything else shows the
                // failure message and keeps the screen open.
                if (created != null && created && null == e) {
                    loadingDialog.showSuccess("保存成功");
                    Intent intent = new Intent();
                    // Result code 2 tells the calling screen a group was created; it is not
                    // Activity.RESULT_OK, so the caller has to test for 2.
                    setResult(2, intent);
                    ImDataManager.getInstance().resetSyncState(false);
                    // GroupListActivity listens for "GROUP_LIST_UPDATE" and reloads its list when
                    // it arrives.
                    BroadcastHelper.getInstance(context).sendBroadcast("GROUP_LIST_UPDATE");
                    finish();

                } else {
                    loadingDialog.showError("保存失败");
                }

            }


        });

    }

    /**
     * The cancel button has no listener, so it only closes the sheet; the other two route to
     * onClick(PromptButton) with this activity as listener.
     */
    private void showImageSourceDialog() {
        final PromptButton cancel = new PromptButton("取消", null);
        cancel.setTextColor(Color.parseColor("#0076ff"));

        final PromptButton browseGallery = new PromptButton("浏览相册", this);
        browseGallery.setTextColor(Color.parseColor("#0076ff"));

        final PromptButton openCamera = new PromptButton("优雅拍照", this);
        openCamera.setTextColor(Color.parseColor("#0076ff"));

        loadingDialog.getAlertDefaultBuilder().textSize(12.0F).textColor(Color.GRAY);
        loadingDialog.showAlertSheet("请选择图片来源", true, cancel, browseGallery, openCamera);
    }

    @Override
    public void onClick(PromptButton item) {
        // Dispatches on the button text, so these labels must match the ones built in
        // showImageSourceDialog exactly.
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
        if (resultCode == Activity.RESULT_OK) {
            // Passes a byte count of 5 * 1024 * 1024 = 5,242,880 along with the returned data.
            List<LocalMedia> mediaList = CommonUtil.getSelectedMedia(this, data, 5 * 1024 * 1024L);

            switch (requestCode) {
                // Only ImagePicker.REQUEST_CODE is handled; any other result is ignored.
                case ImagePicker.REQUEST_CODE:
                    if (mediaList.size() > 0) {
                        LocalMedia media = mediaList.get(0);
                        // Media that is not compressed is ignored, leaving any earlier portrait
                        // and descriptor as they were.
                        if (media.isCompressed()) {
                            String localPath = media.getCompressPath();
                            // Drops the previous portrait descriptor so portraitUploads never
                            // holds two.
                            CommonUtil.removeByKey(portraitUploads, "portrait");

                            GlideImageLoader.loadRoundedUrl(context, localPath, portraitView);
                            // The preview and the upload use the compressed file, while
                            // portraitPath records the media's own path until the upload replaces
                            // it.
                            portraitPath = media.getPath();

                            // Descriptor fields read by OssUploader: a remote path, the file
                            // format taken from the local file, the local path and the key used to
                            // find it again.
                            Map<String, String> uploadImage = new HashMap<>();
                            uploadImage.put("path", "hmy/boat/icon");
                            uploadImage.put("format", CommonUtil.getFileFormat(localPath));
                            uploadImage.put("localPath", localPath);
                            uploadImage.put("key", "portrait");
                            portraitUploads.add(uploadImage);
                        }
                    }
                    break;
            }
        }
    }

    //群成员人数弹框
    private void showDinersDialog() {
        // A new dialog is built on each open; dinersDialog always points to the latest, which the
        // confirm and cancel cases dismiss.
        dinersDialog = new Dialog(this, R.style.cartdialog);
        final View dialogView = LayoutInflater.from(this).inflate(
                R.layout.popup_diners, null);
        Wheelview mainWheel = (Wheelview) dialogView.findViewById(R.id.main_wv);
        TextView cancelTextView = (TextView) dialogView.findViewById(R.id.tv_cancel_diners);
        TextView confirmTextView = (TextView) dialogView.findViewById(R.id.tv_confirm_diners);

        mainWheel.setOffset(2);
        mainWheel.setItems(maxNumberOptions);
        mainWheel.setSeletion(0);
        // Seeded with the current cap so that confirming without scrolling leaves the cap
        // unchanged.
        pickedNumber = maxNumber;
        mainWheel.setOnWheelViewListener(new Wheelview.OnWheelViewListener() {
            @Override
            public void onSelected(int position, String item) {
                // Each item is one of the numeric option strings, e.g. "800" becomes 800.
                pickedNumber = Integer.parseInt(item);
            }
        });

        cancelTextView.setOnClickListener(this);
        confirmTextView.setOnClickListener(this);

        dinersDialog.setContentView(dialogView);

        Window window = dinersDialog.getWindow();
        dinersDialog.setCanceledOnTouchOutside(true);
        dinersDialog.setCancelable(true);
        dinersDialog.show();

        // The attributes are applied after show(): full width, the content's height, pinned to
        // the bottom with half dimming.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.BottomDialog;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
    }
}
