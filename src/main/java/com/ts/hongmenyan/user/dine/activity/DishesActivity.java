/*
 * Runs a store's ordering screen with four pager pages: the menu with category tabs and a cart
 * bar, appraisals, store events, and store details. The menu, appraisals and events are loaded
 * from Parse in the background, and appraisals and events are paged with skip counters. Add and
 * reduce taps from RecipeAdapter change the row counts in menuItems and the per-category counters,
 * then rebuild the static shopCart through updateCart, which also recomputes the totals and the
 * snack minimum-order button. In multi-person mode each change is sent to a chat room, and
 * messageHandler applies other users' changes through addShopItem and removeShopItem. The cart
 * totals are also written into CartDialog and GoodsInfoActivity views whenever those static views
 * exist, so all three stay in step.
 */
package com.ts.hongmenyan.user.dine.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.androidkun.xtablayout.XTabLayout;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SubscriptionHandling;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ts.hongmenyan.user.App;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.dine.adapter.EventAdapter;
import com.ts.hongmenyan.user.dine.adapter.FlyingIconView;
import com.ts.hongmenyan.user.dine.adapter.MerchantAdapter;
import com.ts.hongmenyan.user.dine.adapter.OrderAppraiseAdapter;
import com.ts.hongmenyan.user.dine.adapter.RecipeAdapter;
import com.ts.hongmenyan.user.dine.adapter.ServiceAdapter;
import com.ts.hongmenyan.user.dine.cart.CartItem;
import com.ts.hongmenyan.user.dine.cart.RecipeCount;
import com.ts.hongmenyan.user.dine.ui.CartDialog;
import com.ts.hongmenyan.user.dine.ui.FouceTextView;
import com.ts.hongmenyan.user.dine.ui.ItemQuantity;
import com.ts.hongmenyan.user.im.activity.SelectFriendsActivity;
import com.ts.hongmenyan.user.im.common.broadcast.BroadcastHelper;
import com.ts.hongmenyan.user.im.message.BeginDishesMessage;
import com.ts.hongmenyan.user.im.message.DishesMessage;
import com.ts.hongmenyan.user.im.message.HmyMessage;
import com.ts.hongmenyan.user.order.activity.OrderBundle;
import com.ts.hongmenyan.user.order.activity.OrderDateComparator;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.LiveQueryClient;
import com.ts.hongmenyan.user.util.UserIdComparator;
import com.ts.hongmenyan.user.util.OssUploader;
import com.ts.hongmenyan.user.util.SortIndexComparator;
import com.ts.hongmenyan.user.util.ToastUtil;
import com.ts.hongmenyan.user.util.ViewPagerAdapter;
import com.ts.hongmenyan.user.util.snap.LinearLayoutInfo;
import com.ts.hongmenyan.user.util.snap.SnapHelper;
import com.ts.hongmenyan.user.widget.StoreClosedDialog;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.song.videoplayer.DemoQSVideoView;

import q.rorbin.verticaltablayout.VerticalTabLayout;

/**
 * Acts as the pager's page listener, so it can pause video when the page changes, and as
 * RecipeAdapter's row listener, which feeds onAdd, onReduce and onImageClick. It also listens for
 * CartDialog closing, and acts as the SnapHelper listener that plays or releases video in the
 * store-detail list items.
 */
@SuppressWarnings({"deprecation", "unchecked"})
public class DishesActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, RecipeAdapter.RecipeActionListener, CartDialog.CloseListener, SnapHelper.SnapListener {

    // Static handle to the live screen, set in initViews each time the screen is created.
    // messageHandler uses it to finish the screen from case 2, which is where it has no other
    // reference to the activity.
    public static Activity dishesActivity;

    //-------------------------菜单的变量-示例分类和菜单的item分开-----------------------------------
    private ViewPager viewPager;
    private XTabLayout pageTabLayout;
    // The four pager pages are inflated in initViews. Their order in pageViews must match
    // tabTitles: menu, appraisals, activities, store info.
    private View menuPage, merchantPage, activityPage, appraisePage;
    // Public static so that code outside the instance can reach these list views. menuListView is
    // passed to refreshItemAt whenever a menu row's count changes.
    public static ListView menuListView, eventListView, appraiseListView;
    private EventAdapter eventAdapter;
    private OrderAppraiseAdapter appraiseAdapter;
    private ArrayList<View> pageViews;
    private ViewPagerAdapter pagerAdapter;

    //左侧菜单变量
    public static RecipeAdapter menuAdapter;
    private VerticalTabLayout categoryTabLayout;
    // Cart bar views, static and rewritten by updateCart, addShopItem, removeShopItem and the
    // initShopCart reset broadcast.
    public static TextView cartTotalPriceText, submitText, cartCountText, cartSubTitleText;
    private RelativeLayout shopCartLayout, cartBarLayout;
    private ImageView cartImage, voiceImage;
    // Item counter per menu category, keyed by the category objectId and built in loadMenu. onAdd
    // and onReduce move the counter up or down by one, and the reset broadcast sets every counter
    // to 0.
    private Map<String, ItemQuantity> categoryCounters = new HashMap<>();
    // True when the intent extra "dishes" is set. It blocks back navigation, routes checkout
    // through startMultiPersonPay, disables the invite entry, and makes every cart change be sent
    // to the chat room.
    private boolean multiPersonDishes = false;
    // Titles of the pager tabs, in the same order as the pages added to pageViews in initViews.
    private final List<String> tabTitles = Arrays.asList("菜单", "评价", "活动", "餐厅信息");
    // One RecipeCount per distinct category, namely the first menu item of each. Position j in
    // this list is the tab at index j in categoryTabLayout, which is how scrolling and tab taps
    // map onto each other.
    private List<RecipeCount> categories = new ArrayList<>();
    private LinearLayout menuNoDataLayout, appraiseNoDataLayout, activityNoDataLayout;
    private DishesMessage dishesMessage;

    //参数
    private String type, statusEn, statusCn, roomId, inviteUserId;
    private ParseObject menuType, storeInfo, mainOrder;
    private PopupWindow popupWindow;
    private List<ParseObject> events = new ArrayList<>();
    private List<OrderBundle> appraises = new ArrayList<>();
    private List<ParseObject> shopObjects = new ArrayList<>();
    private List<ParseObject> userObjects = new ArrayList<>();
    // Number of records already fetched, passed to setSkip for the next page. appraiseSkip counts
    // storeScore rows, not the grouped bundles.
    private int activitySkip = 0, appraiseSkip = 0;
    private RecyclerView merchantRecyclerView;
    private MerchantAdapter merchantAdapter;
    // Chat-room participants as key-value ParseObjects holding userId and remark, filled by
    // addMember. messageHandler checks it to decide whether a sender is new.
    public static List<ParseObject> members = new ArrayList<>();
    private RefreshLayout activityRefreshLayout, appraiseRefreshLayout;
    private CartDialog cartDialog;
    BeginDishesMessage beginDishesMessage;
    // For snack orders, servicePrice is the minimum cart total before checkout is enabled.
    // deliveryPrice only appears in the subtitle text. Both default to 0 when the extras are
    // absent.
    private double servicePrice, deliveryPrice;
    private ServiceAdapter serviceAdapter;
    // The live menu query of this screen, unsubscribed in onDestroy.
    private ParseQuery<ParseObject> liveMenuQuery;

    // One CartItem per (user, dish) line. Every line also carries the cart-wide total count and
    // total price, which updateCart rewrites on all lines.
    public static List<CartItem> shopCart = new ArrayList<CartItem>();
    // One RecipeCount per menu row. Its count is the current user's quantity of that dish, and its
    // index equals the list row position used by onAdd, onReduce and onImageClick.
    public static ArrayList<RecipeCount> menuItems = new ArrayList<>();
    // Created in initListeners around the store-detail RecyclerView and driven by that list's
    // scroll listener in initData.
    public static SnapHelper dishesScrollHelper;
    // The signed-in user, read again by each new screen (initViews).
    static ParseUser currentUser = ParseUser.getCurrentUser();
    // Last scroll state of the menu list. It breaks the feedback loop between the list and the
    // category tabs: scrolling selects tabs only while the list is moving, and tab selection
    // scrolls the list only while it is idle.
    private int scrollState = 0;
    private FouceTextView informTextView;

    OrderDateComparator appraiseComparator = OrderDateComparator.getInstance();
    // Set to false when the store status is neither "opening" nor "open". It is then handed to
    // RecipeAdapter and to GoodsInfoActivity.
    private boolean isOpen = true;

