/*
 * Tests for the photo viewer, a ViewPager over image URLs handed in as a serializable "url" list
 * with an optional starting "currentPosition". Pictures are first uploaded to the image store
 * through putImage under random keys. One test covers the position counter, saving, rotating and a
 * URL that fails to load. The other decodes real PNGs and checks that saving writes the page on
 * screen even when a neighbouring page finishes loading afterwards.
 */
package com.ts.hongmenyan.user.im.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static com.ts.hongmenyan.user.im.activity.GroupJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.im.adapter.PhotoPagerAdapter;
import com.ts.hongmenyan.user.util.AppConfig;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.PhotoView;

/** Viewing and saving photos. */
@RunWith(RobolectricTestRunner.class)
public class PicActivityTest {
    /**
     * Base64 text of a small picture, decoded to bytes before upload.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEUlEQVR4nGP4z8DA8B+MgBgAHfAD/dPQfSYAAAAASUVORK5CYII=";

    @Before
    public void backend() {
        // Uploads and loads go to the live image store, so each test first calls requireBackend.
        requireBackend();
    }

    /** Puts a small picture into the image store; returns its URL. */
    private static String storedPicture() throws Exception {
        return storedPicture(Base64.decode(PNG, Base64.DEFAULT));
    }

    /** Puts a small picture of one colour (native graphics make a real PNG) into the image store; returns its URL. */
    private static String storedPicture(int color) throws Exception {
        // An 8 by 8 bitmap filled with one colour. The PNG quality argument is ignored because PNG
        // is lossless.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        return storedPicture(png.toByteArray());
    }

    private static String storedPicture(byte[] png) throws Exception {
        // A random name under test/ keeps every upload in its own place.
        return putImage("test/" + UUID.randomUUID() + ".png", png);
    }

    @Test
    public void browseAndSaveLicencePhotos() throws Exception {
        // The third URL names a key that is never uploaded, so that page fails to load.
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(storedPicture(), storedPicture(), AppConfig.imageUrl + "test/missing.png"));
        // as a store's licence pictures open it
        Bundle bundle = new Bundle();
        bundle.putSerializable("url", urls);
        // The position is zero-based and the counter one-based, so position 1 shows "2/3".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicActivity.class).putExtras(bundle).putExtra("currentPosition", 1);
        PicActivity pic = Robolectric.buildActivity(PicActivity.class, intent).setup().get();
        assertEquals("2/3", text(pic, R.id.tv_photoview));

        ViewPager pager = pic.findViewById(R.id.vp_photo);
        pager.setCurrentItem(0);
        assertEquals("1/3", text(pic, R.id.tv_photoview));
        // The save button gets its listener only once a picture has loaded.
        await("a loaded picture", () -> pic.findViewById(R.id.tv_save_pic).hasOnClickListeners(), 20);
        click(pic, R.id.tv_save_pic);
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        PhotoView shown = ((PhotoPagerAdapter) pager.getAdapter()).getCurrentView().findViewById(R.id.img_iv);
        // The matrix is copied, so the comparison is against the state before the rotate tap.
        Matrix before = new Matrix(shown.getDisplayMatrix());
        click(pic, R.id.tv_rotate_pic);
        assertNotEquals(before, shown.getDisplayMatrix());

        pager.setCurrentItem(2);
        // Page 2 is the missing picture, and its failure is reported by toast.
        await("the failed picture", () -> "加载失败！".equals(ShadowToast.getTextOfLatestToast()), 20);
    }

    /** How many of the pager's pages show their loaded picture. */
    private static int loaded(ViewPager pager) {
        // Counts only the pages the pager currently holds as children whose progress view is
        // hidden, so pages it has not created never count.
        int count = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            count += pager.getChildAt(i).findViewById(R.id.rc_progress).getVisibility() == View.GONE ? 1 : 0;
        }
        return count;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveStoresThePictureShownWhenANeighbourLoadsLater() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putSerializable("url", new ArrayList<>(Arrays.asList(storedPicture(Color.RED), storedPicture(Color.GREEN), storedPicture(Color.BLUE))));
        PicActivity pic = Robolectric.buildActivity(PicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PicActivity.class).putExtras(bundle)).setup().get();
        ViewPager pager = pic.findViewById(R.id.vp_photo);
        // At first the pager holds the shown page and its neighbour. Showing page 1 then makes
        // page 2, which loads last.
        await("the first two pictures", () -> loaded(pager) == 2, 20);
        pager.setCurrentItem(1);
        await("the third picture, made as the second is shown", () -> loaded(pager) == 3, 20);

        ShadowContentResolver gallery = shadowOf(pic.getContentResolver());
        gallery.setNextDatabaseIdForInserts(0); // the saved picture becomes the gallery's item 1
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The content resolver writes the saved picture to this Uri's stream, so the test can
        // decode what was stored.
        gallery.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
        click(pic, R.id.tv_save_pic);
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        Bitmap picture = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        int middle = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        // The middle pixel must be green, the picture on screen, and not blue from the third page
        // that loaded later. The hex value is shown if it fails.
        assertTrue(Integer.toHexString(middle), Color.green(middle) > 200 && Color.blue(middle) < 50);
    }
}
