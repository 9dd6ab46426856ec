package com.ts.hongmenyan.user.im.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static com.ts.hongmenyan.user.im.activity.GroupJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Base64;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.im.adapter.PhotoPagerAdapter;
import com.ts.hongmenyan.user.util.AppConfig;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.PhotoView;

/** J58: viewing and saving photos. */
@RunWith(RobolectricTestRunner.class)
public class PicActivityTest {
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEUlEQVR4nGP4z8DA8B+MgBgAHfAD/dPQfSYAAAAASUVORK5CYII=";

    @Before
    public void backend() {
        requireBackend();
    }

    /** Puts a small picture into the image store; returns its URL. */
    private static String storedPicture() throws Exception {
        String url = AppConfig.imageUrl + "test/" + UUID.randomUUID() + ".png";
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        }
        assertEquals(200, put.getResponseCode());
        return url;
    }

    @Test
    public void browseAndSaveLicencePhotos() throws Exception {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(storedPicture(), storedPicture(), AppConfig.imageUrl + "test/missing.png"));
        // as a store's licence pictures open it
        Bundle bundle = new Bundle();
        bundle.putSerializable("url", urls);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicActivity.class).putExtras(bundle).putExtra("currentPosition", 1);
        PicActivity pic = Robolectric.buildActivity(PicActivity.class, intent).setup().get();
        assertEquals("2/3", text(pic, R.id.tv_photoview));

        ViewPager pager = pic.findViewById(R.id.vp_photo);
        pager.setCurrentItem(0);
        assertEquals("1/3", text(pic, R.id.tv_photoview));
        await("a loaded picture", () -> pic.findViewById(R.id.tv_save_pic).hasOnClickListeners(), 20);
        click(pic, R.id.tv_save_pic);
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        PhotoView shown = ((PhotoPagerAdapter) pager.getAdapter()).getCurrentView().findViewById(R.id.img_iv);
        Matrix before = new Matrix(shown.getDisplayMatrix());
        click(pic, R.id.tv_rotate_pic);
        assertNotEquals(before, shown.getDisplayMatrix());

        pager.setCurrentItem(2);
        await("the failed picture", () -> "加载失败！".equals(ShadowToast.getTextOfLatestToast()), 20);
    }
}
