/*
 * Edits a single email address and hands it back to the caller instead of saving it. initViews
 * fills the input from the "email" extra. The save button returns the trimmed text under "email"
 * with result code 2 when CommonUtil.isEmail accepts it; otherwise it shows an error and stays
 * open.
 */
package com.ts.hongmenyan.user.user.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.ToastUtil;
import com.ts.hongmenyan.user.widget.ClearWriteEditText;

public class EmailActivity extends BaseActivity implements View.OnClickListener {
    private ClearWriteEditText emailInput;
    private String originalEmail;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_email;
    }

    @Override
    protected void initViews() {
        setTitleText("修改邮箱");
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText("保存");
        originalEmail = getIntent().getStringExtra("email");
        emailInput = (ClearWriteEditText) findViewById(R.id.et_email);
        emailInput.setText(originalEmail);

    }

    @Override
    protected void initData() {
        rightTextView.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden on every save tap, whether or not the address is accepted.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        String email = emailInput.getText().toString().trim();
        if (CommonUtil.isEmail(email)) {
            Intent intent = new Intent();
            intent.putExtra("email", email);
            // Result code 2, not RESULT_OK, is what EditInfoActivity checks for child-screen
            // edits. It reads the email under request code 3.
            setResult(2, intent);
            finish();
        } else {
            ToastUtil.showError("邮箱格式错误！");
        }
    }
}
