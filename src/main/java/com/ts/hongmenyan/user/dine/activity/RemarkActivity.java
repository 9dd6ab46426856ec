/*
 * Remark editor. Each of the two preset phrases appends its text to the input box, and confirming
 * returns the trimmed text under "remark" with result code 1, the only code PayTakeoutActivity
 * acts on.
 */
package com.ts.hongmenyan.user.dine.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.widget.ClearWriteEditText;

public class RemarkActivity extends BaseActivity implements View.OnClickListener {
    private ClearWriteEditText et_remark;
    private TextView tv_remark, tv_remark2;
    private Button bt_remark;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remark;
    }

    @Override
    protected void initViews() {
        setTitleText("订单备注");

        et_remark = (ClearWriteEditText) findViewById(R.id.et_remark);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        tv_remark2 = (TextView) findViewById(R.id.tv_remark2);
        bt_remark = (Button) findViewById(R.id.bt_remark);

    }

    @Override
    protected void initData() {
        tv_remark.setOnClickListener(this);
        tv_remark2.setOnClickListener(this);
        bt_remark.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_remark:
                // Appends rather than replaces, so tapping a preset twice adds its text twice.
                et_remark.append(tv_remark.getText());
                break;
            case R.id.tv_remark2:
                et_remark.append(tv_remark2.getText());
                break;
            case R.id.bt_remark:
                Intent intent = new Intent();
                // The trimmed text may be empty, and the caller then hides its remark view.
                intent.putExtra("remark", "" + et_remark.getText().toString().trim());
                setResult(1,intent);
                finish();
                break;
        }
    }
}
