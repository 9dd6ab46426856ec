/*
 * Opens the test user's own store through OwnStore and checks what DishesActivity shows: the
 * category tabs and menu rows, reviews and events loaded in the background, and the information
 * page with its hours, licences and address. Other tests mark the store closed and change a dish
 * while the menu is open, and follow the address to a map app or web page chosen by which packages
 * are installed. Views are read through row() and merchantRow(), which build rows from the
 * adapters instead of from a laid-out screen, and through DishesActivity's static list views.
 */
package com.ts.hongmenyan.user.dine.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.ZxingActivity;
import com.ts.hongmenyan.user.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import q.rorbin.verticaltablayout.VerticalTabLayout;

import java.util.Date;

/** A store's menu by category, its reviews, events and information, its open status, live menu changes. */
@RunWith(RobolectricTestRunner.class)
public class DishesActivityBrowseTest {

    /**
     * One day in milliseconds times 20000; the event below runs from DAY to 40 × DAY milliseconds
     * after the epoch.
     */
    private static final long DAY = 86400000L * 20000;
    /**
     * Opened once to see the empty store, then again after the store is changed, because the
     * activity reads the store when it opens.
     */
    private OwnStore own;

    @Before
    public void logInWithAStore() throws Exception {
        requireBackend();
        String phone = newPhone();
        signUp(phone, "secret1", "Browse");
        logIn(phone, "secret1");
        own = new OwnStore("浏览" + phone);
    }

    /** The text of a view by id, or of a tab (id 0). */
    static String text(View row, int id) {
        // A tab's first child is its TextView, so id 0 reads that child instead of looking up an
        // id.
        return ((TextView) (id == 0 ? ((ViewGroup) row).getChildAt(0) : row.findViewById(id))).getText().toString();
    }

