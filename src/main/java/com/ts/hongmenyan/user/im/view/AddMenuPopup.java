/*
 * Builds a drop-down menu whose three rows each start an activity from the given Activity and then
 * close the menu. The constructor inflates the layout, sets the popup's size, focus, background
 * and animation, and attaches one click listener to each row. toggle then shows the popup under an
 * anchor view, or hides it if it is already showing. The listeners keep a reference to the
 * Activity for as long as the popup exists.
 */
package com.ts.hongmenyan.user.im.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.im.activity.SearchFriendActivity;
import com.ts.hongmenyan.user.im.activity.SelectFriendsActivity;

public class AddMenuPopup extends PopupWindow {
	public AddMenuPopup(final Activity activity){
		 LayoutInflater inflater = (LayoutInflater) activity
	                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	        // Inflated with no parent, so the layout root's own size attributes are not applied;
	        // the setWidth and setHeight calls below set the popup size instead.
	        final View layout = inflater.inflate(R.layout.popupwindow_add, null);
	        setContentView(layout);
	        
	        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);//设置弹窗宽高
	        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	        
	        setFocusable(true);//设置弹窗内可以点击
	        setOutsideTouchable(true);//设置弹窗外可以点击
	        update();//刷新弹窗
	        
	        // Together with the focus and outside-touch flags, a background drawable is what lets
	        // older platform versions dismiss the popup on a tap outside it. A transparent
	        // drawable keeps the layout's own look.
	        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//设置弹窗背景为透明
	        setAnimationStyle(R.style.AnimationPreview);//设置弹窗动画
	        
	        RelativeLayout re_addfriends = (RelativeLayout) layout.findViewById(R.id.re_addfriends);//发起群聊
	        RelativeLayout re_chatroom = (RelativeLayout) layout.findViewById(R.id.re_chatroom);//发起单聊
	        RelativeLayout re_scanner = (RelativeLayout) layout.findViewById(R.id.re_scanner);//搜索好友
	        
	        //发起群聊
	        re_addfriends.setOnClickListener(new View.OnClickListener() {
	        	@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, SelectFriendsActivity.class);
					// Group mode passes createGroup true and maxChecked 0. The single-chat row
					// below passes maxChecked 1 together with singleChat instead.
					intent.putExtra("createGroup", true);
					intent.putExtra("maxChecked", 0);
					activity.startActivity(intent);
					// Dismissed after the launch so the menu is not still open when the user comes
					// back.
					dismiss();
				}
			});
	        
	        //发起单聊
	        re_chatroom.setOnClickListener(new View.OnClickListener() {
	        	@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, SelectFriendsActivity.class);
					intent.putExtra("maxChecked", 1);
					intent.putExtra("singleChat", true);
					activity.startActivity(intent);
					dismiss();
				}
			});
	        
	        //搜索好友
	        re_scanner.setOnClickListener(new View.OnClickListener() {
	        	@Override
				public void onClick(View v) {
					// Friend search is started with no extras.
					activity.startActivity(new Intent(activity, SearchFriendActivity.class));
					dismiss();
				}
			});
	}
	
	//切换弹窗状态
	public void toggle(View view){
		// Each call flips the state: one call shows the popup directly below view with no offset,
		// and the next call dismisses it.
		if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
			this.showAsDropDown(view, 0, 0);
        } else {
        	this.dismiss();
        }
	}
   
}
