/*
 * Shows the current user's orders in two tabbed list pages, "delicacy" and takeout, loaded from
 * Parse five orders at a time. Each load runs two queries. The first finds the user's "order" rows
 * of one type, newest first. The second finds the "ordersInfo" rows that point at those orders and
 * groups them by parent order into OrderBundle items, each with a deadline. The items are then
 * sorted and the adapter is told to redraw. Refresh and onResume reset the page counters and item
 * lists before reloading, while load-more appends the next page. A cancel goes from the adapter
 * callback to OrderCancelActivity, and its result starts either a cloud refund or a cancel request
 * sent to the store through RongIM.
 */
package com.ts.hongmenyan.user.order.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.androidkun.xtablayout.XTabLayout;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.activity.MainActivity;
import com.ts.hongmenyan.user.im.message.HmyMessage;
import com.ts.hongmenyan.user.order.adapter.OrderAdapter;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.ToastUtil;
import com.ts.hongmenyan.user.util.ViewPagerAdapter;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the cancel listener for both adapters, so a cancel tapped in either list reaches
 * onCancel here.
 */
public class OrderActivity extends BaseActivity implements OrderAdapter.OnCancelListener{
    private ViewPager viewPager;
    private List<String> tabTitles;
    private XTabLayout orderTabs;
    private ViewPagerAdapter pagerAdapter;
    private ArrayList<View> pageViews;
    private View delicacyView;
    private View takeoutView;
    private ListView delicacyListView;
    private OrderAdapter delicacyAdapter;
    private ListView takeoutListView;
    private OrderAdapter takeoutAdapter;
    private LinearLayout delicacyNoDataView;
    private LinearLayout takeoutNoDataView;
    RefreshLayout delicacyRefreshLayout;
    RefreshLayout takeoutRefreshLayout;
    /*当前是第几页的数据*/
    int delicacyPage=0;
    /**
     * Each counter holds how many pages have been loaded and is used as the skip multiplier: at 0
     * the query skips 0 rows, and after one successful page it skips 5.
     */
    int takeoutPage=0;
    private ArrayList<ParseObject> delicacyOrders=new ArrayList<>();
    private ArrayList<ParseObject> takeoutOrders=new ArrayList<>();
    private ArrayList<ParseObject> pendingOrders=new ArrayList<>();
    /*当前界面的列表入口数据*/
    private ArrayList<OrderBundle> delicacyItems=new ArrayList<>();
    private ArrayList<OrderBundle> takeoutItems=new ArrayList<>();

