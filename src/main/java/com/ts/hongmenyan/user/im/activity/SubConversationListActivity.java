/*
 * Hosts the messaging library's sub-conversation list fragment, backed by SubConversationAdapter,
 * and titles the screen from the type query parameter of the launching intent's data URI.
 */
package com.ts.hongmenyan.user.im.activity;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.im.adapter.SubConversationAdapter;

import io.rong.imkit.RongContext;
import io.rong.imkit.fragment.SubConversationListFragment;

public class SubConversationListActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.subconversationlist;
	}

	@Override
	protected void initViews() {
		SubConversationListFragment fragment = new SubConversationListFragment();
		fragment.setAdapter(new SubConversationAdapter(RongContext.getInstance()));

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// The fragment is placed in the rong_content container, which the subconversationlist
		// layout has to provide.
		transaction.add(R.id.rong_content, fragment);
		transaction.commit();

		Intent intent = getIntent();

		// A URI carrying type=group gets the group title, and an unrecognised value gets the
		// default title. A missing URI or missing parameter leaves the title unchanged.
		if (intent.getData() != null) {
			String type = intent.getData().getQueryParameter("type");
			if (type != null) {
				if (type.equals("group")) {
					setTitle(R.string.de_actionbar_sub_group);

				} else if (type.equals("private")) {
					setTitle(R.string.de_actionbar_sub_private);

				} else if (type.equals("discussion")) {
					setTitle(R.string.de_actionbar_sub_discussion);

				} else if (type.equals("system")) {
					setTitle(R.string.de_actionbar_sub_system);

				} else {
					setTitle(R.string.de_actionbar_sub_defult);
				}
			}
		}
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void initData() {

	}
}
