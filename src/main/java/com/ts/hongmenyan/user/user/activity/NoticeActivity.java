/*
 * Lists official notices of type USER, newest first, ten per pull-up, and opens a tapped notice's
 * title, content and formatted creation time in NoticeInfoActivity. The notices list is shared
 * with NoticeAdapter, so each page is appended to that list and the adapter is then notified.
 * loadedCount serves as the skip for the next query. An empty or failed first page shows the empty
 * layout, and any empty or failed page stops further loading.
 */
package com.ts.hongmenyan.user.user.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.user.adapter.NoticeAdapter;
import com.ts.hongmenyan.user.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 官方公告
 */

public class NoticeActivity extends BaseActivity {
    private ListView noticeListView;
    RefreshLayout refreshLayout;
    private NoticeAdapter noticeAdapter;
    private LinearLayout emptyLayout;
    private List<ParseObject> notices=new ArrayList<ParseObject>();
    /**
     * Count of notices appended so far. It starts at 0 and only grows, because this screen never
     * removes notices.
     */
    int loadedCount=0;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_notice;
    }
    @Override
    protected void initViews() {
        setTitleText("官方公告");//标题
        noticeListView= (ListView) findViewById(R.id.lv_notice);
        emptyLayout= (LinearLayout) findViewById(R.id.ll_notice_ll_no_data);
        refreshLayout = (RefreshLayout) findViewById(R.id.sl_notice);
    }

    @Override
    protected void initListeners() {
        noticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position indexes notices directly, because the adapter is built on that
                // same list.
                ParseObject noticeOb=notices.get(i);
                Intent intent = new Intent(context, NoticeInfoActivity.class);
                intent.putExtra("content",noticeOb.getString("content"));
                intent.putExtra("title",noticeOb.getString("title"));
                // The server creation time is passed to CommonUtil.formatDate as milliseconds and
                // the result is sent as a String extra.
                intent.putExtra("time",""+ CommonUtil.formatDate(noticeOb.getCreatedAt().getTime()));
                startActivity(intent);
            }
        });

        // With auto load-more and refresh both off, pages arrive only when the user pulls up.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The indicator stops after 1000 ms whether or not the query has finished.
                refreshLayout.finishLoadMore(1000);
                loadNotices();
            }
        });

    }

    @Override
    protected void initData() {
        // The query is asynchronous; its callback notifies noticeAdapter, which is created right
        // after this call.
        loadNotices();
        noticeAdapter=new NoticeAdapter(context,notices,R.layout.item_notice);
        noticeListView.setAdapter(noticeAdapter);
    }

    /**
     * Loads up to 10 notices of type USER, newest first, skipping those already shown. For
     * example, pages of 10 and then 4 give loadedCount 14, and the 4-row page ends the paging
     * with finishLoadMoreWithNoMoreData().
     */
    private void loadNotices() {
        ParseQuery<ParseObject> query=new ParseQuery<>("notices");
        query.orderByDescending("createdAt");
        query.whereEqualTo("type","USER");
        query.setLimit(10);
        query.setSkip(loadedCount);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> page, ParseException e) {
                handleFindResult(page,e);
            }

            public void handleFindResult(List<ParseObject> page,ParseException e) {
                if (e == null && page.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    notices.addAll(page);
                    //用已加载的计数
                    loadedCount+=page.size();
                    //当前查询到的数据量小于每次查询的个数，说明没有更多
                    if (page.size() < 10) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    noticeAdapter.notifyDataSetChanged();
                } else {
                    // When a later page comes back empty, the earlier notices stay and the empty
                    // layout stays hidden.
                    if (loadedCount == 0){
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    // Set on errors too, so one failed page stops all further pulls.
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    CommonUtil.logError("NoticeActivity",e);
                }
            }
        });
    }
}
