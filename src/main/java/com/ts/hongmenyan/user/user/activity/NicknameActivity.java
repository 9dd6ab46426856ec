/*
 * Lets the user edit a nickname passed in by the caller and returns the trimmed text as the
 * activity result; the screen title also comes from the caller's intent.
 */
package com.ts.hongmenyan.user.user.activity;

import android.content.Intent;
import android.view.View;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.widget.ClearWriteEditText;

/**
 * 修改昵称
 */

public class NicknameActivity extends BaseActivity implements View.OnClickListener {

    private ClearWriteEditText etNickname;
    private String nickname;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_nickname;
    }

    @Override
    protected void initViews() {
        setTitleText(getIntent().getStringExtra("title"));//标题
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText("保存");
        nickname = getIntent().getStringExtra("nickname");
        etNickname = (ClearWriteEditText) findViewById(R.id.et_nickname);
        etNickname.setText(nickname);
        // Puts the cursor after the preset text, which requires a non-null nickname extra because
        // length() is called on it.
        etNickname.setSelection(nickname.length());
    }

    @Override
    protected void initListeners() {
        rightTextView.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        hideSoftKeyboard();
        Intent intent = new Intent();
        intent.putExtra("nickname", etNickname.getText().toString().trim());
        // Result code 2 carries the trimmed text under nickname. Nothing is saved here, so the
        // caller must read it from the result.
        setResult(2, intent);
        finish();
    }
}
