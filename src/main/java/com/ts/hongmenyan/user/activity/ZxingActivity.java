/*
 * Reads a QR code from the camera or from a gallery image and acts only on codes that
 * CommonUtil.isAppCode accepts. Text containing "seatId" stores the seat and store ids in
 * AppConfig and looks the store up through Parse, opening DishesActivity only when the store is
 * approved. Text containing "user" opens UserDetailActivity with a FriendInfo built from the code.
 * Camera results arrive in onScanQRCodeSuccess; the gallery path runs through onClick, request
 * code 666 and onActivityResult, which decodes on a background thread. Most outcomes finish this
 * activity.
 */
package com.ts.hongmenyan.user.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.alibaba.fastjson.JSONObject;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.dine.activity.DishesActivity;
import com.ts.hongmenyan.user.im.activity.UserDetailActivity;
import com.ts.hongmenyan.user.im.model.FriendInfo;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.ToastUtil;

public class ZxingActivity extends BaseActivity implements View.OnClickListener, QRCodeView.Delegate {

    /**
     * The camera scanner view; it is stopped and destroyed once any non-empty result arrives.
     */
    private ZXingView scanView;
    private TextView photoButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zxing;
    }

    @Override
    protected void initViews() {

        toolbar.setVisibility(View.GONE);
        scanView = (ZXingView) findViewById(R.id.zxingview);
        photoButton = (TextView) findViewById(R.id.tv_photo);
        photoButton.setOnClickListener(this);
        // The delegate is set before startSpot so the first recognized code reaches
        // onScanQRCodeSuccess.
        scanView.setDelegate(this);

        scanView.startSpot();

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
    }

    /**
     * 重新定义回退功能
     */
    @Override
    public void onBackPressed() {
        // When MainActivity.getInstance() returns an instance, its home tab is selected before this
        // screen closes; Back and the header button both do this.
        if (MainActivity.getInstance() != null) {
            // Puts MainActivity on its home tab so that screen shows when this one closes.
            MainActivity.getInstance().selectHomeTab();
        }
        super.onBackPressed();

    }

    /**
     * 重新定义返回按钮功能
     */
    @Override
    public void onHeadLeftButtonClick(View v) {
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().selectHomeTab();
        }
        super.onHeadLeftButtonClick(v);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the scanner's camera resources. The check covers a destroy that happens before
        // initViews has assigned the view.
        if (scanView != null) {
            scanView.onDestroy();
        }
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The device vibrates for 100 ms as feedback that a code was read.
        vibrator.vibrate(100);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        // Spotting stops first so that a second decode does not deliver another result while this
        // one is handled.
        scanView.stopSpot();
        if (!TextUtils.isEmpty(result)) {
            // For a non-empty result the camera is shut down before any branch runs, including a
            // branch that ends up not navigating.
            scanView.stopCamera();
            scanView.onDestroy();
            if (CommonUtil.isAppCode(result)) {
                JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(result);
                // The check looks at the raw text, so a code containing both words takes the seat
                // branch. Text holding neither word leads nowhere, and the scanner stays stopped.
                if (result.contains("seatId")) {
                    AppConfig.seatId = jsonObject.getString("seatId");
                    AppConfig.seatNumber = jsonObject.getString("seatNum");
                    AppConfig.seatStoreId = jsonObject.getString("store");
                    // AppConfig.seatStoreId and the Parse lookup use the same "store" value.
                    queryStoreAndOpen(jsonObject.getString("store"));
                } else if (result.contains("user")) {
                    String userId = jsonObject.getString("userId");
                    String nickname = jsonObject.getString("nickname");
                    String portrait = jsonObject.getString("portrait");
                    // The first FriendInfo argument is an empty string; the portrait string is
                    // parsed into a Uri.
                    FriendInfo info = new FriendInfo(
                            "", userId, nickname, Uri.parse(portrait)
                    );
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    // The UserDetailActivity intent carries type 2 and the FriendInfo under
                    // "friend".
                    intent.putExtra("type", 2);
                    intent.putExtra("friend", info);
                    startActivity(intent);
                    finish();
                }
            } else {
                ToastUtil.showToast("非本应用二维码，退出扫描！");
                finish();
            }
        } else {
            ToastUtil.showToast("非本应用二维码，退出扫描！");
            finish();
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 666 is the request code used by the gallery picker in onClick; other results are
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 666) {
            try {
                Uri uri = data.getData();
                ContentResolver resolver = getContentResolver();
                // The picked image's file path is read from the MediaStore DATA column of the
                // first row of the returned cursor.
                Cursor cursor = resolver.query(uri, null, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                final String path = cursor.getString(columnIndex);
                // Decoding a file is blocking work, so it runs on a new thread; the toasts, finish
                // and navigation below are also called from that thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (TextUtils.isEmpty(path)) {
                                ToastUtil.showToast("未发现二维码！");
                            } else {
                                // The decoder reads the image at the path and returns the decoded
                                // text.
                                String code = cn.bingoogolapple.qrcode.zxing.QRCodeDecoder.syncDecodeQRCode(path);
                                // 判断是否为本应用的二维码
                                if (!CommonUtil.isAppCode(code)) {
                                    ToastUtil.showToast("非本应用二维码，退出扫描！");
                                    finish();
                                    return;
                                }
                                JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(code);
                                // Same seat and user handling as for camera scans in onScanQRCodeSuccess.
                                if (code.contains("seatId")) {
                                    AppConfig.seatId = jsonObject.getString("seatId");
                                    AppConfig.seatNumber = jsonObject.getString("seatNum");
                                    AppConfig.seatStoreId = jsonObject.getString("store");
                                    queryStoreAndOpen(jsonObject.getString("store"));
                                } else if (code.contains("user")) {
                                    String userId = jsonObject.getString("userId");
                                    String nickname = jsonObject.getString("nickname");
                                    String portrait = jsonObject.getString("portrait");
                                    FriendInfo info = new FriendInfo(
                                            "", userId, nickname, Uri.parse(portrait)
                                    );
                                    Intent intent = new Intent(context, UserDetailActivity.class);
                                    intent.putExtra("type", 2);
                                    intent.putExtra("friend", info);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        } catch (final Exception e) {
                            // Any failure inside the thread, such as a decode or JSON parse error,
                            // ends the scan.
                            ToastUtil.showToast("扫描二维码出错，退出扫描！");
                            finish();
                        }
                    }
                }).start();

            } catch (Exception e) {
                // Catches failures while resolving the path, for example a null intent or cursor,
                // before the thread starts.
                ToastUtil.showToast("扫描二维码出错，退出扫描！");
                finish();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_photo:
                // 打开相册
                Intent photo = new Intent(Intent.ACTION_PICK);
                // Only images are offered, and the result comes back through onActivityResult with
                // code 666.
                photo.setType("image/*");
                startActivityForResult(photo, 666);
                break;
        }
    }

    // 查询商家并且跳转到dishesActivity
    private void queryStoreAndOpen(String storeId) {
        // 判断商家是否审核通过
        ParseQuery<ParseObject> storeQuery = new ParseQuery<>(
                "store");
        // Including the three pointers fetches their objects in the same query, so apply_status
        // and open_status can be read directly in the callback.
        storeQuery.include("open_status");
        storeQuery.include("apply_status");
        storeQuery.include("store_Infos");
        storeQuery.getInBackground(storeId, new GetCallback<ParseObject>() {
            public void onResult(final ParseObject object, ParseException e) {
                //查询成功
                if (e == null) {
                    ParseObject applyStatObj = object
                            .getParseObject("apply_status");
                    // A store counts as approved only when apply_status points to the object whose
                    // id is AppConfig.applyStatusApproved.getObjectId(); a missing pointer counts as not approved.
                    if (applyStatObj == null
                            || !applyStatObj.getObjectId().equals(
                            AppConfig.applyStatusApproved.getObjectId())) {
                        ToastUtil.showToast("该商家未审核通过！");
                        finish();
                        return;
                    } else {
                        // The open status is passed on in both its English and Chinese names from
                        // the open_status object.
                        ParseObject openStatusObject = object.getParseObject("open_status");
                        Intent intent = new Intent(context, DishesActivity.class);
                        intent.putExtra("storeInfo", object);
                        intent.putExtra("status_en", openStatusObject.getString("com_en_name"));
                        intent.putExtra("status_cn", openStatusObject.getString("com_cn_name"));
                        // Both prices are Parse numbers and are converted to double for the intent
                        // extras.
                        intent.putExtra("service_price", object.getNumber("service_price").doubleValue());
                        intent.putExtra("delivery_price", object.getNumber("delivery_price").doubleValue());
                        intent.putExtra("type", "delicacy");
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // A failed lookup is only logged; the activity stays open with the camera
                    // already stopped.
                    CommonUtil.logError("ZxingActivity", e);
                }
            }

            @Override
            public void done(ParseObject o, ParseException throwable) {
                // Parse calls done, which forwards to onResult where the handling lives.
                onResult(o, throwable);
            }
        });
    }

}
