/*
 * Follows a stored sign-in through the start screen to the main screen and checks the two records
 * the main screen writes on the backend. The first is a deviceInfo row for the user, with its
 * device type, system type and an id prefixed ts-. The second is a location geopoint on the user.
 * Both are written asynchronously, so each is awaited before its fields are read.
 */
package com.ts.hongmenyan.user.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityDeviceTest {

    @Before
    public void backend() {
        requireBackend();
    }

    @Test
    public void theMainScreenRecordsTheDeviceAndTheUsersLocation() throws Exception {
        String phone = newPhone();
        ParseUser user = signUp(phone, "secret1", "Cy");
        logIn(phone, "secret1");
        // The true argument is the permission answer; SplashActivityTest shows launch(false)
        // stopping at the rationale dialog instead.
        Activity splash = launch(true);
        await("the main screen", () -> started(splash, MainActivity.class) != null, 30);
        open(splash, MainActivity.class);

        ParseQuery<ParseObject> devices = new ParseQuery<>("deviceInfo").whereEqualTo("user", user);
        await("the device record", () -> devices.count() > 0, 30);
        ParseObject device = devices.getFirst();
        assertEquals("用户", device.getString("deviceType"));
        assertEquals("ANDROID", device.getString("systemType"));
        assertTrue(device.getString("deviceId").startsWith("ts-"));
        await("the location", () -> ParseUser.getQuery().get(user.getObjectId()).getParseGeoPoint("location") != null, 30);
        ParseGeoPoint location = ParseUser.getQuery().get(user.getObjectId()).getParseGeoPoint("location");
        // The same fixed latitude is what SplashActivityTest expects after the start screen's
        // location fix, compared here within 1e-6.
        assertEquals(39.9087, location.getLatitude(), 1e-6);
        assertEquals(116.3975, location.getLongitude(), 1e-6);
    }
}
