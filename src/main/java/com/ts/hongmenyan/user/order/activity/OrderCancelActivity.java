/*
 * Collects a cancellation reason for the order passed in as "parseObject" and hands both back to
 * the calling activity with result code 2; nothing is saved here.
 */
package com.ts.hongmenyan.user.order.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.parse.ParseObject;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.util.ToastUtil;

public class OrderCancelActivity extends BaseActivity {
    private Button cancelButton;
    private EditText reasonInput;
    private ParseObject order;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_cancel;
    }

    @Override
    protected void initViews() {
        setTitleText("取消原因");
        cancelButton = (Button) findViewById(R.id.bt_cancel_order);
        reasonInput = (EditText) findViewById(R.id.et_cancel_order);
        order = getIntent().getParcelableExtra("parseObject");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming first means a reason made only of spaces counts as empty, so it is
                // rejected with an error toast and the screen stays open.
                String reason = reasonInput.getText().toString().trim();
                if (reason == null || "".equals(reason)) {
                    ToastUtil.showError("请填写取消订单原因！");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("message", reason);
                // The order received in initViews is sent back unchanged, so the caller gets the
                // reason under "message" together with the order it belongs to.
                intent.putExtra("parseObject", order);
                setResult(2, intent);
                finish();
            }
        });
    }
}
