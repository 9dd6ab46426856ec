/*
 * Settings screen for new-message notifications. Only newMessageSwitch gets a listener: turning it
 * on clears RongIM's notification quiet hours, and turning it off sets quiet hours from 00:00:00.
 * After RongIM reports success, the choice is stored as isOpenDisturb in the config preferences.
 * Opening the screen also plays the default notification ringtone once.
 */
package com.ts.hongmenyan.user.user.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.CompoundButton;

import com.kyleduo.switchbutton.SwitchButton;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 新消息通知设置
 */

public class ReceiveActivity extends BaseActivity{
    private SwitchButton newMessageSwitch,detailSwitch,dynamicSwitch,voiceSwitch,shakeSwitch;
    private SharedPreferences.Editor prefsEditor;
    boolean disturbEnabled;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_receive;
    }

    @Override
    protected void initViews() {
        setTitleText("新消息通知");//标题
        SharedPreferences prefs = getSharedPreferences("config", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Defaults to true when the key has never been written, so on first open the switch is set
        // checked.
        disturbEnabled = prefs.getBoolean("isOpenDisturb",true);
        newMessageSwitch=(SwitchButton) findViewById(R.id.sb_new_receive);
        detailSwitch=(SwitchButton) findViewById(R.id.sb_detail_receive);
        dynamicSwitch=(SwitchButton) findViewById(R.id.sb_dynamic_receive);
        voiceSwitch=(SwitchButton) findViewById(R.id.sb_voice_receive);
        shakeSwitch=(SwitchButton) findViewById(R.id.sb_shake_receive);
    }
    @Override
    protected void initListeners() {
        //扰乱打开监听
        newMessageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    RongIM.getInstance().removeNotificationQuietHours(new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            // The preference is written only after RongIM reports success; onError
                            // leaves the stored value unchanged.
                            prefsEditor.putBoolean("isOpenDisturb", true);
                            prefsEditor.commit();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
                }else {
                    // A span of 1439 minutes starting at midnight covers the day up to 23:59.
                    RongIM.getInstance().setNotificationQuietHours("00:00:00", 1439, new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            prefsEditor.putBoolean("isOpenDisturb", false);
                            prefsEditor.commit();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
                }
            }

        });
        // Runs after the listener is attached, so if the saved value differs from the switch's
        // current state, the listener fires and sends that setting to RongIM again.
        newMessageSwitch.setChecked(disturbEnabled);

    }
    @Override
    protected void initData() {
        // isVibrateEnabled returns false in this class, so vibrator is fetched only in a subclass
        // that overrides it.
        if (isVibrateEnabled()){
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }

        if (isRingtoneEnabled()) {
            Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
            // Plays once each time initData runs, because isRingtoneEnabled returns true here.
            playRingtone();
        }
    }

    protected void playRingtone() {
        // Does nothing when RingtoneManager returned no ringtone for the default notification URI.
        if (ringtone != null) {
            ringtone.play();
        }
    }
    protected boolean isVibrateEnabled() {
        return false;
    }
    protected boolean isRingtoneEnabled() {
        return true;
    }
    private Vibrator vibrator;
    private Ringtone ringtone;
}
