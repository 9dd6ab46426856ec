/*
 * Collects a feedback text and up to nine pictures, then stores them as a feedback record. Picked
 * images feed two lists that are both handed to SendImageAdapter. One holds preview paths and the
 * other holds upload descriptors. On submit, the descriptors go to OssUploader first. Only after a
 * successful upload is the Parse feedback object saved, with the current user, the advice type,
 * the text and each descriptor's path. Success and failure both close the screen after a dialog
 * message. Camera permission is requested when the screen starts, and a settings rationale is
 * shown if it is denied.
 */
package com.ts.hongmenyan.user.user.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.luck.picture.lib.entity.LocalMedia;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.activity.PermissionActivity;
import com.ts.hongmenyan.user.im.adapter.SendImageAdapter;
import com.ts.hongmenyan.user.im.helper.ImagePicker;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.OssUploader;
import com.ts.hongmenyan.user.util.ToastUtil;
import com.ts.hongmenyan.user.widget.ClearWriteEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 意见或建议
 */
public class SuggestActivity extends BaseActivity implements View.OnClickListener {

    private Button submitButton;
    private ClearWriteEditText contentEdit;
    private String content;
    private RecyclerView recyclerView;
    private SendImageAdapter adapter;
    /**
     * These are the preview paths shown by the adapter; their count drives the nine-image limit.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * These are the upload descriptors, one map per picked image, read by OssUploader and later by
     * submitFeedback.
     */
    private List<Map<String, String>> imageMaps = new ArrayList<Map<String, String>>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_suggest;
    }

    @Override
    protected void initViews() {
        setTitleText("意见或建议");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        submitButton = (Button) findViewById(R.id.bt_suggest);
        contentEdit = (ClearWriteEditText) findViewById(R.id.et_suggest);
    }

    /**
     * 打开图片选择，最多可选 maxCount 张
     */
    private void pickImages(int maxCount) {
        // The caller passes the number of remaining slots, so the gallery cannot push the total
        // past nine.
        ImagePicker.openGallery(this, maxCount);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns nothing else, so neither list changes.
        if (resultCode == Activity.RESULT_OK) {
            List<LocalMedia> selectPictures = CommonUtil.getSelectedMedia(this, data, 5242880L);
            switch (requestCode) {
                case ImagePicker.REQUEST_CODE://图片选择
                    addImages(selectPictures);
                    //待上传的图片预处理
                    // This pick's maps follow those of earlier picks, as its previews do, so both
                    // lists stay index-aligned for the adapter's delete.
                    for (int i = 0; i < selectPictures.size(); i++) {
                        String localPath = selectPictures.get(i).getPath();
                        Map<String, String> imageMap = new HashMap<>();
                        // Every descriptor starts with the same folder string under path, plus its
                        // format, its local file and the field key images.
                        imageMap.put("path", "hmy/sys/feedback");
                        imageMap.put("format", CommonUtil.getFileFormat(localPath));//图片的格式
                        imageMap.put("localPath", localPath);
                        imageMap.put("key", "images");
                        imageMaps.add(imageMap);
                    }
                    break;
            }
        }
    }

    @Override
    protected void initListeners() {
        submitButton.setOnClickListener(this);
    }

    private void addImages(List<LocalMedia> images) {
        for (LocalMedia item : images) {
            // Only compressed items get a preview, and the preview uses the compressed file rather
            // than the original. The adapter is created in initData, so it must exist before a
            // result arrives here.
            if (item.isCompressed()) {
                String compressPath = item.getCompressPath();
                imagePaths.add(compressPath);
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SendImageAdapter(context, imagePaths, imageMaps);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new SendImageAdapter.OnImageClickListener() {

            @Override
            public void onClick(int position) {
                //检查到占位的最后一个
                if (position == adapter.getItemCount() - 1 && imagePaths.size() < 9) {
                    pickImages(9 - imagePaths.size());
                }
            }
        });
    }

    @Override
    protected void onPostStart() {
        //相机访问权
        requestPermissions("权限申请", 60000, new String[]{Manifest.permission.CAMERA}, new PermissionActivity.PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions) {
                //权限已被授予
            }

            @Override
            public void onDenied(List<String> permissions, List<String> grantedPermissions, Boolean isAlways) {
                showSettingsRationale("权限申请", 60000);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The text is trimmed and kept in a field, because the upload success callback reads it
        // later.
        content = contentEdit.getText().toString().trim();
        if (content.length() > 0) {
            //进度条
            loadingDialog.showLoading("正在提交");
            //图片上传
            OssUploader.uploadImages(imageMaps, new OssUploader.OssCallback() {
                @Override
                public void onSuccess() {
                    submitFeedback(content);
                }

                @Override
                public void onError(Error error) {
                    loadingDialog.dismiss();
                    ToastUtil.showWarning("操作失败！");
                }
            });
        } else {
            ToastUtil.showWarning("请详细描述您的意见或建议!");
        }

    }


    /**
     * 提交反馈
     */
    private void submitFeedback(String content) {
        // This builds a pointer to the current user by id without fetching the user.
        ParseObject user = ParseObject.createWithoutData(ParseUser.class, AppConfig.currentUserId);
        ParseObject feedBack = new ParseObject("feedback");
        // The images column is set only when descriptors exist, so feedback without pictures has
        // no images key at all.
        if (imageMaps.size() > 0) {
            List<String> imageValue = new ArrayList<>();
            for (int i = 0; i < imageMaps.size(); i++) {
                // Each entry stores whatever the map holds under path at save time.
                imageValue.add(imageMaps.get(i).get("path"));
            }
            feedBack.put("images", imageValue);
        }
        feedBack.put("userId", user);
        feedBack.put("back_type", AppConfig.feedbackTypeAdvice);
        feedBack.put("content", content);
        feedBack.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // A null error means the save succeeded.
                handleResult(e);
            }

            // The screen finishes in both branches; on error, the exception is logged after the
            // failure message.
            public void handleResult(ParseException e) {
                if (e == null) {
                    loadingDialog.showSuccess("提交成功");
                    finish();
                } else {
                    loadingDialog.showError("提交失败");
                    finish();
                    CommonUtil.logError("SuggestActivity", e);
                }
            }
        });
    }
}
