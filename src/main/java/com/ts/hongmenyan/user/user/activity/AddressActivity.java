/*
 * Lists the current user's "address" rows, fetched from Parse by userId pointer, in a swipe-menu
 * list. Swiping a row reveals two actions: index 0 makes that row the only default and saves every
 * row, and index 1 deletes the row. The top-right image opens AddAddressActivity with request code
 * 0, and a row it returns with result code 2 is appended without re-querying. When opened with
 * type "pay", tapping a row returns it with result code 1 and finishes.
 */
package com.ts.hongmenyan.user.user.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.user.adapter.AddressAdapter;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends BaseActivity {
    /**
     * Backs the adapter; loading, the menu actions and returned results all change this list in
     * place and then notify the adapter.
     */
    private List<ParseObject> addresses = new ArrayList<>();
    private SwipeMenuListView listView;
    private AddressAdapter adapter;
    private LinearLayout emptyView;
    /**
     * Read from the "type" intent extra; only "pay" makes tapped rows return a result.
     */
    private String type;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_address;
    }

    @Override
    protected void initViews() {
        setTitleText("我的地址");
        listView = (SwipeMenuListView) findViewById(R.id.lv_address);
        moreImage.setVisibility(View.VISIBLE);
        emptyView = (LinearLayout) findViewById(R.id.address_ll_no_data);
        // The order in which items are added sets the index passed to onMenuItemClick: 0 is
        // set-default and 1 is delete.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "set default" item
                SwipeMenuItem defaultItem = new SwipeMenuItem(
                        getApplicationContext());
                defaultItem.setBackground(R.color.de_title_bg);
                // set item width
                defaultItem.setWidth(DensityUtil.dp2px(90));
                // set item title
                defaultItem.setTitle("设为默认");
                // set item title fontsize
                defaultItem.setTitleSize(15);
                // set item title font color
                defaultItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(defaultItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249,
                        63, 37)));
                // set item width
                deleteItem.setWidth(DensityUtil.dp2px(90));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(15);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        // set creator
        listView.setMenuCreator(creator);
        type = getIntent().getStringExtra("type");
    }

    @Override
    protected void initData() {
        moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,AddAddressActivity.class);
                startActivityForResult(intent,0);
            }
        });

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Every row gets a "default" value, true only where the objectId matches
                        // the tapped row, so exactly one row is marked. For example, tapping
                        // position 2 of 4 gives false, false, true, false. saveAllInBackground
                        // writes them with no callback, while the adapter redraws the markers at
                        // once.
                        for(ParseObject address : addresses){
                            if(address.getObjectId().equals(addresses.get(position).getObjectId())){
                                address.put("default", true);
                            }else{
                                address.put("default", false);
                            }
                        }
                        ParseObject.saveAllInBackground(addresses);
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        // The server delete runs in the background with no callback, while the row
                        // is removed from the list and the view right away.
                        addresses.get(position).deleteInBackground();
                        addresses.remove(position);
                        adapter.notifyDataSetChanged();
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside "pay" mode, tapping a row does nothing.
                if("pay".equals(type)){
                    ParseObject address = addresses.get(position);
                    Intent data = new Intent();
                    data.putExtra("address",address);
                    setResult(1,data);
                    finish();
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        // loadAddresses only starts a background query; its callback uses adapter, which is
        // created and set on the next lines.
        loadAddresses();
        adapter = new AddressAdapter(context,addresses,R.layout.item_address);
        listView.setAdapter(adapter);
    }

    private void loadAddresses(){
        ParseObject currentUser = ParseObject.createWithoutData("_User", AppConfig.currentUserId);
        ParseQuery<ParseObject> parseQuery = new ParseQuery<>("address");
        parseQuery.whereEqualTo("userId",currentUser);
        parseQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> o, ParseException throwable) {
                handleResult(o,throwable);
            }

            public void handleResult(List<ParseObject> o,ParseException e){
                // A failed query and an empty result both show the empty view; found rows are
                // appended to the list, not put in place of it.
                if(e == null && o.size() > 0){
                    emptyView.setVisibility(View.GONE);
                    addresses.addAll(o);
                    adapter.notifyDataSetChanged();
                }else{
                    emptyView.setVisibility(View.VISIBLE);
                    CommonUtil.logError("AddressActivity",e);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2, the code AddAddressActivity sets after a successful save, is
        // handled; the new row is appended locally.
        if(resultCode == 2){
            switch (requestCode){
                case 0:
                    ParseObject address = data.getParcelableExtra("address");
                    addresses.add(address);
                    adapter.notifyDataSetChanged();
                    if(addresses.size() == 0){
                        emptyView.setVisibility(View.VISIBLE);
                    }else{
                        emptyView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }
}
