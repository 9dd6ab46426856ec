/*
 * Shows a user's card built from the ParseObject passed as the userInfo extra: a rounded portrait,
 * the nickname, the province and city, and a QR code. The QR bitmap is encoded on a worker thread
 * and sent as a Message to qrCodeHandler, which runs on the main looper and loads it into
 * iv_qrCode. initViews must run before initData, because initData reads userInfo.
 */
package com.ts.hongmenyan.user.user.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.parse.ParseObject;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;

import java.io.ByteArrayOutputStream;

/**
 * 二维码名片
 */

public class QRcodeActivity extends BaseActivity {
    private ImageView iv_circleImageView,iv_qrCode;
    private TextView tv_name,tv_address;
    private ParseObject userInfo;
    private String province,city;
    /**
     * The what value that tells qrCodeHandler the message object is the QR bitmap.
     */
    public final int qrCodeMessage = 0x01;
    /**
     * Bound to the main looper, so the ImageView is updated on the UI thread even though the
     * message is posted from the worker thread.
     */
    public Handler qrCodeHandler = new Handler(Looper.getMainLooper()){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what) {
                case qrCodeMessage:
                    //获取二维码图片
                    Bitmap bitmap = (Bitmap)msg.obj;
                    // The bitmap is re-encoded losslessly as PNG bytes because
                    // GlideImageLoader.loadRoundedBytes takes a byte array.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] bytes = baos.toByteArray();
                    GlideImageLoader.loadRoundedBytes(context,bytes,iv_qrCode);
                    break;
            }

        }
    };
    @Override
    protected int getLayoutId() {
        return R.layout.activity_qrcode;
    }

    @Override
    protected void initViews() {
        setTitleText("二维码名片");//标题
        iv_circleImageView=(ImageView)findViewById(R.id.iv_user_qrcode);
        iv_qrCode=(ImageView)findViewById(R.id.iv_qrcode);
        tv_name=(TextView)findViewById(R.id.tv_name_qrcode);
        tv_address=(TextView)findViewById(R.id.tv_address_qrcode);
        userInfo=getIntent().getParcelableExtra("userInfo");
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        // The stored portrait is turned into a styled URL, and that same URL is later put into the
        // QR payload.
        String styledUrl = OssUploader.getStyledUrl(userInfo.getString("portrait"));
        GlideImageLoader.loadRoundedUrl(context,styledUrl,iv_circleImageView);
        tv_name.setText(userInfo.getString("nickname"));
        // A missing province or city becomes an empty string, so a null province with city X shows
        // " X" rather than the text null.
        province=userInfo.getString("province")==null?"":userInfo.getString("province");
        city=userInfo.getString("city")==null?"":userInfo.getString("city");
        tv_address.setText(province+" "+city);
        // QR generation runs off the main thread. The text from uInfo.toString() holds userId,
        // nickname, portrait and city, and is passed to syncEncodeQRCode with 300 and the launcher icon
        // bitmap.
        new Thread(new Runnable()  {
            @Override
            public void run() {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                JSONObject uInfo = new JSONObject();
                uInfo.put("userId",userInfo.getObjectId());
                uInfo.put("nickname", userInfo.getString("nickname"));
                uInfo.put("portrait", styledUrl);
                uInfo.put("city", userInfo.getString("city"));
                Bitmap qrCode = cn.bingoogolapple.qrcode.zxing.QRCodeEncoder.syncEncodeQRCode(uInfo.toString(),300,getResources().getColor(R.color.black),bitmap);
                Message ms = new Message();
                ms.what = qrCodeMessage;
                ms.obj = qrCode;
                qrCodeHandler.sendMessage(ms);
            }
        }).start();
    }
}
