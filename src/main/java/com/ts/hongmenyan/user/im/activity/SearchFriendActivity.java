/*
 * Lets the user find another user by exact username or invite people to the app. Typing in the
 * search box switches between a result row that echoes the keyword and a panel of invite options.
 * Tapping the row runs a Parse query on the user table; on a match it opens UserDetailActivity
 * with a FriendInfo built from that user and closes this screen. The invite options either share a
 * card through ShareHelper or open TongxunlvActivity to invite phone contacts. After start,
 * contact, phone and SMS permissions are requested through the base class helper.
 */
package com.ts.hongmenyan.user.im.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.activity.PermissionActivity;
import com.ts.hongmenyan.user.dine.cart.ShopCard;
import com.ts.hongmenyan.user.im.model.FriendInfo;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.OssUploader;
import com.ts.hongmenyan.user.util.ShareHelper;
import com.ts.hongmenyan.user.util.ToastUtil;
import com.ts.hongmenyan.user.widget.ClearWriteEditText;

import java.util.List;

/**
 * 添加好友
 */
public class SearchFriendActivity extends BaseActivity implements View.OnClickListener {

	private ClearWriteEditText searchEdit;
	private LinearLayout searchResultLayout;
	private LinearLayout searchOtherLayout;
	private LinearLayout weixinLayout;
	private LinearLayout qqLayout;
	private LinearLayout weiboLayout;
	private LinearLayout tongxunlvLayout;
	private TextView searchNameView;
	/**
	 * Holds the current search text and is updated on every edit. searchUser receives it when the
	 * result row is tapped, and it is reset to an empty string when the box is cleared.
	 */
	private String keyword;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_friend;
	}

	@Override
	protected void initViews() {
		setTitleText("添加好友");
		searchEdit = (ClearWriteEditText) findViewById(R.id.search_edit);
		searchResultLayout = (LinearLayout) findViewById(R.id.search_result);
		searchNameView = (TextView) findViewById(R.id.search_name);
		searchOtherLayout = (LinearLayout) findViewById(R.id.search_other);
		weixinLayout = (LinearLayout) findViewById(R.id.search_weixin);
		qqLayout = (LinearLayout) findViewById(R.id.search_qq);
		weiboLayout = (LinearLayout) findViewById(R.id.search_weibo);
		tongxunlvLayout = (LinearLayout) findViewById(R.id.search_tongxunlv);
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void initData() {
		weixinLayout.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
		weiboLayout.setOnClickListener(this);
		tongxunlvLayout.setOnClickListener(this);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence s, int i, int i1, int i2) {
				// Empty text brings back the invite panel and clears the keyword. Any other text,
				// such as "tom", hides the panel, shows the result row labelled with the search
				// prefix plus "tom", and sets keyword to "tom".
				if (s.length() == 0) {
					searchResultLayout.setVisibility(View.GONE);
					searchOtherLayout.setVisibility(View.VISIBLE);
					searchNameView.setText("");
					keyword = "";
				} else {
					searchOtherLayout.setVisibility(View.GONE);
					searchResultLayout.setVisibility(View.VISIBLE);
					searchNameView.setText("搜索：" + s);
					keyword = s.toString();
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		searchResultLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reads the keyword field at tap time rather than capturing it, so the search uses
				// the text as it stands when the row is tapped.
				searchUser(keyword);
			}
		});
	}

	/**
	 * 按用户名来搜索用户
	 */
	private void searchUser(String username) {
		loadingDialog.showLoading("正在加载");
		// whereEqualTo matches the username exactly, so a partial name finds nothing, and only the
		// first matching row is fetched.
		ParseQuery<ParseObject> query = ParseQuery.getQuery("_User");
		query.whereEqualTo("username", username);
		query.getFirstInBackground(new GetCallback<ParseObject>() {

			public void done(ParseObject object, ParseException e) {
				// Closes the loading dialog before branching, so it is dismissed on both success
				// and failure.
				loadingDialog.dismiss();
				// A query error and a null result are handled the same way, and both end in the
				// not-found toast.
				if (e == null && object != null) {
					// The stored portrait value goes through OssUploader.getStyledUrl before it
					// becomes the Uri handed to FriendInfo.
					String avatarURL = OssUploader.getStyledUrl(object.getString("portrait"));
					Uri portraitUri = Uri.parse(avatarURL);
					FriendInfo friendInfo = new FriendInfo("", object.getObjectId(), object.getString("nickname"), portraitUri);
					Intent intent = new Intent(context, UserDetailActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("friend", friendInfo);
					startActivity(intent);
					// Finishing removes the search screen, so backing out of the detail screen
					// skips it.
					finish();
				} else {
					ToastUtil.showToast("用户不存在!");
				}
			}
		});
	}

	@Override
	protected void onPostStart() {
		super.onPostStart();
		/*  申请通讯录、电话和短信权限   */
		requestPermissions("权限申请", 60000,
				new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_SMS},
				new PermissionActivity.PermissionCallback() {
					@Override
					public void onGranted(List<String> grantedPermissions) {
						// 已获得授权
					}

					@Override
					public void onDenied(List<String> deniedPermissions, List<String> alwaysDeniedPermissions, Boolean requestTooFrequently) {
						// Any denial, whether one-time or permanent, leads to the settings
						// rationale dialog; a grant does nothing further.
						showSettingsRationale("权限申请", 60000);
					}
				});
	}

	@Override
	public void onClick(View view) {
		// The share card is built on every click, before the switch, from the launcher icon, the
		// AppConfig download URL and two fixed texts. Only the three share branches use it.
		Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		String imageUrl = AppConfig.appDownloadUrl;
		String smsbody = "您的好友邀请您下载【鸿门宴】App用户版(在浏览器中打开)，一起在线点餐哟！";
		String title = "【鸿门宴】一款在线点餐的App，支持多人同时点餐、在线下单支付、方便快捷的呼叫服务，因为您的参与，世界因您而不同！！！";
		ShopCard shopCard = new ShopCard(0, imageUrl, smsbody, title, logo);
		switch (view.getId()) {
			case R.id.search_weixin:
				ShareHelper.shareToWechat(shopCard);
				break;
			case R.id.search_qq:
				ShareHelper.shareToQq(shopCard);
				break;
			case R.id.search_weibo:
				ShareHelper.shareToWeibo(shopCard);
				break;
			case R.id.search_tongxunlv:
				// The contacts branch opens the phone-contacts invite screen instead of sharing
				// the card.
				Intent tongxunlvIntent = new Intent(context, TongxunlvActivity.class);
				tongxunlvIntent.putExtra("type", 2);
				startActivity(tongxunlvIntent);
				break;
		}
	}
}
