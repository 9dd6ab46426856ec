/*
 * Exercises the dish menu's more popup against the live backend: favouriting the store for dine-in
 * and takeout, calling a waiter from a scanned table, and filing a complaint with pictures. Each
 * test starts with a newly signed-up user and a newly built OwnStore from the @Before method. The
 * helpers build on each other: more opens the popup and taps an entry, call goes through more and
 * then clicks a cell in the service grid dialog, and scanTable saves a seat and feeds a QR payload
 * to ZxingActivity so the app's own scan path sets the table. Results are read from the latest
 * toast or by querying the saved Parse rows.
 */
package com.ts.hongmenyan.user.dine.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static com.ts.hongmenyan.user.dine.activity.DishesActivityBrowseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.ZxingActivity;
import com.ts.hongmenyan.user.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/** The store's more menu: favourites, calling a waiter, complaints with pictures. */
@RunWith(RobolectricTestRunner.class)
public class DishesMoreMenuTest {

    /**
     * The per-test store; its store object scopes the favourite and complaint queries, and its
     * open method reaches the dish screen.
     */
    private OwnStore own;

    @Before
    public void logInWithAStore() throws Exception {
        requireBackend();
        String phone = newPhone();
        signUp(phone, "secret1", "More");
        logIn(phone, "secret1");
        // Appending the phone number makes the store name unique per run, which OwnStore.open
        // needs because it finds the store in the list by name.
        own = new OwnStore("更多" + phone);
        // The static seat id is cleared so a table scanned by an earlier test does not count as
        // this user's table; the first waiter call in aWaiterCallNeedsThisStoresTableInUse depends
        // on it being null.
        AppConfig.seatId = null;
    }

    /** Opens the more menu and taps an entry of it. */
    private static void more(DishesActivity dishes, int entry) {
        click(dishes, R.id.seal_more);
        // The popup is found as the application's latest popup window, so the entry must be looked
        // up right after the tap on seal_more, before any other popup appears.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    /**
     * Counts this user's enshrine rows for this store and one favourite kind; type is the object
     * id of a dictionary row, such as ensDine or ensSnack.
     */
    private int favourites(String type) throws Exception {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("enshrine");
        query.whereEqualTo("userId", ParseUser.getCurrentUser());
        query.whereEqualTo("storeId", own.store);
        query.whereEqualTo("ens_type", ParseObject.createWithoutData(AppConfig.DICT, type));
        return query.count();
    }

    @Test
    public void addsTheStoreToFavouritesOncePerKind() throws Exception {
        DishesActivity dishes = own.open("delicacy");
        more(dishes, R.id.tv_enshrine_dishe);
        await("the favourite saved", () -> "亲,收藏成功!".equals(ShadowToast.getTextOfLatestToast()), 20);
        assertEquals(1, favourites("ensDine"));
        // A second tap on the same kind must be refused and leave the count at 1.
        more(dishes, R.id.tv_enshrine_dishe);
        await("the refusal", () -> "亲,该餐厅已收藏了哟!".equals(ShadowToast.getTextOfLatestToast()), 20);
        assertEquals(1, favourites("ensDine"));

        // The same store opened from the takeout list hides the service entry and saves its
        // favourite under the separate ensSnack kind, so that count starts fresh at 1.
        DishesActivity takeout = own.open("snack");
        click(takeout, R.id.seal_more);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, menu.findViewById(R.id.tv_service_dishe).getVisibility());
        menu.findViewById(R.id.tv_enshrine_dishe).performClick();
        await("the takeout favourite saved", () -> "亲,收藏成功!".equals(ShadowToast.getTextOfLatestToast()), 20);
        assertEquals(1, favourites("ensSnack"));
    }

    /** Scans the code of a new table of the store, in the given status; returns the store's menu. */
    private DishesActivity scanTable(String status) throws Exception {
        ParseObject seat = new ParseObject("seat");
        // The status is a dictionary object id, seatUsing or seatFree in these tests, which
        // decides whether a waiter can be called.
        seat.put("seatStatu", ParseObject.createWithoutData(AppConfig.DICT, status));
        seat.put("seatNumber", "B02");
        seat.save();
        ZxingActivity scan = Robolectric.buildActivity(ZxingActivity.class).setup().get();
        // The payload carries the seat id, seat number and store id as JSON; the scan screen then
        // starts DishesActivity, and that intent is used to build the returned screen.
        scan.onScanQRCodeSuccess("{\"seatId\":\"" + seat.getObjectId() + "\",\"seatNum\":\"B02\",\"store\":\""
                + own.store.getObjectId() + "\"}");
        await("the store's menu", () -> started(scan, DishesActivity.class) != null, 20);
        return Robolectric.buildActivity(DishesActivity.class, started(scan, DishesActivity.class)).setup().get();
    }

    /** Opens the waiter call and asks for the service in the given cell. */
    private static void call(DishesActivity dishes, int cell) {
        more(dishes, R.id.tv_service_dishe);
        GridView services = ShadowDialog.getLatestDialog().findViewById(R.id.gv_service_dishe);
        // The cell's own view is passed, with the cell index as both the position and the id.
        services.performItemClick(services.getAdapter().getView(cell, null, services), cell, cell);
    }

