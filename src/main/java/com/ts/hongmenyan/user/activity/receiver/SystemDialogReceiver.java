/*
 * Hides the soft keyboard of the focused view when the system reports the Home or recent-apps key.
 * It acts only when registered on an Activity context, because only then is there a window with a
 * focused view.
 */
package com.ts.hongmenyan.user.activity.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Home or recent-apps key (ACTION_CLOSE_SYSTEM_DIALOGS): the screen that registered it puts its
 * soft keyboard away, as it does when it is left with Back.
 */
public class SystemDialogReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        // Other reasons and any non-Activity context are ignored.
        if (("homekey".equals(reason) || "recentapps".equals(reason)) && context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            if (focus != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }
}