    /** A row of the store information, as the list binds it. */
    private static View merchantRow(RecyclerView list, int position) {
        // A holder is created and bound by hand for each call; position 0 holds the name and
        // address, 1 the licences and 2 the opening hours.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new view every time.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void showsMenuReviewsEventsAndInformation() throws Exception {
        own.open("delicacy");
        // The no-data view sits beside the review list under its grandparent; it appears only
        // after the empty review query returns.
        View noReviews = ((View) DishesActivity.appraiseListView.getParent().getParent()).findViewById(R.id.dine_restaurant_ll_no_data);
        await("no reviews yet", () -> noReviews.getVisibility() == View.VISIBLE, 20);

        own.store.put("publication", "今日八折");
        own.store.put("aim", "家常菜");
        own.store.put("businesshours", new org.json.JSONObject("{\"startTime\":\"09:00\",\"endTime\":\"21:00\"}"));
        ParseObject infos = new ParseObject("storeInfo");
        // Among the three licences set below, the food licence is expected at index 1 of the list
        // that is opened.
        infos.put("operating_license", "");
        for (String licence : new String[]{"service", "food", "hygiene"}) {
            infos.put(licence + "_license", "hmy/store/licence/" + licence + ".png");
        }
        own.store.put("store_Infos", infos);
        own.store.save();
        // The review is not saved by itself; dish.save() saves it too, since the recipeScore
        // points to it.
        ParseObject review = new ParseObject("storeScore");
        review.put("userId", ParseUser.getCurrentUser());
        review.put("storeId", own.store);
        review.put("discuss", "很好吃");
        review.put("answer", "谢谢光临");
        ParseObject dish = new ParseObject("recipeScore");
        dish.put("storeScoreId", review);
        dish.put("recipeId", own.chicken);
        dish.put("userId", ParseUser.getCurrentUser());
        dish.put("score", 5);
        dish.save();
        ParseObject event = new ParseObject("mactivity");
        event.put("storeId", own.store);
        event.put("title", "满百减二十");
        event.put("content", "全场满100减20");
        event.put("beginDate", new Date(DAY));
        event.put("endDate", new Date(DAY * 40));
        event.save();

        DishesActivity dishes = own.open("delicacy");
        assertEquals("今日八折", text(dishes.getWindow().getDecorView(), R.id.dishes_tv_inform));
        VerticalTabLayout categories = DishesActivity.menuListView.getRootView().findViewById(R.id.tablayout);
        // Exactly two categories, in this order.
        assertEquals(2, categories.getTabCount());
        assertEquals("热菜", text(categories.getTabAt(0), 0));
        assertEquals("主食", text(categories.getTabAt(1), 0));
        // menu: the categories in order, their dishes, the sold-out dish without controls
        ListView menu = DishesActivity.menuListView;
        assertEquals("宫保鸡丁", text(row(menu, 0), R.id.item_good_name));
        assertEquals("28", text(row(menu, 0), R.id.item_good_price));
        assertEquals(View.VISIBLE, row(menu, 0).findViewById(R.id.item_good_add).getVisibility());
        assertEquals("可乐", text(row(menu, 1), R.id.item_good_name));
        // A sold-out dish shows its sold-out text and label and hides the add button.
        assertEquals(View.VISIBLE, row(menu, 1).findViewById(R.id.tv_sale_out).getVisibility());
        assertEquals(View.GONE, row(menu, 1).findViewById(R.id.item_good_add).getVisibility());
        assertEquals(View.VISIBLE, row(menu, 1).findViewById(R.id.labelView).getVisibility());
        assertEquals("米饭", text(row(menu, 2), R.id.item_good_name));

        ListView reviews = DishesActivity.appraiseListView;
        await("the review", () -> reviews.getAdapter().getCount() == 1, 20);
        assertEquals("Browse", text(row(reviews, 0), R.id.tv_user_name));
        assertEquals("很好吃", text(row(reviews, 0), R.id.tv_user_discuss));
        // The store's answer is shown with the prefix "餐厅回复:".
        assertEquals("餐厅回复:谢谢光临", text(row(reviews, 0), R.id.tv_answer));

        ListView events = DishesActivity.eventListView;
        await("the event", () -> events.getAdapter().getCount() == 1, 20);
        assertEquals("满百减二十", text(row(events, 0), R.id.tv_title_mactivity));
        events.performItemClick(row(events, 0), 0, 0);
        // The event page is built from the intent the list started, so it gets the event and the
        // store.
        EventInfoActivity info = Robolectric.buildActivity(EventInfoActivity.class, started(dishes, EventInfoActivity.class)).setup().get();
        assertEquals("满百减二十", text(info.getWindow().getDecorView(), R.id.tv_bar_title));
        assertEquals(own.store.getString("name"), text(info.getWindow().getDecorView(), R.id.tv_name_event));
        assertEquals("地址：" + own.store.getString("position"), text(info.getWindow().getDecorView(), R.id.tv_address));
        assertTrue(text(info.getWindow().getDecorView(), R.id.tv_time).startsWith("活动期限："));

        ((ViewPager) dishes.findViewById(R.id.dishes_vp_dishes)).setCurrentItem(3);
        RecyclerView merchant = dishes.findViewById(R.id.rv_appraise);
        assertEquals(own.store.getString("name"), text(merchantRow(merchant, 0), R.id.tv_merchant_name));
        assertEquals("餐厅地址：" + own.store.getString("position"), text(merchantRow(merchant, 0), R.id.tv_position_merchant));
        // The hours come from startTime and endTime in the businesshours JSON.
        assertEquals("丨 营业时间   09:00 - 21:00", text(merchantRow(merchant, 2), R.id.tv_businesshours_merchant));
        merchantRow(merchant, 1).findViewById(R.id.img_food_license).performClick();
        Intent licences = started(dishes, com.ts.hongmenyan.user.im.activity.PicActivity.class);
        // Tapping the food licence opens the picture viewer at index 1, with URLs prefixed by
        // AppConfig.imageUrl.
        assertEquals(1, licences.getIntExtra("currentPosition", -1));
        assertEquals(AppConfig.imageUrl + "hmy/store/licence/food.png", ((java.util.List<?>) licences.getSerializableExtra("url")).get(1));
    }

    @Test
    public void aClosedStoreCannotBeOrderedFromAndMenuChangesShowAtOnce() throws Exception {
        // Pointing open_status at the restStatus entry of AppConfig.DICT makes the store closed: a
        // dialog says so and the add buttons are hidden.
        own.store.put("open_status", ParseObject.createWithoutData(AppConfig.DICT, "restStatus"));
        own.store.save();
        DishesActivity dishes = own.open("delicacy");
        AlertDialog closed = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(closed.isShowing());
        assertEquals("商家休息中", shadowOf(closed).getTitle().toString());
        ListView menu = DishesActivity.menuListView;
        assertEquals(View.GONE, row(menu, 0).findViewById(R.id.item_good_add).getVisibility());

        own.chickenRow.put("is_sale_out", true);
        long[] saved = {0};
        // The live subscription is made in the background: save again until its update arrives.
        await("the dish sold out", () -> {
            if (System.currentTimeMillis() - saved[0] > 2000) {
                // Save again every 2 seconds until the live update reaches the open menu.
                own.chickenRow.save();
                saved[0] = System.currentTimeMillis();
            }
            return row(menu, 0).findViewById(R.id.tv_sale_out).getVisibility() == View.VISIBLE;
        }, 30);
        // The dish stays in the same row after the update.
        assertEquals("宫保鸡丁", text(row(menu, 0), R.id.item_good_name));
    }

