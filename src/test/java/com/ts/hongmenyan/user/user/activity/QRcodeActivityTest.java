/*
 * Tests the QR card opened from the profile editor. It waits for the QR image, checks the shown
 * name and that the bitmap has opaque black pixels, then decodes the bitmap with ZXing. The
 * decoded JSON must carry the current user's id and nickname.
 */
package com.ts.hongmenyan.user.user.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode renders real pixel data into bitmaps, which the pixel check and the
 * decoding need.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class QRcodeActivityTest {

    @Before
    public void backend() {
        requireBackend();
    }

    @Test
    public void showsMyCardAsABlackQrCode() throws Exception {
        UserActivity centre = Centre.open("Ann");
        click(centre, R.id.iv_icon_user);
        EditInfoActivity edit = open(centre, EditInfoActivity.class);
        click(edit, R.id.iv_code);
        QRcodeActivity card = open(edit, QRcodeActivity.class);
        ImageView code = card.findViewById(R.id.iv_qrcode);
        // Waits until the image view holds a bitmap drawable, which marks the code as drawn.
        await("the QR code", () -> code.getDrawable() instanceof BitmapDrawable, 20);

        assertEquals("Ann", ((TextView) card.findViewById(R.id.tv_name_qrcode)).getText().toString());
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        boolean black = false;
        for (int pixel : pixels) {
            // Only fully opaque black, 0xFF000000, matches; a translucent or grey module would not
            // count.
            black |= pixel == Color.BLACK;
        }
        assertTrue("opaque black modules", black);
        // The ARGB pixels are turned into luminance and binarised, then MultiFormatReader looks
        // for any supported code. If it finds none, it throws and the test fails.
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        JSONObject info = JSON.parseObject(text);
        assertEquals(AppConfig.currentUserId, info.getString("userId"));
        assertEquals("Ann", info.getString("nickname"));
    }
}
