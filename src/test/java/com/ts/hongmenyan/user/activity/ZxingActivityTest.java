/*
 * Tests how the scanner screen handles decoded text. A table code records the seat in AppConfig
 * and opens the store's menu, and a user code opens that user's detail screen. Anything else, an
 * unapproved store or an unreadable picture makes the screen finish with a toast. Codes are fed
 * straight into onScanQRCodeSuccess, or rendered to a PNG and served through the Gallery provider
 * for the pick-from-photo path. NATIVE graphics mode gives real bitmap encoding and decoding,
 * which the picture path needs.
 */
package com.ts.hongmenyan.user.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.parse.ParseObject;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.dine.activity.DishesActivity;
import com.ts.hongmenyan.user.im.activity.UserDetailActivity;
import com.ts.hongmenyan.user.im.model.FriendInfo;
import com.ts.hongmenyan.user.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Scanning a table's or a user's code, by camera or from a picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZxingActivityTest {

    /**
     * The JSON a table code carries: seat id, seat number and store id. The menu opens only when
     * that store exists and is approved on the backend.
     */
    private static final String TABLE = "{\"seatId\":\"seatA01\",\"seatNum\":\"A01\",\"store\":\"8INg3uwuj5\"}";

    /** The gallery: one picture, whose file is at path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself, so path must be set
         * before the provider is registered.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void signIn() throws Exception {
        requireBackend();
        String phone = newPhone();
        signUp(phone, "secret1", "Scan");
        logIn(phone, "secret1");
        // Clears any seat a previous test kept, so the seat assertions reflect only this scan.
        AppConfig.seatId = null;
    }

    @Test
    public void aTableCodeKeepsTheTableAndOpensItsStore() {
        ZxingActivity scan = Robolectric.buildActivity(ZxingActivity.class).setup().get();
        scan.onScanQRCodeSuccess(TABLE);
        // The store lookup is asynchronous, so the menu's start is awaited.
        await("the store's menu", () -> started(scan, DishesActivity.class) != null, 20);
        Intent menu = started(scan, DishesActivity.class);
        assertEquals("8INg3uwuj5", ((ParseObject) menu.getParcelableExtra("storeInfo")).getObjectId());
        assertEquals("delicacy", menu.getStringExtra("type"));
        assertEquals("open", menu.getStringExtra("status_en"));
        assertEquals("seatA01", AppConfig.seatId);
        assertEquals("A01", AppConfig.seatNumber);
        assertEquals("8INg3uwuj5", AppConfig.seatStoreId);
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aUserCodeOpensTheUser() {
        ZxingActivity scan = Robolectric.buildActivity(ZxingActivity.class).setup().get();
        scan.onScanQRCodeSuccess("{\"userId\":\"u1\",\"nickname\":\"Ann\",\"portrait\":\"http://127.0.0.1/a.png\",\"city\":\"北京市\"}");
        Intent user = started(scan, UserDetailActivity.class);
        // The detail screen gets type 2 and a FriendInfo built from the code's fields. No backend
        // call is involved, so nothing is awaited.
        assertEquals(2, user.getIntExtra("type", 0));
        assertEquals("u1", ((FriendInfo) user.getParcelableExtra("friend")).getUserId());
        assertEquals("Ann", ((FriendInfo) user.getParcelableExtra("friend")).getName());
    }

    @Test
    public void aTableCodeInAPictureFromTheGallery() throws Exception {
        // Renders TABLE as a 400-pixel black QR code and saves it as the PNG that the Gallery row
        // points to.
        Bitmap code = QRCodeEncoder.syncEncodeQRCode(TABLE, 400, Color.BLACK, null);
        File file = File.createTempFile("table", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = file.getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");

        ZxingActivity scan = Robolectric.buildActivity(ZxingActivity.class).setup().get();
        click(scan, R.id.tv_photo);
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The id in the picked URI does not matter, because Gallery returns the same row for any
        // query.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        await("the store's menu", () -> started(scan, DishesActivity.class) != null, 20);
        assertEquals("seatA01", AppConfig.seatId);
    }

    @Test
    public void refusedCodes() throws Exception {
        // An empty string and a foreign URL are both refused with the same not-this-app toast.
        for (String text : new String[]{"", "http://127.0.0.1/not-ours"}) {
            ZxingActivity scan = Robolectric.buildActivity(ZxingActivity.class).setup().get();
            scan.onScanQRCodeSuccess(text);
            assertEquals("非本应用二维码，退出扫描！", ShadowToast.getTextOfLatestToast());
            assertTrue(scan.isFinishing());
        }

        // A store at -89, 0 stays clear of other tests' nearby stores. Marking it as only
        // submitted makes the scan refuse it.
        ParseObject pending = newStore("待审" + newPhone(), -89, 0);
        pending.put("apply_status", AppConfig.passStatusSubmitted);
        pending.save();
        ZxingActivity scan = Robolectric.buildActivity(ZxingActivity.class).setup().get();
        scan.onScanQRCodeSuccess("{\"seatId\":\"s\",\"seatNum\":\"1\",\"store\":\"" + pending.getObjectId() + "\"}");
        await("the refusal", () -> "该商家未审核通过！".equals(ShadowToast.getTextOfLatestToast()), 20);
        assertTrue(scan.isFinishing());

        ZxingActivity broken = Robolectric.buildActivity(ZxingActivity.class).setup().get();
        click(broken, R.id.tv_photo);
        shadowOf(broken).receiveResult(shadowOf(broken).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nothing/1")));
        assertEquals("扫描二维码出错，退出扫描！", ShadowToast.getTextOfLatestToast());
        assertTrue(broken.isFinishing());
    }
}
