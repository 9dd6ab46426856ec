/*
 * Edits the signature passed in the signName extra. The header's right text acts as a two-state
 * button: the first tap unlocks the field, and the second tap returns the trimmed text under the
 * same key with result code 2 and then finishes.
 */
package com.ts.hongmenyan.user.user.activity;

import android.content.Intent;
import android.view.View;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.widget.ClearWriteEditText;

/**
 * 修改签名
 */
public class SignNameActivity extends BaseActivity implements View.OnClickListener {

    private String signName;
    private ClearWriteEditText nameEdit;
    /**
     * This flag decides whether a tap unlocks the field or saves it. It starts false, so the first
     * tap always only enables editing.
     */
    private boolean editing = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_signname;
    }

    @Override
    protected void initViews() {
        setTitleText("修改签名");
        rightTextView.setVisibility(View.VISIBLE);

        rightTextView.setText("编辑");
        signName = getIntent().getStringExtra("signName");
        nameEdit = (ClearWriteEditText) findViewById(R.id.et_signname);
        nameEdit.setText(signName);
    }

    @Override
    protected void initListeners() {
        rightTextView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View view) {
        if (!editing) {
            nameEdit.setEnabled(true);
            rightTextView.setText("保存");
            editing = true;
        } else {
            rightTextView.setText("编辑");
            editing = false;
            hideSoftKeyboard();
            Intent intent = new Intent();
            // The text is trimmed, so an entry made only of whitespace comes back as an empty
            // string.
            intent.putExtra("signName", nameEdit.getText().toString().trim());
            setResult(2, intent);
            finish();
        }
    }
}