    //处理多人点餐的聊天室消息
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper so chat messages can update views directly. A what of 0 carries
        // a dish change in a chat Message held in obj, and a what of 2 carries a begin-dishes
        // message. Any other value is ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Unpacks a dish change sent by another participant's sendInviteMessage. In that
                // message shopCount is the sender's new quantity of the dish, and it is passed on
                // as the line quantity.
                case 0: {
                    DishesMessage content = (DishesMessage) ((io.rong.imlib.model.Message) msg.obj).getContent();
                    String userId = content.getUserId();
                    String shopId = content.getShopId();
                    String shopName = content.getShopName();
                    double shopPrice = content.getShopPrice();
                    String shopUrl = content.getShopUrl();
                    String messageType = content.getType();
                    int shopCount = content.getShopCount();
                    int totalCount = content.getTotalCount();
                    double totalPrice = content.getTotalPrice();
                    // Only the exact type "add" adds. Every other type, including the "reduce"
                    // that updateCart sends, goes through removeShopItem, which overwrites or
                    // drops the sender's line.
                    if (messageType.equals("add")) {
                        addShopItem(userId, shopId, shopName, shopCount, shopPrice, shopUrl, totalCount, totalPrice);
                    } else {
                        removeShopItem(userId, shopId, shopName, shopCount, shopPrice, shopUrl, totalCount, totalPrice);
                    }
                    //新成员加入成员列表
                    boolean isNewMember = true;
                    // Linear scan of members by userId. Only an id not found there triggers
                    // addMember, which looks up the display name in the background.
                    for (int i = 0; i < members.size(); i++) {
                        if (userId.equals(members.get(i).getString("userId"))) {
                            isNewMember = false;
                            break;
                        }
                    }
                    if (isNewMember) {
                        addMember(userId);
                    }
                    break;
                }
                case 2:
                    // A BeginDishesMessage with join set to false is what startMultiPersonPay
                    // sends when the paying user starts checkout. Receiving it closes this
                    // ordering screen.
                    if (!((BeginDishesMessage) ((io.rong.imlib.model.Message) msg.obj).getContent()).getJoin()) {
                        dishesActivity.finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // Video view of the store-detail item that currently has focus, set in onItemFocused. It is
    // paused in onStop and on page changes, and it gets the first chance to handle the back key.
    DemoQSVideoView videoView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dishes;
    }

    @Override
    protected void initViews() {
        setTitleText("开始点菜");
        moreImage.setVisibility(View.VISIBLE);

        // The handler is published under the "DishesActivity" key in App.handlers, and the
        // static instance lets case 2 finish this screen.
        dishesActivity = this;
        currentUser = ParseUser.getCurrentUser();
        App.handlers.put("DishesActivity", messageHandler);
        // shopCart and menuItems are static, so they survive a previous instance of this screen.
        // They are emptied here so each new screen starts with an empty cart and an empty menu
        // that loadMenu fills.
        shopCart.clear();
        menuItems.clear();
        for (int i = 0; i < menuItems.size(); i++) {
            menuItems.get(i).setCount(0);
        }
        multiPersonDishes = getIntent().getBooleanExtra("dishes", false);
        inviteUserId = getIntent().getStringExtra("inviteUser");
        storeInfo = getIntent().getParcelableExtra("storeInfo");
        type = getIntent().getStringExtra("type");
        statusEn = getIntent().getStringExtra("status_en");
        statusCn = getIntent().getStringExtra("status_cn");
        roomId = getIntent().getStringExtra("roomId");
        // Missing price extras read as 0. For a snack store with servicePrice 0, any cart total
        // passes the ">= servicePrice" check, so checkout is enabled as soon as updateCart runs.
        servicePrice = getIntent().getDoubleExtra("service_price", 0);
        deliveryPrice = getIntent().getDoubleExtra("delivery_price", 0);
        // The parent order is passed on to the payment screens only when it is present.
        mainOrder = getIntent().getParcelableExtra("mainOrderId");

        //初始化跑马灯控件视图
        viewPager = (ViewPager) findViewById(R.id.dishes_vp_dishes);
        informTextView = (FouceTextView) findViewById(R.id.dishes_tv_inform);
        voiceImage = (ImageView) findViewById(R.id.dishes_iv_vioce);
        informTextView.setScrollMode(1);
        LayoutInflater mInflater = getLayoutInflater();
        pageTabLayout = (XTabLayout) findViewById(R.id.dishes_tab_dishes);
        //加载各页视图
        menuPage = mInflater.inflate(R.layout.vp_menu, null);
        merchantPage = mInflater.inflate(R.layout.vp_merchant, null);
        activityPage = mInflater.inflate(R.layout.dishes_vp_activitys, null);
        appraisePage = mInflater.inflate(R.layout.dishes_vp_appraises, null);
        menuListView = (ListView) menuPage.findViewById(R.id.lv_menu);  //右侧菜单
        menuNoDataLayout = (LinearLayout) menuPage.findViewById(R.id.dine_restaurant_ll_no_data);
        categoryTabLayout = (VerticalTabLayout) menuPage.findViewById(R.id.tablayout); //左侧分类
        shopCartLayout = (RelativeLayout) menuPage.findViewById(R.id.rl_shopCart);
        cartCountText = (TextView) menuPage.findViewById(R.id.tv_num); // 购物车数量
        cartImage = (ImageView) menuPage.findViewById(R.id.iv_cart);
        cartTotalPriceText = (TextView) menuPage.findViewById(R.id.tv_total_price); // 底部的总价
        cartSubTitleText = (TextView) menuPage.findViewById(R.id.tv_total_subTitle);
        cartBarLayout = (RelativeLayout) menuPage.findViewById(R.id.rl_shopCart);
        submitText = (TextView) menuPage.findViewById(R.id.tv_submit); // 提交按钮
        //根据类型选择菜单类型
        if (type.equals("delicacy")) {
            menuType = AppConfig.delicacyMenuType;
        } else if (type.equals("snack")) {
            menuType = AppConfig.snackMenuType;
            cartSubTitleText.setVisibility(View.VISIBLE);
            cartSubTitleText.setText("另需配送费" + deliveryPrice + "元");
            submitText.setText("¥ " + servicePrice + "起送");
            submitText.setBackgroundColor(getResources().getColor(R.color.snack));
            submitText.setEnabled(false);
        }
        appraiseRefreshLayout = (RefreshLayout) appraisePage.findViewById(R.id.dishes_vp_appraises_refreshLayout);
        appraiseNoDataLayout = (LinearLayout) appraisePage.findViewById(R.id.dine_restaurant_ll_no_data);
        appraiseListView = (ListView) appraisePage.findViewById(R.id.dishes_vp_appraises_lv);
        activityRefreshLayout = (RefreshLayout) activityPage.findViewById(R.id.dishes_vp_activitys_refreshLayout);
        eventListView = (ListView) activityPage.findViewById(R.id.dishes_vp_activitys_lv);
        activityNoDataLayout = (LinearLayout) activityPage.findViewById(R.id.dine_restaurant_ll_no_data);
        merchantRecyclerView = (RecyclerView) merchantPage.findViewById(R.id.rv_appraise);
        // This order must match tabTitles, because the adapter pairs pageViews and tabTitles by
        // index.
        pageViews = new ArrayList<>();
        pageViews.add(menuPage);
        pageViews.add(appraisePage);
        pageViews.add(activityPage);
        pageViews.add(merchantPage);
        for (int i = 0; i < tabTitles.size(); i++) {
            pageTabLayout.addTab(pageTabLayout.newTab().setText(tabTitles.get(i)));
        }
        pagerAdapter = new ViewPagerAdapter(pageViews, tabTitles);
        // setupWithViewPager links the title tabs to the pager so tapping a tab switches pages and
        // swiping selects the tab.
        viewPager.setAdapter(pagerAdapter);
        pageTabLayout.setupWithViewPager(viewPager);
        categoryTabLayout.setIndicatorColor(Color.WHITE);

        GlideImageLoader.loadGifResource(context, R.drawable.left_vioce, voiceImage);

        //判断是否营业
        if (!statusEn.equals("opening") && !statusEn.equals("open")) {
            StoreClosedDialog.create(this).show();
            isOpen = false;
        }
        //公告展示
        informTextView.setText(storeInfo.getString("publication"));
    }

