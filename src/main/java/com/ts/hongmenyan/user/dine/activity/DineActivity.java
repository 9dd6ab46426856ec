/*
 * Lists nearby stores on two ViewPager pages, restaurants and takeout, each with its own
 * ParseObject list, DineListAdapter, page counter and live query. Both pages load 10 stores at a
 * time from the "store" class around AppConfig's location, filtered by the search keyword and an
 * optional store type from the "stype" extra. Loading more fetches the next page, while typing a
 * keyword restarts only the page currently shown. When a load leaves a list empty, one fixed store
 * is shown instead. A live query per page refreshes listed stores in place on UPDATE events, and a
 * location chosen on MapNearbyActivity resets and reloads both pages.
 */
package com.ts.hongmenyan.user.dine.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SubscriptionHandling;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.activity.MainActivity;
import com.ts.hongmenyan.user.dine.adapter.DineListAdapter;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.LiveQueryClient;
import com.ts.hongmenyan.user.util.ViewPagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 餐厅列表
 */
public class DineActivity extends BaseActivity implements View.OnClickListener {

    private XTabLayout storeTabLayout;//tab
    private List<String> tabTitles;//tab标题

    private ViewPagerAdapter tabAdapter; //tab对应的ViewPager适配器

    private View restaurantView; // 餐厅视图
    private View takeoutView; // 外卖视图
    private LinearLayout restaurantEmptyLayout;
    private LinearLayout takeoutEmptyLayout;

    private ImageView takeoutImage;
    private ImageView restaurantImage;
    private TextView takeoutEmptyText;
    private TextView restaurantEmptyText;

    /**
     * Load-more footers for the two pages; pulling to refresh is disabled in initData, so these
     * only page forward.
     */
    RefreshLayout restaurantRefresh;
    RefreshLayout takeoutRefresh;

    private ViewPager viewPager;//ViewPager视图

    private ArrayList<View> pageViews;//视图数组

    private ListView restaurantList;
    private ListView takeoutList;

    private DineListAdapter restaurantAdapter;
    private DineListAdapter takeoutAdapter;

    /**
     * Backing lists given to the two adapters; the item click handlers read them by position and
     * the loaders test them for emptiness.
     */
    private ArrayList<ParseObject> restaurants = new ArrayList<>();
    private ArrayList<ParseObject> takeouts = new ArrayList<>();

    //餐厅请求页码
    private int restaurantPage = 0;
    //外卖请求页码
    private int takeoutPage = 0;

    /**
     * Empty means no type filter; restaurants match it against "stype", takeouts against
     * "mainfood".
     */
    private String storeType = "";

    /**
     * Current search text, shared by both pages and compared in query callbacks to drop replies
     * for an older keyword.
     */
    private String keyword = "";

