/*
 * Builds a one-button alert without showing it, so the caller must call show(). The button has no
 * listener, so a tap only closes the dialog.
 */
package com.ts.hongmenyan.user.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Tells that the store is not open now, so its menu can be looked at but not ordered from.
 */
public class StoreClosedDialog {

    public static Dialog create(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle("商家休息中")
                .setMessage("本店当前不在营业时间，暂不接单。")
                .setPositiveButton("知道了", null)
                .create();
    }
}