    @Override
    protected void initData() {
        moreImage.setOnClickListener(this);
        shopCartLayout.setOnClickListener(this);
        // Resets every place that shows cart state: the category counters, shopCart, every menu
        // row count (each row is redrawn), the cart bar, and the CartDialog and GoodsInfoActivity
        // views when they exist. Snack stores get back the minimum-order prompt with checkout
        // disabled.
        BroadcastHelper.getInstance(context).register("initShopCart", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                for (Map.Entry<String, ItemQuantity> entry : categoryCounters.entrySet()) {
                    categoryCounters.get(entry.getKey()).setCount(0);
                }
                shopCart.clear();
                for (int i = 0; i < menuItems.size(); i++) {
                    menuItems.get(i).setCount(0);
                    menuAdapter.refreshItemAt(menuListView, i);
                }
                //重置购物车显示
                if (CartDialog.numView != null) {
                    CartDialog.numView.setText("0");
                    CartDialog.totalPriceView.setText("0");
                }
                cartTotalPriceText.setText("0");
                cartCountText.setText("0");

                if (GoodsInfoActivity.totalPriceView != null) {
                    GoodsInfoActivity.totalPriceView.setText("0");
                    GoodsInfoActivity.cartCountView.setText("0");
                    GoodsInfoActivity.minusButton.setVisibility(View.INVISIBLE);
                }
                if (GoodsInfoActivity.numView != null) {
                    GoodsInfoActivity.numView.setText("0");
                    GoodsInfoActivity.minusButton.setVisibility(View.INVISIBLE);
                }
                // Restores the starting snack state from initViews on this screen, in the cart
                // dialog and on the details screen.
                if (type.equals("snack")) {
                    cartSubTitleText.setText("另需配送费" + deliveryPrice + "元");
                    submitText.setText("¥ " + servicePrice + "起送");
                    submitText.setBackgroundColor(getResources().getColor(R.color.snack));
                    submitText.setEnabled(false);
                    if (CartDialog.numView != null) {
                        CartDialog.submitView.setText("¥ " + servicePrice + "起送");
                        CartDialog.subTitleView.setText("另需配送费" + deliveryPrice + "元");
                        CartDialog.submitView.setBackgroundColor(getResources().getColor(R.color.snack));
                        CartDialog.submitView.setEnabled(false);
                    }
                    if (GoodsInfoActivity.totalPriceView != null) {
                        GoodsInfoActivity.submitButton.setText("¥ " + servicePrice + "起送");
                        GoodsInfoActivity.totalSubtitleView.setText("另需配送费" + deliveryPrice + "元");
                        GoodsInfoActivity.submitButton.setBackgroundColor(getResources().getColor(R.color.snack));
                        GoodsInfoActivity.submitButton.setEnabled(false);
                    }
                }
            }
        });
//-------------------------右侧菜单------------------------
        //点击购物车
        cartBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCartDialog();
            }
        });
        // An empty cart only shows a toast. In multi-person mode checkout goes through
        // startMultiPersonPay, and only when inviteUserId equals the current user id. Otherwise
        // the type picks the payment screen.
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shopCart.size() != 0) {
                    if (multiPersonDishes) {
                        //如果是多人点餐,再次判断是否为被邀请人
                        if (inviteUserId.equals(AppConfig.currentUserId)) {
                            startMultiPersonPay();
                        } else {
                            ToastUtil.showError("多人点餐中，被邀请者无法支付！");
                        }
                    } else {
                        //如果不是多人点餐
                        if (type.equals("delicacy")) {
                            Intent i = new Intent(context, PayActivity.class);
                            i.putExtra("storeInfo", storeInfo);
                            i.putExtra("storeId", storeInfo.getObjectId());
                            i.putExtra("shopcart", (Serializable) shopCart);
                            if (mainOrder != null) {
                                i.putExtra("mainOrderId", mainOrder);
                            }
                            startActivity(i);
                        } else if (type.equals("snack")) {
                            Intent i = new Intent(context, PayTakeoutActivity.class);
                            i.putExtra("storeInfo", storeInfo);
                            i.putExtra("shopcart", (Serializable) shopCart);
                            if (mainOrder != null) {
                                i.putExtra("mainOrderId", mainOrder);
                            }
                            startActivity(i);
                        }
                    }
                } else {
                    ToastUtil.showError("您还没有添加商品哟！");
                }
            }
        });
//----------------------------活动---------------------------
        //餐厅活动上拉，下拉控件
        activityRefreshLayout.setEnableRefresh(false);
        //刷新
        activityRefreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // 刷新数据
                activityRefreshLayout.finishLoadMore(1000);
                loadActivities();
            }
        });
//----------------------------评价---------------------------
        //餐厅评价上拉，下拉控件
        appraiseRefreshLayout.setEnableRefresh(false);
        //刷新
        appraiseRefreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // 刷新数据
                loadAppraises();
            }
        });
        //右侧菜单listview滚动状态查询
        menuListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollSt) {
                scrollState = scrollSt;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The tab whose category matches the first visible row's recipe_classify becomes
                // selected.
                if (scrollState != ListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // firstVisibleItem indexes menuItems directly, because the menu adapter is
                    // built on menuItems. The loop then finds the tab whose category objectId
                    // matches that row's category.
                    ParseObject classify = menuItems.get(firstVisibleItem)
                            .getRecipe()
                            .getParseObject("recipe_classify");
                    for (int j = 0; j < categories.size(); j++) {
                        if (categories.get(j)
                                .getRecipe()
                                .getParseObject("recipe_classify")
                                .getObjectId()
                                .equals(classify.getObjectId())) {
                            categoryTabLayout.setTabSelected(j);
                            break;
                        }
                    }

                    // When the last row is visible, the last tab is selected, because a short
                    // final category may never become the first visible row.
                    if (menuListView.getLastVisiblePosition() == menuListView.getCount() - 1) {
                        categoryTabLayout.setTabSelected(categoryTabLayout.getTabCount() - 1);
                    }

                }
            }
        });
        //左侧分类点击
        categoryTabLayout.addOnTabSelectedListener(new VerticalTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(q.rorbin.verticaltablayout.widget.TabView tab, int position) {
                //重置选中分类背景
                for (int i = 0; i < categoryTabLayout.getTabCount(); i++) {
                    categoryTabLayout.getTabAt(i).getTabView()
                            .setBackgroundColor(Color.parseColor("#EBEBEB"));
                }
                tab.getTabView().setBackgroundColor(Color.WHITE);
                // Selections made by onScroll arrive while the list is moving and are skipped
                // here. Only a selection made while the list is idle, such as a direct tap, jumps
                // the list to the first row of that category.
                if (scrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    ParseObject classify = categories.get(position)
                            .getRecipe()
                            .getParseObject("recipe_classify");
                    for (int i = 0; i < menuItems.size(); i++) {
                        if (menuItems.get(i)
                                .getRecipe()
                                .getParseObject("recipe_classify")
                                .getObjectId()
                                .equals(classify.getObjectId())) {
                            menuListView.setSelection(i);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onTabReselected(q.rorbin.verticaltablayout.widget.TabView tab, int position) {
            }
        });
//----------------------------餐厅信息---------------------------
        merchantRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastState = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                lastState = newState;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    dishesScrollHelper.scheduleSnap(300);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                dishesScrollHelper.onScrollStateChanged(lastState);
            }
        });
//-----------------------ViewPager滑动监听----------------
        viewPager.addOnPageChangeListener(this);
