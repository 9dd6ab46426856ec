/*
 * Shows the personal centre: the avatar, nickname, signature, points and credit of the current
 * Parse user, plus a grid menu. AppConfig.partnerFlag chooses a nine-entry or seven-entry menu.
 * The click handler maps each grid position to the same screen or action for whichever list was
 * chosen. A broadcast receiver registered in initViews redraws the user info whenever a
 * refurbishUserData broadcast arrives, and it is unregistered in onDestroy. Both the system back
 * key and the header back button switch MainActivity to its home tab before the default back
 * handling.
 */
package com.ts.hongmenyan.user.user.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.parse.ParseUser;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.activity.GvrpActivity;
import com.ts.hongmenyan.user.activity.MainActivity;
import com.ts.hongmenyan.user.im.view.SelectableRoundedImageView;
import com.ts.hongmenyan.user.user.adapter.ModuleAdapter;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CacheCleaner;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;
import com.ts.hongmenyan.user.util.ToastUtil;

import java.util.Arrays;
import java.util.List;

public class UserActivity extends BaseActivity implements View.OnClickListener {

    private GridView menuGrid;
    /**
     * The two lists are chosen once, when the activity is constructed. Their order must match the
     * positions in onItemClick: nine entries with the partner flag set, seven without.
     */
    private List<String> menuItems = AppConfig.partnerFlag ? Arrays.asList("我的地址", "申请合伙人", "合作商户", "官方公告", "系统设置", "清除缓存", "意见或建议", "推荐分享", "帮助中心") : Arrays.asList("我的地址", "官方公告", "系统设置", "清除缓存", "意见或建议", "推荐分享", "帮助中心");
    /**
     * Each icon is the first character of the label at the same index, so this list must change
     * together with menuItems.
     */
    private List<String> menuIcons = AppConfig.partnerFlag ? Arrays.asList("我", "申", "合", "官", "系", "清", "意", "推", "帮") : Arrays.asList("我", "官", "系", "清", "意", "推", "帮");
    private ModuleAdapter menuAdapter;

