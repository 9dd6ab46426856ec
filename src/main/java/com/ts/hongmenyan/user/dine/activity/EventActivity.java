/*
 * Shows a store's activity records as a vertical list that grows ten at a time. The store id comes
 * from the launching intent. Without it, the empty-state image and text are shown and loading more
 * is switched off. Otherwise, each pull-up calls loadEvents. That query fetches the next page from
 * the Parse class "mactivity", newest first, appends it to events (the list handed to the adapter)
 * and advances page. Tapping a row passes that event object to EventInfoActivity.
 */
package com.ts.hongmenyan.user.dine.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.dine.adapter.EventRecyclerAdapter;
import com.ts.hongmenyan.user.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class EventActivity extends BaseActivity {

    private ImageView emptyImage;

    private TextView emptyText;

    private RecyclerView recyclerView;

    private RefreshLayout refreshLayout;

    private EventRecyclerAdapter adapter;
    /**
     * Shared with the adapter and only ever appended to, so the position given to the click
     * listener indexes straight into it.
     */
    private List<ParseObject> events = new ArrayList<>();
    /**
     * Number of pages already loaded. The next query skips page × 10 rows, so it must rise only
     * after a page arrives without error.
     */
    private int page = 0;
    private String storeId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_event;
    }

    @Override
    protected void initViews() {
        setTitleText("餐厅活动");
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        emptyImage = (ImageView) findViewById(R.id.iv_data);
        emptyText = (TextView) findViewById(R.id.tv_data);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        storeId = getIntent().getStringExtra("storeId");
    }

    @Override
    protected void initData() {
        // Only pull-up loading is used. Refresh and auto load-more are both off, so a new page is
        // fetched only when the user pulls up.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Ends the loading indicator after 1000 ms whatever the query returns. The
                // end-of-data state is set separately in the query callback.
                EventActivity.this.refreshLayout.finishLoadMore(1000);
                loadEvents();
            }
        });
    }


    @Override
    protected void initListeners() {
        // Without a store id no query is made, and the list is marked as having no more data, so
        // pull-up does nothing.
        if (storeId != null) {
            loadEvents();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
            emptyImage.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EventRecyclerAdapter(context,events);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new EventRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(context,EventInfoActivity.class);
                // The ParseObject itself travels as a parcelable extra, and EventInfoActivity
                // reads it back under the same "event" key.
                intent.putExtra("event",events.get(position));
                startActivity(intent);
            }
        });

    }

    // Loads the next page of this store's events
    private void loadEvents() {
        final ParseObject store = ParseObject.createWithoutData("store", storeId);
        ParseQuery<ParseObject> parseQuery = new ParseQuery<ParseObject>("mactivity");
        // Matches against a pointer built from the id alone, with no fetch, since only the object
        // id is compared.
        parseQuery.whereEqualTo("storeId", store);
        parseQuery.orderByDescending("createdAt");
        // Fetches the pointed-to store with each event so the detail screen can read its name,
        // position and icon.
        parseQuery.include("storeId");
        parseQuery.setLimit(10);
        // With page 2 this skips 20 rows and returns rows 21 to 30 of the newest-first order.
        parseQuery.setSkip(page * 10);
        parseQuery.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> pageEvents, ParseException e) {
                if (e == null) {
                        events.addAll(pageEvents);
                        page++;
                        // New rows start where the old list ended. With 10 events held and 4
                        // returned, the list grows to 14 and items 10 to 13 are inserted.
                        adapter.notifyItemRangeInserted(events.size()-pageEvents.size(),pageEvents.size());
                        // A short page means no more rows. A full page of exactly 10 leaves
                        // loading on, so the next pull returns an empty page, which then ends it.
                        if (pageEvents.size() < 10) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        // Checked after every page, so the empty-state views reflect the whole
                        // list, not just this page.
                        if (events.size() == 0) {
                            emptyImage.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            emptyImage.setVisibility(View.GONE);
                            emptyText.setVisibility(View.GONE);
                        }
                } else {
                    CommonUtil.logError("EventActivity",e);
                }
            }
        });
    }
}
