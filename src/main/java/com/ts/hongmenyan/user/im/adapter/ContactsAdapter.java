/*
 * Binds a list of friend records to contact rows that show a name, signature, user id, rounded
 * avatar and an alphabetical group header. getView reuses row views through a holder kept in the
 * view tag. It then asks the SectionIndexer methods whether the row starts a group:
 * getSectionForPosition gives the first character of the row's sort letters, and
 * getPositionForSection finds the first row with that character. setContacts swaps the list and
 * refreshes every row.
 */
package com.ts.hongmenyan.user.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.im.model.FriendInfo;
import com.ts.hongmenyan.user.im.view.SelectableRoundedImageView;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;

import java.util.List;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer {

	private List<FriendInfo> contacts;
	private Context context;

	public ContactsAdapter(Context context, List<FriendInfo> persons) {
		this.context = context;
		contacts=persons;
	}


	/**
	 * Stores the given list by reference and redraws the list view from it.
	 */
	public void setContacts(List<FriendInfo> userList) {
		this.contacts = userList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so nothing is drawn before contacts are supplied.
		return contacts != null ? contacts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Only the upper bound is checked; an index at or past the size gives null.
		return contacts != null && position < contacts.size() ? contacts.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final FriendInfo friend = contacts.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_contacts, parent, false);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_contacts_name);
			holder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
			holder.signView = (TextView) convertView.findViewById(R.id.tv_contacts_signName);
			holder.userIdView = (TextView) convertView.findViewById(R.id.tv_contacts_objectId);
			holder.avatarView = (SelectableRoundedImageView) convertView.findViewById(R.id.iv_icon);
			holder.checkBox= (CheckBox) convertView.findViewById(R.id.cb_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 根据position获取分类的首字母的char ascii值
		int section = getSectionForPosition(position);

		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			// A header shows only on the first row of each run that shares a first sort character.
			// With letters "amy", "anna", "bob", rows 0 and 2 show headers and row 1 hides its
			// own.
			holder.catalogView.setVisibility(View.VISIBLE);
			String sortStr =friend.getLetters();
			if (!TextUtils.isEmpty(sortStr)){
				// The pattern must match the whole string, so "lilei" gives "L" while "li lei" or
				// "_x" falls under "#".
				if (!isIndexableName(sortStr)){
					// 不满足条件的全部都归到 #一类里面
					sortStr= "#";
				}else {
					sortStr =String.valueOf(sortStr.toUpperCase().charAt(0));
				}
			}
			// Empty sort letters leave the header text blank.
			holder.catalogView.setText(sortStr);
		} else {
			holder.catalogView.setVisibility(View.GONE);
		}
		// The display name wins over the account name when one is set.
		if (friend.hasDisplayName()){
			holder.nameView.setText(contacts.get(position).getDisplayName());

		}else {
			holder.nameView.setText(contacts.get(position).getName());
		}
		String avatarUrl = OssUploader.getStyledUrl(friend.getPortraitUri().toString());
		holder.userIdView.setText(contacts.get(position).getUserId());
		String signName = contacts.get(position).getSignature();
		// A null or empty signature is replaced by placeholder text.
		if (signName==null||signName.equals("")){
			signName="【无】主人很懒，签名是啥？";
		}
		holder.signView.setText(signName);

		// The avatar view's indexTag holds the URL from its last load here, and the image is
		// requested again only when the URL computed above differs from it.
		if (!avatarUrl.equals(holder.avatarView.getTag(R.id.indexTag))) {
			String avatarStyleUrl = OssUploader.getStyledUrl(avatarUrl);
			GlideImageLoader.loadRoundedUrl(context,avatarStyleUrl,holder.avatarView);
			holder.avatarView.setTag(R.id.indexTag, avatarStyleUrl);
		}
		return convertView;
	}

	/**
	 * 创建一个ViewHolder存储联系人信息
	 */
	final class ViewHolder {
		TextView nameView;
		TextView catalogView;
		TextView signView;
		SelectableRoundedImageView avatarView;
		TextView userIdView;
		CheckBox checkBox;
	}

	@Override
	public Object[] getSections() {
		// An empty array means the indexer offers no section labels; getView uses the other two
		// indexer methods for its headers.
		return new Object[0];
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	@Override
	public int getPositionForSection(int section) {
		// Linear scan on every call, returning the first row whose letters start with the given
		// character, or -1. The comparison is on the raw character and is case-sensitive, so "a"
		// and "A" form separate groups.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = contacts.get(i).getLetters();
			char firstChar = sortStr.charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}
	
	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	@Override
	public int getSectionForPosition(int position) {

		// Returns the character as its int code; for example, letters "bob" give 98.
		return contacts.get(position).getLetters().charAt(0);
	}
	/**
	 * 是否是可索引的名称
	 */
	private boolean isIndexableName(String name) {
		// Accepts only strings made wholly of ASCII letters, digits and CJK ideographs from U+4E00
		// to U+9FA5.
		String reg = "^[a-z0-9A-Z\u4e00-\u9fa5]+$";
		return name.matches(reg);
	}

}
