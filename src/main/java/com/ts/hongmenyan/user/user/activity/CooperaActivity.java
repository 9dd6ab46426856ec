/*
 * Shows the stores linked to the current user through partner rows, each with a total income and
 * an income figure for the period after a base date. A first query finds partnerToStore rows whose
 * partnerId matches one of the current user's partner rows, with the store objects included. Their
 * totleincome values are summed into the header and copied onto each store. A second query then
 * loads store_income rows for those stores after the start time and adds each row to its store's
 * todayIncome before the adapter redraws. With no linked stores or a failed first query, the empty
 * view shows.
 */
package com.ts.hongmenyan.user.user.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.user.adapter.CooperaAdapter;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CooperaActivity extends BaseActivity{
    private ListView listView;
    private CooperaAdapter adapter;
    private TextView incomeView;
    private LinearLayout emptyView;
    /**
     * Store objects taken from the partnerToStore rows; the totalIncome and todayIncome values put
     * on them here are what CooperaAdapter displays.
     */
    private List<ParseObject> stores = new ArrayList<>();
    private List<ParseObject> partners = new ArrayList<>();
    @Override
    protected int getLayoutId() {
        return R.layout.activity_coopera;
    }

    @Override
    protected void initViews() {
        setTitleText("合作商户");
        listView = (ListView) findViewById(R.id.lv_coopera);
        incomeView = (TextView) findViewById(R.id.tv_income);
        emptyView = (LinearLayout) findViewById(R.id.ll_notice_ll_no_data);
        adapter = new CooperaAdapter(context,stores,R.layout.item_coopera);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        final ParseUser partnerUser = ParseUser.getCurrentUser();
        // Lower bound for the income query: the date built by addDays(AppConfig.incomeBaseDate, 0),
        // parsed and turned into epoch millis.
        final long startTime = CommonUtil.parseDate(CommonUtil.addDays(AppConfig.incomeBaseDate,0)).getTime();
        // Used as a subquery, so a single request returns only the store links belonging to the
        // current user's partner rows.
        final ParseQuery<ParseObject> innerQuery = new ParseQuery<>("partner");
        innerQuery.whereEqualTo("userId", partnerUser);
        final ParseQuery<ParseObject> partnerToStoreQuery = new ParseQuery<>("partnerToStore");
        final ParseQuery<ParseObject> incomeQuery = new ParseQuery<>("store_income");
        partnerToStoreQuery.whereMatchesQuery("partnerId", innerQuery);
        // The include makes getParseObject("storeId") return the fetched store, so its name and
        // icon are available to the adapter.
        partnerToStoreQuery.include("storeId");
        partnerToStoreQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> o, ParseException throwable) {
                handleResult(o,throwable);
            }

            public void handleResult(List<ParseObject> partnerStores,ParseException e){
                if(e == null && null != partnerStores && partnerStores.size() > 0){
                    double totalIncome = 0;
                    for(int i=0; i< partnerStores.size(); i++){
                        ParseObject store = partnerStores.get(i).getParseObject("storeId");
                        totalIncome += partnerStores.get(i).getNumber("totleincome").doubleValue();
                        store.put("totalIncome", partnerStores.get(i).getNumber("totleincome"));
                        // Starting at 0 gives the second query's sums a base, and a store with no
                        // income rows shows 0.
                        store.put("todayIncome", 0);
                        stores.add(store);
                    }
                    incomeView.setText(CommonUtil.formatPrice(totalIncome));
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // Must run after the loop above, because the stores list it filters on is
                    // filled there.
                    incomeQuery.whereContainedIn("storeId", stores);
                    incomeQuery.whereGreaterThan("currentDate", new Date(startTime));
                    // The mealplan is included so its com_en_name can be read in the loop below
                    // without another fetch.
                    incomeQuery.include("mealplan");
                    incomeQuery.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> incomes, ParseException throwable) {
                            handleResult(incomes,throwable);
                        }

                        public void handleResult(List<ParseObject> incomes,ParseException e){
                            if(e == null && incomes.size() > 0) {
                                for (int i = 0; i < incomes.size(); i++) {
                                    ParseObject income = incomes.get(i);
                                    ParseObject mealplan = income.getParseObject("mealplan");
                                    for (int j = 0; j < stores.size(); j++) {
                                        ParseObject store = stores.get(j);
                                        // Each income row for a store is added to todayIncome, so
                                        // several rows give their sum.
                                        if (store.getObjectId().equals(income.getParseObject("storeId").getObjectId())) {
                                            // Each income row adds income × com_en_name (parsed as
                                            // a double) × 0.05. For example, income 200 with
                                            // com_en_name "3" adds 200 × 3 × 0.05 = 30.
                                            store.put("todayIncome", store.getNumber("todayIncome").doubleValue()
                                                    + income.getNumber("income").doubleValue() * Double.valueOf(mealplan.getString("com_en_name")) * 0.05);
                                        }
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }else {
                                // Both branches notify, so the totals from the first query appear
                                // even when no income rows are found.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }else {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
