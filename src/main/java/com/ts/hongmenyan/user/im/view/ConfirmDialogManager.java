/*
 * Shows a two-button confirmation dialog and reports the user's choice through ConfirmCallback. A
 * single shared instance, created on the first getInstance call, serves every caller and keeps no
 * state between dialogs.
 */
package com.ts.hongmenyan.user.im.view;

import android.app.Activity;
import android.content.Context;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.widget.ConfirmDialog;

public class ConfirmDialogManager {
	private static ConfirmDialogManager instance = null;
	
	public static ConfirmDialogManager getInstance(){
		if(instance == null)
			instance = new ConfirmDialogManager();
		return instance;
	}
	
	private ConfirmDialogManager() {}
	
	public void show(Context context, String title, String msg, final ConfirmCallback callback){
		// context must be an Activity because it is cast to one. A null context or a finishing
		// Activity makes the call return with no dialog and no callback.
		if(context == null || ((Activity)context).isFinishing()) return;
		final ConfirmDialog dialog = new ConfirmDialog(context, R.style.editdialog);
		dialog.setCanceledOnTouchOutside(false);//取消dialog外部点击
		// Back presses and outside taps cannot close the dialog, so it cannot end without going
		// through the listeners.
		dialog.setCancelable(false);
        dialog.show();
		
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setPositiveText("确定");
		dialog.setNegativeText("取消");
		
		// The first listener passed dismisses the dialog and calls onCancel; the second calls
		// onConfirm. callback must not be null, since it is called without a check.
		dialog.setListeners(new ConfirmDialog.ConfirmListener() {
			
			@Override
			public void onClick() {
				dialog.dismiss();
				callback.onCancel();
			}
		},new ConfirmDialog.ConfirmListener() {
			
			@Override
			public void onClick() {
				dialog.dismiss();
				callback.onConfirm();
			}
		});
	}
	
	public interface ConfirmCallback{
		public void onConfirm();
		public void onCancel();
	}

}
