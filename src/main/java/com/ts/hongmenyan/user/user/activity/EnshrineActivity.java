/*
 * Shows the current user's saved stores in two swipeable tabs, 美食 and 外卖. Each tab has its own
 * list view, adapter, empty view, refresh layout and pair of parallel lists. Each tab pages
 * through the enshrine table ten rows at a time, filtered by a pointer to the current user and an
 * ens_type from AppConfig, and appends each row along with its included store. A pull-up fetches
 * the next page from that tab's skip counter. Swiping a row left reveals a delete item that
 * removes the enshrine row on the server and then from both local lists, and tapping a row opens
 * DishesActivity for that store.
 */
package com.ts.hongmenyan.user.user.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.androidkun.xtablayout.XTabLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.dine.activity.DishesActivity;
import com.ts.hongmenyan.user.dine.adapter.DineListAdapter;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表
 */

public class EnshrineActivity extends BaseActivity {

    private ViewPager vpEnshrine;
    private XTabLayout enshrineTabs;
    /**
     * Pages and titles are kept in the same order, so index 0 is the 美食 tab and index 1 the 外卖 tab
     * for ViewPagerAdapter and the tab strip.
     */
    private ArrayList<View> tabViews = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Fields named first serve the 美食 tab and fields named second serve the 外卖 tab.
     */
    private SwipeMenuListView firstListView;
    private DineListAdapter firstAdapter;
    private LinearLayout firstEmptyView;
    /**
     * firstStores and firstEnshrines are parallel: index i of firstStores is the store pointed to
     * by the enshrine row at index i. Every append and removal touches both at the same index, so
     * one list-view position indexes both lists.
     */
    private ArrayList<ParseObject> firstStores = new ArrayList<ParseObject>();
    private ArrayList<ParseObject> firstEnshrines = new ArrayList<ParseObject>();
    /**
     * Parallel pair for the 外卖 tab, kept in step the same way as the first pair.
     */
    private ArrayList<ParseObject> secondStores = new ArrayList<ParseObject>();
    private ArrayList<ParseObject> secondEnshrines = new ArrayList<ParseObject>();
    private SwipeMenuListView secondListView;
    private DineListAdapter secondAdapter;
    /**
     * Number of enshrine rows each tab has already appended, less those it deleted, used as the
     * skip of its next query. For example, pages of 10 and then 3 move firstSkip from 0 to 10 to 13.
     */
    private int firstSkip = 0, secondSkip = 0;
    /**
     * Only load-more is used on these layouts; initListeners turns refresh off.
     */
    private RefreshLayout firstRefreshLayout, secondRefreshLayout;
    private LinearLayout secondEmptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_enshrine;
    }

    @Override
    protected void initViews() {
        setTitleText("收藏列表");//标题
        vpEnshrine = (ViewPager) findViewById(R.id.vp_enshrine);
        enshrineTabs = (XTabLayout) findViewById(R.id.tab_enshrine);
        LayoutInflater inflater = getLayoutInflater();
        // Both pages come from the same layout, so their views share ids; each one is therefore
        // looked up through its own page view rather than through the activity.
        View first = inflater.inflate(R.layout.vp_cate_enshrine, null);
        View second = inflater.inflate(R.layout.vp_cate_enshrine, null);
        firstListView = (SwipeMenuListView) first.findViewById(R.id.lv_cate_enshrine);
        firstEmptyView = (LinearLayout) first.findViewById(R.id.enshrine_restaurant_ll_no_data);
        firstRefreshLayout = (RefreshLayout) first.findViewById(R.id.refreshLayout);
        secondListView = (SwipeMenuListView) second.findViewById(R.id.lv_cate_enshrine);
        secondEmptyView = (LinearLayout) second.findViewById(R.id.enshrine_restaurant_ll_no_data);
        secondRefreshLayout = (RefreshLayout) second.findViewById(R.id.refreshLayout);
        tabViews.add(first);
        tabViews.add(second);
        tabTitles.add("美食");
        tabTitles.add("外卖");
        for (int i = 0; i < tabTitles.size(); i++) {
            enshrineTabs.addTab(enshrineTabs.newTab().setText(tabTitles.get(i)));
        }
        viewPagerAdapter = new ViewPagerAdapter(tabViews, tabTitles);
        vpEnshrine.setAdapter(viewPagerAdapter);//给ViewPager设置适配器
        enshrineTabs.setupWithViewPager(vpEnshrine);//将TabLayout和ViewPager关联起来。
        //为ListView创建左滑删除菜单
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(com.baoyz.swipemenulistview.SwipeMenu menu) {
                com.baoyz.swipemenulistview.SwipeMenuItem item = new com.baoyz.swipemenulistview.SwipeMenuItem(getApplicationContext());
                item.setBackground(new ColorDrawable(Color.rgb(
                        0xF9, 0x3F, 0x25)));
                // The width is given as 90 dp and converted to pixels, because SwipeMenuItem takes
                // a pixel width.
                item.setWidth(com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(90.0F));
                item.setIcon(R.drawable.delete);
                menu.addMenuItem(item);
            }
        };
        firstListView.setMenuCreator(creator);
        firstListView.setOnMenuItemClickListener(new MenuItemClickListener());
        secondListView.setMenuCreator(creator);
        secondListView.setOnMenuItemClickListener(new EnshrineActivity.SecondMenuItemClickListener());
    }

    //左滑删除item的点击事件
    private class MenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(final int position, com.baoyz.swipemenulistview.SwipeMenu menu, int index) {
            // The row position taken from firstStores also indexes the matching enshrine row,
            // because the two lists are parallel.
            ParseObject enshrine = firstEnshrines.get(position);
            enshrine.deleteInBackground(new DeleteCallback() {

                @Override
                public void done(ParseException e) {
                    handleDeleteResult(e);
                }

                public void handleDeleteResult(ParseException e) {
                    // Local rows are removed only after the server delete succeeds. On failure the
                    // row stays and the error is only logged.
                    if (e == null) {
                        //取消收藏成功后刷新
                        firstStores.remove(position);
                        firstEnshrines.remove(position);
                        // The deleted row no longer exists on the server, so the skip shrinks with
                        // it. After 10 loaded rows and one delete, the next query skips 9, which
                        // is where the unseen rows now begin.
                        firstSkip--;
                        firstAdapter.notifyDataSetChanged();
                        //显示无数据提示
                        if(firstStores.size()==0) {
                            firstEmptyView.setVisibility(View.VISIBLE);
                        }else {
                            firstEmptyView.setVisibility(View.GONE);
                        }
                    } else {
                        CommonUtil.logError("EnshrineActivity", e);
                    }
                }
            });
            return false;
        }
    }

    private class SecondMenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(final int position, com.baoyz.swipemenulistview.SwipeMenu menu, int index) {
            // Same delete flow for the 外卖 tab, working on its own lists and on secondSkip.
            ParseObject enshrine = secondEnshrines.get(position);
            enshrine.deleteInBackground(new DeleteCallback() {

                @Override
                public void done(ParseException e) {
                    handleDeleteResult(e);
                }

                public void handleDeleteResult(ParseException e) {
                    if (e == null) {
                        //取消收藏成功后刷新
                        secondStores.remove(position);
                        secondEnshrines.remove(position);
                        // Keeps secondSkip equal to the number of server rows already shown, so
                        // the next page starts at the first unseen row.
                        secondSkip--;
                        secondAdapter.notifyDataSetChanged();
                        //显示无数据提示
                        if(secondStores.size()==0) {
                            secondEmptyView.setVisibility(View.VISIBLE);
                        }else {
                            secondEmptyView.setVisibility(View.GONE);
                        }
                    } else {
                        CommonUtil.logError("EnshrineActivity", e);
                    }
                }
            });
            return false;
        }
    }

    @Override
    protected void initListeners() {
        //点击条目进入商户详情
        firstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ParseObject storeInfo = firstStores.get(i);
                // open_status carries data here only because loadDelicacies includes
                // storeId.open_status in its query.
                ParseObject open_status = storeInfo.getParseObject("open_status");
                Intent intent = new Intent(context, DishesActivity.class);
                intent.putExtra("storeInfo", storeInfo);//将该商户的所有信息传递过去
                intent.putExtra("status_en", open_status.getString("com_en_name"));
                intent.putExtra("status_cn", open_status.getString("com_cn_name"));
                // Prices are read as Numbers and sent as doubles, so DishesActivity receives a
                // double extra whatever numeric type the server stored.
                intent.putExtra("service_price", storeInfo.getNumber("service_price").doubleValue());
                intent.putExtra("delivery_price", storeInfo.getNumber("delivery_price").doubleValue());
                // The type extra is the only difference between the two tabs' click handlers:
                // delicacy here and snack for the 外卖 tab.
                intent.putExtra("type", "delicacy");
                startActivity(intent);
            }
        });
        secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ParseObject storeInfo = secondStores.get(i);
                ParseObject open_status = storeInfo.getParseObject("open_status");
                Intent intent = new Intent(context, DishesActivity.class);
                intent.putExtra("storeInfo", storeInfo);//将该商户的所有信息传递过去
                intent.putExtra("status_en", open_status.getString("com_en_name"));
                intent.putExtra("status_cn", open_status.getString("com_cn_name"));
                intent.putExtra("service_price", storeInfo.getNumber("service_price").doubleValue());
                intent.putExtra("delivery_price", storeInfo.getNumber("delivery_price").doubleValue());
                intent.putExtra("type", "snack");
                startActivity(intent);
            }
        });

        // Pull-to-refresh and auto load-more are both off, so a page loads only when the user
        // pulls up at the end of the list.
        firstRefreshLayout.setEnableRefresh(false);
        firstRefreshLayout.setEnableAutoLoadMore(false);
        firstRefreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Stops the loading indicator after 1000 ms whether or not the query has returned
                // yet.
                firstRefreshLayout.finishLoadMore(1000);
                loadDelicacies();
            }
        });
        //外卖
        secondRefreshLayout.setEnableRefresh(false);
        secondRefreshLayout.setEnableAutoLoadMore(false);
        secondRefreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                secondRefreshLayout.finishLoadMore(1000);
                loadSnacks();
            }
        });
    }

    @Override
    protected void initData() {
        // Both queries are asynchronous. Their callbacks call notifyDataSetChanged on the adapters
        // created just below, so those adapters have to be assigned before a result is delivered.
        loadDelicacies();
        loadSnacks();
        // The adapters wrap the same list objects the loaders append to, so notifying them is
        // enough to show new rows.
        firstAdapter = new DineListAdapter(context, firstStores, R.layout.item_merchant, "delicacy");
        secondAdapter = new DineListAdapter(context, secondStores, R.layout.item_merchant, "snack");
        firstListView.setAdapter(firstAdapter);
        secondListView.setAdapter(secondAdapter);
    }

    public void loadDelicacies() {
        //根据ParseUser中的objectId创建一个ParseUser对象
        ParseObject userOb = ParseObject.createWithoutData("_User", AppConfig.currentUserId);
        ParseQuery<ParseObject> star_store_list_pq = new ParseQuery<ParseObject>("enshrine");
        star_store_list_pq.whereEqualTo("ens_type", AppConfig.delicacyEnshrineType);
        star_store_list_pq.whereEqualTo("userId", userOb);
        // Including storeId and its nested fields brings each store back with its data, so the row
        // views and the click extras can read it.
        star_store_list_pq.include("storeId");
        star_store_list_pq.include("storeId.open_status");
        star_store_list_pq.include("storeId.store_Infos");
        // The page size of 10 must match the short-page check below, or paging would stop too
        // early or too late.
        star_store_list_pq.setLimit(10);
        star_store_list_pq.setSkip(firstSkip);
        star_store_list_pq.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> enshrines, ParseException e) {
                handleFindResult(enshrines, e);

            }

            public void handleFindResult(List<ParseObject> enshrines, ParseException e) {
                // A page with rows is appended, and a short page also ends the paging. An empty
                // page or an error shows the empty view only if nothing was loaded before, so
                // earlier rows stay visible.
                if (e == null && enshrines.size() != 0) {
                    firstEmptyView.setVisibility(View.GONE);
                    for (int i = 0; i < enshrines.size(); i++) {
                        // The row's storeId pointer becomes the list entry the adapter displays;
                        // the enshrine row itself is kept for deletion.
                        firstStores.add(enshrines.get(i).getParseObject("storeId"));
                        firstEnshrines.add(enshrines.get(i));
                    }
                    //当前查询到的数据量小于每次查询的个数，说明没有更多
                    if (enshrines.size() < 10) {
                        firstRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    //加载数据后更新index记录
                    firstSkip += enshrines.size();
                    firstAdapter.notifyDataSetChanged();
                } else {
                    // firstSkip is 0 only when nothing is shown, so an empty or failed later page
                    // leaves earlier rows visible and the empty view hidden.
                    if(firstSkip==0) {
                        firstEmptyView.setVisibility(View.VISIBLE);
                    }
                    // No-more-data is also set on an error, so a failed page stops further pulls
                    // on this tab.
                    firstRefreshLayout.finishLoadMoreWithNoMoreData();
                    CommonUtil.logError("EnshrineActivity", e);
                }
            }
        });
    }

    /**
     * Same paging as loadDelicacies, for ens_type snack. It skips the store_Infos include and is
     * offset by secondSkip.
     */
    public void loadSnacks() {
        //创建一个ParseUser对象
        ParseObject userOb = ParseObject.createWithoutData("_User", AppConfig.currentUserId);
        //收藏列表
        ParseQuery<ParseObject> star_store_list_pq = new ParseQuery<ParseObject>("enshrine");
        // The 外卖 query uses the snack type and secondSkip, and does not include
        // storeId.store_Infos.
        star_store_list_pq.whereEqualTo("ens_type", AppConfig.snackEnshrineType);
        star_store_list_pq.whereEqualTo("userId", userOb);
        star_store_list_pq.include("storeId");
        star_store_list_pq.include("storeId.open_status");
        star_store_list_pq.setLimit(10);
        star_store_list_pq.setSkip(secondSkip);
        star_store_list_pq.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> enshrines, ParseException e) {
                handleFindResult(enshrines, e);
            }

            public void handleFindResult(List<ParseObject> enshrines, ParseException e) {
                if (e == null && enshrines.size() != 0) {
                    secondEmptyView.setVisibility(View.GONE);
                    for (int i = 0; i < enshrines.size(); i++) {
                        secondStores.add(enshrines.get(i).getParseObject("storeId"));
                        secondEnshrines.add(enshrines.get(i));
                    }
                    //当前查询到的数据量小于每次查询的个数，说明没有更多
                    if (enshrines.size() < 10) {
                        secondRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    //加载数据后更新index记录
                    secondSkip += enshrines.size();
                    secondAdapter.notifyDataSetChanged();
                } else {
                    // Shows the empty view only when this tab has nothing loaded; earlier pages
                    // stay on screen.
                    if(secondSkip==0) {
                        secondEmptyView.setVisibility(View.VISIBLE);
                    }
                    CommonUtil.logError("EnshrineActivity", e);
                    secondRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }
}
