/*
 * Builds a dine-in order from the cart passed in the intent, whose last entry carries the totals,
 * and pays it through Alipay or WeChat. Pressing pay needs a seat in AppConfig that belongs to
 * storeId. A new order then gets a bill number from the getOrderBillno cloud function, is saved by
 * submitOrder and is paid by payAgain; an order passed as the orders extra is paid by payAgain
 * with its saved billno. payAgain turns the cloud reply into an Alipay call on a worker thread or
 * into a WeChat PayReq. Payment outcomes return through the WXPayMessage receiver registered in
 * initData, which re-enables the button and moves on to OrderActivity. Remark, invoice and diner
 * count come from two child activities and a bottom wheel dialog.
 */
package com.ts.hongmenyan.user.dine.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.kyleduo.switchbutton.SwitchButton;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.alipay.PayResult;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.dine.adapter.PayAdapter;
import com.ts.hongmenyan.user.dine.cart.CartItem;
import com.ts.hongmenyan.user.im.common.broadcast.BroadcastHelper;
import com.ts.hongmenyan.user.order.activity.OrderActivity;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.ToastUtil;
import com.ts.hongmenyan.user.widget.Wheelview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付页面
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout remarkLayout,invoiceLayout; // 备注和发票的布局
    private CheckBox alipayCheck,wxCheck; // 支付宝和微信的chenkbox
    private TextView totalPriceText,accountText,remarkText,invoiceText; // 总价、总数量、备注和发票的TextView
    private IWXAPI wxApi; // 微信支付api
    /**
     * Cart entries from the previous page. submitOrder and payAgain iterate over all of them, and
     * the last entry also supplies the count and total shown on screen and the saved orders_total.
     */
    private List<CartItem> shopCart;
    private ListView listView;
    private Button payButton; // 支付 按钮
    private SwitchButton receiptSwitch; // 发票的switch
    private String payType,receipt; // 支付类型，发票
    private TextView seatText; // 座位号
    private LinearLayout dinersLayout; // 就餐情况布局
    private TextView dinersText; // 就餐人数
    private Dialog dinersDialog; // 就餐人数的 Dialog
    List<String> dinersNumbers = new ArrayList<>(); // 就餐人数 集合
    private int diners = 1; // 就餐人数 默认为1
    private ScrollView scrollView; // 最外层布局
    private PayAdapter orderAdapter;
    /**
     * Used as the order's storeId pointer. payAgain also sends its name and objectId to the cloud
     * function.
     */
    private ParseObject storeInfo; // 门店 ParseObject
    private String storeId; // 门店Id
    private boolean isReceiptFlag = false; // 是否开发票
    private ParseObject mainOrder; // 关联的主订单
    /**
     * When set, this page pays that saved order instead of creating a new one.
     */
    private ParseObject orders; // 从跟单页面到支付页面的 订单数据关联
    private String payStatus; // 继续支付的订单状态
    private List<ParseObject> ordersInfoList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    protected void initViews() {
        setTitleText("提交订单");
        // The app has to be registered with AppConfig.wxAppId before wxApi.sendReq in payAgain can
        // hand a request to WeChat.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp(AppConfig.wxAppId);
        invoiceLayout = (LinearLayout) findViewById(R.id.ll_invoice_pay);
        scrollView = (ScrollView) findViewById(R.id.scr_pay);
        listView = (ListView) findViewById(R.id.lv_pay);
        receiptSwitch = (SwitchButton) findViewById(R.id.sb_pay);
        seatText = (TextView) findViewById(R.id.tv_seat_pay);
        dinersLayout = (LinearLayout) findViewById(R.id.ll_diners_num_pay);
        remarkLayout = (LinearLayout) findViewById(R.id.ll_remark_pay);
        dinersText = (TextView) findViewById(R.id.tv_diners_pay);
        accountText = (TextView) findViewById(R.id.tv_Account_pay);
        totalPriceText = (TextView) findViewById(R.id.tv_TotalPrice_pay);
        remarkText = (TextView) findViewById(R.id.tv_remark_order);
        alipayCheck = (CheckBox) findViewById(R.id.cb_alipay_pay);
        wxCheck = (CheckBox) findViewById(R.id.cb_wx_pay);
        payButton = (Button) findViewById(R.id.bt_pay);
        invoiceText = (TextView) findViewById(R.id.tv_invoice_pay);

        //获取上个页面传过来的购物车饭菜数据（最后一条是合计）
        shopCart = (List<CartItem>) getIntent().getSerializableExtra("shopcart");
        // mainOrder is read from the extra named mainOrderId, and submitOrder links it only when
        // it is present.
        storeInfo = getIntent().getParcelableExtra("storeInfo");
        mainOrder = getIntent().getParcelableExtra("mainOrderId");
        orders = getIntent().getParcelableExtra("orders");
        storeId = getIntent().getStringExtra("storeId");
        // payStatus matters only when orders is null; see the pay branch in onClick.
        payStatus = getIntent().getStringExtra("pay_status");

        // The cart must not be empty, since the count and total are read from its last entry.
        accountText.setText("数量 ："+ shopCart.get(shopCart.size()-1).getTotalCount());
        totalPriceText.setText("订单总金额：¥ "+shopCart.get(shopCart.size()-1).getTotalPrice());
        orderAdapter = new PayAdapter(context, shopCart,R.layout.item_order_info);
        listView.setAdapter(orderAdapter);

        //解决嵌套listView 的高度问题
        if (shopCart.size() > 3){
            CommonUtil.setListViewHeight(listView,3);
        } else {
            CommonUtil.setListViewHeight(listView);
        }

        // Wheel choices 1 through 50, stored as strings; showDinersDialog parses the chosen one
        // back into diners.
        for (int i=1;i<51;i++) dinersNumbers.add(""+i);

        // A non-null orders means an existing order is being paid. Its inputs are locked, and the
        // receipt, seat and diner count come from the saved order. The seat fields in AppConfig
        // are filled here, once the seat arrives, so the same-store seat check in onClick passes
        // for that order.
        if (orders != null){
            // Disabling these rows and the switch blocks edits to fields whose values are read
            // from the saved order.
            dinersLayout.setEnabled(false);
            remarkLayout.setEnabled(false);
            invoiceLayout.setEnabled(false);
            receiptSwitch.setEnabled(false);

            // The receipt flag and text come from the saved order, and the text is shown only when
            // the flag is set.
            isReceiptFlag = orders.getBoolean("isReceipt");
            receiptSwitch.setChecked(isReceiptFlag);
            if (isReceiptFlag){
                receipt = orders.getString("receipt");
                invoiceText.setText(receipt);
            }

            // fetchIfNeededInBackground fetches the seat when it has no data yet; the order's seat,
            // of this store, is shown once it arrives. If it fails, the assignments below are
            // skipped, so diners stays 1 and the AppConfig seat fields keep their earlier values.
            orders.getParseObject("seatId").fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject seatObj, ParseException e) {
                    if (e == null) {
                        AppConfig.seatId = seatObj.getObjectId();
                        diners = orders.getNumber("population").intValue();
                        AppConfig.seatStoreId = orders.getParseObject("storeId").getObjectId();
                        AppConfig.seatNumber = seatObj.getString("seatNumber");
                        seatText.setVisibility(View.VISIBLE);
                        seatText.setText(AppConfig.seatNumber);
                    } else e.printStackTrace();
                }
            });

        }

        // Uses the same seat-and-store test as the pay check in onClick.
        if (AppConfig.seatId != null && storeId != null && AppConfig.seatStoreId != null && AppConfig.seatStoreId.equals(storeId)) {
            seatText.setVisibility(View.VISIBLE);
            seatText.setText(AppConfig.seatNumber);
        }
    }

    @Override
    protected void initData() {
        dinersLayout.setOnClickListener(this);
        remarkLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
        invoiceLayout.setOnClickListener(this);

        // While a finger is down on the list, the ScrollView may not intercept, so drags scroll
        // the list; ACTION_UP hands control back. Returning false leaves the event to the list.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP){
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else scrollView.requestDisallowInterceptTouchEvent(true);

                return false;
            }
        });

        // The switch only shows or hides the invoice row; submitOrder reads the switch state
        // itself when saving.
        receiptSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    invoiceLayout.setVisibility(View.VISIBLE);
                } else invoiceLayout.setVisibility(View.GONE);
            }
        });

        // The two boxes mirror each other. Turning Alipay on sets WeChat off, and WeChat's
        // listener then sets Alipay on again. Alipay already holds that state, so no further
        // callback fires and the chain stops. Unchecking one box checks the other, so tapping
        // cannot leave both off.
        alipayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    wxCheck.setChecked(false);
                } else wxCheck.setChecked(true);
            }
        });

        wxCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    alipayCheck.setChecked(false);
                } else alipayCheck.setChecked(true);
            }
        });

        // This receiver handles the WeChat result and also the Alipay result, which is rebroadcast
        // under the same action with the codes "0", "-1" and "-2", and a failed payAgain call,
        // sent as "-1". Any result resets the cart, re-enables the button and opens OrderActivity
        // with the activities above it cleared.
        BroadcastHelper.getInstance(context).register("WXPayMessage", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BroadcastHelper.getInstance(context).sendBroadcast("initShopCart");
                payButton.setEnabled(true);
                payButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_red));
                // The code is read from the extra named String. A code other than 0, -1 or -2
                // shows no toast but still leads to OrderActivity.
                String resultCode = intent.getStringExtra("String");
                if (resultCode.equals("0")) ToastUtil.showSuccess("支付成功！");
                else if (resultCode.equals("-1")) ToastUtil.showError("支付失败！");
                else if (resultCode.equals("-2")) ToastUtil.showError("取消支付！");

                Intent orderIntent = new Intent(PayActivity.this, OrderActivity.class);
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
        // Also handles the dialog's cancel and confirm views, which showDinersDialog points at
        // this listener.
        switch (view.getId()){
            case R.id.ll_diners_num_pay:
                showDinersDialog();
                break;
            case R.id.ll_remark_pay:
                Intent remarkIntent = new Intent(this,RemarkActivity.class);
                startActivityForResult(remarkIntent, 1);
                break;
            case R.id.bt_pay:
                // Payment needs a scanned seat whose store matches this page's storeId. Otherwise
                // only a prompt is shown and the button stays enabled.
                if (AppConfig.seatId == null || storeId == null || AppConfig.seatStoreId == null || !AppConfig.seatStoreId.equals(storeId)) {
                    ToastUtil.showError("请扫描桌号二维码！");
                } else {
                    // The button stays disabled until a result arrives through the WXPayMessage
                    // broadcast, or until the bill number or the order fails to save.
                    payButton.setEnabled(false);
                    // The changed background marks the button as disabled; every re-enable
                    // restores bg_red.
                    payButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_red1));
                    // For a new order, the bill number comes from the cloud function
                    // getOrderBillno. A null payStatus creates the order and then pays. A
                    // payStatus equal to AppConfig.PAY_STATUS_AGAIN only pays, and any other value does
                    // nothing. An existing order pays with its saved billno.
                    if (orders == null) {
                        ParseCloud.callFunctionInBackground("getOrderBillno", new HashMap<>(), new FunctionCallback<Object>() {
                            @Override
                            public void done(Object object, ParseException e) {
                                if (e == null) {
                                    if (payStatus == null) {
                                        // String concatenation turns the cloud reply object into
                                        // the bill number.
                                        submitOrder(object + "");
                                    } else if (payStatus.equals(AppConfig.PAY_STATUS_AGAIN)) {
                                        payAgain(object+"");
                                    }
                                } else {
                                    // Here only a failed bill-number call re-enables the button;
                                    // the later steps report their own failures.
                                    CommonUtil.logError(PayActivity.class.getSimpleName(),e);
                                    ToastUtil.showError("提交失败！");
                                    payButton.setEnabled(true);
                                    payButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_red));
                                }
                            }
                        });
                    } else payAgain(orders.getString("billno"));
                }
                break;
            case R.id.ll_invoice_pay:
                Intent invoiceIntent = new Intent(this,InvoiceActivity.class);
                startActivityForResult(invoiceIntent, 2);
                break;
            case R.id.tv_cancel_diners:
                dinersDialog.dismiss();
                break;
            case R.id.tv_confirm_diners:
                // diners is already updated by the wheel listener as the selection moves, so
                // confirm only writes it to the label.
                dinersText.setText(diners + "人");
                dinersDialog.dismiss();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is handled. Request 1 is the remark page and request 2 the invoice
        // page, and each returns its text in an extra.
        if (resultCode == 1){
            switch (requestCode){
                case 1:
                    String remarkStr = data.getStringExtra("remark");
                    // An empty remark hides the view as INVISIBLE, which keeps its space in the
                    // layout.
                    if (remarkStr.length() == 0){
                        remarkText.setVisibility(View.INVISIBLE);
                    } else {
                        remarkText.setVisibility(View.VISIBLE);
                        remarkText.setText(remarkStr);
                    }
                    break;
                case 2:
                    String invoiceStr = data.getStringExtra("invoice");
                    if (invoiceStr.length() == 0){
                        invoiceText.setVisibility(View.INVISIBLE);
                    } else {
                        invoiceText.setVisibility(View.VISIBLE);
                        invoiceText.setText(invoiceStr);
                    }
                    break;
            }
        }
    }

    /**
     * Saves the order first, then one ordersInfo row per cart entry, then starts payment. If the
     * order fails to save, the pay button is enabled again. If the item batch fails, the order row
     * stays saved and no payment starts.
     */
    private void submitOrder(final String billNo) {
        // When neither box is checked, payType keeps whatever value it held before.
        if (alipayCheck.isChecked()) payType = "ALI_APP";
        else if (wxCheck.isChecked()) payType = "WX_APP";

        // The user pointer uses the userId saved in shared preferences, or an empty id if none is
        // stored.
        ParseObject userInfo = ParseObject.createWithoutData("_User", sharedPreferences.getString("userId", ""));
        ParseObject seatObj = ParseObject.createWithoutData("seat", AppConfig.seatId);
        final ParseObject orders = new ParseObject("order");
        orders.put("userId",userInfo);
        orders.put("storeId",storeInfo);
        // orders_total is the total from the cart's last entry, the same value shown on screen.
        orders.put("orders_total",shopCart.get(shopCart.size()-1).getTotalPrice());
        orders.put("ord_tatus", AppConfig.ORDER_STATUS_NEW);
        orders.put("remark",remarkText.getText());
        orders.put("local",true);
        orders.put("billno",billNo);
        // The receipt text is saved only while the switch is on. Otherwise isReceiptFlag keeps its
        // value from initViews, which is false for a new order.
        if (receiptSwitch.isChecked()){
            isReceiptFlag = true;
            orders.put("receipt",invoiceText.getText().toString().trim());
        }
        orders.put("isReceipt",isReceiptFlag);
        orders.put("seatId",seatObj);
        // Links to the main order only when one was passed in.
        if (mainOrder != null) orders.put("mainOrder", mainOrder);
        orders.put("payType",payType);
        orders.put("is_store",false);
        orders.put("population",diners);
        orders.put("ord_type", AppConfig.DELICACY_ORDER_TYPE);
        orders.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException throwable) {
                handleSaveResult(throwable);
            }
            private void handleSaveResult(ParseException e){
                if (e == null){
                    // The items are built inside the save callback because each one needs the
                    // objectId the order has just received.
                    List<ParseObject> productList = new ArrayList<>();
                    for (int i=0;i<shopCart.size();i++){
                        final ParseObject ordersInfo = new ParseObject("ordersInfo");
                        ParseObject recipeObj = ParseObject.createWithoutData("recipe", shopCart.get(i).getShopId());
                        ordersInfo.put("ordersId",ParseObject.createWithoutData("order",orders.getObjectId()));
                        ordersInfo.put("recipeId",recipeObj);
                        ordersInfo.put("recipe_count",shopCart.get(i).getShopNum());
                        // recipe_total is the count times the unit price, so 3 portions at 12 give
                        // 36.
                        ordersInfo.put("recipe_total",shopCart.get(i).getShopNum()*shopCart.get(i).getShopPrice());
                        productList.add(ordersInfo);
                    }

                    // All item rows go in one saveAllInBackground call, so payment starts only
                    // after the whole batch has saved.
                    ParseObject.saveAllInBackground(productList, new SaveCallback() {
                        @Override
                        public void done(ParseException throwable) {
                            handleBatchSaveResult(throwable);
                        }

                        private void handleBatchSaveResult(ParseException e) {
                            if (e == null){
                                // Pays with the same bill number that was stored on the order.
                                payAgain(billNo);
                            } else ToastUtil.showError("提交失败！");

                        }
                    });

                } else {
                    ToastUtil.showError("提交失败！");
                    payButton.setEnabled(true);
                    payButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_red));
                }
            }
        });
    }

    /**
     * Sends the bill number, pay type, store and each cart entry's id and count to the cloud
     * function payAgain. The result is handed to Alipay as a string, or read for WeChat by key.
     * A failed call is reported as a failed payment.
     */
    private void payAgain(String billNo){
        if (alipayCheck.isChecked()) payType = "ALI_APP";
        else if (wxCheck.isChecked()) payType = "WX_APP";

        // Each cart entry becomes a map of objectId and num; a cart of two dishes with counts 2
        // and 1 yields two maps.
        List<Map<String,Object>> orderInfo = new ArrayList<>();
        for (int i = 0; i<shopCart.size(); i++){
            Map<String,Object> orderInfoMap = new HashMap<>();
            orderInfoMap.put("objectId",shopCart.get(i).getShopId());
            orderInfoMap.put("num",shopCart.get(i).getShopNum());
            orderInfo.add(orderInfoMap);
        }

        Map<String,Object> params = new HashMap<>();
        params.put("billno",billNo);
        params.put("payType",payType);
        params.put("storeName",storeInfo.getString("name"));
        params.put("storeId",storeInfo.getObjectId());
        // priceType, device and qrcode are fixed values for this page.
        params.put("priceType","delicacy");
        params.put("orderInfo",orderInfo);
        params.put("device","ANDROID");
        params.put("qrcode","false");
        ParseCloud.callFunctionInBackground("payAgain", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, ParseException e) {
                // A null reply is treated as a failure, just like an exception.
                if (e == null && result != null){
                    if (payType.equals("ALI_APP")){
                        // payV2 blocks while Alipay runs, so it is called on a new thread. Its
                        // outcome is rebroadcast as a WXPayMessage code instead of touching views
                        // from that thread.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(PayActivity.this);
                                Map<String,String> resultPay = alipay.payV2(String.valueOf(result), true);
                                PayResult payResult = new PayResult(resultPay);
                                String resultStatus = payResult.getResultStatus();

                                // Status 9000 maps to code 0 and 6001 to -2; any other status maps
                                // to -1.
                                if (TextUtils.equals(resultStatus, "9000")) BroadcastHelper.getInstance(context).sendBroadcast("WXPayMessage", "0");
                                else if (TextUtils.equals(resultStatus, "6001")) BroadcastHelper.getInstance(context).sendBroadcast("WXPayMessage", "-2");
                                else BroadcastHelper.getInstance(context).sendBroadcast("WXPayMessage", "-1");

                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else if (payType.equals("WX_APP")){
                        // For WeChat, the reply is parsed as JSON and each PayReq field is copied
                        // from its key. The outcome arrives later through the WXPayMessage
                        // broadcast.
                        JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(String.valueOf(result));
                        PayReq req = new PayReq();
                        req.appId			= jsonObject.getString("appid");
                        req.partnerId		= jsonObject.getString("partnerid");
                        req.prepayId		= jsonObject.getString("prepayid");
                        req.nonceStr		= jsonObject.getString("noncestr");
                        req.timeStamp		= jsonObject.getString("timestamp");
                        req.packageValue	= jsonObject.getString("package");
                        req.sign			= jsonObject.getString("sign");
                        req.extData			= "app data";
                        wxApi.sendReq(req);
                    }

                } else {
                    CommonUtil.logError(PayActivity.class.getSimpleName(),e);
                    // Broadcasting -1 lets the receiver re-enable the button and move on to
                    // OrderActivity, as for any failed payment.
                    BroadcastHelper.getInstance(context).sendBroadcast("WXPayMessage", "-1");
                }
            }
        });

    }

    /**
     * 选择就餐人数
     */
    private void showDinersDialog() {
        // A new dialog is built each time it opens, and the wheel's selection is set to index 0
        // whatever diners currently holds.
        dinersDialog = new Dialog(this, R.style.cartdialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.popup_diners, null);
        Wheelview dinersWheelview = (Wheelview) dialogView.findViewById(R.id.main_wv);
        TextView dinersCancel = (TextView) dialogView.findViewById(R.id.tv_cancel_diners);
        TextView dinersConfirm = (TextView) dialogView.findViewById(R.id.tv_confirm_diners);
        dinersWheelview.setOffset(2);
        dinersWheelview.setItems(dinersNumbers);
        dinersWheelview.setSeletion(0);
        dinersWheelview.setOnWheelViewListener(new Wheelview.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Converts the selected string back into a count; the wheel's items are
                // dinersNumbers.
                diners = Integer.parseInt(item);
            }
        } );
        dinersCancel.setOnClickListener(this);
        dinersConfirm.setOnClickListener(this);
        dinersDialog.setContentView(dialogView);
        Window window = dinersDialog.getWindow();
        dinersDialog.setCanceledOnTouchOutside(true);
        dinersDialog.setCancelable(true);
        // Window attributes are applied after show: full width, content height, docked at the
        // bottom with the BottomDialog animation, and the background dimmed to half.
        dinersDialog.show();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.BottomDialog;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An IllegalArgumentException from unregistering is printed rather than thrown out of
        // onDestroy.
        try{ BroadcastHelper.getInstance(context).unregister("WXPayMessage");
        }catch(IllegalArgumentException e){e.printStackTrace();}
    }
}