    @Test
    public void callsAWaiterToTheScannedTable() throws Exception {
        DishesActivity dishes = scanTable("seatUsing");
        more(dishes, R.id.tv_service_dishe);
        GridView services = ShadowDialog.getLatestDialog().findViewById(R.id.gv_service_dishe);
        // Cell n must show the drawable store_service with n+1 as two digits: cell 0 gives
        // store_service01 and cell 9 gives store_service10.
        for (int cell = 0; cell < 10; cell++) {
            ImageView icon = services.getAdapter().getView(cell, null, services).findViewById(R.id.server_icon);
            assertEquals(dishes.getResources().getIdentifier(String.format("store_service%02d", cell + 1), "drawable", dishes.getPackageName()),
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        call(dishes, 1);
        await("the call", () -> "呼叫成功!".equals(ShadowToast.getTextOfLatestToast()), 20);
    }

    @Test
    public void aWaiterCallNeedsThisStoresTableInUse() throws Exception {
        DishesActivity unscanned = own.open("delicacy");
        call(unscanned, 0);
        // This toast is read right after the click with no wait, so the refusal for a missing seat
        // is shown synchronously.
        assertEquals("请先扫描桌号二维码!", ShadowToast.getTextOfLatestToast());

        // A seat is set, but it belongs to a different store's table, so the same prompt follows.
        AppConfig.seatId = "seatA01";
        AppConfig.seatStoreId = "8INg3uwuj5";
        call(unscanned, 0);
        assertEquals("请先扫描桌号二维码!", ShadowToast.getTextOfLatestToast());

        // The store matches but the seat id does not exist, so the refusal arrives only after a
        // lookup and has to be awaited.
        AppConfig.seatId = "noSuchSeat";
        AppConfig.seatStoreId = own.store.getObjectId();
        call(unscanned, 0);
        await("the missing table", () -> "未查询到该餐桌信息".equals(ShadowToast.getTextOfLatestToast()), 20);

        // A real seat of this store that is free is refused with its own message.
        DishesActivity free = scanTable("seatFree");
        call(free, 0);
        await("the free table", () -> "该餐桌未在使用中，暂不能提供呼叫服务！".equals(ShadowToast.getTextOfLatestToast()), 20);
    }

    @Test
    public void complainsAboutTheStore() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        DishesActivity dishes = own.open("delicacy");
        more(dishes, R.id.tv_complain_dishe);
        Intent open = started(dishes, ComplainActivity.class);
        // The complaint screen is told which store it is about through the storeId extra.
        assertEquals(own.store.getObjectId(), open.getStringExtra("storeId"));
        ComplainActivity complain = Robolectric.buildActivity(ComplainActivity.class, open).setup().get();
        click(complain, R.id.bt_complain);
        // Submitting with an empty description is refused before anything is saved.
        assertEquals("请详细描述您的意见或建议！", ShadowToast.getTextOfLatestToast());

        RecyclerView pictures = complain.findViewById(R.id.recyclerView);
        // A RecyclerView has no child views until it has been measured and laid out, so it is
        // forced to 1080x300 before child 0 is tapped.
        pictures.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pictures.layout(0, 0, 1080, 300);
        pictures.getChildAt(0).performClick();
        Intent pick = shadowOf(complain).getNextStartedActivityForResult().intent;
        File picture = File.createTempFile("dish", ".png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The picked file's URI is fed back as the result; the item count becomes 2, one picture
        // plus the cell that adds more.
        shadowOf(complain).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(2, pictures.getAdapter().getItemCount());
        // a second pick adds to the first
        pictures.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pictures.layout(0, 0, 1080, 300);
        // After one pick the add cell has moved to child 1, and the layout is repeated because the
        // adapter has changed.
        pictures.getChildAt(1).performClick();
        pick = shadowOf(complain).getNextStartedActivityForResult().intent;
        shadowOf(complain).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(3, pictures.getAdapter().getItemCount());

        ((EditText) complain.findViewById(R.id.et_complain)).setText("  菜里有头发  ");
        click(complain, R.id.bt_complain);
        await("the complaint saved", () -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()), 20);
        assertTrue(complain.isFinishing());
        ParseObject saved = ParseQuery.getQuery("complaint").whereEqualTo("store", own.store).getFirst();
        assertEquals("菜里有头发", saved.getString("content"));
        assertEquals(ParseUser.getCurrentUser().getObjectId(), saved.getParseObject("user").getObjectId());
        assertEquals("complPend", saved.getParseObject("status").getObjectId());
        // Two images are saved, although the adapter held three items, because the add cell is not
        // an image; both picks were the same file and each is stored separately.
        assertEquals(2, saved.getList("images").size());
        for (Object key : saved.getList("images")) {
            assertTrue(((String) key).startsWith("hmy/sys/complaint/") && ((String) key).endsWith(".png"));
            // Each stored key must be fetchable from the image host, which shows that the upload
            // reached it.
            HttpURLConnection stored = (HttpURLConnection) new URL(AppConfig.imageUrl + key).openConnection();
            assertEquals(200, stored.getResponseCode());
        }
    }
}