    @Test
    public void theAddressOpensAMapAppOrTheWebPage() throws Exception {
        DishesActivity dishes = own.open("delicacy");
        ((ViewPager) dishes.findViewById(R.id.dishes_vp_dishes)).setCurrentItem(3);
        RecyclerView merchant = dishes.findViewById(R.id.rv_appraise);
        String name = own.store.getString("name");
        double lat = own.store.getParseGeoPoint("lnglat").getLatitude(), lon = own.store.getParseGeoPoint("lnglat").getLongitude();
        merchantRow(merchant, 0).findViewById(R.id.ll_position_merchant).performClick();
        // With no map app installed, the web navigation page opens, with longitude before
        // latitude.
        assertEquals("https://uri.amap.com/navigation?to=" + lon + "," + lat + "," + name + "&src=鸿门宴",
                shadowOf(dishes).getNextStartedActivity().getDataString());

        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(dishes.getPackageManager()).installPackage(amap);
        merchantRow(merchant, 0).findViewById(R.id.ll_position_merchant).performClick();
        Intent route = shadowOf(dishes).getNextStartedActivity();
        // With one map app installed, its route planner opens directly, targeted at that package.
        assertEquals("com.autonavi.minimap", route.getPackage());
        assertEquals("amapuri://route/plan/?sourceApplication=com.ts.hongmenyan.user&dlat=" + lat + "&dlon=" + lon
                + "&dname=" + name + "&dev=0&t=0", route.getDataString());

        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        shadowOf(dishes.getPackageManager()).installPackage(baidu);
        merchantRow(merchant, 0).findViewById(R.id.ll_position_merchant).performClick();
        // With two map apps installed, a dialog asks which one to use.
        clickDialog("百度地图");
        assertTrue(shadowOf(dishes).getNextStartedActivity().getDataString()
                .startsWith("baidumap://map/marker?location=" + lat + "," + lon + "&title=" + name));

        own.store.remove("position");
        own.store.save();
        dishes = own.open("delicacy");
        ((ViewPager) dishes.findViewById(R.id.dishes_vp_dishes)).setCurrentItem(3);
        View row = merchantRow((RecyclerView) dishes.findViewById(R.id.rv_appraise), 0);
        assertEquals("餐厅地址：暂未上传", text(row, R.id.tv_position_merchant));
        // Clearing first makes the null below show that the click started nothing.
        shadowOf(dishes).clearNextStartedActivities();
        row.findViewById(R.id.ll_position_merchant).performClick();
        // With no address, the address reads as not uploaded and tapping it opens no map.
        assertEquals(null, shadowOf(dishes).getNextStartedActivity());

        // nor one without coordinates, opened from a table's code
        own.store.put("position", "地址");
        own.store.remove("lnglat");
        own.store.save();
        ZxingActivity scan = Robolectric.buildActivity(ZxingActivity.class).setup().get();
        // Scanning a table's code with this store's id opens the menu; the store is looked up in
        // the background, hence the await.
        scan.onScanQRCodeSuccess("{\"seatId\":\"seatA01\",\"seatNum\":\"A01\",\"store\":\"" + own.store.getObjectId() + "\"}");
        await("the store's menu", () -> started(scan, DishesActivity.class) != null, 20);
        dishes = Robolectric.buildActivity(DishesActivity.class, started(scan, DishesActivity.class)).setup().get();
        ((ViewPager) dishes.findViewById(R.id.dishes_vp_dishes)).setCurrentItem(3);
        row = merchantRow((RecyclerView) dishes.findViewById(R.id.rv_appraise), 0);
        // With the address restored but no coordinates, it still reads as not uploaded.
        assertEquals("餐厅地址：暂未上传", text(row, R.id.tv_position_merchant));
    }
}
