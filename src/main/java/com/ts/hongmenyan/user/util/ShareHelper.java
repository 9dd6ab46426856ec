/*
 * Builds ShareSDK share parameters from a ShopCard for Sina Weibo, QQ, QZone, WeChat friends and
 * WeChat Moments, and starts each share at once. Every share method looks up its Platform by name,
 * fills a fresh ShareParams, attaches the one shared ShareCallback and calls share, so results
 * reach the user only as toasts. The card's own image is sent as bitmap data only to the two
 * WeChat targets; the other targets point at AppConfig.shareImageUrl. fadeBitmap, fadePixel and
 * blendChannel form the pixel pipeline that makes the Moments image opaque.
 */
package com.ts.hongmenyan.user.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ts.hongmenyan.user.dine.cart.ShopCard;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that share a ShopCard through ShareSDK. Its title always goes into the link
 * fields, and subtitle and price into title or text, depending on the platform.
 */
public class ShareHelper {

    /**
     * One listener instance with no fields is reused by every platform, so all shares report
     * through the same toasts.
     */
    private static ShareCallback shareListener = new ShareCallback();

    public static void shareToWeibo(ShopCard card){
        JSONObject jsonObject = new JSONObject();
        try{
            // Weibo's link card takes its image as a JSON object with url, width and height. A
            // JSONException from any put is only printed, and the share is then skipped entirely.
            jsonObject.put("url",AppConfig.shareImageUrl);
            jsonObject.put("width", 120);
            jsonObject.put("height", 120);
            Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
            Platform.ShareParams params = new Platform.ShareParams();
            params.setText(card.subtitle);
            params.setLcDisplayName(card.price);
            params.setLcImage(jsonObject);
            params.setLcSummary("好味道");
            params.setLcUrl(card.title);
            params.setLcObjectType("webpage");
            params.setLcCreateAt("2019-06-13");
            platform.setPlatformActionListener(shareListener);
            platform.share(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void shareToQq(ShopCard card){
        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        Platform.ShareParams params = new Platform.ShareParams();
        params.setText(card.price);
        params.setTitle(card.subtitle);
        params.setTitleUrl(card.title);
        params.setImageUrl(AppConfig.shareImageUrl);
        params.setShareType(4);
        platform.setPlatformActionListener(shareListener);
        platform.share(params);
    }

    public static void shareToQZone(ShopCard card){
        Platform platform = ShareSDK.getPlatform(QZone.NAME);
        Platform.ShareParams params = new Platform.ShareParams();
        params.setText(card.price);
        params.setTitle(card.subtitle);
        params.setUrl(card.title);
        params.setTitleUrl(card.title);
        params.setImageUrl(AppConfig.shareImageUrl);
        platform.setPlatformActionListener(shareListener);
        // Here the listener is attached before setShareType, unlike the other methods; only the
        // fact that both happen before share matters.
        params.setShareType(4);
        platform.share(params);
    }

    public static void shareToWechat(ShopCard card){

        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams params = new Platform.ShareParams();
        params.setText(card.price);
        params.setTitle(card.subtitle);
        params.setUrl(card.title);
        // Scales to 150x150 whatever the aspect ratio. card.image must be non-null, or
        // createScaledBitmap throws.
        params.setImageData(Bitmap.createScaledBitmap(card.image, 150, 150, true));
        params.setShareType(4);
        platform.setPlatformActionListener(shareListener);
        platform.share(params);

    }
    public static void shareToWechatMoments(ShopCard card) {
        Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams params = new Platform.ShareParams();
        params.setText(card.price);
        params.setTitle(card.subtitle);
        params.setUrl(card.title);
        // Moments gets a copy with transparency flattened onto white. fadeBitmap hands back null
        // when card.image is null.
        params.setImageData(fadeBitmap(card.image));
        params.setShareType(4);
        platform.setPlatformActionListener(shareListener);
        platform.share(params);
    }

    /**
     * 透明度处理
     */
    public static Bitmap fadeBitmap(Bitmap bitmap) {
        // Returns a new ARGB_8888 bitmap of the same size; the input bitmap is only read.
        if (bitmap==null){
            return null;
        }

        int width=bitmap.getWidth();
        int height=bitmap.getHeight();
        // One int per pixel, filled row by row (y outer, x inner), so the flat index matches the
        // row-major layout createBitmap reads.
        int[] rgb=new int[width*height];
        //图片的所有像素导入到rgb中
        int pos=0;
        for (int i=0;i<height;i++){
            for (int j=0;j<width;j++){
                int pixel=bitmap.getPixel(j,i);
                rgb[pos++]=fadePixel(pixel);
            }
        }

        return Bitmap.createBitmap(rgb, width,height, Bitmap.Config.ARGB_8888);
    }

    /**
     * The alpha is dropped, so the result is fully opaque, with each color channel blended against
     * white by the source alpha.
     */
    private static int fadePixel(int pixel) {
        int alpha=Color.alpha(pixel);//获取像素中的alpha
        int r=Color.red(pixel);
        int g=Color.green(pixel);
        int b=Color.blue(pixel);
        r=blendChannel(r,alpha);
        g=blendChannel(g,alpha);
        b=blendChannel(b,alpha);
        return Color.rgb(r,g,b);
    }

    private static int blendChannel(int channel,int alpha) {
        // Computes 255 - alpha + channel*alpha/255 with integer division. Example: channel 100 and
        // alpha 128 give 127 + 50 = 177; alpha 0 gives 255, which is white, and alpha 255 returns
        // the channel unchanged.
        int result=255-alpha+channel*alpha/255;
        return result<=255?result:255;
    }

    /**
     * Maps each ShareSDK outcome to a toast; the platform, action code and result map are ignored.
     */
    static class ShareCallback implements PlatformActionListener{

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            ToastUtil.showSuccess("发送成功！");
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            ToastUtil.showError("发送失败！");
        }

        @Override
        public void onCancel(Platform platform, int i) {
            ToastUtil.showError("取消发送！");
        }
    }



}
