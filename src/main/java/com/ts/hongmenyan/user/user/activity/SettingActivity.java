/*
 * Shows the system settings screen and routes each tap by view id. The receive, privacy and
 * related rows each open their own screen. The version row runs an update check and shows a
 * warning toast if the server version cannot be fetched. The exit button signs the user out: it
 * ends the analytics profile, resets stored preferences so that only a true mFirst flag is kept,
 * logs out of RongIM and broadcasts a close-all request.
 */
package com.ts.hongmenyan.user.user.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.util.AppUpdateChecker;
import com.ts.hongmenyan.user.util.DeviceUtil;
import com.ts.hongmenyan.user.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

/**
 * 系统设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * All three rows share this activity as their click listener, and onClick tells them apart by
     * view id.
     */
    private LinearLayout receiveSetting, privacySetting, relevantSetting;//接收,隐私,相关设置
    private LinearLayout editionSetting;//版本
    private SwitchButton informSwitch;//通知
    private TextView versionText;//版本号
    private Button exitButton; //退出登录
    private FragmentManager fragmentManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews() {

        setTitleText("系统设置");
        receiveSetting = (LinearLayout) findViewById(R.id.ll_receive_setting);
        privacySetting = (LinearLayout) findViewById(R.id.ll_privacy_setting);
        relevantSetting = (LinearLayout) findViewById(R.id.ll_relevant_setting);
        // The id has a tv_ prefix but the view is cast to LinearLayout, so the layout must declare
        // it as one or this cast throws.
        editionSetting = (LinearLayout) findViewById(R.id.tv_edition_setting);
        informSwitch = (SwitchButton) findViewById(R.id.sb_inform_set);
        versionText = (TextView) findViewById(R.id.tv_versions);
        exitButton = (Button) findViewById(R.id.bt_exit);
        // The version label is filled once from DeviceUtil and is not refreshed afterwards.
        versionText.setText(DeviceUtil.getVersionName(context));

        // The fragment manager is kept so it can be handed to AppUpdateChecker when the version
        // row is tapped.
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void initListeners() {
        receiveSetting.setOnClickListener(this);
        privacySetting.setOnClickListener(this);
        relevantSetting.setOnClickListener(this);
        editionSetting.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        informSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // Each case matches an id registered in initListeners; any other id falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.ll_receive_setting:
                startActivity(new Intent(context, ReceiveActivity.class));
                break;
            case R.id.ll_privacy_setting:
                startActivity(new Intent(context, PrivacyActivity.class));
                break;
            case R.id.ll_relevant_setting:
                startActivity(new Intent(context, RelevantActivity.class));
                break;
            case R.id.tv_edition_setting:
                // Only the failure path gives feedback, a warning toast; an up-to-date result
                // shows nothing here.
                AppUpdateChecker.checkForUpdate(this, fragmentManager, new AppUpdateChecker.UpdateListener() {
                    @Override
                    public void onUpToDate() {
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showWarning("获取服务器版本错误！");
                    }
                });
                break;
            case R.id.bt_exit:
                MobclickAgent.onProfileSignOff();
                // The order matters: clear wipes every stored key first, then mFirst is written
                // back as true, and commit persists both changes together.
                editor.clear();
                editor.putBoolean("mFirst", true);
                editor.commit();
                // 断开 融云 连接
                RongIM.getInstance().logout();
                // The chat connection is dropped first, then this action is broadcast with
                // closeAll set to 1 for any registered receivers to handle.
                Intent intent = new Intent("drc.xxx.yyy.baseActivity");
                intent.putExtra("closeAll", 1);
                sendBroadcast(intent);
                break;
        }

    }
}
