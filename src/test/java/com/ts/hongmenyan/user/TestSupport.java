/*
 * Helpers shared by the app's Robolectric tests, built around one rule: asynchronous work only
 * advances when the main looper is idled, so await idles it in a loop while polling a condition.
 * Other helpers create back-end data directly (users, stores, images), drive screens by id or by
 * visible text, and move between activities by reading Robolectric's shared list of started
 * intents. open and clearStarted consume that list, while started only peeks at it. Failures
 * surface as JUnit assertion errors.
 */
package com.ts.hongmenyan.user;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.ts.hongmenyan.user.activity.LoginActivity;
import com.ts.hongmenyan.user.activity.MainActivity;
import com.ts.hongmenyan.user.dine.activity.DishesActivity;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the app's tests: the back-end stand-in, users, waiting for the main looper. */
public final class TestSupport {

    /**
     * Seeded from the clock so separate runs rarely reuse numbers, while the counter keeps the
     * numbers within one run distinct.
     */
    private static final AtomicLong phones = new AtomicLong(System.currentTimeMillis() % 100000000L);

    private TestSupport() {
    }

    /** Fails at once when the back-end stand-in (stubs/server/start.sh) is not running. */
    public static void requireBackend() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.parseServerUrl + "health").openConnection();
            // A two-second connect timeout makes a missing server fail quickly, and any exception,
            // a refused connection included, becomes a failure.
            connection.setConnectTimeout(2000);
            assertTrue("back-end stand-in not healthy", connection.getResponseCode() == 200);
        } catch (Exception e) {
            fail("back-end stand-in not running (bash stubs/server/start.sh): " + e);
        }
    }

    /** Puts the bytes into the image store under the key; returns their URL. */
    public static String putImage(String key, byte[] bytes) throws Exception {
        String url = AppConfig.imageUrl + key;
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(bytes);
        }
        // Only status 200 counts as stored.
        assertTrue("image store refused " + key, put.getResponseCode() == 200);
        return url;
    }

    /** Starts the app from its launcher activity, as the launcher does; the user answers its permission prompt. */
    public static Activity launch(boolean allow) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent names the launcher activity, which setup() then creates, starts and
        // resumes.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        answerPermissions(activity, allow);
        return activity;
    }

    /** Answers the activity's last permission prompt, if any, allowing or denying all it asks. */
    public static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        // Consumes the started intent of the permission prompt, so later checks see the app's own
        // next activity.
        shadowOf(activity).getNextStartedActivity(); // the system's prompt
        // results starts as zeros, which equal PERMISSION_GRANTED, so the allow path only needs to
        // grant the permissions.
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Runs the main looper until the condition holds, for at most the given seconds. */
    public static void await(String what, Callable<Boolean> condition, int seconds) {
        // With seconds 0 the loop never runs and the call fails at once.
        long end = System.currentTimeMillis() + seconds * 1000L;
        try {
            while (System.currentTimeMillis() < end) {
                // The looper is idled before each check so that posted work and callbacks run
                // between polls.
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            // An exception from the condition ends the wait at once, wrapped with the description.
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** A new phone number, unique to this run. */
    public static String newPhone() {
        // The counter is wrapped to eight digits: 12345679 gives 13912345679, and after 99999999
        // it wraps to 13900000000.
        return "139" + String.format("%08d", phones.incrementAndGet() % 100000000L);
    }

    /** Signs up a user on the back end as RegisterActivity does, then signs out again. */
    public static ParseUser signUp(String phone, String password, String nickname) throws Exception {
        // Logging out before sign-up starts from no current user, and logging out after it leaves
        // the app to sign in by itself.
        ParseUser.logOut();
        ParseUser user = new ParseUser();
        user.setUsername(phone);
        // The password is encrypted the way the app does it, so the login screen's own encryption
        // matches it.
        user.setPassword(CommonUtil.encryptPassword(password));
        user.put("nickname", nickname);
        user.put("signName", "");
        user.signUp();
        ParseUser.logOut();
        return user;
    }

    /** Signs in through the login screen and waits for the main screen; returns the login screen. */
    public static LoginActivity logIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_phone)).setText(phone);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        // Earlier started intents are dropped so that started() below sees only what the login
        // click starts.
        clearStarted(login);
        login.findViewById(R.id.login_button).performClick();
        // A toast also ends the wait, so a failed login returns early; callers check which of the
        // two happened.
        await("the main screen", () -> started(login, MainActivity.class) != null
                || ShadowToast.getLatestToast() != null, 30);
        return login;
    }

    /** Forgets the activities started so far (Robolectric keeps one list for the whole app). */
    public static void clearStarted(Activity activity) {
        // Each call removes one intent, and the loop drains the list until none is left.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    /** The next started activity's intent, if it is of the given class, else null. */
    public static Intent started(Activity from, Class<?> type) {
        // Peeks without consuming, so a later open still finds the same intent.
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals(type.getName()) ? next : null;
    }

    /** Clicks a view of an activity by id. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("no view " + id, view != null);
        view.performClick();
    }

    /** Sets up the activity that the given one has just started (by class or intent filter); fails if it is another. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started from " + from, next != null);
        // Implicit intents carry no component, so the package manager resolves which activity
        // would handle them.
        ComponentName component = next.getComponent() != null ? next.getComponent() : next.resolveActivity(from.getPackageManager());
        assertTrue(next + " is no " + type.getSimpleName(), component != null && component.getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Hands the result the finished activity set back to the one that started it for a result. */
    public static void returnResult(Activity to, Activity finished) {
        assertTrue(finished + " is not finished", finished.isFinishing());
        // The result code and data are read from the finished activity's shadow and delivered
        // against the intent it was started with.
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Opens the menu screen of the intent, adds its first dish once and taps submit; returns the screen. */
    public static DishesActivity orderFirstDish(Intent dishes) {
        DishesActivity activity = Robolectric.buildActivity(DishesActivity.class, dishes).setup().get();
        // Reads the screen's static fields, so the menu must have loaded before its adapter is
        // used.
        await("the dishes", () -> DishesActivity.menuItems.size() > 0, 20);
        // getView with no recycled view builds a fresh row for position 0, and clicking its add
        // button relies on the listener the adapter sets there.
        DishesActivity.menuAdapter.getView(0, null, DishesActivity.menuListView).findViewById(R.id.item_good_add).performClick();
        DishesActivity.submitText.performClick();
        return activity;
    }

    /** Clicks the first view under root that shows exactly the given text. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        assertTrue("no view shows " + text, view != null);
        view.performClick();
    }

    /** The view under root that shows exactly this text, or null. */
    public static View findText(View root, String text) {
        // Matches the whole text exactly and searches depth-first, parent before children, so the
        // first match in layout order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Saves an open, approved, recommended store with takeout at the given place, as the seeded one. */
    public static ParseObject newStore(String name, double latitude, double longitude) throws Exception {
        ParseObject store = new ParseObject("store");
        store.put("name", name);
        store.put("icon", "hmy/store/icon/" + name + ".png");
        store.put("position", "地址" + name);
        store.put("lnglat", new ParseGeoPoint(latitude, longitude));
        store.put("passed", true);
        store.put("recommend", true);
        store.put("egress", true);
        store.put("shop_status", AppConfig.shopStatusOpen);
        store.put("apply_status", AppConfig.applyStatusApproved);
        // Links by id only, without fetching, to a dictionary object and a store-info object.
        store.put("open_status", ParseObject.createWithoutData(AppConfig.DICT, "openStatus"));
        store.put("store_Infos", ParseObject.createWithoutData("storeInfo", "licence01"));
        store.put("service_price", 20);
        store.put("delivery_price", 5);
        store.put("service_scope", 8);
        store.put("stype", "中餐");
        store.put("mainfood", "中餐");
        // Every rating field gets the same value, 4.
        for (String score : new String[]{"serverScore", "environment", "hygiene", "sales_count", "arrive"}) {
            store.put(score, 4);
        }
        store.save();
        return store;
    }

    /** Clicks the button with this text in the latest dialog (a ConfirmDialog, an alert sheet). */
    public static void clickDialog(String text) {
        // Searches the whole decor view of the most recent dialog, title and message included, for
        // the button text.
        View button = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertTrue("no " + text + " in the dialog", button != null);
        button.performClick();
    }
}