    /**
     * One shared comparator sorts both item lists after each page is added.
     */
    OrderDateComparator orderComparator = OrderDateComparator.getInstance();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order;
    }

    @Override
    protected void initViews() {
        setTitleText("我的订单");
        viewPager=findViewById(R.id.vp_order_status);
        orderTabs=findViewById(R.id.tab_status);
        LayoutInflater inflater=getLayoutInflater();
        // Both pages inflate the same vp_cate layout, so their child ids repeat and each lookup
        // must go through its own page root.
        delicacyView=inflater.inflate(R.layout.vp_cate, null);
        takeoutView=inflater.inflate(R.layout.vp_cate, null);
        delicacyListView=delicacyView.findViewById(R.id.listView);
        delicacyNoDataView=delicacyView.findViewById(R.id.vp_cate_ll_no_data);
        takeoutListView=takeoutView.findViewById(R.id.listView);
        takeoutNoDataView=takeoutView.findViewById(R.id.vp_cate_ll_no_data);
        delicacyRefreshLayout=delicacyView.findViewById(R.id.sl_cate);
        takeoutRefreshLayout=takeoutView.findViewById(R.id.sl_cate);
        // The order of pageViews sets the page order and must match the order of tabTitles in
        // initListeners: delicacy first, takeout second.
        pageViews=new ArrayList<>();
        pageViews.add(delicacyView);
        pageViews.add(takeoutView);
    }

    @Override
    protected void initData() {
        delicacyRefreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The refresh animation is closed after a fixed one-second delay, whether or not
                // the load has finished. The page and items are reset before loading so the first
                // page replaces the list instead of being appended to it.
                delicacyRefreshLayout.finishRefresh(1000);
                delicacyRefreshLayout.resetNoMoreData();
                delicacyPage=0;
                delicacyOrders.clear();
                delicacyItems.clear();
                loadDelicacyOrders();
            }
        });
        // With auto load-more off, the next page loads only on an explicit pull-up.
        delicacyRefreshLayout.setEnableAutoLoadMore(false);
        delicacyRefreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more keeps delicacyPage and delicacyItems, so the call skips the pages
                // already shown and adds the new page to the end.
                delicacyOrders.clear();
                loadDelicacyOrders();
                delicacyRefreshLayout.finishLoadMore(1000);
            }
        });
        takeoutRefreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // Same reset-then-reload steps as the delicacy refresh, but on the takeout counter
                // and lists.
                takeoutRefreshLayout.finishRefresh(1000);
                takeoutRefreshLayout.resetNoMoreData();
                takeoutPage=0;
                takeoutItems.clear();
                pendingOrders.clear();
                takeoutOrders.clear();
                loadTakeoutOrders();
            }
        });
        takeoutRefreshLayout.setEnableAutoLoadMore(false);
        takeoutRefreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                takeoutOrders.clear();
                loadTakeoutOrders();
                takeoutRefreshLayout.finishLoadMore(1000);
            }
        });
    }

    @Override
    protected void initListeners() {
        // Titles are added in the same order as pageViews so each tab names its page.
        tabTitles=new ArrayList<>();
        tabTitles.add("美食");
        tabTitles.add("外卖");
        for (int i=0;i<tabTitles.size();i++){
            orderTabs.addTab(orderTabs.newTab().setText(tabTitles.get(i)));
        }
        pagerAdapter=new ViewPagerAdapter(pageViews,tabTitles);
        viewPager.setAdapter(pagerAdapter);
        orderTabs.setupWithViewPager(viewPager);
        // The type strings "delicacy" and "snack" and the activity as listener are passed into
        // each adapter along with its shared item list and ListView.
        delicacyAdapter=new OrderAdapter(context,delicacyItems,R.layout.item_order,"delicacy",this,delicacyListView);
        delicacyListView.setAdapter(delicacyAdapter);
        takeoutAdapter=new OrderAdapter(context,takeoutItems,R.layout.item_order,"snack",this,takeoutListView);
        takeoutListView.setAdapter(takeoutAdapter);
    }

    /**
     * Step one fetches only objectIds of up to five takeout orders, skipping takeoutPage*5. Step
     * two, in the callback, loads the detail rows for those orders with their nested pointers
     * included, so the fields can be read without further fetches.
     */
    private void loadTakeoutOrders(){
        final ParseQuery<ParseObject> ordersInfoQuery=new ParseQuery<>("ordersInfo");
        //通过订单查询订单详情
        ParseQuery<ParseObject> orderQuery=new ParseQuery<>("order");
        orderQuery.whereEqualTo("userId", ParseUser.getCurrentUser());
        orderQuery.whereEqualTo("ord_type", AppConfig.TAKEOUT_ORDER_TYPE);
        orderQuery.addDescendingOrder("createdAt");
        //设置本次查询数量
        orderQuery.setLimit(5);
        //设置跳过多少条
        orderQuery.setSkip(takeoutPage*5);
        //只把需要的字段提取出来
        orderQuery.selectKeys(Arrays.asList("objectId"));
        orderQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if(e==null&&list!=null&&list.size()>0){
                    // Fewer than five orders means this is the last page, so the no-more-data
                    // footer is shown but the rows are still processed. An error or an empty
                    // result goes to the else branch, which shows the empty view only on page 0.
                    if(list.size()<5){
                        takeoutRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    takeoutNoDataView.setVisibility(View.GONE);
                    // Matches the detail rows whose ordersId pointer is one of the orders just
                    // found.
                    ordersInfoQuery.whereContainedIn("ordersId", list);
                    ordersInfoQuery.include("recipeId");
                    ordersInfoQuery.include("ordersId");
                    ordersInfoQuery.include("ordersId.ord_tatus");
                    ordersInfoQuery.include("ordersId.storeId");
                    ordersInfoQuery.include("ordersId.storeId.store_Infos");
                    ordersInfoQuery.include("ordersId.storeId.open_status");
                    ordersInfoQuery.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> list, ParseException e) {
                            if(e==null&&list!=null&&list.size()>0){
                                long now=System.currentTimeMillis();
                                // Groups rows by parent order. For each row i, a backward scan
                                // from the end down to i+1 moves rows with the same order into
                                // infoList and removes them. Scanning backwards keeps the indices
                                // still to visit valid. For rows [A1,B1,A2], i=0 collects A2 and
                                // leaves [A1,B1], so the result is A:[A1,A2] and B:[B1].
                                for (int i=0;i<list.size();i++){
                                    ParseObject ordersInfo=list.get(i);
                                    ArrayList<ParseObject> infoList=new ArrayList<>();
                                    infoList.add(ordersInfo);
                                    ParseObject orders=ordersInfo.getParseObject("ordersId");
                                    for (int j=list.size()-1;j>i;j--){
                                        ParseObject info=list.get(j);
                                        ParseObject rowOrder=info.getParseObject("ordersId");
                                        if(rowOrder.getObjectId().equals(orders.getObjectId())&&!ordersInfo.getObjectId().equals(info.getObjectId())){
                                            infoList.add(info);
                                            list.remove(j);
                                        }
                                    }
                                    // Only the first row of each group sets the deadline. diff is
                                    // the row's nowDate minus the order's creation time, and the
                                    // deadline is now + intervalMillis - diff. For example, with
                                    // intervalMillis 900000 and diff 300000, the deadline is now +
                                    // 600000 ms.
                                    long diff=ordersInfo.getLong("nowDate")-orders.getCreatedAt().getTime();
                                    long timeout=AppConfig.intervalMillis-diff+now;
                                    OrderBundle item=new OrderBundle(orders,infoList,timeout);
                                    takeoutItems.add(item);
                                }
                                // The page advances only when the detail query returns rows. If it
                                // fails or returns nothing, the next load asks for the same skip
                                // again.
                                takeoutPage++;
                                // The whole accumulated list is re-sorted, so items from a new
                                // page can fall among earlier ones.
                                Collections.sort(takeoutItems,orderComparator);
                                takeoutAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }else{
                    if(takeoutPage==0){
                        takeoutNoDataView.setVisibility(View.VISIBLE);
                    }
                    takeoutRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }

    private void loadDelicacyOrders(){
        // The loading dialog is dismissed on every path of both callbacks below: no orders, failed
        // detail query, or success.
        loadingDialog.showLoading("正在加载");
        final ParseQuery<ParseObject> ordersInfoQuery=new ParseQuery<>("ordersInfo");
        //通过订单查询订单详情
        ParseQuery<ParseObject> orderQuery=new ParseQuery<>("order");
        orderQuery.whereEqualTo("userId", ParseUser.getCurrentUser());
        orderQuery.whereEqualTo("ord_type", AppConfig.DELICACY_ORDER_TYPE);
        orderQuery.addDescendingOrder("createdAt");
        //设置本次查询数量
        orderQuery.setLimit(5);
        //设置跳过多少条
        orderQuery.setSkip(delicacyPage*5);
        //只把需要的字段提取出来
        orderQuery.selectKeys(Arrays.asList("objectId"));
        orderQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if(e==null&&list!=null&&list.size()>0){
                    if(list.size()<5){
                        delicacyRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    delicacyNoDataView.setVisibility(View.GONE);
                    ordersInfoQuery.whereContainedIn("ordersId", list);
                    ordersInfoQuery.include("recipeId");
                    ordersInfoQuery.include("ordersId");
                    ordersInfoQuery.include("ordersId.ord_tatus");
                    ordersInfoQuery.include("ordersId.storeId");
                    ordersInfoQuery.include("ordersId.storeId.store_Infos");
                    ordersInfoQuery.include("ordersId.storeId.open_status");
                    ordersInfoQuery.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> list, ParseException e) {
                            if (e==null&&list!=null&&list.size() > 0) {
                                long now=System.currentTimeMillis();
                                for (int i=0;i<list.size();i++){
                                    ParseObject ordersInfo=list.get(i);
                                    ArrayList<ParseObject> infoList=new ArrayList<>();
                                    infoList.add(ordersInfo);
                                    ParseObject orders=ordersInfo.getParseObject("ordersId");
                                    for (int j=list.size()-1;j>i;j--){
                                        ParseObject info=list.get(j);
                                        ParseObject rowOrder=info.getParseObject("ordersId");
                                        if(rowOrder.getObjectId().equals(orders.getObjectId())&&!ordersInfo.getObjectId().equals(info.getObjectId()) ){
                                            infoList.add(info);
                                            list.remove(j);
                                        }
                                    }
                                    long diff=ordersInfo.getLong("nowDate")-orders.getCreatedAt().getTime();
                                    long timeout=AppConfig.intervalMillis-diff+now;
                                    OrderBundle item=new OrderBundle(orders,infoList,timeout);
                                    delicacyItems.add(item);
                                }
                                delicacyPage++;
                                Collections.sort(delicacyItems,orderComparator);
                                loadingDialog.dismiss();
                                delicacyAdapter.notifyDataSetChanged();
                            }else{
                                loadingDialog.dismiss();
                            }
                        }
                    });
                }else{
                    loadingDialog.dismiss();
                    if(delicacyPage==0){
                        delicacyNoDataView.setVisibility(View.VISIBLE);
                    }
                    delicacyRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Before closing, the main screen is switched to its home tab when its instance exists.
        if(MainActivity.getInstance()!=null) {
            MainActivity.getInstance().selectHomeTab();
        }
        super.onBackPressed();
    }

    @Override
    public void onHeadLeftButtonClick(View v) {
        if(MainActivity.getInstance()!=null) {
            MainActivity.getInstance().selectHomeTab();
        }
        super.onHeadLeftButtonClick(v);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume resets both tabs and reloads from page 0. The item lists are cleared before
        // the loads start so the reloaded pages are not added after the old ones.
        delicacyPage=0;
        takeoutPage=0;
        delicacyOrders.clear();
        takeoutItems.clear();
        pendingOrders.clear();
        delicacyItems.clear();
        takeoutOrders.clear();
        loadDelicacyOrders();
        loadTakeoutOrders();
        // These page names must match the onPageEnd calls in onPause so each analytics session is
        // closed.
        MobclickAgent.onPageStart("vp_cate");
        MobclickAgent.onPageStart("vp_takeout_order");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("vp_cate");
        MobclickAgent.onPageEnd("vp_takeout_order");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the adapters' countdowns when the screen is destroyed. The null checks cover a
        // destroy that happens before initListeners has built the adapters.
        if(delicacyAdapter!=null){
            delicacyAdapter.cancelCountDowns();
        }
        if(takeoutAdapter!=null){
            takeoutAdapter.cancelCountDowns();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 2 is handled, and requestCode is not checked. With that code, data must
        // be non-null and carry the "message" and "parseObject" extras.
        if(resultCode==2){
            cancelOrder(data.getStringExtra("message"),data.getParcelableExtra("parseObject"));
        }
    }

    @Override
    public void onCancel(ParseObject orders, int position, final String type) {
        // The order is passed as a parcelable extra, and the screen's result comes back through
        // onActivityResult with request code 2.
        Intent intent=new Intent(OrderActivity.this,OrderCancelActivity.class);
        intent.putExtra("parseObject",orders);
        startActivityForResult(intent, 2);
    }

    //取消订单和并且退款
    private void cancelOrder(final String msg,final ParseObject orders){
        // When the order has no payType, "ALI_APP" is sent in its place.
        String payType=orders.getString("payType")!=null?orders.getString("payType"): "ALI_APP";
        // The ord_tatus pointer must be present, because its objectId picks the branch. A status
        // matching neither constant does nothing.
        ParseObject status=orders.getParseObject("ord_tatus");
        if(status.getObjectId().equals(AppConfig.REFUND_STATUS)){
            //调用云函数执行实际退款
            Map<String,String> param=new HashMap<>();
            param.put("tradeNO",orders.getString("billno"));
            param.put("orderId",orders.getObjectId());
            param.put("message",msg);
            param.put("payType",payType);
            param.put("option","user");
            // The cancel is reported as successful only when there is no exception and the cloud
            // function returns true. Anything else shows the failure toast.
            ParseCloud.callFunctionInBackground("tradeRefund", param, new FunctionCallback<Boolean>() {
                @Override
                public void done(Boolean result, ParseException e) {
                    if(e==null&&result){
                        ToastUtil.showSuccess("取消订单成功！");
                    }else{
                        ToastUtil.showError("取消订单失败！");
                    }
                }
            });
        }else if(status.getObjectId().equals(AppConfig.CANCEL_REQUEST_STATUS)){
            //发送取消请求给店铺
            String price= String.valueOf(orders.getNumber("orders_total").doubleValue());
            // The store's objectId is used as the target of the private RongIM conversation.
            String targetId=orders.getParseObject("storeId").getObjectId();
            JSONObject object=new JSONObject();
            object.put("orderId",orders.getObjectId());
            object.put("orderType",orders.getParseObject("ord_type").getObjectId());
            object.put("message",msg);
            object.put("price",price);
            // The message carries the tag "cancelOrder" with the order id, order type id, reason
            // and price as a JSON string.
            HmyMessage sm= HmyMessage.obtain("cancelOrder",object.toJSONString());
            Message myMessage= Message.obtain(targetId, Conversation.ConversationType.PRIVATE,sm);
            // Push content and push data are passed as null. The user is told only the final
            // outcome, in onSuccess or onError.
            RongIM.getInstance().sendMessage(myMessage, null, null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {
                    //消息成功存到本地数据库的回调
                }

                @Override
                public void onSuccess(Message message) {
                    //消息发送成功的回调
                    ToastUtil.showSuccess("请求发送成功！");
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    //消息发送失败的回调
                    ToastUtil.showError("请求发送失败！");
                }
            });
        }
    }

}
