/*
 * Shows the signed-in user's name and avatar above a list of the phone's contacts that have mobile
 * numbers. The list is sorted by pinyin, has a letter side bar for jumping, and a tap opens an SMS
 * invitation to that contact. The contacts list is shared: loadContacts fills it, the adapter
 * displays it, and the click handler indexes into it by position. The adapter is created in
 * initViews and loadContacts runs in initListeners, so the views must be set up first. Reading
 * contacts needs READ_CONTACTS; if that is granted only later, the permission result handler
 * reloads the list.
 */
package com.ts.hongmenyan.user.im.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.im.adapter.ContactAdapter;
import com.ts.hongmenyan.user.im.model.Contact;
import com.ts.hongmenyan.user.im.utils.CharacterParser;
import com.ts.hongmenyan.user.im.contact.sort.PinyinComparator;
import com.ts.hongmenyan.user.im.view.SelectableRoundedImageView;
import com.ts.hongmenyan.user.im.view.SideBar;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;
import com.ts.hongmenyan.user.util.PhoneValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通讯录信息
 */
public class TongxunlvActivity extends BaseActivity {

	private SelectableRoundedImageView avatarView;
	private TextView nicknameView;
	private ListView contactListView;
	/**
	 * Filled in place and passed to the adapter, so sorting it and calling notifyDataSetChanged
	 * refreshes the list. Its order must match the adapter's, because row clicks index into it
	 * directly.
	 */
	List<Contact> contacts = new ArrayList<>();
	private ContactAdapter contactAdapter;
	private TextView dialogView;
	private SideBar sideBar;

	private CharacterParser characterParser = CharacterParser.getInstance();
	private PinyinComparator pinyinComparator = PinyinComparator.getInstance();

	@Override
	protected int getLayoutId() {
		return R.layout.im_personal_info;
	}

	@Override
	protected void initViews() {
		setTitleText("通讯录");
		avatarView = (SelectableRoundedImageView) findViewById(R.id.iv_avatar);
		contactListView = (ListView) findViewById(R.id.lv_tongxunlv);
		nicknameView = (TextView) findViewById(R.id.tv_nickname);
		dialogView = (TextView) findViewById(R.id.tv_tongxunlv_dialog);
		sideBar = (SideBar) findViewById(R.id.sideBar_tongxunlv);
		// The side bar shows the touched letter in this dialog view.
		sideBar.setTextView(dialogView);
		contactAdapter = new ContactAdapter(this, contacts);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.LetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String letter) {
				// Looks up the first row for the touched letter, for example B. A result of -1
				// means no contact falls under it, and the list stays where it is.
				int position = contactAdapter.getPositionForSection(letter.charAt(0));
				if (position != -1) {
					contactListView.setSelection(position);
				}
			}
		});
		showUserInfo();
	}

	/**
	 * 显示用户信息
	 */
	private void showUserInfo() {
		nicknameView.setText(AppConfig.currentUserName);
		// The avatar and name come from the app-wide current user fields in AppConfig, not from
		// the contacts.
		String avatarURL = OssUploader.getStyledUrl(AppConfig.currentUserPortrait);
		GlideImageLoader.loadRoundedUrl(context, avatarURL, avatarView);
	}

	@Override
	protected void initData() {
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The clicked position maps straight into contacts. The SMS composer opens
				// addressed to that contact's cleaned number with a fixed invitation body.
				Contact contact = contacts.get(i);
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contact.getPhoneNumber()));
				intent.putExtra("sms_body", "向你推荐一款很好玩的App，邀请你加入。下载地址：http://www.app-share.example/download ，下载【用户版】哟！");
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initListeners() {
		loadContacts();
		contactListView.setAdapter(contactAdapter);
	}

	private void loadContacts() {
		// The permission request is asynchronous, so the query below runs before the user answers.
		// If the query fails, the exception is printed and the list stays empty until the grant
		// handler reloads it.
		requestContactsPermission();
		// 查询手机通讯录
		try (Cursor contactCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null, null, null, null)) {
			List<String> contactNumbers = new ArrayList<String>();
			while (contactCursor.moveToNext()) {
				String contactName = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				String contactNumber = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				String contactSortKey = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY));
				int contactId = contactCursor.getInt(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NAME_RAW_CONTACT_ID));
				long photoId = contactCursor.getLong(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
				String lookUpKey = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
				// Spaces are stripped before validation, so "138 1234 5678" becomes "13812345678".
				// Only numbers that pass PhoneValidator.isMobileNumber become entries, and each
				// phone row is one entry, so a contact with two passing numbers appears twice.
				String formattedNumber = contactNumber.replaceAll(" ", "").trim();
				if (PhoneValidator.isMobileNumber(formattedNumber)) {
					Contact contact = new Contact();
					contact.setContactId(contactId);
					contact.setName(contactName);
					contact.setPhoneNumber(formattedNumber);
					contact.setSortKey(contactSortKey);
					contactNumbers.add(formattedNumber);
					contact.setPhotoId(photoId);
					contact.setLookupKey(lookUpKey);
					contact.setFormattedNumber(formattedNumber);
					contact.setChecked(false);
					// Sort letters are set to the pinyin of the display name before the list is
					// sorted.
					contact.setSortLetters(characterParser.getPinyin(contactName));
					contacts.add(contact);
				}
			}
			// Sorting happens once, after every row has been read, and then the adapter is told to
			// redraw.
			Collections.sort(contacts, pinyinComparator);
			contactAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The platform requestPermissions overload used here exists only from API 23, which is what
	 * the TargetApi annotation marks.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void requestContactsPermission() {
		// Asks only when READ_CONTACTS is missing. Request code 1 is the one matched in
		// onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
			}
			requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 1) {
			// An empty result array, as from a cancelled request, counts as denied. Either outcome
			// shows a toast; a grant also loads the contacts the first query could not read.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "Read Contacts permission granted", Toast.LENGTH_SHORT).show();
				loadContacts();
			} else {
				Toast.makeText(this, "Read Contacts permission denied", Toast.LENGTH_SHORT).show();
			}
		} else {
			// Other request codes go to the superclass, so its own permission requests still get
			// their results.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