    // The live queries subscribed last, one for each list; each load replaces its list's query.
    private ParseQuery<ParseObject> restaurantLiveQuery;
    private ParseQuery<ParseObject> takeoutLiveQuery;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dine;
    }

    @Override
    protected void initViews() {
        setTitleText("餐厅列表");
        rightTextView.setVisibility(View.VISIBLE);
        viewPager = findViewById(R.id.dine_vp_merchant);
        searchImage.setVisibility(View.VISIBLE);
        LayoutInflater layoutInflater = getLayoutInflater();
        restaurantView = layoutInflater.inflate(R.layout.dine_vp_restaurant, null);
        restaurantEmptyLayout = (LinearLayout) restaurantView.findViewById(R.id.dine_restaurant_ll_no_data);
        restaurantList = (ListView) restaurantView.findViewById(R.id.dine_lv_restaurant);
        restaurantRefresh = (RefreshLayout) restaurantView.findViewById(R.id.dine_sl_restaurant);
        restaurantImage = restaurantView.findViewById(R.id.dine_restaurant_iv_dine);
        restaurantEmptyText = restaurantView.findViewById(R.id.dine_restaurant_tv_dine);
        takeoutView = layoutInflater.inflate(R.layout.dine_vp_takeout, null);
        takeoutList = (ListView) takeoutView.findViewById(R.id.dine_lv_takeout);
        takeoutEmptyLayout = (LinearLayout) takeoutView.findViewById(R.id.dine_takeout_ll_no_data);
        takeoutRefresh = (RefreshLayout) takeoutView.findViewById(R.id.dine_sl_takeout);
        takeoutImage = takeoutView.findViewById(R.id.dine_takeout_iv_dine);
        takeoutEmptyText = takeoutView.findViewById(R.id.dine_takeout_tv_dine);

        storeType = getIntent().getStringExtra("stype") == null ? "" : getIntent().getStringExtra("stype");

        storeTabLayout = (XTabLayout) findViewById(R.id.dine_tab_merchant);
        pageViews = new ArrayList<View>();
        pageViews.add(restaurantView);
        // Page order fixes the ViewPager index: 0 is restaurants and 1 is takeout, which
        // onTextChanged relies on.
        pageViews.add(takeoutView);
        tabTitles = new ArrayList<String>();
        tabTitles.add("餐厅");
        tabTitles.add("外卖");
        //添加Tab
        for (int i = 0; i < tabTitles.size(); i++) {
            storeTabLayout.addTab(storeTabLayout.newTab().setText(tabTitles.get(i)));
        }

        tabAdapter = new ViewPagerAdapter(pageViews, tabTitles);
        viewPager.setAdapter(tabAdapter);
        storeTabLayout.setupWithViewPager(viewPager);

        // A latitude of exactly 0 is taken as no location fix, so both empty views get the
        // location image; the loaders repeat this check on latitude and longitude.
        if(AppConfig.latitude == 0) {
            rightTextView.setText("定位失败");
            restaurantEmptyText.setText("定位失败");
            takeoutEmptyText.setText("定位失败");
            restaurantImage.setVisibility(View.VISIBLE);
            restaurantEmptyText.setVisibility(View.VISIBLE);
            restaurantImage.setImageResource(R.drawable.location);

            takeoutImage.setVisibility(View.VISIBLE);
            takeoutEmptyText.setVisibility(View.VISIBLE);
            takeoutImage.setImageResource(R.drawable.location);
        } else {
            rightTextView.setText(AppConfig.currentCity);
            restaurantEmptyText.setText("附近暂无餐厅  \n\n 推荐餐厅拿佣金，详情登录http://www.vendor.example/");
            takeoutEmptyText.setText("附近暂无餐厅 \n\n 推荐餐厅拿佣金，详情登录http://www.vendor.example/");
        }

        // These calls only start background queries; their callbacks use restaurantAdapter and
        // takeoutAdapter, which are assigned right below.
        loadRestaurants(keyword);
        loadTakeouts(keyword);
        restaurantAdapter = new DineListAdapter(context, restaurants, R.layout.item_merchant, "delicacy");
        takeoutAdapter = new DineListAdapter(context, takeouts, R.layout.item_merchant, "snack");
        restaurantList.setAdapter(restaurantAdapter);
        takeoutList.setAdapter(takeoutAdapter);
    }

    @Override
    protected void initData() {
        restaurantRefresh.setEnableRefresh(false);
        takeoutRefresh.setEnableRefresh(false);
        // 搜索按钮事件
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleView.setVisibility(View.GONE);
                searchImage.setVisibility(View.GONE);
                searchEditText.setVisibility(View.VISIBLE);
            }
        });
        //刷新默认页面
        restaurantRefresh.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // finishLoadMore(1000) closes the footer after a 1000 ms delay rather than when
                // the page arrives; if the page turns out to be the last, the callback marks no
                // more data.
                restaurantRefresh.finishLoadMore(1000);
                loadRestaurants(keyword);
            }
        });

        takeoutRefresh.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                takeoutRefresh.finishLoadMore(1000);
                loadTakeouts(keyword);
            }
        });
        searchEditText.setHint("请输入店铺名称");
        rightTextView.setOnClickListener(this);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int currentItem = viewPager.getCurrentItem();
                // Each change restarts only the tab shown from page 0. Its list is cleared,
                // no-more-data is reset so load-more works again, and the new keyword is queried,
                // while the other tab keeps its current items.
                keyword = charSequence + "";

                if (currentItem == 0) {
                    restaurantRefresh.resetNoMoreData();
                    restaurantPage = 0;
                    restaurants.clear();
                    loadRestaurants(keyword);
                } else {
                    takeoutRefresh.resetNoMoreData();
                    takeoutPage = 0;
                    takeouts.clear();
                    loadTakeouts(keyword);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void initListeners() {
        // Opens DishesActivity for the tapped restaurant with the store, its open_status names and
        // its service and delivery prices; "delicacy" is the same tag the restaurant adapter and
        // loadStore use.
        restaurantList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ParseObject obj = restaurants.get(position);
                ParseObject status = obj.getParseObject("open_status");
                Intent intent = new Intent(context, DishesActivity.class);
                intent.putExtra("storeInfo", obj);
                intent.putExtra("status_en", status.getString("com_en_name"));
                intent.putExtra("status_cn", status.getString("com_cn_name"));
                intent.putExtra("service_price", obj.getNumber("service_price").doubleValue());
                intent.putExtra("delivery_price", obj.getNumber("delivery_price").doubleValue());
                intent.putExtra("type", "delicacy");
                startActivity(intent);
            }
        });

        // Same extras as the restaurant tap, tagged "snack" for takeout.
        takeoutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ParseObject obj = takeouts.get(position);
                ParseObject status = obj.getParseObject("open_status");
                Intent intent = new Intent(context, DishesActivity.class);
                intent.putExtra("storeInfo", obj);
                intent.putExtra("status_en", status.getString("com_en_name"));
                intent.putExtra("status_cn", status.getString("com_cn_name"));
                intent.putExtra("service_price", obj.getNumber("service_price").doubleValue());
                intent.putExtra("delivery_price", obj.getNumber("delivery_price").doubleValue());
                intent.putExtra("type", "snack");
                startActivity(intent);
            }
        });
    }

    /**
     * Fallback used when a load leaves a list empty; it also ends paging for that page, so nothing
     * more loads there until resetNoMoreData.
     */
    public void loadStore(final String type) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("store");
        query.include("open_status");
        query.include("store_Infos");
        // Fetches one store by a fixed object id and appends it to the list chosen by type. Any
        // other type, or a failed fetch, is ignored.
        query.getInBackground("8INg3uwuj5", new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if(e == null && type != null && type.equals("delicacy")) {
                    restaurantAdapter.add(object);
                    restaurantRefresh.finishLoadMoreWithNoMoreData();
                } else if(e == null && type != null && type.equals("snack")) {
                    takeoutAdapter.add(object);
                    takeoutRefresh.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }

    /**
     * Queries passed, open, approved stores within 30 km whose name contains keyword, 10 per page.
     */
    public void loadRestaurants(String keyword) {
        if(AppConfig.latitude != 0 && AppConfig.longitude != 0) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("store");
            ParseGeoPoint geoPoint = new ParseGeoPoint(AppConfig.latitude, AppConfig.longitude);
            query.whereWithinKilometers("lnglat", geoPoint, 30.0);
            query.whereEqualTo("passed", true);
            query.whereContains("name", keyword);
            if(!storeType.equals("")) query.whereEqualTo("stype", storeType);
            query.whereEqualTo("shop_status", AppConfig.shopStatusOpen);
            query.whereEqualTo("apply_status", AppConfig.applyStatusApproved);
            query.include("open_status");
            query.include("store_Infos");
            query.setLimit(10);
            // Skip is the page times 10: with restaurantPage 2 the query returns rows 21 to 30.
            query.setSkip(restaurantPage * 10);
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    // A reply for a keyword typed over since is dropped.
                    if (!keyword.equals(DineActivity.this.keyword)) {
                        return;
                    }
                    if (e == null) {
                        restaurantAdapter.addAll(objects);
                        // The page counter advances only when the list holds items after this
                        // reply; an empty list falls back to loadStore and leaves restaurantPage
                        // unchanged.
                        if (restaurants.size() == 0) {
                            loadStore("delicacy");
                        } else {
                            restaurantEmptyLayout.setVisibility(View.GONE);
                            restaurantPage++;
                            restaurantAdapter.notifyDataSetChanged();
                            // A short page, for example 7 of 10, is the last one, so load-more
                            // stays off until resetNoMoreData.
                            if(objects.size() < 10) {
                                restaurantRefresh.finishLoadMoreWithNoMoreData();
                            }
                        }
                    } else {
                        //暂无餐厅
                        restaurantEmptyText.setText("附近暂无餐厅  \n\n 推荐餐厅拿佣金，详情登录http://www.vendor.example/");
                        // A failed query shows the empty view and stops paging.
                        restaurantEmptyLayout.setVisibility(View.VISIBLE);
                        restaurantRefresh.finishLoadMoreWithNoMoreData();
                    }
                }
            });
            // Each call subscribes a live query with the same filters, in place of the one before.
            // Only UPDATE events are handled: an updated store replaces the item with the same
            // objectId in place, and stores not already in the list are never added.
            LiveQueryClient.getInstance().unsubscribe(restaurantLiveQuery);
            restaurantLiveQuery = query;
            LiveQueryClient.getInstance().subscribe(query).handleEvents(new SubscriptionHandling.HandleEventsCallback<ParseObject>() {
                @Override
                public void onEvents(ParseQuery<ParseObject> query, SubscriptionHandling.Event event, ParseObject object) {
                    switch (event) {
                        case UPDATE:
                            List<ParseObject> items = restaurantAdapter.getItems();
                            for(int i = 0; i < items.size(); i++) {
                                ParseObject store = items.get(i);
                                if(object.getObjectId().equals(store.getObjectId())) {
                                    try {
                                        // open_status is fetched if needed before the event object
                                        // replaces the list item, because the item click reads its
                                        // names; a failed fetch leaves the old item in place.
                                        object.put("open_status", object.getParseObject("open_status").fetchIfNeeded());
                                        items.set(i, object);
                                        restaurantAdapter.refreshItemAt(restaurantList, i);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            // Without coordinates no query or subscription is made, and the empty view explains
            // the missing location.
            restaurantEmptyLayout.setVisibility(View.VISIBLE);
            restaurantEmptyText.setText("无法获取定位信息");
        }
    }

    /**
     * Works like loadRestaurants but within 8 km, only for stores with egress true and with the
     * type matched on "mainfood"; each result is also checked against its own service_scope.
     */
    public void loadTakeouts(String keyword) {
        if( AppConfig.latitude != 0 && AppConfig.longitude != 0) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("store");
            ParseGeoPoint geoPoint = new ParseGeoPoint(AppConfig.latitude, AppConfig.longitude);
            query.whereWithinKilometers("lnglat", geoPoint, 8.0);
            query.whereEqualTo("passed", true);
            query.whereContains("name", keyword);
            if(!storeType.equals("")) query.whereEqualTo("mainfood", storeType);
            query.whereEqualTo("shop_status", AppConfig.shopStatusOpen);
            query.whereEqualTo("apply_status", AppConfig.applyStatusApproved);
            query.whereEqualTo("egress", true);
            query.include("open_status");
            query.include("store_Infos");
            query.setLimit(10);
            query.setSkip(takeoutPage * 10);
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    // The keyword parameter is the one this query was built with; if the field has
                    // changed since, for example from "a" to "ab", this reply is discarded.
                    if (!keyword.equals(DineActivity.this.keyword)) {
                        return;
                    }
                    if (e == null) {
                        // Stores farther than their own service_scope are collected for removal:
                        // one 5 away with service_scope 3 is dropped, and one without lnglat is
                        // kept.
                        List<ParseObject> outOfRange = new ArrayList<>();
                        for (ParseObject object : objects) {
                            ParseGeoPoint point = object.getParseGeoPoint("lnglat");
                            if (point != null) {
                                double lon = point.getLongitude();
                                double lat = point.getLatitude();
                                double distance = CommonUtil.getDistance(AppConfig.longitude, AppConfig.latitude, lon, lat);
                                Double serviceKilometer = object.getNumber("service_scope").doubleValue();
                                if (distance > serviceKilometer) {
                                    outOfRange.add(object);
                                }
                            }

                        }
                        // Unlike restaurants, takeoutPage advances on every successful reply, even
                        // when all ten stores were dropped, so the next skip moves past them.
                        takeoutPage++;
                        // outOfRange keeps its entries after the removal, so the full-page test
                        // below still counts them: 10 fetched with 4 dropped gives 6 + 4 = 10, not
                        // the last page.
                        objects.removeAll(outOfRange);
                        takeoutAdapter.addAll(objects);
                        // The empty view is hidden before the emptiness check; an empty list then
                        // falls back to loadStore.
                        takeoutEmptyLayout.setVisibility(View.GONE);
                        if (takeouts.size() == 0) {
                            loadStore("snack");
                        } else {
                            takeoutAdapter.notifyDataSetChanged();
                            // The server page, before the filter, tells whether it was the last.
                            if(objects.size() + outOfRange.size() < 10) {
                                takeoutRefresh.finishLoadMoreWithNoMoreData();
                            }
                        }
                    } else {
                        // A failed query shows the empty view and stops takeout paging.
                        takeoutEmptyLayout.setVisibility(View.VISIBLE);
                        takeoutEmptyText.setText("附近暂无餐厅 \n\n 推荐餐厅拿佣金，详情登录http://www.vendor.example/");
                        takeoutRefresh.finishLoadMoreWithNoMoreData();
                    }
                }
            });

            // The takeout subscription follows the same replace-then-subscribe rule and
            // UPDATE-only handling as the restaurant one.
            LiveQueryClient.getInstance().unsubscribe(takeoutLiveQuery);
            takeoutLiveQuery = query;
            LiveQueryClient.getInstance().subscribe(query).handleEvents(new SubscriptionHandling.HandleEventsCallback<ParseObject>() {
                @Override
                public void onEvents(ParseQuery<ParseObject> query, SubscriptionHandling.Event event, ParseObject object) {
                    switch (event) {
                        case UPDATE:
                            List<ParseObject> items = takeoutAdapter.getItems();
                            for(int i = 0; i < items.size(); i++) {
                                ParseObject store = items.get(i);
                                if(object.getObjectId().equals(store.getObjectId())) {
                                    try {
                                        object.put("open_status", object.getParseObject("open_status").fetchIfNeeded());
                                        items.set(i, object);
                                        takeoutAdapter.refreshItemAt(takeoutList, i);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            takeoutEmptyLayout.setVisibility(View.VISIBLE);
            takeoutEmptyText.setText("无法获取定位信息");
        }
    }

    @Override
    public void onBackPressed() {
        // Before leaving, the main screen is switched to its home tab when a MainActivity instance
        // exists.
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().selectHomeTab();
        }
        super.onBackPressed();
    }

    @Override
    public void onHeadLeftButtonClick(View v) {
        // The header back button does the same before closing.
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().selectHomeTab();
        }
        super.onHeadLeftButtonClick(v);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both pages are reported as started together and ended together in onPause, so each
        // onPageStart is paired with an onPageEnd.
        MobclickAgent.onPageStart("pull_dine_vp_restaurant");
        MobclickAgent.onPageStart("pull_dine_vp_takeout");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("pull_dine_vp_restaurant");
        MobclickAgent.onPageEnd("pull_dine_vp_takeout");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping both subscriptions stops UPDATE events from reaching the adapters of a
        // destroyed screen.
        LiveQueryClient.getInstance().unsubscribe(restaurantLiveQuery);
        LiveQueryClient.getInstance().unsubscribe(takeoutLiveQuery);
    }

    @Override
    public void onClick(View v) {
        // Only rightTextView has this listener; request code 1 is the one onActivityResult
        // matches.
        Intent intent = new Intent(context, MapNearbyActivity.class);
        intent.putExtra("city", AppConfig.currentCity);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 from request 1 resets both pages fully (adapters, page counters and
        // no-more-data state) and reloads them with the current keyword; the title shows
        // AppConfig.currentCity as it stands on return.
        if(resultCode == 2) {
            switch (requestCode) {
                case 1:
                    restaurantRefresh.resetNoMoreData();
                    takeoutRefresh.resetNoMoreData();
                    restaurantPage = 0;
                    takeoutPage = 0;
                    restaurantAdapter.clearItems();
                    takeoutAdapter.clearItems();
                    rightTextView.setText(AppConfig.currentCity);
                    loadRestaurants(keyword);
                    loadTakeouts(keyword);
                    break;
                default:
                    break;
            }
        }
    }

}
