/*
 * Asks for an invoice title and hands it back to the calling activity. The confirm button first
 * hides the keyboard. Blank input then gets a toast and the screen stays open. Otherwise the
 * trimmed text is returned under the "invoice" extra with result code 1, and the screen closes.
 */
package com.ts.hongmenyan.user.dine.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.util.ToastUtil;
import com.ts.hongmenyan.user.widget.ClearWriteEditText;

public class InvoiceActivity extends BaseActivity {
  private ClearWriteEditText invoiceInput;

  private Button confirmButton;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_invoice;
  }

  @Override
  protected void initViews() {
    setTitleText("发票抬头");
    invoiceInput = (ClearWriteEditText) findViewById(R.id.et_invoice);
    confirmButton = (Button) findViewById(R.id.bt_invoice);
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String invoice = invoiceInput.getText().toString().trim();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        // Input of only spaces counts as empty, because it was trimmed above.
        if(invoice.isEmpty()){
          ToastUtil.showToast("请填写发票信息！");
        }else{
          Intent intent = new Intent();
          intent.putExtra("invoice", invoice);
          // The result code is 1, and the caller reads the title from the "invoice" extra.
          setResult(1, intent);
          finish();
        }
      }
    });
  }

  @Override
  protected void initData() {

  }

  @Override
  protected void initListeners() {

  }
}
