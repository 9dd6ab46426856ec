/*
 * Checkout screen for a takeout order. It shows the cart lines, delivery fee and total taken from
 * the Intent extras, collects a delivery address, time, remark and invoice text, then pays through
 * Alipay or WeChat. Pressing pay does one of three things: it repays an existing order with its
 * saved billno, it fetches a new bill number and pays against it, or it fetches a new bill number,
 * saves an order plus one ordersInfo row per cart item, and then calls the payAgain cloud
 * function. Both payment channels report through a "WXPayMessage" broadcast, whose receiver shows
 * the outcome and moves on to the order list. The address, remark and invoice screens answer
 * through onActivityResult with request codes 3, 1 and 2.
 */
package com.ts.hongmenyan.user.dine.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.kyleduo.switchbutton.SwitchButton;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.dine.adapter.PayAdapter;
import com.ts.hongmenyan.user.dine.cart.CartItem;
import com.ts.hongmenyan.user.im.common.broadcast.BroadcastHelper;
import com.ts.hongmenyan.user.order.activity.OrderActivity;
import com.ts.hongmenyan.user.alipay.PayResult;
import com.ts.hongmenyan.user.user.activity.AddressActivity;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.ToastUtil;
import com.ts.hongmenyan.user.widget.Wheelview;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayTakeoutActivity extends BaseActivity implements View.OnClickListener {
    private List<CartItem> shopCart;
    private TextView tvAddressPay, tvAccountPay, tvTotalPrice, tvReceiveName, tvReceivePhone, tvPostAddress, tvRemark, tvInvoice, tvDelivery;
    private CheckBox cbAlipay, cbWechat;
    private IWXAPI wxApi;
    private SwitchButton switchButton;
    private Button btnPay;
    private PayAdapter orderAdapter;
    private ScrollView scrollView;
    private View addressView;
    private TextView tvDeliveryPrice;
    /**
     * storeInfo must be present; the fee, store name and id are read from it. orders is non-null
     * only when an existing order is being paid again, which locks the form. mainOrder is linked
     * into a new order only when it was passed.
     */
    private ParseObject mainOrder, storeInfo, orders;
    /**
     * addressObjectId stays null until an address is picked or fetched, and while it is null the
     * pay button only shows a prompt. payType holds the channel chosen at the last pay tap and is
     * read by both createOrder and payAgain.
     */
    private String addressObjectId, receipt, payStatus, payType;
    private LinearLayout llInvoice, llDelivery, llRemarkTakeout;
    private ListView orderListView;
    private Activity activity;
    private boolean timeConfirmed = false;//写入订单，是否选择时间
    private String selectHour = "00";//写入订单，选择的送餐时间，小时
    private String selectMinute = "00";//写入订单，选择的送餐时间，分钟
    private List<ParseObject> orderslist = new ArrayList<>();
    /**
     * Written into the new order as isReceipt; in repay mode it is loaded from the saved order.
     */
    private boolean isReceipt = false;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_takeout;
    }

    @Override
    protected void initViews() {
        setTitleText("提交订单");
        activity = this;//用来绑定dialog的Activity
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp(AppConfig.wxAppId);//注册appId
        llInvoice = (LinearLayout) findViewById(R.id.ll_invoice);
        llDelivery = (LinearLayout) findViewById(R.id.ll_delivery);
        llRemarkTakeout = (LinearLayout) findViewById(R.id.ll_remark_takeout);
        scrollView = (ScrollView) findViewById(R.id.scr_pay_takeout);
        orderListView = (ListView) findViewById(R.id.lv_pay_takeout);
        switchButton = (SwitchButton) findViewById(R.id.sb_pay_takeout);
        tvAddressPay = (TextView) findViewById(R.id.tv_address_pay);
        tvAccountPay = (TextView) findViewById(R.id.tv_Account_pay);
        tvTotalPrice = (TextView) findViewById(R.id.tv_TotalPrice_pay);
        cbAlipay = (CheckBox) findViewById(R.id.cb_alipay_pay_takeout);
        cbWechat = (CheckBox) findViewById(R.id.cb_wx_pay_takeout);
        tvReceiveName = (TextView) findViewById(R.id.tv_receive_name);
        tvReceivePhone = (TextView) findViewById(R.id.tv_receive_phone);
        tvPostAddress = (TextView) findViewById(R.id.tv_post_address);
        tvRemark = (TextView) findViewById(R.id.tv_remark_takeout);
        addressView = findViewById(R.id.address);
        btnPay = (Button) findViewById(R.id.bt_pay_takeout);
        tvInvoice = (TextView) findViewById(R.id.tv_invoice_pay);
        tvDelivery = (TextView) findViewById(R.id.tv_delivery);
        tvDeliveryPrice = (TextView) findViewById(R.id.tv_delivery_price);
        // The cart must not be empty, because the totals are read from its last item and
        // get(size() - 1) throws on an empty list.
        shopCart = (List<CartItem>) getIntent().getSerializableExtra("shopcart");
        storeInfo = getIntent().getParcelableExtra("storeInfo");
        mainOrder = getIntent().getParcelableExtra("mainOrderId");
        orders = getIntent().getParcelableExtra("orders");
        payStatus = getIntent().getStringExtra("pay_status");
        // The screen total adds the delivery fee to the cart total: a fee of 5.0 and a cart of
        // 38.5 show "订单总金额：¥ 43.5".
        double deliveryPrice = storeInfo.getNumber("delivery_price").doubleValue();
        tvDeliveryPrice.setText("配送费：¥ " + deliveryPrice);

        tvAccountPay.setText("数量：" + shopCart.get(shopCart.size() - 1).getTotalCount());
        tvTotalPrice.setText("订单总金额：¥ " + (deliveryPrice + shopCart.get(shopCart.size() - 1).getTotalPrice()));

        orderAdapter = new PayAdapter(context, shopCart, R.layout.item_order_info);
        orderListView.setAdapter(orderAdapter);
        // Caps the list height at three rows, so a five-item cart shows three rows and the rest
        // scroll inside the list (see the touch listener in initData).
        if (shopCart.size() > 3) {
            CommonUtil.setListViewHeight(orderListView, 3);
        } else {
            CommonUtil.setListViewHeight(orderListView);
        }

        // Repay mode: the order already exists, so the address, remark, invoice and switch are
        // locked and filled from the saved order instead of being edited.
        if (orders != null) {
            llRemarkTakeout.setEnabled(false);
            tvAddressPay.setEnabled(false);
            tvAddressPay.setVisibility(View.GONE);
            addressView.setEnabled(false);
            addressView.setVisibility(View.VISIBLE);
            llInvoice.setEnabled(false);
            switchButton.setEnabled(false);

            // fetchIfNeededInBackground loads the address when only a pointer was passed. Until it
            // arrives, or if it fails, the fields stay empty and addressObjectId stays null, so
            // tapping pay shows the address prompt.
            orders.getParseObject("addressId").fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject address, ParseException e) {
                    if (e == null) {
                        addressObjectId = address.getObjectId();
                        tvReceiveName.setText(address.getString("receive_name"));
                        tvReceivePhone.setText(address.getString("receive_phone"));
                        tvPostAddress.setText(address.getString("post_address"));
                    } else {
                        e.printStackTrace();
                    }
                }
            });
            // The invoice text is copied only when the saved order had isReceipt set; otherwise
            // tvInvoice keeps its layout text.
            isReceipt = orders.getBoolean("isReceipt");
            switchButton.setChecked(isReceipt);
            if (isReceipt) {
                receipt = orders.getString("receipt");
                tvInvoice.setText(receipt);
            }
        }
    }

    @Override
    protected void initData() {
        llRemarkTakeout.setOnClickListener(this);
        tvAddressPay.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        addressView.setOnClickListener(this);
        llDelivery.setOnClickListener(this);
        llInvoice.setOnClickListener(this);

        // While a finger is down or moving on the list, the outer ScrollView is told not to
        // intercept, so the list scrolls itself; ACTION_UP gives scrolling back to the ScrollView.
        // Returning false leaves normal list handling in place.
        orderListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        // Only shows or hides the invoice row; createOrder reads the switch state itself when the
        // order is built.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    llInvoice.setVisibility(View.VISIBLE);
                } else {
                    llInvoice.setVisibility(View.GONE);
                }
            }
        });

        // Unchecking one channel checks the other, so after any user toggle exactly one is
        // selected. The pair does not loop, because setChecked with the current state fires no
        // listener.
        cbAlipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) cbWechat.setChecked(false);
                else cbWechat.setChecked(true);
            }
        });
        cbWechat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) cbAlipay.setChecked(false);
                else cbAlipay.setChecked(true);
            }
        });

        //接收支付结果
        BroadcastHelper.getInstance(context).register("WXPayMessage", new BroadcastReceiver() {
            @Override
            public void onReceive(Context payContext, Intent intent) {
                // Runs for every outcome and restores the button that the new-bill path disabled
                // before its cloud call.
                btnPay.setEnabled(true);
                btnPay.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_red));

                // "0" means success, "-1" failure, "-2" cancelled. The Alipay thread in payAgain
                // maps its own codes onto these values, and a failed payAgain call sends "-1".
                String data = intent.getStringExtra("String");
                // The cart refresh is sent for success, failure and cancel alike. A value other
                // than the three codes shows no toast but still leaves the screen.
                BroadcastHelper.getInstance(payContext).sendBroadcast("initShopCart");
                if (data.equals("0")) {
                    ToastUtil.showSuccess("支付成功!");
                } else if (data.equals("-1")) {
                    ToastUtil.showError("支付失败!");
                } else if (data.equals("-2")) {
                    ToastUtil.showError("取消支付!");
                }
                Intent orderIntent = new Intent(PayTakeoutActivity.this, OrderActivity.class);
                // CLEAR_TOP removes any activities above an existing OrderActivity in the task;
                // finish() then closes this screen as well.
                orderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(orderIntent);
                finish();
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Both address entries open the same picker in "pay" mode with request code 3, so
            // onActivityResult handles them the same way.
            case R.id.address:
                Intent addressIntent = new Intent(context, AddressActivity.class);
                addressIntent.putExtra("type", "pay");
                startActivityForResult(addressIntent, 3);
                break;
            case R.id.tv_address_pay:
                Intent intent = new Intent(context, AddressActivity.class);
                intent.putExtra("type", "pay");
                startActivityForResult(intent, 3);
                break;
            case R.id.ll_remark_takeout:
                // Request code 1 is the remark, and 2 below is the invoice; onActivityResult
                // switches on these values.
                startActivityForResult(new Intent(this, RemarkActivity.class), 1);
                break;
            case R.id.ll_invoice:
                startActivityForResult(new Intent(this, InvoiceActivity.class), 2);
                break;
            case R.id.ll_delivery:
                showDeliveryTimeDialog();
                break;
            case R.id.bt_pay_takeout://点击支付按钮
                // Stays empty until a time is confirmed in the delivery dialog, so the check below
                // blocks payment until then.
                String deliveryTime = tvDelivery.getText().toString().trim();
                //判断选择的是哪一种支付方式
                if (cbAlipay.isChecked()) {
                    payType = "ALI_APP";
                } else if (cbWechat.isChecked()) {
                    payType = "WX_APP";
                }

                // The address is checked before the time, so with both missing only the address
                // prompt appears.
                if (addressObjectId == null) {//如果地址为空，则跳出提示
                    ToastUtil.showError("请填写送餐地址!");
                } else if ("".equals(deliveryTime) || deliveryTime == null) {
                    ToastUtil.showError("请填写送餐时间!");
                } else {
                    // Repay uses the order's stored billno and goes straight to payAgain, without
                    // asking for a new bill number.
                    if (orders != null) {
                        payAgain(orders.getString("billno"));
                    } else {
                        // The button is disabled while the bill number is being fetched, so a
                        // second tap cannot start a second request; the error branch below enables
                        // it again.
                        btnPay.setEnabled(false);
                        btnPay.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_red1));
                        ParseCloud.callFunctionInBackground("getOrderBillno", new HashMap<String, Object>(), new FunctionCallback<Object>() {
                            @Override
                            public void done(Object result, ParseException e) {
                                if (e == null) {
                                    // With pay_status set to the repay value, the new billno goes
                                    // straight to payAgain and no order rows are written;
                                    // otherwise createOrder saves them first. result + "" turns
                                    // whatever type the function returns into a string.
                                    if (AppConfig.PAY_STATUS_AGAIN.equals(payStatus)) {//订单再支付
                                        payAgain(result + "");
                                    } else {//订单第一次支付
                                        createOrder(result + "");
                                    }
                                } else {
                                    CommonUtil.logError("PayTakeoutActivity", e);
                                    btnPay.setEnabled(true);
                                    btnPay.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_red));
                                }
                            }
                        });
                    }
                }
                break;
        }
    }

    //生成订单
    private void createOrder(final String billno) {
        final ParseUser user = ParseUser.getCurrentUser();
        // A pointer built from the id alone, with no fetch; only the objectId is needed for the
        // relation.
        final ParseObject addressObject = ParseObject.createWithoutData("address", addressObjectId);
        final ParseObject order = new ParseObject("order");
        order.put("userId", user);
        order.put("storeId", storeInfo);
        // Stores the cart total without the delivery fee; the 43.5 shown on screen in the earlier
        // example is saved here as 38.5.
        order.put("orders_total", shopCart.get(shopCart.size() - 1).getTotalPrice());
        order.put("ord_tatus", AppConfig.ORDER_STATUS_NEW);
        order.put("remark", tvRemark.getText());
        order.put("local", false);//非本地订单
        order.put("billno", billno);
        // receipt is written only while the switch is on; isReceipt is written in both cases.
        if (switchButton.isChecked()) {
            isReceipt = true;
            order.put("receipt", tvInvoice.getText().toString().trim());
        }
        order.put("isReceipt", isReceipt);
        if (mainOrder != null) {
            order.put("mainOrder", mainOrder);
        }
        order.put("payType", payType);
        order.put("is_store", false);
        order.put("ord_type", AppConfig.TAKEOUT_ORDER_TYPE);//外卖订单
        order.put("addressId", addressObject);
        // The time is saved as the dialog text, for example "15:30".
        order.put("delivery", tvDelivery.getText().toString());
        // The order must be saved first, because each ordersInfo row points to
        // order.getObjectId(), which exists only after a successful save.
        order.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                onOrderSaved(e);
            }

            public void onOrderSaved(ParseException e) {
                if (e == null) {
                    List<ParseObject> list = new ArrayList<ParseObject>();
                    // One ordersInfo row per cart item. recipe_total is quantity times unit price,
                    // so 3 at 12.5 gives 37.5.
                    for (int i = 0; i < shopCart.size(); i++) {
                        final ParseObject orderInfo = new ParseObject("ordersInfo");
                        final ParseObject recipe = ParseObject.createWithoutData("recipe", shopCart.get(i).getShopId());
                        orderInfo.put("ordersId", ParseObject.createWithoutData("order", order.getObjectId()));
                        orderInfo.put("recipeId", recipe);
                        orderInfo.put("recipe_count", shopCart.get(i).getShopNum());
                        orderInfo.put("recipe_total", shopCart.get(i).getShopNum() * shopCart.get(i).getShopPrice());
                        list.add(orderInfo);
                    }
                    // All rows are saved in one batch call, and payment starts only once the whole
                    // batch has succeeded.
                    ParseObject.saveAllInBackground(list, new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            onOrderInfoSaved(e);
                        }

                        public void onOrderInfoSaved(ParseException e) {
                            if (e == null) {
                                //调用再支付接口
                                payAgain(billno);
                            } else {
                                CommonUtil.logError("PayTakeoutActivity", e);
                            }
                        }
                    });
                } else {
                    // If the order itself fails to save, no rows are written and the button is
                    // enabled again for another try.
                    CommonUtil.logError("PayTakeoutActivity", e);
                    btnPay.setEnabled(true);
                    btnPay.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_red));
                }
            }
        });
    }

    //支付接口
    private void payAgain(String billno) {
        // The server gets only recipe ids and quantities, not prices, along with the billno,
        // channel, store and fixed flags. priceType "snack" and qrcode "false" are sent as
        // strings.
        List<Map<String, Object>> orderInfo = new ArrayList<>();
        for (int i = 0; i < shopCart.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("objectId", shopCart.get(i).getShopId());
            map.put("num", shopCart.get(i).getShopNum());
            orderInfo.add(map);
        }
        Map<String, Object> orderAgainParam = new HashMap<>();
        orderAgainParam.put("billno", billno);
        orderAgainParam.put("payType", payType);
        orderAgainParam.put("storeName", storeInfo.getString("name"));
        orderAgainParam.put("storeId", storeInfo.getObjectId());
        orderAgainParam.put("priceType", "snack");
        orderAgainParam.put("orderInfo", orderInfo);
        orderAgainParam.put("device", "ANDROID");
        orderAgainParam.put("qrcode", "false");
        // The meaning of result depends on payType: an order string passed to Alipay, or a JSON
        // object holding the WeChat request fields.
        ParseCloud.callFunctionInBackground("payAgain", orderAgainParam, new FunctionCallback<Object>() {
            @Override
            public void done(final Object result, ParseException e) {
                if (e == null) {
                    if (payType.equals("ALI_APP")) {
                        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on its own
                        // thread instead of the main thread, and it reports back only through the
                        // broadcast.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(PayTakeoutActivity.this);
                                Map<String, String> resultMap = alipay.payV2(result + "", true);
                                PayResult payResult = new PayResult(resultMap);
                                String resultStatus = payResult.getResultStatus();
                                if (TextUtils.equals(resultStatus, "9000")) {//支付成功
                                    BroadcastHelper.getInstance(context).sendBroadcast("WXPayMessage", "0");
                                } else if (TextUtils.equals(resultStatus, "6001")) {//取消支付
                                    BroadcastHelper.getInstance(context).sendBroadcast("WXPayMessage", "-2");
                                } else {//支付失败
                                    BroadcastHelper.getInstance(context).sendBroadcast("WXPayMessage", "-1");
                                }
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else if (payType.equals("WX_APP")) {
                        // The JSON keys appid, partnerid, prepayid, noncestr, timestamp, package
                        // and sign are copied field by field into PayReq. sendReq only launches
                        // WeChat, and nothing here waits for its outcome.
                        JSONObject json = JSON.parseObject(result + "");
                        PayReq req = new PayReq();
                        req.appId = json.getString("appid");
                        req.partnerId = json.getString("partnerid");
                        req.prepayId = json.getString("prepayid");
                        req.nonceStr = json.getString("noncestr");
                        req.timeStamp = json.getString("timestamp");
                        req.packageValue = json.getString("package");
                        req.sign = json.getString("sign");
                        wxApi.sendReq(req);
                    }
                } else {
                    CommonUtil.logError("PayTakeoutActivity", e);
                    // Sending "-1" makes the receiver enable the button again, show the failure
                    // and leave for the order list.
                    BroadcastHelper.getInstance(context).sendBroadcast("WXPayMessage", "-1");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 1 is handled, which RemarkActivity sets on confirm; a back press
        // returns a different code and leaves the fields unchanged.
        if (1 == resultCode) {
            switch (requestCode) {
                case 1:
                    String remark = data.getStringExtra("remark");
                    // An empty remark hides the view instead of clearing it.
                    if (remark.length() == 0) {
                        tvRemark.setVisibility(View.INVISIBLE);
                    } else {
                        tvRemark.setVisibility(View.VISIBLE);
                        tvRemark.setText(remark);
                    }
                    break;
                case 2:
                    String invoice = data.getStringExtra("invoice");
                    if (invoice.length() == 0) {
                        tvInvoice.setVisibility(View.INVISIBLE);
                    } else {
                        tvInvoice.setVisibility(View.VISIBLE);
                        tvInvoice.setText(invoice);
                    }
                    break;
                case 3:
                    // Swaps the "add address" prompt for the filled address block. Setting
                    // addressObjectId is what allows payment to go ahead.
                    addressView.setVisibility(View.VISIBLE);
                    tvAddressPay.setVisibility(View.GONE);
                    ParseObject address = data.getParcelableExtra("address");
                    tvReceiveName.setText(address.getString("receive_name"));
                    tvReceivePhone.setText(address.getString("receive_phone"));
                    tvPostAddress.setText(address.getString("post_address"));
                    addressObjectId = address.getObjectId();
                    break;
            }
        }
    }

    //选择配送时间段
    private void showDeliveryTimeDialog() {
        // Skips the dialog when the activity is already finishing, because a Dialog cannot be
        // attached to a window that is going away.
        if (activity != null && !activity.isFinishing()) {
            final List<String> hours = new ArrayList<>();
            final List<String> minutes = new ArrayList<>();
            // Minute choices are quarter-hours, padded to two digits: "00", "15", "30", "45".
            for (int i = 0; i < 60; i += 15) {
                if (i < 10) {
                    minutes.add("0" + i);
                } else {
                    minutes.add("" + i);
                }
            }
            //获取时间
            CommonUtil.getServerTime(new CommonUtil.TimeCallback() {
                @Override
                public void onResult(boolean success, long time) {
                    if (success) {
                        Date date = new Date(time);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        // Hours start at the next full hour and run to 23: a server hour of 14
                        // gives "15" through "23". At hour 23 the list is empty.
                        for (int i = hour + 1; i < 24; i++) {
                            if (i < 10) {
                                hours.add("0" + i);
                            } else {
                                hours.add("" + i);
                            }
                        }
                        // The wheel opens on the first hour; it is the time unless the wheel is moved.
                        if (!hours.isEmpty()) selectHour = hours.get(0);

                        final Dialog dialog = new Dialog(activity, R.style.cartdialog);
                        LayoutInflater inflater = LayoutInflater.from(activity);
                        View v = inflater.inflate(R.layout.dialog_takeout, null);
                        Wheelview wheelView = (Wheelview) v.findViewById(R.id.wheelView1);
                        Wheelview wheelView2 = (Wheelview) v.findViewById(R.id.wheelView2);

                        TextView cancelText = (TextView) v.findViewById(R.id.tv_cancel_diners);
                        TextView confirmText = (TextView) v.findViewById(R.id.tv_confirm_diners);

                        //小时
                        wheelView.setOffset(2);//这个是设置选择器上下可见项数
                        wheelView.setItems(hours);
                        // Both wheels open on index 0, the first hour and "00".
                        wheelView.setSeletion(0);
                        wheelView.setOnWheelViewListener(new Wheelview.OnWheelViewListener() {
                            @Override
                            public void onSelected(int selectedIndex, String item) {
                                selectHour = item;
                            }
                        });
                        //分钟
                        wheelView2.setOffset(2);
                        wheelView2.setItems(minutes);
                        wheelView2.setSeletion(0);
                        wheelView2.setOnWheelViewListener(new Wheelview.OnWheelViewListener() {
                            @Override
                            public void onSelected(int selectedIndex, String item) {
                                selectMinute = item;
                            }
                        });

                        cancelText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                timeConfirmed = false;
                                dialog.dismiss();
                            }
                        });

                        confirmText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                timeConfirmed = true;
                                // Writes the chosen pair as "HH:mm", for example "16:45"; this
                                // text is what the pay check and createOrder read.
                                tvDelivery.setText(selectHour + ":" + selectMinute);
                                dialog.dismiss();
                            }
                        });
                        dialog.setContentView(v);
                        Window window = dialog.getWindow();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        dialog.show();
                        // The window attributes are set after show(), so the dialog is drawn full
                        // width, pinned to the bottom, with the BottomDialog animation and a
                        // half-dark dim.
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.width = WindowManager.LayoutParams.FILL_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        lp.gravity = Gravity.BOTTOM;
                        lp.windowAnimations = R.style.BottomDialog;
                        lp.dimAmount = 0.5f;
                        window.setAttributes(lp);
                    } else {
                        ToastUtil.showError("获取当前时间失败，请稍后再试！");
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering can throw IllegalArgumentException; it is caught and logged so the rest of
        // onDestroy is not affected.
        try {
            BroadcastHelper.getInstance(context).unregister("WXPayMessage");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
