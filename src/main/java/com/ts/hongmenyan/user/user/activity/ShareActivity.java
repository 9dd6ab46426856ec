/*
 * Offers the app for sharing through WeChat, Moments, QQ, QZone, Weibo or the in-app contacts
 * screen. Each tap builds a card with the download URL, an invitation title, a description and the
 * launcher icon. The card is passed to the matching ShareHelper method. The contacts row skips the
 * card and opens TongxunlvActivity instead.
 */
package com.ts.hongmenyan.user.user.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.LinearLayout;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.dine.cart.ShopCard;
import com.ts.hongmenyan.user.im.activity.TongxunlvActivity;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.ShareHelper;

/**
 * 分享
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each layout is one share target, and all of them use this activity as their click listener.
     */
    private LinearLayout weixinLayout, momentsLayout, qqLayout, qqZoneLayout, weiboLayout,tongxunlvLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.share_layout;
    }

    @Override
    protected void initViews() {
        setTitleText("推荐分享");
        weixinLayout = (LinearLayout) findViewById(R.id.search_weixin);
        momentsLayout = (LinearLayout) findViewById(R.id.search_moments);
        qqLayout = (LinearLayout) findViewById(R.id.search_qq);
        qqZoneLayout = (LinearLayout) findViewById(R.id.search_qq_qzone);
        weiboLayout = (LinearLayout) findViewById(R.id.search_weibo);
        tongxunlvLayout = (LinearLayout) findViewById(R.id.search_tongxunlv);
    }

    @Override
    protected void initListeners() {
        weixinLayout.setOnClickListener(this);
        momentsLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        qqZoneLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
        tongxunlvLayout.setOnClickListener(this);
    }

    @Override

    protected void initData() {
    }

    @Override
    public void onClick(View view) {
        // The bitmap and card are rebuilt on every tap, including taps on the contacts row, which
        // does not use them.
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
        // Arguments in order: 0, the download URL from AppConfig, the invitation title, the app
        // description and the launcher bitmap.
        ShopCard shopCard = new ShopCard(0, AppConfig.appDownloadUrl, "您的好友邀请您下载【鸿门宴】App用户版(在浏览器中打开)，一起在线点餐哟！", "【鸿门宴】一款在线点餐的App，支持多人同时点餐、在线下单支付、方便快捷的呼叫服务，因为您的参与，世界因您而不同！！！", bm);
        switch (view.getId()) {
            case R.id.search_weixin:
                ShareHelper.shareToWechat(shopCard);
                break;
            case R.id.search_moments:
                ShareHelper.shareToWechatMoments(shopCard);

                break;
            case R.id.search_qq:
                ShareHelper.shareToQq(shopCard);
                break;
            case R.id.search_qq_qzone:
                ShareHelper.shareToQZone(shopCard);
                break;
            case R.id.search_weibo:
                ShareHelper.shareToWeibo(shopCard);
                break;
            // This row does not share through ShareHelper; it starts the contacts screen with a
            // type extra of 2.
            case R.id.search_tongxunlv:
                Intent intent = new Intent(context, TongxunlvActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
        }
    }
}