    private TextView pointView;
    private TextView creditView;
    private TextView nicknameView;
    private TextView signNameView;
    private TextView favoriteView;
    private SelectableRoundedImageView avatarView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user;
    }

    @Override
    protected void initViews() {
        setTitleText("个人中心");

        avatarView = (SelectableRoundedImageView) findViewById(R.id.iv_icon_user);
        menuGrid = (GridView) findViewById(R.id.gv_user);
        favoriteView = (TextView) findViewById(R.id.tv_enshrine_user);
        nicknameView = (TextView) findViewById(R.id.tv_nickname_user);
        signNameView = (TextView) findViewById(R.id.id_signname_user);
        pointView = (TextView) findViewById(R.id.tv_point_user);
        creditView = (TextView) findViewById(R.id.tv_credit_user);

        // The receiver is registered here and unregistered in onDestroy. Any refurbishUserData
        // broadcast re-reads and redraws the user fields.
        IntentFilter filter = new IntentFilter();
        filter.addAction("refurbishUserData");
        registerReceiver(refreshReceiver, filter);

    }

    @Override
    protected void initListeners() {
        favoriteView.setOnClickListener(this);
        avatarView.setOnClickListener(this);

        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position indexes menuItems, so each case checks partnerFlag to pick the screen
                // for that label. For example, position 3 opens notices when the flag is set, but
                // clears the cache without it.
                switch (position) {
                    case 0:
                        startActivity(new Intent(context, AddressActivity.class));
                        break;
                    case 1:
                        if (AppConfig.partnerFlag) {
                            startActivity(new Intent(context, PartnerActivity.class));
                        } else {
                            startActivity(new Intent(context, NoticeActivity.class));
                        }
                        break;
                    case 2:
                        if (AppConfig.partnerFlag) {
                            startActivity(new Intent(context, CooperaActivity.class));
                        } else {
                            startActivity(new Intent(context, SettingActivity.class));
                        }
                        break;
                    case 3:
                        if (AppConfig.partnerFlag) {
                            startActivity(new Intent(context, NoticeActivity.class));
                        } else {
                            // The cache is cleared with the application context, then a success
                            // toast is shown.
                            CacheCleaner.clearCache(getApplicationContext());
                            ToastUtil.showSuccess("清理完成！");
                        }
                        break;
                    case 4:
                        if (AppConfig.partnerFlag) {
                            startActivity(new Intent(context, SettingActivity.class));
                        } else {
                            startActivity(new Intent(context, SuggestActivity.class));
                        }
                        break;
                    case 5:
                        if (AppConfig.partnerFlag) {
                            CacheCleaner.clearCache(getApplicationContext());
                            ToastUtil.showSuccess("清理完成！");
                        } else {
                            startActivity(new Intent(context, ShareActivity.class));
                        }
                        break;
                    case 6:
                        if (AppConfig.partnerFlag) {
                            startActivity(new Intent(context, SuggestActivity.class));
                        } else {
                            Intent intent = new Intent(context, GvrpActivity.class);
                            intent.putExtra("title", "帮助中心");
                            intent.putExtra("loadUrl", AppConfig.helpUrl);
                            startActivity(intent);
                        }
                        break;
                    case 7:
                        if (AppConfig.partnerFlag) {
                            startActivity(new Intent(context, ShareActivity.class));
                        } else {
                            Intent intent = new Intent(context, GvrpActivity.class);
                            intent.putExtra("title", "帮助中心");
                            intent.putExtra("loadUrl", AppConfig.helpUrl);
                            startActivity(intent);
                        }
                        break;
                    // Only the nine-entry partner list has a position 8, so this case acts only
                    // when the flag is set.
                    case 8:
                        if (AppConfig.partnerFlag) {
                            Intent intent = new Intent(context, GvrpActivity.class);
                            intent.putExtra("title", "帮助中心");
                            intent.putExtra("loadUrl", AppConfig.helpUrl);
                            startActivity(intent);
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        showUserInfo();

        // The adapter receives the labels, the icon characters and the item layout used for each
        // grid cell.
        menuAdapter = new ModuleAdapter(context, menuItems, menuIcons, R.layout.item_user);
        menuGrid.setAdapter(menuAdapter);
    }

    private void showUserInfo() {
        //当前user
        ParseUser user = ParseUser.getCurrentUser();
        //加载头像
        String localImage = user.getString("portrait");
        // The stored portrait value is turned into a styled OSS URL, then Glide loads it rounded
        // into the avatar.
        String styledImage = OssUploader.getStyledUrl(localImage);
        GlideImageLoader.loadRoundedUrl(context, styledImage, avatarView);
        //获取名字
        String nameInfo = user.getString("nickname");
        nicknameView.setText(nameInfo);

        String signInfo = user.getString("signName");
        signNameView.setText(signInfo);


        // A missing number shows as 0. For example, point 12 renders as 积分：12, and an absent point
        // renders as 积分：0.
        String point = user.getNumber("point") == null ? "0" : user.getNumber("point") + "";
        String credit = user.getNumber("credit") == null ? "0" : user.getNumber("credit") + "";
        pointView.setText("积分：" + point);
        creditView.setText("信用：" + credit);
    }

    /**
     * 广播
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showUserInfo();
        }
    };

    /**
     * 系统返回键
     */
    @Override
    public void onBackPressed() {
        // MainActivity.getInstance() can return null; the home tab is selected only when it does not.
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().selectHomeTab();
        }

        // The home tab is switched first, then the default back handling closes this screen.
        super.onBackPressed();

    }

    /**
     * 返回按钮
     */
    @Override
    public void onHeadLeftButtonClick(View v) {
        // The header back button mirrors the system back key: it selects the home tab, then defers
        // to the base handling.
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().selectHomeTab();
        }

        super.onHeadLeftButtonClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in initViews and runs after the base teardown.
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onClick(View view) {
        // The favourites text opens EnshrineActivity, and the avatar opens EditInfoActivity.
        switch (view.getId()) {
            case R.id.tv_enshrine_user:
                startActivity(new Intent(context, EnshrineActivity.class));
                break;
            case R.id.iv_icon_user:
                startActivity(new Intent(context, EditInfoActivity.class));
                break;
        }
    }
}