//---------------------------------------------------------
        eventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the events field. The chosen event object is passed to
                // EventInfoActivity, which is started through the stored context with NEW_TASK and
                // EXCLUDE_FROM_RECENTS flags.
                Intent intent = new Intent(DishesActivity.this.context, EventInfoActivity.class);
                intent.putExtra("event", events.get(position));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(intent);
            }
        });
    }

    @Override
    protected void initListeners() {
//-----------------------------菜单----------------------------
        //后台加载菜单、评价和活动
        loadMenu();
        loadAppraises();
        loadActivities();
        menuAdapter = new RecipeAdapter(context, menuItems, R.layout.item_menu, this, type, isOpen);
        menuListView.setAdapter(menuAdapter);
        eventAdapter = new EventAdapter(context, events, R.layout.item_event);
        eventListView.setAdapter(eventAdapter);
        //餐厅信息
        merchantRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        merchantAdapter = new MerchantAdapter(this, storeInfo);
        merchantRecyclerView.setAdapter(merchantAdapter);
        // Wraps the detail list's LinearLayoutManager for SnapHelper, with this activity as the
        // listener that receives onItemFocused, onItemCandidate and onItemBlurred.
        dishesScrollHelper = new SnapHelper(new LinearLayoutInfo((LinearLayoutManager) merchantRecyclerView.getLayoutManager(), merchantRecyclerView), this);
        appraiseAdapter = new OrderAppraiseAdapter(context, appraises, R.layout.item_appraise);
        appraiseListView.setAdapter(appraiseAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cartDialog != null) {
            cartDialog.dismiss();
        }
        LiveQueryClient.getInstance().unsubscribe(liveMenuQuery);
        try {
            BroadcastHelper.getInstance(context).unregister("initShopCart");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    // Fetches the next ten "mactivity" rows for this store, newest first, starting at
    // activitySkip. The skip grows by the number of rows received, and a page shorter than ten
    // ends paging. For example, 23 events load as pages of 10, 10 and 3, and the page of 3 turns
    // load-more off. An error or an empty page shows the no-data view and turns load-more off.
    private void loadActivities() {
        ParseObject store = ParseObject.createWithoutData("store", storeInfo.getObjectId());
        ParseQuery<ParseObject> activityQuery = ParseQuery.getQuery("mactivity");
        activityQuery.whereEqualTo("storeId", store);
        activityQuery.orderByDescending("createdAt");
        //关联store中一对一关系
        activityQuery.include("storeId");
        activityQuery.setLimit(10);
        activityQuery.setSkip(activitySkip);
        activityQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null && objects.size() != 0) {
                    //显示
                    activityNoDataLayout.setVisibility(View.GONE);
                    eventAdapter.addAll(objects);
                    activitySkip = activitySkip + objects.size();
                    if (objects.size() < 10) {
                        activityRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    //显示无活动数据
                    activityNoDataLayout.setVisibility(View.VISIBLE);
                    activityRefreshLayout.finishLoadMoreWithNoMoreData();//关闭下次上拉刷新
                    CommonUtil.logError("DishesActivity", e);
                }
                //停止刷新数据
                appraiseRefreshLayout.finishLoadMore();
                appraiseRefreshLayout.finishRefresh();
            }
        });
    }

    //---------------------顶部导航栏事件-------------------------------------------
    @Override
    public void onHeadLeftButtonClick(View v) {
        onBackPressed();
    }

    @Override
    public void onAdd(View startView, int index, String categoryId) {
        //加入购物车的动画
        final FlyingIconView flyingIcon = new FlyingIconView(this);
        // Both end points use window coordinates, because the flying icon is added to the window's
        // decor view.
        int[] startLocation = new int[2];
        startView.getLocationInWindow(startLocation);
        flyingIcon.setStartPosition(new Point(startLocation[0], startLocation[1]));
        ((ViewGroup) getWindow().getDecorView()).addView(flyingIcon);
        int[] endLocation = new int[2];
        cartImage.getLocationInWindow(endLocation);
        flyingIcon.setEndPosition(new Point(endLocation[0], endLocation[1]));
        flyingIcon.startAnimation();
        ViewGroup.LayoutParams layoutParams = flyingIcon.getLayoutParams();
        // The icon is sized to 40 by 40 pixels only after it has been added to the decor view,
        // when getLayoutParams returns the params that view assigned.
        layoutParams.height = 40;
        layoutParams.width = 40;
        flyingIcon.setLayoutParams(layoutParams);
        String imgUrl = menuItems.get(index).getRecipe().getParseObject("recipeId").getString("recipe_img");
        // The tag records which recipe image the icon shows, so the styled URL is loaded once per
        // image on this view.
        if (!imgUrl.equals(flyingIcon.getTag(R.id.indexTag))) {
            String styledImgUrl = OssUploader.getStyledUrl(imgUrl);
            GlideImageLoader.loadTransformedUrl(context, styledImgUrl, flyingIcon);
            flyingIcon.setTag(R.id.indexTag, imgUrl);
        }
        // The count must rise before updateCart, because updateCart builds the cart line from
        // menuItems' current count.
        menuItems.get(index).setCount(menuItems.get(index).getCount() + 1);
        menuAdapter.refreshItemAt(menuListView, index);
        // Scales the cart image from 0.6 to 1.2 around its center over 2000 ms. setAnimation
        // schedules it rather than starting it at once.
        ScaleAnimation animation = new ScaleAnimation(0.6f, 1.2f, 0.6f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(2000);//设置动画持续时间
        cartImage.setAnimation(animation);
        updateCart(index, "add");
        ItemQuantity counter = categoryCounters.get(categoryId);
        counter.setCount(counter.getCount() + 1);
    }

    @Override
    public void onReduce(int index, String categoryId) {
        menuItems.get(index).setCount(menuItems.get(index).getCount() - 1);
        menuAdapter.refreshItemAt(menuListView, index);
        updateCart(index, "reduce");
        for (int i = 0; i < DishesActivity.shopCart.size(); i++) {
            if (DishesActivity.shopCart.get(i).getShopNum() == 0) {
                DishesActivity.shopCart.remove(i);
            }
        }
        ItemQuantity counter = categoryCounters.get(categoryId);
        counter.setCount(counter.getCount() - 1);
    }

    // The parameter type ("add" or "reduce") hides the field of the same name, so the store type
    // is read as this.type. The method sums every cart line, pulls out the current user's existing
    // line for this dish, and adds a new line from menuItems' count times the unit price. For
    // example, with A at 2 x 10 for this user and B at 1 x 15 for a friend, adding A makes the
    // count 3. The loop then leaves 1 item and 15, the new line is worth 30, the total is 45 and
    // the cart count shows 4.
    private void updateCart(int index, String type) {
        double dishTotalPrice = 0;  //当前菜品的总价
        double cartTotalPrice = 0;  //购物车中其余菜品的总价
        int totalItemCount = 0;
        ParseUser user = ParseUser.getCurrentUser();
        ParseObject recipe = menuItems.get(index).getRecipe().getParseObject("recipeId");
        double unitPrice = 0;
        // Delicacy prices come from recipe_price and snack prices from recipe_price2. Any other
        // type leaves the unit price at 0.
        if (this.type.equals("delicacy")) {
            unitPrice = Double.parseDouble(recipe.get("recipe_price").toString());
        } else if (this.type.equals("snack")) {
            unitPrice = Double.parseDouble(recipe.getNumber("recipe_price2").toString());
        }
        for (int i = 0; i < DishesActivity.shopCart.size(); i++) {
            int lineNum = DishesActivity.shopCart.get(i).getShopNum();
            double linePrice = DishesActivity.shopCart.get(i).getShopPrice() * lineNum;
            totalItemCount += lineNum;
            cartTotalPrice += linePrice;
            // 如果是同一个
            if (DishesActivity.shopCart.get(i).getUserId().equals(user.getObjectId()) &&
                    DishesActivity.shopCart.get(i).getShopId().equals(recipe.getObjectId())) {
                cartTotalPrice -= linePrice;
                DishesActivity.shopCart.remove(i);
                // Steps back after remove so the element that shifted into slot i is still
                // checked.
                i--;
                totalItemCount -= lineNum;
            }
        }
        //更新相关总价，数量
        dishTotalPrice = menuItems.get(index).getCount() * unitPrice;
        double newTotalPrice = dishTotalPrice + cartTotalPrice;
        // Snack minimum-order check. With servicePrice 20, a total of 12 shows the amount still
        // missing (8.0) and keeps checkout disabled. A total of 0 shows the plain minimum, and 20
        // or more enables checkout.
        if (this.type.equals("snack")) {
            if (newTotalPrice >= servicePrice) {
                submitText.setText("去结算");
                submitText.setBackgroundColor(getResources().getColor(R.color.red));
                submitText.setEnabled(true);
            } else if (newTotalPrice < servicePrice) {
                if (newTotalPrice != 0) {
                    submitText.setText("还差¥" + (servicePrice - newTotalPrice) + "起送");
                } else {
                    submitText.setText("¥ " + servicePrice + "起送");
                }
                submitText.setBackgroundColor(getResources().getColor(R.color.snack));
                submitText.setEnabled(false);

            }
        }
        cartTotalPriceText.setText(CommonUtil.formatPrice(newTotalPrice));
        // The cart count is this dish's new quantity plus the quantity of every other line.
        cartCountText.setText("" + (menuItems.get(index).getCount() + totalItemCount));
        //实时更新处理
        for (int i = 0; i < DishesActivity.shopCart.size(); i++) {
            DishesActivity.shopCart.get(i).setTotalPrice(newTotalPrice);
            DishesActivity.shopCart.get(i).setTotalCount(menuItems.get(index).getCount() + totalItemCount);
        }
        DishesActivity.shopCart.add(new CartItem(AppConfig.currentUserId, recipe.getObjectId(), "" +
                recipe.get("recipe_name"), menuItems.get(index).getCount(), "份", unitPrice, recipe.getString("recipe_img"),
                menuItems.get(index).getCount() + totalItemCount, newTotalPrice));
        // In multi-person mode the change goes to the chat room. The type argument here is the
        // "add" or "reduce" action. The sender's new quantity travels as shopCount, and totalCount
        // and totalPrice cover only the other lines.
        if (multiPersonDishes) {
            sendInviteMessage(roomId, recipe.getObjectId(), recipe.getString("recipe_name"), 1, unitPrice, recipe.getString("recipe_img"), type,
                    menuItems.get(index).getCount(), totalItemCount, cartTotalPrice);
        }
        Collections.sort(shopCart, new UserIdComparator());
        // UserIdComparator first groups lines per user. The rotate then puts the current user's
        // group at the head without breaking the grouping.
        Collections.rotate(shopCart, rotationToFront(currentUser.getObjectId())); //当前用户的菜品排到最前
    }

    @Override
    public void onImageClick(int index, String id) {
        Intent detailsIntent = new Intent(context, GoodsInfoActivity.class);
        detailsIntent.putExtra("position", index);
        detailsIntent.putExtra("roomId", roomId);
        detailsIntent.putExtra("dishes", multiPersonDishes);
        detailsIntent.putExtra("is_open", isOpen);
        detailsIntent.putExtra("type", type);
        detailsIntent.putExtra("service_price", servicePrice);
        detailsIntent.putExtra("delivery_price", deliveryPrice);
        detailsIntent.putExtra("num", menuItems.get(index).getCount());
        startActivity(detailsIntent);
    }

    //----------------------购物车相关-----------------------------------
    //购物车对话框
    private void showCartDialog() {
        if (context != null && !((Activity) context).isFinishing() && shopCart.size() > 0) {
            cartDialog = new CartDialog(this, R.style.cartdialog, multiPersonDishes, roomId, type, servicePrice, deliveryPrice);
            Window window = cartDialog.getWindow();
            cartDialog.setCloseListener(this); //关闭监听
            cartDialog.setCanceledOnTouchOutside(true);    //点击外部消失
            cartDialog.setCancelable(true);
            cartDialog.show();
            // 设置window属性
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; //设置对话框宽度为屏幕的100%
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; //对话框高度自适应内容
            lp.gravity = Gravity.BOTTOM;   //设置对话框位置为屏幕底部
            lp.dimAmount = 0.5f;//设置屏幕黑暗度 0-1，0为完全透明，1为完全黑暗
            window.setAttributes(lp);
        }
    }

    @Override
    public void onClose() {
    }

    //---------------------生命周期---------------------------------
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("vp_menu");
        MobclickAgent.onPageStart("vp_message");
        MobclickAgent.onPageStart("vp_merchant");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("vp_menu");
        MobclickAgent.onPageEnd("vp_message");
        MobclickAgent.onPageEnd("vp_merchant");
        MobclickAgent.onPause(this);
    }

    //----------------------------事件监听---------------------------
    @Override
    public void onBackPressed() {
        if (multiPersonDishes) {
            ToastUtil.showError("多人点餐中，无法退出！");
        } else {
            // When videoView.onBackPressed() returns true the press is consumed and the activity stays open.
            if (videoView != null && videoView.onBackPressed()) {
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_shopCart:
                showCartDialog();
                break;
            case R.id.seal_more:
                // The popup is rebuilt on every open, then shown under the more icon with the
                // screen faded to 0.7.
                showMorePopup();
                popupWindow.showAsDropDown(moreImage, 1, 1);
                setWindowAlpha(0.7f);
                break;
            case R.id.tv_enshrine_dishe:
                popupWindow.dismiss();
                setWindowAlpha(1f);
                //收藏
                enshrineStore();
                break;
            case R.id.tv_invite_dishe:
                popupWindow.dismiss();
                setWindowAlpha(1f);
                //邀请好友一起点餐
                Intent inviteIntent = new Intent(DishesActivity.this, SelectFriendsActivity.class);
                inviteIntent.putExtra("type", type);
                inviteIntent.putExtra("entrance", "dishes");
                inviteIntent.putExtra("storeInfo", storeInfo);
                // The friend picker is opened from the dishes entrance with at most 15 friends
                // selectable, and it receives the store and type.
                inviteIntent.putExtra("maxChecked", 15);
                startActivity(inviteIntent);
                break;
            case R.id.tv_service_dishe:
                popupWindow.dismiss();
                setWindowAlpha(1f);
                showServiceDialog();
                break;
            case R.id.tv_complain_dishe:
                popupWindow.dismiss();
                setWindowAlpha(1f);
                Intent complainIntent = new Intent(DishesActivity.this, ComplainActivity.class);
                complainIntent.putExtra("storeId", storeInfo.getObjectId());
                startActivity(complainIntent);
                break;
            case R.id.tv_event_dishe:
                // The store's events on a screen of their own.
                popupWindow.dismiss();
                startActivity(new Intent(DishesActivity.this, EventActivity.class).putExtra("storeId", storeInfo.getObjectId()));
                break;
        }
    }

    // 点击更多弹出窗口
    private void showMorePopup() {
        // One PopupWindow is reused across opens, but its content view is inflated again each time
        // and rebound through bindMoreMenu. The dismiss listener brings the window alpha back to
        // 1.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
        }
        popupWindow.dismiss();

        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_dishes, null);
        popupWindow.setContentView(view);
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.AnimationPreview);
        bindMoreMenu(view);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    // Every popup entry reports to onClick. The waiter-call entry is shown only for non-snack
    // stores, and the invite entry is disabled while a multi-person order is running.
    public void bindMoreMenu(View menuView) {

        RelativeLayout shopLayout = (RelativeLayout) menuView.findViewById(R.id.tv_enshrine_dishe);
        RelativeLayout messageLayout = (RelativeLayout) menuView.findViewById(R.id.tv_invite_dishe);
        RelativeLayout serviceLayout = (RelativeLayout) menuView.findViewById(R.id.tv_service_dishe);
        RelativeLayout complainLayout = (RelativeLayout) menuView.findViewById(R.id.tv_complain_dishe);

        if (!type.equals("snack")) {
            serviceLayout.setVisibility(View.VISIBLE);
        } else {
            serviceLayout.setVisibility(View.GONE);
        }

        shopLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        complainLayout.setOnClickListener(this);
        menuView.findViewById(R.id.tv_event_dishe).setOnClickListener(this);
        if (multiPersonDishes) {
            messageLayout.setEnabled(false);
        }
    }

    // Sets the activity window's alpha to fade or restore the screen behind the popup, and keeps
    // FLAG_DIM_BEHIND on the window.
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    // Waiter-call dialog. A call needs a scanned table belonging to this store, meaning
    // AppConfig.seatId is set and AppConfig.seatStoreId equals the store id. The seat's
    // com_en_name status must also be "using".
    private void showServiceDialog() {
        // The grid cells come from ServiceAdapter. The text of the tapped cell becomes the service
        // type sent to the store.
        final Dialog serviceDialog = new Dialog(this, R.style.cartdialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.popup_service_dishe, null);
        GridView gridView = (GridView) view.findViewById(R.id.gv_service_dishe);
        serviceAdapter = new ServiceAdapter(context);
        gridView.setAdapter(serviceAdapter);
        //itemClickListener
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView title = (TextView) view.findViewById(R.id.textView);
                final String serverType = title.getText().toString();
                // Both checks must pass before the seat is fetched: a seat id must be set, and it
                // must have been scanned at this store.
                if (AppConfig.seatId != null && storeInfo.getObjectId() != null) {
                    if (AppConfig.seatStoreId == null || !AppConfig.seatStoreId.equals(storeInfo.getObjectId())) {
                        ToastUtil.showError("请先扫描桌号二维码!");
                        return;
                    }
                    ParseQuery<ParseObject> seatQuery = ParseQuery.getQuery("seat");
                    // seatStatu is included so its com_en_name can be read from the same response.
                    seatQuery.include("seatStatu");
                    seatQuery.getInBackground(AppConfig.seatId, new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            if (e == null && object != null) {
                                ParseObject seatStatus = object.getParseObject("seatStatu");
                                if (seatStatus.getString("com_en_name").equals("using")) {
                                    // The call is a fastjson object with store, service type, user
                                    // and table id and name. It travels as a string in
                                    // sendCallWaiter.
                                    JSONObject warn = new JSONObject();
                                    warn.put("storeId", storeInfo.getObjectId());
                                    warn.put("serverType", serverType);
                                    warn.put("userId", AppConfig.currentUserId);
                                    warn.put("tableId", AppConfig.seatId);
                                    warn.put("tableName", AppConfig.seatNumber);

                                    sendCallWaiter(warn.toString());
                                } else {
                                    ToastUtil.showError("该餐桌未在使用中，暂不能提供呼叫服务！");
                                }
                            } else {
                                ToastUtil.showError("未查询到该餐桌信息");
                            }
                        }
                    });
                } else {
                    ToastUtil.showError("请先扫描桌号二维码!");
                }
            }
        });
        serviceDialog.setContentView(view);
        Window window = serviceDialog.getWindow();
        serviceDialog.setCanceledOnTouchOutside(true);
        serviceDialog.setCancelable(true);
        serviceDialog.show();
        // 设置window属性
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; //设置对话框宽度为屏幕的100%
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; //对话框高度自适应内容
        lp.gravity = Gravity.BOTTOM;   //设置对话框位置为屏幕底部
        lp.windowAnimations = R.style.BottomDialog;
        lp.dimAmount = 0.5f;//设置屏幕黑暗度 0-1，0为完全透明，1为完全黑暗
        window.setAttributes(lp);
    }

    // Adds the store to the user's favorites unless a matching (user, store, type) row already
    // exists. Delicacy stores use the delicacy favorite type, and every other type uses the snack
    // favorite type.
    private void enshrineStore() {

        final ParseObject userObject = ParseObject.createWithoutData("_User", AppConfig.currentUserId);
        final ParseObject storeObject = ParseObject.createWithoutData("store", storeInfo.getObjectId());
        ParseObject menuT = null;
        if (type.equals("delicacy")) {
            menuT = AppConfig.delicacyEnshrineType;
        } else {
            menuT = AppConfig.snackEnshrineType;
        }
        final ParseObject enshrineType = menuT;
        ParseQuery<ParseObject> query = ParseQuery.getQuery("enshrine");
        query.whereEqualTo("userId", userObject);
        query.whereEqualTo("storeId", storeObject);
        query.whereEqualTo("ens_type", enshrineType);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                // When no row matches, Parse reports an error with a null object. The error is
                // logged and the null branch creates the favorite.
                CommonUtil.logError("DishesActivity", e);
                if (parseObject == null) {
                    ParseObject enshrine = new ParseObject("enshrine");
                    enshrine.put("userId", userObject);
                    enshrine.put("storeId", storeObject);
                    enshrine.put("ens_type", enshrineType);

                    enshrine.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            ToastUtil.showSuccess("亲,收藏成功!");
                        }
                    });
                } else {
                    ToastUtil.showSuccess("亲,该餐厅已收藏了哟!");
                }
            }
        });
    }

    // Loads the menu with nested queries. Active myMenu rows of this menu type and store select
    // the enabled categories of the store, and those categories select clsRecipe rows with
    // is_sold_out true. The recipe and category pointers are included, then the rows are re-sorted
    // on the device with SortIndexComparator.
    private void loadMenu() {
        final ParseObject store = ParseObject.createWithoutData("store", storeInfo.getObjectId());
        ParseQuery<ParseObject> menuQuery = ParseQuery.getQuery("clsRecipe");
        ParseQuery<ParseObject> categoryQuery = ParseQuery.getQuery("classify");
        ParseQuery<ParseObject> storeMenuQuery = ParseQuery.getQuery("myMenu");
        storeMenuQuery.whereEqualTo("menu_type", menuType);
        storeMenuQuery.whereEqualTo("menu_storeId", store);
        storeMenuQuery.whereEqualTo("menu_flag", true);
        categoryQuery.whereEqualTo("storeId", store);
        categoryQuery.whereEqualTo("is_disable", false);
        categoryQuery.whereMatchesQuery("myMenu", storeMenuQuery);
        categoryQuery.addAscendingOrder("sort_index");
        menuQuery.whereMatchesQuery("recipe_classify", categoryQuery);
        menuQuery.whereEqualTo("is_sold_out", true);
        menuQuery.include("recipeId");
        menuQuery.include("recipe_classify");
        menuQuery.addAscendingOrder("recipe_classify");
        menuQuery.addAscendingOrder("sort_index");
        menuQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    Collections.sort(objects, new SortIndexComparator());
                    for (int i = 0; i < objects.size(); i++) {
                        // Each row is wrapped with a count of 0, because the cart starts empty on
                        // this screen.
                        menuItems.add(new RecipeCount(objects.get(i), 0));
                    }
                    menuAdapter.notifyDataSetChanged();
                    // Starts from every menu item and removes later items whose category is
                    // already present, so the first item of each category stays. For example,
                    // categories A, A, B, A, C become A, B, C. The inner loop runs from the end,
                    // so a removal never shifts an index it has yet to visit.
                    categories.addAll(menuItems);
                    //去除重复分类
                    for (int i = 0; i < categories.size() - 1; i++) {
                        for (int j = categories.size() - 1; j > i; j--) {
                            ParseObject classifyOne = categories.get(i).getRecipe().getParseObject("recipe_classify");
                            ParseObject classifyTwo = categories.get(j).getRecipe().getParseObject("recipe_classify");
                            if (classifyTwo.getObjectId().equals(classifyOne.getObjectId())) {
                                categories.remove(j);
                            }
                        }
                    }
                    // Adds one vertical tab per category, in the same order as categories. Each
                    // category gets a counter at its tab index.
                    for (int i = 0; i < categories.size(); i++) {
                        ParseObject category = categories.get(i).getRecipe().getParseObject("recipe_classify");
                        categoryTabLayout.addTab(new q.rorbin.verticaltablayout.widget.QTabView(context)
                                .setBackground(-1)
                                .setTitle(new q.rorbin.verticaltablayout.widget.ITabView.TabTitle.Builder()
                                        .setContent(category.getString("category_name"))
                                        .setTextSize(12)
                                        .build()));
                        categoryCounters.put(category.getObjectId(), new ItemQuantity(category.getObjectId(), i, 0));
                    }
                    // No selection event fires for the first tab, so it is painted white by hand
                    // as the starting choice.
                    if (categories.size() > 0) {
                        categoryTabLayout.getTabAt(0)
                                .getTabView()
                                .setBackgroundColor(Color.WHITE);
                    }
                } else {
                    CommonUtil.logError("DishesActivity", e);
                }
            }
        });
        // Subscribes to clsRecipe changes from every store. The store is found by fetching each
        // changed row's category and then that category's store. Only rows already in menuItems
        // and with is_sold_out true are replaced, and the replacement starts with a count of 0. A
        // ParseException from the fetches is printed.
        liveMenuQuery = ParseQuery.getQuery("clsRecipe");
        liveMenuQuery.include("recipeId");
        liveMenuQuery.include("recipe_classify");
        LiveQueryClient.getInstance().subscribe(liveMenuQuery).handleEvents(new SubscriptionHandling.HandleEventsCallback<ParseObject>() {
            @Override
            public void onEvents(ParseQuery<ParseObject> query, SubscriptionHandling.Event event, ParseObject object) {
                try {
                    ParseObject category = object.getParseObject("recipe_classify").fetchIfNeeded();
                    ParseObject store = category.getParseObject("storeId").fetchIfNeeded();
                    ParseObject recipe = object.getParseObject("recipeId").fetchIfNeeded();
                    object.put("recipe_classify", category);
                    object.put("recipeId", recipe);
                    if (storeInfo.getObjectId().equals(store.getObjectId())) {
                        int position = -1;
                        for (int i = 0; i < menuItems.size(); i++) {
                            if (menuItems.get(i).getRecipe().getObjectId().equals(object.getObjectId())) {
                                position = i;
                                break;
                            }
                        }
                        if (position >= 0 && object.getBoolean("is_sold_out")) {
                            menuItems.set(position, new RecipeCount(object, 0));
                            menuAdapter.refreshItemAt(menuListView, position);
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Loads appraisals in two steps. First it takes a page of five storeScore ids for the store,
    // newest first. Then it fetches every recipeScore pointing at those ids and groups them into
    // one OrderBundle per storeScore. The bundles are re-sorted with appraiseComparator and shown.
    private void loadAppraises() {
        ParseQuery<ParseObject> scoreQuery = ParseQuery.getQuery("storeScore");
        final ParseQuery<ParseObject> recipeScoreQuery = ParseQuery.getQuery("recipeScore");
        ParseObject store = ParseObject.createWithoutData("store", storeInfo.getObjectId());
        scoreQuery.whereEqualTo("storeId", store);
        scoreQuery.orderByDescending("createdAt");
        scoreQuery.setLimit(5);
        scoreQuery.setSkip(appraiseSkip);
        // Only objectId is selected, because these rows serve just as pointers for
        // whereContainedIn.
        scoreQuery.selectKeys(Arrays.asList(new String[]{"objectId"}));
        scoreQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(final List<ParseObject> objects, ParseException e) {
                if (e == null && objects != null) {
                    if (objects.size() != 0) {
                        //显示
                        appraiseNoDataLayout.setVisibility(View.GONE);
                        recipeScoreQuery.whereContainedIn("storeScoreId", objects);
                        //关联user中一对一关系
                        recipeScoreQuery.include("userId");
                        recipeScoreQuery.include("recipeId");
                        recipeScoreQuery.include("storeScoreId");
                        recipeScoreQuery.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> objectList, ParseException e) {
                                if (e == null) {
                                    // All bundles built from this page share one timestamp.
                                    long time4Refresh = System.currentTimeMillis();
                                    // Groups the rows by storeScoreId. The first row of each group
                                    // collects the later rows with the same id, which are removed
                                    // so they do not open groups of their own. For example,
                                    // r1(s1), r2(s2), r3(s1) give bundle s1 with r1 and r3, then
                                    // bundle s2 with r2.
                                    for (int i = 0; i < objectList.size(); i++) {
                                        ParseObject recipeScore = objectList.get(i);
                                        ArrayList<ParseObject> appValues = new ArrayList<ParseObject>();
                                        appValues.add(recipeScore);
                                        ParseObject recipeOrder = recipeScore.getParseObject("storeScoreId");
                                        for (int j = objectList.size() - 1; j > i; j--) {
                                            ParseObject recipeItem = objectList.get(j);
                                            ParseObject recipeItemOrder = recipeItem.getParseObject("storeScoreId");
                                            if (recipeItemOrder.getObjectId().equals(recipeOrder.getObjectId()) && !recipeItem.getObjectId().equals(recipeScore.getObjectId())) {
                                                appValues.add(recipeItem); //添加
                                                objectList.remove(j);  //删除当前数据
                                            }
                                        }
                                        OrderBundle appraise = new OrderBundle(recipeOrder, appValues, time4Refresh); //订单+子订单列表
                                        appraises.add(appraise);
                                    }
                                    // The skip grows by the storeScore rows in this page, and a
                                    // page shorter than five ends paging.
                                    appraiseSkip = appraiseSkip + objects.size();
                                    if (objects.size() < 5) {
                                        appraiseRefreshLayout.finishLoadMoreWithNoMoreData();
                                    }
                                    //根据时间排序
                                    Collections.sort(appraises, appraiseComparator);
                                    appraiseAdapter.notifyDataSetChanged();
                                    //停止刷新数据
                                    appraiseRefreshLayout.finishLoadMore();
                                    appraiseRefreshLayout.finishRefresh();
                                } else {//显示无数据
                                    appraiseNoDataLayout.setVisibility(View.VISIBLE);
                                    appraiseRefreshLayout.finishLoadMoreWithNoMoreData();//关闭下次上拉刷新
                                }
                            }
                        });
                    } else {
                        // An empty page ends the paging; the empty view shows when nothing was
                        // loaded before.
                        appraiseRefreshLayout.finishLoadMoreWithNoMoreData();
                        if (appraiseSkip == 0) {
                            appraiseNoDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    //停止刷新数据
                    appraiseRefreshLayout.finishLoadMore();
                    appraiseRefreshLayout.finishRefresh();
                    if (appraiseSkip == 0) {
                        appraiseNoDataLayout.setVisibility(View.VISIBLE);
                        appraiseRefreshLayout.finishLoadMoreWithNoMoreData();//上拉加载关闭
                    }
                }
            }
        });
    }

    // Builds a DishesMessage for the chat room. It is encoded and rebuilt from its own bytes, and
    // the rebuilt copy is the one sent as a chat-room message. Send errors are only logged. The
    // receiving side handles it in messageHandler case 0.
    private void sendInviteMessage(String chatRoomId, String shopId, String shopName, int shopNum, double shopPrice, String shopUrl, String type, int shopCount, int totalCount, double totalPrice) {
        dishesMessage = new DishesMessage();
        dishesMessage.setUserId(AppConfig.currentUserId);
        dishesMessage.setShopId(shopId);
        dishesMessage.setShopName(shopName);
        dishesMessage.setShopNum(shopNum);
        dishesMessage.setShopPrice(shopPrice);
        dishesMessage.setShopUrl(shopUrl);
        dishesMessage.setType(type);
        dishesMessage.setShopCount(shopCount);
        dishesMessage.setTotalCount(totalCount);
        dishesMessage.setTotalPrice(totalPrice);
        dishesMessage.setUnit("份");
        byte[] data = dishesMessage.encode();
        DishesMessage decoded = new DishesMessage(data);

        io.rong.imlib.model.Message rongMsg = io.rong.imlib.model.Message.obtain(chatRoomId, Conversation.ConversationType.CHATROOM, decoded);
        RongIMClient.getInstance().sendMessage(rongMsg, "邀请点餐", "xx邀请点餐", new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(io.rong.imlib.model.Message message) {

            }

            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {

            }

            @Override
            public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                CommonUtil.logError("DishesActivity", errorCode);
            }
        });
    }

    //当前成员购物车位置
    public static int rotationToFront(String objectId) {
        // Returns how far Collections.rotate must move the list so that the user's first line
        // lands at index 0. For example, with 5 lines and the first match at index 3, it returns
        // 2, and rotation moves that line to (3 + 2) % 5 = 0. User ids are compared ignoring case.
        // When the user has no line, -1 rotates the list one step toward the front.
        int result = -1;
        for (int i = 0; i < shopCart.size(); i++) {
            if (objectId.equalsIgnoreCase(shopCart.get(i).getUserId())) {
                result = DishesActivity.shopCart.size() - i;
                break;
            }
        }
        return result;
    }

    public void addShopItem(String userId, String shopId, String shopName, int shopNum, double shopPrice, String shopUrl, int totalCount, double totalPrice) {
        // Applies another participant's "add". Their existing line for the dish is replaced by one
        // with shopNum units, and the totals are summed over the other lines plus shopNum times
        // shopPrice. For example, other lines worth 15 with a count of 1, plus a new 3 x 10, give
        // 45 and 4. The cart bar, the dialog and the details screen are updated when present, and
        // the list is regrouped with the current user first.
        int allNum = 0;
        double allPrice = 0;
        if (shopCart.size() > 0) {
            for (int i = 0; i < shopCart.size(); i++) {
                int lineNum = shopCart.get(i).getShopNum();
                double linePrice = shopCart.get(i).getShopPrice() * lineNum;
                allNum += lineNum;
                allPrice += linePrice;
                // 如果是同一个
                if (shopCart.get(i).getUserId().equals(userId) && shopCart.get(i).getShopId().equals(shopId)) {
                    allPrice -= linePrice;
                    shopCart.remove(i);
                    i--;
                    allNum -= lineNum;
                }
            }
        }
        // The new line stores the cart-wide totals, including itself, just as updateCart's lines
        // do.
        shopCart.add(new CartItem(userId, shopId, shopName, shopNum, "份", shopPrice, shopUrl, allNum + shopNum, allPrice + (shopNum * shopPrice)));
        allPrice = shopNum * shopPrice + allPrice;
        // Applies the same minimum-order rule as updateCart, here on all three submit buttons
        // (this screen, the details screen and the cart dialog) wherever they exist.
        if (type.equals("snack")) {
            if (allPrice >= servicePrice) {
                submitText.setText("去结算");
                submitText.setBackgroundColor(getResources().getColor(R.color.red));
                submitText.setEnabled(true);
                if (GoodsInfoActivity.submitButton != null) {
                    GoodsInfoActivity.submitButton.setText("去结算");
                    GoodsInfoActivity.submitButton.setBackgroundColor(getResources().getColor(R.color.red));
                    GoodsInfoActivity.submitButton.setEnabled(true);
                }
                if (CartDialog.submitView != null) {
                    CartDialog.submitView.setText("去结算");
                    CartDialog.submitView.setBackgroundColor(getResources().getColor(R.color.red));
                    CartDialog.submitView.setEnabled(true);
                }
            } else if (allPrice < servicePrice) {
                submitText.setBackgroundColor(getResources().getColor(R.color.snack));
                submitText.setEnabled(false);
                if (GoodsInfoActivity.submitButton != null) {
                    GoodsInfoActivity.submitButton.setBackgroundColor(getResources().getColor(R.color.snack));
                    GoodsInfoActivity.submitButton.setEnabled(false);
                }
                if (CartDialog.submitView != null) {
                    CartDialog.submitView.setBackgroundColor(getResources().getColor(R.color.snack));
                    CartDialog.submitView.setEnabled(false);
                }
                if (allPrice != 0) {
                    submitText.setText("还差¥" + (servicePrice - allPrice) + "起送");
                    if (GoodsInfoActivity.submitButton != null) {
                        GoodsInfoActivity.submitButton.setText("还差¥" + (servicePrice - allPrice) + "起送");
                    }
                    if (CartDialog.submitView != null) {
                        CartDialog.submitView.setText("还差¥" + (servicePrice - allPrice) + "起送");
                    }
                } else {
                    submitText.setText("¥ " + servicePrice + "起送");
                    if (GoodsInfoActivity.submitButton != null) {
                        GoodsInfoActivity.submitButton.setText("¥ " + servicePrice + "起送");
                    }
                    if (CartDialog.submitView != null) {
                        CartDialog.submitView.setText("¥ " + servicePrice + "起送");
                    }
                }
            }
        }
        cartTotalPriceText.setText(CommonUtil.formatPrice(allPrice));
        cartCountText.setText("" + (allNum + shopNum));
        if (CartDialog.numView != null) {
            CartDialog.totalPriceView.setText(CommonUtil.formatPrice(allPrice));
            CartDialog.numView.setText("" + (allNum + shopNum));
        }
        if (GoodsInfoActivity.totalPriceView != null) {
            GoodsInfoActivity.totalPriceView.setText(CommonUtil.formatPrice(allPrice));
            GoodsInfoActivity.cartCountView.setText("" + (allNum + shopNum));
        }
        Collections.sort(shopCart, new UserIdComparator());
        Collections.rotate(shopCart, rotationToFront(currentUser.getObjectId())); //当前用户的菜品排到最前
    }

    // shopCount is the user's remaining quantity of the dish: 0 removes the line, and any other
    // value overwrites its count. Totals are summed over the lines that remain.
    public void removeShopItem(String userId, String shopId, String shopName, int shopCount, double shopPrice, String shopUrl, int totalCount, double totalPrice) {
        int allNum = 0;
        double allPrice = 0;
        // Each line of the sender's dish is removed or given the new quantity. The sums are taken
        // over the remaining lines only; the continue after a removal keeps the removed line out
        // of them.
        for (int i = 0; i < shopCart.size(); i++) {
            if (shopCart.get(i).getUserId().equals(userId) && shopCart.get(i).getShopId().equals(shopId)) {
                if (shopCount == 0) {
                    shopCart.remove(i);
                    i--;
                    continue;
                }
                shopCart.get(i).setShopNum(shopCount);
            }
            allPrice += shopCart.get(i).getShopNum() * shopCart.get(i).getShopPrice();
            allNum += shopCart.get(i).getShopNum();
        }
        if (type.equals("snack")) {
            if (allPrice >= servicePrice) {
                submitText.setText("去结算");
                submitText.setBackgroundColor(getResources().getColor(R.color.red));
                submitText.setEnabled(true);
                if (GoodsInfoActivity.submitButton != null) {
                    GoodsInfoActivity.submitButton.setText("去结算");
                    GoodsInfoActivity.submitButton.setBackgroundColor(getResources().getColor(R.color.red));
                    GoodsInfoActivity.submitButton.setEnabled(true);
                }
                if (CartDialog.submitView != null) {
                    CartDialog.submitView.setText("去结算");
                    CartDialog.submitView.setBackgroundColor(getResources().getColor(R.color.red));
                    CartDialog.submitView.setEnabled(true);
                }
            } else if (allPrice < servicePrice) {
                submitText.setBackgroundColor(getResources().getColor(R.color.snack));
                submitText.setEnabled(false);
                if (GoodsInfoActivity.submitButton != null) {
                    GoodsInfoActivity.submitButton.setBackgroundColor(getResources().getColor(R.color.snack));
                    GoodsInfoActivity.submitButton.setEnabled(false);
                }
                if (CartDialog.submitView != null) {
                    CartDialog.submitView.setBackgroundColor(getResources().getColor(R.color.snack));
                    CartDialog.submitView.setEnabled(false);
                }
                if (allPrice != 0) {
                    submitText.setText("还差¥" + (servicePrice - allPrice) + "起送");
                    if (GoodsInfoActivity.submitButton != null) {
                        GoodsInfoActivity.submitButton.setText("还差¥" + (servicePrice - allPrice) + "起送");
                    }
                    if (CartDialog.submitView != null) {
                        CartDialog.submitView.setText("还差¥" + (servicePrice - allPrice) + "起送");
                    }
                } else {
                    submitText.setText("¥ " + servicePrice + "起送");
                    if (GoodsInfoActivity.submitButton != null) {
                        GoodsInfoActivity.submitButton.setText("¥ " + servicePrice + "起送");
                    }
                    if (CartDialog.submitView != null) {
                        CartDialog.submitView.setText("¥ " + servicePrice + "起送");
                    }
                }
            }
        }
        // An empty cart shows zeros everywhere and skips regrouping, since there is nothing left
        // to sort.
        if (shopCart.size() > 0) {
            cartTotalPriceText.setText(CommonUtil.formatPrice(allPrice));
            cartCountText.setText("" + allNum);
            if (CartDialog.numView != null) {
                CartDialog.totalPriceView.setText(CommonUtil.formatPrice(allPrice));
                CartDialog.numView.setText("" + allNum);
            }
            if (GoodsInfoActivity.totalPriceView != null) {
                GoodsInfoActivity.totalPriceView.setText(CommonUtil.formatPrice(allPrice));
                GoodsInfoActivity.cartCountView.setText("" + allNum);
            }

            Collections.sort(shopCart, new UserIdComparator());
            Collections.rotate(shopCart, rotationToFront(currentUser.getObjectId())); //当前用户的菜品排到最前
        } else {
            cartTotalPriceText.setText(String.valueOf(0));
            cartCountText.setText("0");
            if (CartDialog.numView != null) {
                CartDialog.totalPriceView.setText("0");
                CartDialog.numView.setText("0");
            }
            if (GoodsInfoActivity.totalPriceView != null) {
                GoodsInfoActivity.totalPriceView.setText("0");
                GoodsInfoActivity.cartCountView.setText("0");
            }
        }
    }

    // Adds a chat participant to members under a display name. The name is the current user's
    // remark for that contact, or the contact's nickname when the remark is empty. The lookup runs
    // in the background, and the open cart list is refreshed when it finishes. Without a matching
    // contacts row, the error is logged and nothing is added.
    public void addMember(final String userId) {
        ParseObject friendObject = ParseObject.createWithoutData("_User", userId);
        ParseObject selfObject = ParseObject.createWithoutData("_User", AppConfig.currentUserId);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("contacts");
        query.whereEqualTo("userId", selfObject);
        query.whereEqualTo("friendId", friendObject);
        query.include("friendId");
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null && object != null) {
                    // Used only as a key-value holder for userId and remark, in the shape that the
                    // members list is read in.
                    final ParseObject innerObject = new ParseObject("");
                    if (object != null) {
                        String remark = object.getString("remark");
                        //remark=null,显示nickname
                        if (remark == null || "".equals(remark)) {
                            remark = object.getParseObject("friendId").getString("nickname");
                        }
                        innerObject.put("userId", userId);
                        innerObject.put("remark", remark);
                        members.add(innerObject);
                        if (CartDialog.cartAdapter != null) {
                            CartDialog.cartAdapter.notifyDataSetChanged();
                        }
                    } else {
                        final ParseQuery<ParseObject> userQuery = ParseQuery.getQuery("User");
                        userQuery.getInBackground(userId, new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject object, ParseException e) {
                                if (e == null && object != null) {
                                    innerObject.put("userId", userId);
                                    innerObject.put("remark", object.getString("nickname"));
                                    members.add(innerObject);
                                    if (CartDialog.cartAdapter != null) {
                                        CartDialog.cartAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    CommonUtil.logError("DishesActivity", e);
                                }
                            }
                        });
                    }
                } else {
                    CommonUtil.logError("DishesActivity", e);
                }
            }
        });
    }

    // Starts checkout for a multi-person order. A BeginDishesMessage with join set to false goes
    // to the chat room, and receivers close their ordering screens in messageHandler case 2. After
    // a successful send, the "agree" cloud function is called, the payment screen opens with the
    // whole shared cart, and this screen finishes. After a failed send the error is logged and the
    // screen stays open.
    private void startMultiPersonPay() {
        beginDishesMessage = new BeginDishesMessage();
        beginDishesMessage.setUserId(AppConfig.currentUserId);
        // The user's stored portrait goes with the message, or an empty value when none is saved.
        beginDishesMessage.setPortrait(sharedPreferences.getString("portrait", ""));
        beginDishesMessage.setJoin(false);
        byte[] data = beginDishesMessage.encode();
        BeginDishesMessage decoded = new BeginDishesMessage(data);
        io.rong.imlib.model.Message rongMsg = io.rong.imlib.model.Message.obtain(roomId, Conversation.ConversationType.CHATROOM, decoded);

        RongIMClient.getInstance().sendMessage(rongMsg, "聊天室", "聊天室", new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(io.rong.imlib.model.Message message) {

            }

            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {//通知所有已同意者
                notifyAgree();
                if (type.equals("delicacy")) {
                    Intent i = new Intent(context, PayActivity.class);
                    i.putExtra("storeInfo", storeInfo);
                    i.putExtra("storeId", storeInfo.getObjectId());
                    i.putExtra("shopcart", (Serializable) shopCart);
                    if (mainOrder != null) {
                        i.putExtra("mainOrderId", mainOrder);
                    }
                    startActivity(i);
                } else if (type.equals("snack")) {
                    Intent i = new Intent(context, PayTakeoutActivity.class);
                    i.putExtra("storeInfo", storeInfo);
                    i.putExtra("shopcart", (Serializable) shopCart);
                    if (mainOrder != null) {
                        i.putExtra("mainOrderId", mainOrder);
                    }
                    startActivity(i);
                }
                finish();
            }

            @Override
            public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                CommonUtil.logError("DishesActivity", errorCode);
            }
        });
    }

    // Calls the "agree" cloud function with this chat room's id. Its result is not used, and
    // failures are only logged.
    private void notifyAgree() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("chatroomIds", roomId);
        ParseCloud.callFunctionInBackground("agree",
                params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object result, ParseException e) {
                        if (e != null) {
                            CommonUtil.logError(
                                    "DishesActivity", e);
                        }
                    }
                });

    }

    // Sends the waiter call as an HmyMessage of kind "storeToServer" in a private conversation
    // whose target id is the store's objectId. The user sees a success or failure toast.
    private void sendCallWaiter(String message) {
        HmyMessage content = HmyMessage.obtain("storeToServer", message);
        io.rong.imlib.model.Message rongMsg = io.rong.imlib.model.Message
                .obtain(storeInfo.getObjectId(),
                        Conversation.ConversationType.PRIVATE, content);
        RongIM.getInstance().sendMessage(rongMsg, null, null,
                new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(
                            io.rong.imlib.model.Message message) {
                    }

                    @Override
                    public void onSuccess(
                            io.rong.imlib.model.Message message) {
                        ToastUtil.showSuccess("呼叫成功!"
                        );
                    }

                    @Override
                    public void onError(
                            io.rong.imlib.model.Message message,
                            RongIMClient.ErrorCode errorCode) {
                        ToastUtil.showError("呼叫失败!"
                        );
                    }
                });
    }

    @Override
    public void onItemFocused(View v, int position) {

        videoView = (DemoQSVideoView) v.findViewById(R.id.qs);
        if (videoView != null) {
            videoView.play();
        }
    }

    @Override
    public void onItemCandidate(View v, int position) {

    }

    @Override
    public void onItemBlurred(View v, int position) {
        DemoQSVideoView vv = (DemoQSVideoView) v.findViewById(R.id.qs);
        if (vv != null) {
            vv.release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoView != null){
            videoView.pause();
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position!=0&&videoView != null){
            videoView.pause();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
