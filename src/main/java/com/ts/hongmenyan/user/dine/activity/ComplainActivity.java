/*
 * Collects a complaint from the user: written text plus up to 9 picked images. A tap on submit
 * first uploads the image entries through OssUploader. Only after that upload succeeds does it
 * save a "complaint" ParseObject for the current user with pending status, pointing at the store
 * from the "storeId" extra when one was sent. Picked images go into two lists shared with
 * SendImageAdapter: imagePaths for display and imageItems with upload metadata. The loading dialog
 * shown at submit is dismissed on upload failure or when the save ends, and the screen closes
 * after the save whether or not it succeeded.
 */
package com.ts.hongmenyan.user.dine.activity;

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
 * 投诉
 */
public class ComplainActivity extends BaseActivity implements View.OnClickListener{

    private Button submitButton;
    private ClearWriteEditText contentEdit;

    /**
     * Null when the caller sent no "storeId" extra; the complaint is then saved without a store
     * pointer.
     */
    private String storeId;

    private RecyclerView recyclerView;

    private SendImageAdapter imageAdapter;
    /**
     * Display paths handed to SendImageAdapter; its size is what caps further picking at 9.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * One map per picked image with keys path, format, localPath and key; OssUploader.uploadImages
     * receives this list, and submitComplaint later reads each entry's "path" into the images
     * array.
     */
    private List<Map<String, String>> imageItems = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_complain;
    }

    @Override
    protected void initViews() {
        setTitleText("投诉或举报");
        storeId = getIntent().getStringExtra("storeId");

        submitButton = findViewById(R.id.bt_complain);
        contentEdit = findViewById(R.id.et_complain);

        recyclerView = findViewById(R.id.recyclerView);

    }

    /**
     * Opens the gallery allowing at most count images; the result comes back in onActivityResult
     * under ImagePicker.REQUEST_CODE.
     */
    private void pickImages(int count){
        ImagePicker.openGallery(ComplainActivity.this, count);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled picks are ignored; otherwise the chosen media pass through
        // CommonUtil.getSelectedMedia before they are used.
        if (resultCode == RESULT_OK) {
            List<LocalMedia> medias = CommonUtil.getSelectedMedia(this, intent, 5242880L);
            switch (requestCode) {
                case ImagePicker.REQUEST_CODE: // 图片选择结果回调
                    addCompressedImages(medias);
                    // Each selection is added to the earlier ones, index-aligned with imagePaths,
                    // so the adapter's delete removes the same entry from both lists.
                    for (int i = 0; i < medias.size(); i++) {
                        String imagePath = medias.get(i).getPath();
                        Map<String, String> imageMap = new HashMap<>();
                        imageMap.put("path", "hmy/sys/complaint");
                        imageMap.put("format", CommonUtil.getFileFormat(imagePath));
                        imageMap.put("localPath", imagePath);
                        imageMap.put("key", "images");
                        imageItems.add(imageMap);
                    }
                    break;
            }
        }
    }

    @Override
    protected void initData() {
        submitButton.setOnClickListener(ComplainActivity.this);
    }

    /**
     * Appends the compressed path of each compressed medium to imagePaths and refreshes the
     * adapter; media that are not compressed add nothing here, while onActivityResult still adds
     * an imageItems entry for every medium.
     */
    private void addCompressedImages(List<LocalMedia> medias) {
        for (LocalMedia media : medias) {
            if (media.isCompressed()) {
                String compressPath = media.getCompressPath();
                imagePaths.add(compressPath);
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void initListeners() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // imageAdapter is created here and is also used by addCompressedImages, so image results
        // depend on this having run first.
        imageAdapter = new SendImageAdapter(context, imagePaths, imageItems);
        recyclerView.setAdapter(imageAdapter);

        // Only a tap on the last adapter position opens the picker, asking for the room left under
        // 9: with 3 images picked, count is 9 - 3 = 6, and at 9 nothing opens.
        imageAdapter.setItemClickListener(new SendImageAdapter.OnImageClickListener() {
            @Override
            public void onClick(int position) {
                if (position == imageAdapter.getItemCount() - 1){
                    if (imagePaths.size() < 9) {
                        int count = 9 - imagePaths.size();
                        pickImages(count);
                    }
                }
            }
        });
    }

    @Override
    protected void onPostStart() {
        // Asks for the camera permission when the screen starts; a grant needs no action, and a
        // denial shows the settings rationale.
        requestPermissions("权限申请", 60000, new String[]{"android.permission.CAMERA"}, new PermissionActivity.PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions) {

            }

            @Override
            public void onDenied(List<String> permissions, List<String> hasAlwaysDeniedPermission, Boolean beforeCancelAll) {
                showSettingsRationale("权限申请", 60000);
            }
        });
    }

    /**
     * Runs only after the images are uploaded; mStore is a pointer built from storeId without
     * fetching it.
     */
    private void submitComplaint(String content){
        ParseUser mUser = ParseUser.getCurrentUser();
        ParseObject mStore = null;
        if(storeId != null) {
            mStore = ParseObject.createWithoutData("store", storeId);
        }
        ParseObject complaint = new ParseObject("complaint");
        // The images field is set only when at least one image was picked, so a text-only
        // complaint has no images key.
        if(imageItems.size() > 0) {
            List<String> images = new ArrayList<>();
            for(int i = 0; i < imageItems.size(); i++) {
                images.add(imageItems.get(i).get("path"));
            }
            complaint.put("images", images);
        }
        complaint.put("user", mUser);
        complaint.put("status", AppConfig.complaintStatusPending);
        complaint.put("content", content);
        if (mStore != null) {
            complaint.put("store", mStore);
        }
        // Success and failure both dismiss the dialog, show a toast and close the screen, so a
        // failed save cannot be retried from here.
        complaint.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                loadingDialog.dismiss();
                if (e == null) {
                    ToastUtil.showSuccess("操作成功！");
                } else {
                    ToastUtil.showError("操作失败！");
                }
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The text is trimmed, so input of only spaces counts as empty and is rejected with a
        // toast before anything is uploaded.
        final String content = contentEdit.getText().toString().trim();
        if (content == null || content.equals("") || content.trim().length() <= 0){
            ToastUtil.showError("请详细描述您的意见或建议！");
        } else {
            loadingDialog.showLoading("正在提交");
            // Upload comes first, and the complaint is saved only from onSuccess; an upload error
            // dismisses the dialog but leaves the screen open with its input.
            OssUploader.uploadImages(imageItems, new OssUploader.OssCallback() {
                @Override
                public void onSuccess() {
                    submitComplaint(content);
                }

                @Override
                public void onError(Error error) {
                    loadingDialog.dismiss();
                    ToastUtil.showError("操作失败！");
                }
            });
        }
    }
}
