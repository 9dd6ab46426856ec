/*
 * Lets the user pick a place from AMap POI search results and hands it back to the caller.
 * searchPoi runs asynchronous searches ten results at a time and advances the shared pageNum.
 * onPoiSearched appends each accepted page to poiItems, the same list the adapter displays, and
 * stops load-more when a page comes back short. Typing a keyword restarts paging with that
 * keyword. An empty box searches defaultKeyword within 5000 of the stored coordinates. Tapping a
 * row writes its coordinates and city into AppConfig and finishes with result code 2.
 */
package com.ts.hongmenyan.user.dine.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.dine.adapter.PoiAdapter;
import com.ts.hongmenyan.user.dine.ui.MyListView;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.widget.ClearWriteEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 地点搜索页面
 */
public class MapNearbyActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener{

    private MyListView listView;
    private ClearWriteEditText keywordEditText;
    private RefreshLayout refreshLayout;
    private String keyword;
    private PoiAdapter adapter;
    /**
     * The list the adapter shows. onTextChanged clears it, and onPoiSearched appends each accepted
     * page, so it holds the current keyword's pages in arrival order.
     */
    private List<PoiItem> poiItems = new ArrayList<>();
    private List<PoiItem> allPoiItems = new ArrayList<>();
    /**
     * Searched whenever the box is empty. onPoiSearched also compares result query strings against
     * it, so that default pages are accepted.
     */
    private String defaultKeyword = "小区";
    private String city = AppConfig.currentCity == null ? "" : AppConfig.currentCity;
    /**
     * Number of the last page requested; 0 means none yet. searchPoi increments it before
     * querying, so the first request asks for page 1.
     */
    private int pageNum = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_map_nearby;
    }

    @Override
    protected void initViews() {
        setTitleText("位置");
        // The intent extra replaces the initial value taken from AppConfig.currentCity.
        city = getIntent().getStringExtra("city");
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(city);
        listView = (MyListView) findViewById(R.id.lv_map);
        keywordEditText = (ClearWriteEditText) findViewById(R.id.et_nearby);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        Drawable drawable = getResources().getDrawable(R.drawable.clear); // keywordEditText的右边的图标
        // Gives the clear icon its intrinsic size as bounds, which it needs in order to be drawn.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        keywordEditText.setClearDrawable(drawable);
    }

    @Override
    protected void initData() {

        /**
         * 搜索框内容改变的监听事件
         */
        keywordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter is null until initListeners creates it, so text changes before that
                // are ignored. Clearing the list and setting pageNum to 0 makes the new keyword
                // start again from page 1 with an empty list; an emptied box searches the default.
                if (adapter != null) {
                    // Re-enables load-more, which an earlier keyword may have ended by returning a
                    // short page.
                    refreshLayout.resetNoMoreData();
                    poiItems.clear();
                    pageNum = 0;
                    keyword = s+ "";
                    // keyword keeps the raw text even when it is empty; only the search call swaps
                    // in defaultKeyword.
                    searchPoi(s.length() == 0 ? defaultKeyword : keyword, city);
                    // Refreshes at once, so the cleared list shows while the new search is still
                    // pending.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /**
         * 位置item的点击事件监听
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The returned address is the name text of the tapped row, while the coordinates
                // and city come from the PoiItem at the same position in poiItems.
                String address = ((TextView)view.findViewById(R.id.tv_poi_name)).getText().toString().trim();
                LatLonPoint latLonPoint = poiItems.get(position).getLatLonPoint();
                String poiItemCity = poiItems.get(position).getCityName();
                // Stores the choice in AppConfig, so later default searches centre their bound on
                // it. The choice is then returned with result code 2.
                AppConfig.latitude = latLonPoint.getLatitude();
                AppConfig.longitude = latLonPoint.getLongitude();
                AppConfig.currentCity = poiItemCity;
                Intent intent = new Intent();
                intent.putExtra("mycity",poiItemCity);
                intent.putExtra("address",address);
                setResult(2, intent);
                finish();
            }
        });

        refreshLayout.setEnableRefresh(false);

        /**
         * 加载下一页的监听
         */
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // Ends the load-more indicator after 1000 ms, whether or not the next page has
                // arrived.
                layout.finishLoadMore(1000);
                // Emptiness is read from the box, the same test used by searchPoi and
                // onPoiSearched, and the next page of the same query is requested.
                if (keywordEditText.length() == 0) {
                    searchPoi(defaultKeyword, city);
                } else {
                    searchPoi(keyword, city);
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        // Starts the first default-keyword search, then binds the adapter to poiItems, the list
        // the results fill.
        searchPoi(defaultKeyword, city);
        adapter = new PoiAdapter(context, poiItems);
        listView.setAdapter(adapter);
    }

    /**
     * 搜索地点信息
     * @param inputText 搜索关键字
     * @param city 搜索城市
     */
    private void searchPoi(String inputText, String city){
        // Incrementing first makes each call ask for the next page of whatever keyword is passed.
        pageNum ++;
        // A circle of radius 5000 around the stored coordinates. It is applied below only while
        // the box is empty, so the default keyword finds nearby places and a typed keyword
        // searches the whole city.
        PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(new LatLonPoint(AppConfig.latitude,AppConfig.longitude),5000);
        // 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示 POI 搜索区域（空字符串代表全国）
        PoiSearch.Query query = new PoiSearch.Query(inputText, "", city);
        query.setPageSize(10);// 设置每页最多返回多少条poiItem
        query.setPageNum(pageNum);//设置查询页码
        PoiSearch poiSearch = new PoiSearch(this, query);
        if (keywordEditText.getText().length() == 0) {
            poiSearch.setBound(searchBound);// 设置搜索范围
        }
        poiSearch.setOnPoiSearchListener(this);
        // The result arrives later in onPoiSearched. Each call creates its own PoiSearch, so
        // several searches can be in flight at once.
        poiSearch.searchPOIAsyn();

    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // A failed search (no result) and a page for a keyword typed over since are dropped.
        if (rCode != 1000 || !result.getQuery().getQueryString().equals(keywordEditText.length() == 0 ? defaultKeyword : keyword)) {
            return;
        }
        poiItems.addAll(result.getPois());
        adapter.notifyDataSetChanged();
        // A short page ends paging. For example, 7 results mark no more data, while exactly 10
        // allow one more request, which then returns fewer and ends it.
        if (result.getPois().size() < 10) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

}
