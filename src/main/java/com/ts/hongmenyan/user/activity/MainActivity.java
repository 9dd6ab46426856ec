/*
 * Home screen: it builds a paged grid of categories with a page indicator, a local-image banner,
 * four offer tiles and a list of nearby recommended stores that is loaded from Parse ten at a
 * time. The `merchants` list and `pageIndex` are shared state. `loadMerchants` appends to the list
 * and advances the index, and `merchantAdapter` renders that same list. A bottom tab bar recolours
 * its tabs through `resetTabColors`/`highlightTab` and starts the other sections. An IM unread
 * listener and an "update_red_dot" broadcast drive the red dot on the IM icon. After start, it
 * saves a device-info row and the user's location to Parse. `initViews` must run before
 * `initListeners`, because `loadMerchants` uses the adapter and refresh layout created there.
 */
package com.ts.hongmenyan.user.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.jpush.android.api.JPushInterface;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.adapter.HomeAdapter;
import com.ts.hongmenyan.user.activity.utils.GridDividerDecoration;
import com.ts.hongmenyan.user.activity.utils.HorizontalPageLayoutManager;
import com.ts.hongmenyan.user.activity.utils.PageSnapHelper;
import com.ts.hongmenyan.user.dine.activity.DineActivity;
import com.ts.hongmenyan.user.dine.activity.DishesActivity;
import com.ts.hongmenyan.user.dine.adapter.DineListAdapter;
import com.ts.hongmenyan.user.dine.ui.MyListView;
import com.ts.hongmenyan.user.im.activity.ImActivity;
import com.ts.hongmenyan.user.im.common.broadcast.BroadcastHelper;
import com.ts.hongmenyan.user.order.activity.OrderActivity;
import com.ts.hongmenyan.user.user.activity.UserActivity;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.DeviceUtil;
import com.ts.hongmenyan.user.widget.PageIndicatorView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in `initViews` and returned by `getInstance`, so it refers to the most recently
     * initialised instance and is null before any `initViews` call.
     */
    private static MainActivity instance;

    private RecyclerView homeList;
    private ImageView imIcon;
    private ImageView imRedDot;
    private RefreshLayout refreshLayout;
    private LinearLayout offerItem1, offerItem2, offerItem3, offerItem4;
    private MyListView merchantList;
    private DineListAdapter merchantAdapter;
    private BGABanner banner;
    private ImageView homeTabIcon;
    private ImageView dineTabIcon;
    private ImageView orderTabIcon;
    private ImageView mineTabIcon;
    private int mainColor;
    private TextView homeTabText;
    private TextView dineTabText;
    private TextView orderTabText;
    private TextView mineTabText;
    private PageIndicatorView pageIndicator;
    HomeAdapter homeAdapter;
    LinearLayout bottomHome, bottomDine, bottomOrder, bottomMine;
    /**
     * Snaps the category grid page by page and reports the current page index to `pageIndicator`.
     */
    PageSnapHelper snapHelper = new PageSnapHelper();
    /**
     * The same list object is handed to `merchantAdapter`, so appending here and calling
     * `notifyDataSetChanged` is enough to show new rows; list positions also index the click
     * handler's lookups.
     */
    private ArrayList<ParseObject> merchants = new ArrayList<>();
    /**
     * Counts pages that returned at least one store and sets the query skip: after two successful
     * loads it is 2, so the next query skips 20 rows.
     */
    int pageIndex = 0;
    /**
     * Tracks the decoration currently on `homeList`, so that a later swap removes exactly that one
     * before adding its replacement.
     */
    private RecyclerView.ItemDecoration currentDecoration = null;
    private HorizontalPageLayoutManager layoutManager = null;//分页布局管理器
    private GridDividerDecoration dividerDecoration = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        // The base title bar's left text is hidden and its right image becomes the scan icon;
        // clicks on `moreImage` go to `onClick`.
        leftTextView.setVisibility(View.GONE);
        moreImage.setImageDrawable(getResources().getDrawable(R.drawable.scan));
        moreImage.setVisibility(View.VISIBLE);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Must precede the null check below, which reads the `layoutManager` and
        // `dividerDecoration` fields this call fills in.
        initLayoutManager();
        homeList = (RecyclerView) findViewById(R.id.rv_home);
        bottomHome = (LinearLayout) findViewById(R.id.main_bottom_rl_home);
        bottomDine = (LinearLayout) findViewById(R.id.main_bottom_rl_dine);
        bottomOrder = (LinearLayout) findViewById(R.id.main_bottom_rl_order);
        bottomMine = (LinearLayout) findViewById(R.id.main_bottom_rl_mine);
        imIcon = (ImageView) findViewById(R.id.main_bottom_img_im);
        imRedDot = (ImageView) findViewById(R.id.main_bottom_im_red);
        homeTabIcon = (ImageView) findViewById(R.id.tab_img_home);
        dineTabIcon = (ImageView) findViewById(R.id.tab_img_dine);
        orderTabIcon = (ImageView) findViewById(R.id.tab_img_order);
        mineTabIcon = (ImageView) findViewById(R.id.tab_img_mine);
        mainColor = getResources().getColor(R.color.mainColor);
        homeTabText = (TextView) findViewById(R.id.tab_text_home);
        dineTabText = (TextView) findViewById(R.id.tab_text_dine);
        orderTabText = (TextView) findViewById(R.id.tab_text_order);
        mineTabText = (TextView) findViewById(R.id.tab_text_mine);
        pageIndicator = (PageIndicatorView) findViewById(R.id.indicator);

        // Resetting every tab first and then highlighting index 0 leaves only the home tab in the
        // selected style.
        resetTabColors();
        highlightTab(0);

        instance = this;

        // A category tap opens `DineActivity` with the tapped type name as the "stype" extra.
        homeAdapter = new HomeAdapter(new HomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String typeName) {
                Intent intent = new Intent(MainActivity.this, DineActivity.class);
                intent.putExtra("stype", typeName);
                startActivity(intent);
            }
        });
        homeList.setAdapter(homeAdapter);
        snapHelper.attachToRecyclerView(homeList);

        // The page count is fixed at two and does not depend on how many items `homeAdapter`
        // holds.
        pageIndicator.setPageCount(2);
        snapHelper.setOnPageChangeListener(new PageSnapHelper.OnPageChangeListener() {
            @Override
            public void onPageChanged(int pageIndex) {
                pageIndicator.setSelectedPage(pageIndex);
            }
        });
        // The locals copy the fields. `initLayoutManager` has just assigned new objects to them,
        // so this branch is always taken here.
        HorizontalPageLayoutManager layoutManager = MainActivity.this.layoutManager;
        GridDividerDecoration dividerDecoration = MainActivity.this.dividerDecoration;
        if (layoutManager != null) {
            homeList.setLayoutManager(layoutManager);
            //移除旧的分割线，并添加新的分割线
            homeList.removeItemDecoration(currentDecoration);
            homeList.addItemDecoration(dividerDecoration);
            // Called after `setLayoutManager`, so the snap helper works against the paged manager
            // just installed.
            snapHelper.updateOrientation();
            currentDecoration = dividerDecoration;
        }

        merchantList = (MyListView) findViewById(R.id.lv_home_merchant);
        offerItem1 = (LinearLayout) findViewById(R.id.home_item_youhui01);
        offerItem2 = (LinearLayout) findViewById(R.id.home_item_youhui02);
        offerItem3 = (LinearLayout) findViewById(R.id.home_item_youhui03);
        offerItem4 = (LinearLayout) findViewById(R.id.home_item_youhui04);
        // All four offer tiles open `DineActivity` with no "stype" extra, unlike category taps.
        offerItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDine();
            }
        });
        offerItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDine();
            }
        });
        offerItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDine();
            }
        });
        offerItem4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDine();
            }
        });
        banner = (BGABanner) findViewById(R.id.main_banner);
        // "delicacy" is the same type string the click handler sends as the "type" extra.
        merchantAdapter = new DineListAdapter(context, merchants, R.layout.item_merchant, "delicacy");

        merchantList.setAdapter(merchantAdapter);
        merchantList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // `open_status` is reached without a fetch because `loadMerchants` asks the query
                // to include that pointer; the price numbers are unboxed to doubles for the
                // extras.
                ParseObject store = merchants.get(position);
                ParseObject openStatus = store.getParseObject("open_status");
                Intent intent = new Intent(context, DishesActivity.class);
                intent.putExtra("storeInfo", store);
                intent.putExtra("status_en", openStatus.getString("com_en_name"));
                intent.putExtra("status_cn", openStatus.getString("com_cn_name"));
                intent.putExtra("service_price", store.getNumber("service_price").doubleValue());
                intent.putExtra("delivery_price", store.getNumber("delivery_price").doubleValue());
                intent.putExtra("type", "delicacy");
                startActivity(intent);
            }
        });

        // The listener is attached after a delay; the broadcast below can also show the dot, and
        // only `unreadListener` hides it again when the count drops to 0.
        registerUnreadListener();
        // Sent by ImEventHandler for a friend request from a stranger and for an accepted request.
        BroadcastHelper.getInstance(context).register("update_red_dot", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                imRedDot.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters by the same key used in `initViews`, releasing the receiver that refers to
        // `imRedDot`.
        BroadcastHelper.getInstance(context).unregister("update_red_dot");
    }

    private void openDine() {
        Intent intent = new Intent(this, DineActivity.class);
        startActivity(intent);
    }

    /**
     * Puts all four tabs in the unselected drawable and the same grey text; callers then highlight
     * at most one tab.
     */
    private void resetTabColors() {
        homeTabIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.comui_tab_home));
        dineTabIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.comui_tab_pond));
        orderTabIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.comui_tab_message));
        mineTabIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.comui_tab_person));

        homeTabText.setTextColor(Color.parseColor("#abadbb"));
        dineTabText.setTextColor(Color.parseColor("#abadbb"));
        orderTabText.setTextColor(Color.parseColor("#abadbb"));
        mineTabText.setTextColor(Color.parseColor("#abadbb"));
    }

    /**
     * Any index outside 0–3 highlights nothing. The IM icon relies on the same effect by calling
     * `resetTabColors` alone, which leaves every tab unselected.
     */
    private void highlightTab(int index) {
        switch (index) {
            case 0:
                homeTabText.setTextColor(mainColor);
                homeTabIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.comui_tab_home_selected));
                break;
            case 1:
                dineTabText.setTextColor(mainColor);
                dineTabIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.comui_tab_pond_selected));
                break;
            case 2:
                orderTabText.setTextColor(mainColor);
                orderTabIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.comui_tab_message_selected));
                break;
            case 3:
                mineTabText.setTextColor(mainColor);
                mineTabIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.comui_tab_person_selected));
                break;
            default:
                break;
        }
    }

    /**
     * Public entry that repaints the whole tab bar for one index; `selectHomeTab` uses it with 0.
     */
    public void selectTab(int index) {
        resetTabColors();
        highlightTab(index);
    }

    @Override
    protected void initData() {
        // With auto load and pull-to-refresh both off, only an explicit load-more gesture calls
        // `loadMerchants`. `finishLoadMore(1000)` ends the footer animation on a timer,
        // independent of when the query returns.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore(1000);
                loadMerchants();
            }
        });
        refreshLayout.setEnableRefresh(false);
        bottomHome.setOnClickListener(this);
        bottomDine.setOnClickListener(this);
        bottomMine.setOnClickListener(this);
        bottomOrder.setOnClickListener(this);
        imIcon.setOnClickListener(this);
        moreImage.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        cn.bingoogolapple.bgabanner.BGALocalImageSize imageSize = new cn.bingoogolapple.bgabanner.BGALocalImageSize(720, 1280, 320.0F, 640.0F);


        // The banner shows four bundled drawables scaled with center-crop; no remote images are
        // involved.
        banner.setData(imageSize, ImageView.ScaleType.CENTER_CROP, R.drawable.main_banner_1,
                R.drawable.main_banner_2, R.drawable.main_banner_3, R.drawable.main_banner_4);

        // Fetches the first page; `pageIndex` is still 0 here, so the skip is 0.
        loadMerchants();
    }

    public static MainActivity getInstance() {
        return instance;
    }

    public void selectHomeTab() {
        selectTab(0);
    }

    /**
     * Filters stores within 300 km of the point in `AppConfig` that are passed, recommended, open
     * and approved. It includes both pointer fields and fetches ten rows starting at `pageIndex *
     * 10`, and the callback appends them to `merchants`.
     */
    public void loadMerchants() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("store");
        query.whereWithinKilometers("lnglat", new ParseGeoPoint(AppConfig.latitude, AppConfig.longitude), 300.0);
        query.whereEqualTo("passed", true);
        query.whereEqualTo("recommend", true);
        query.whereEqualTo("shop_status", AppConfig.shopStatusOpen);
        query.whereEqualTo("apply_status", AppConfig.applyStatusApproved);
        query.include("open_status");
        query.include("store_Infos");
        query.setLimit(10);
        query.setSkip(pageIndex * 10);


        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> merchantsData, ParseException e) {
                // On failure or an empty page, nothing is added and `pageIndex` stays the same. An
                // empty page also takes this branch with `e` null, and it does not mark the list
                // as exhausted.
                if (e == null && merchantsData.size() != 0) {
                    merchants.addAll(merchantsData);
                    pageIndex++;
                    merchantAdapter.notifyDataSetChanged();
                    // A short page means the end was reached, so load-more is turned off. For
                    // example, with exactly 20 matching stores, two full pages load and the third
                    // request comes back empty, leaving load-more enabled.
                    if (merchantsData.size() < 10) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    CommonUtil.logError("MainActivity", e);
                }
            }
        });
    }

    private void initLayoutManager() {
        // The divider decoration is built from the layout manager, so the two are installed
        // together in `initViews`.
        layoutManager = new HorizontalPageLayoutManager(2, 5);
        dividerDecoration = new GridDividerDecoration(context, layoutManager);
    }
    /**
     * Public so RongIM can hold it. A count of 0 hides the red dot and any other count shows it,
     * which also clears a dot raised by the "update_red_dot" broadcast.
     */
    public RongIM.OnReceiveUnreadCountChangedListener unreadListener = new RongIM.OnReceiveUnreadCountChangedListener() {
        @Override
        public void onMessageIncreased(int count) {
            if (count == 0) {
                imRedDot.setVisibility(View.GONE);
            } else {
                imRedDot.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    @SuppressLint("ResourceAsColor")
    public void onClick(View v) {
        // Tab buttons repaint the bar before starting their screen, so the tapped tab stays
        // highlighted while that screen is on top. Home only repaints, and the IM icon clears all
        // highlights.
        switch (v.getId()) {
            case R.id.main_bottom_rl_home:
                selectTab(0);
                break;
            case R.id.main_bottom_rl_dine:
                selectTab(1);
                startActivity(new Intent(MainActivity.this, DineActivity.class));
                break;
            case R.id.main_bottom_rl_order:
                selectTab(2);
                startActivity(new Intent(MainActivity.this, OrderActivity.class));
                break;
            case R.id.main_bottom_rl_mine:
                selectTab(3);
                startActivity(new Intent(MainActivity.this, UserActivity.class));
                break;
            case R.id.main_bottom_img_im:
                resetTabColors();
                startActivity(new Intent(MainActivity.this, ImActivity.class));
                break;
            case R.id.seal_more:
                startActivity(new Intent(MainActivity.this, ZxingActivity.class));
                break;
        }
    }

    private void registerUnreadListener() {
        // Unread messages in these five conversation types are what the listener's count covers.
        final Conversation.ConversationType[] conversationTypes = {
                Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.DISCUSSION,
                Conversation.ConversationType.GROUP,
                Conversation.ConversationType.SYSTEM,
                Conversation.ConversationType.PUBLIC_SERVICE
        };
        // Registration runs 500 ms later on the main looper. `unreadListener` is a field
        // initialiser and is already set by then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                RongIM.getInstance().setOnReceiveUnreadCountChangedListener(unreadListener, conversationTypes);
            }
        }, 500);
    }

    @Override
    protected void onPostStart() {
        super.onPostStart();

        // Runs on every `onPostStart`, so each start creates a new `deviceInfo` object and saves
        // the user's location again.
        uploadDeviceInfo();
    }

    private void uploadDeviceInfo() {
        // The current Parse user is linked to the device row and then updated with a location, so
        // a logged-in session is expected here.
        ParseObject user = ParseUser.getCurrentUser();
        ParseObject deviceInfo = new ParseObject("deviceInfo");
        // The device id is the JPush UDID with a fixed "ts-" prefix.
        String deviceId = "ts-" + JPushInterface.getUdid(this);
        deviceInfo.put("deviceId", deviceId);
        deviceInfo.put("deviceModel", DeviceUtil.getDeviceModel());
        deviceInfo.put("deviceName", DeviceUtil.getDeviceName());
        deviceInfo.put("systemVersion", DeviceUtil.getSystemVersion());
        deviceInfo.put("operator", DeviceUtil.getTelephonyManager().getNetworkOperatorName());
        deviceInfo.put("systemType", "ANDROID");
        deviceInfo.put("deviceType", "用户");
        deviceInfo.put("appVersion", DeviceUtil.getVersionName(context));
        deviceInfo.put("user", user);
        // The two saves are independent background calls. A failure in either is only logged and
        // does not stop the other.
        deviceInfo.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    CommonUtil.logError("MainActivity", e);
                }
            }
        });

        // Uses the same `AppConfig` coordinates that `loadMerchants` searches around.
        user.put("location", new ParseGeoPoint(AppConfig.latitude, AppConfig.longitude));
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    CommonUtil.logError("MainActivity", e);
                }
            }
        });
    }
}
