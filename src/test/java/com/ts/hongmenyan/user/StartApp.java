/*
 * Drives one cold start of the app under Robolectric and prints what the user would see. It
 * optionally signs a fresh user up and in, launches the launcher activity with permissions
 * allowed, and waits for that screen to move on. It then opens each next screen and dumps its
 * visible text. If a guide screen is reached, its skip button is tapped once.
 */
package com.ts.hongmenyan.user;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ts.hongmenyan.user.activity.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (build/start.sh), not a test (surefire's default includes leave it out): starts
 * the app from its launcher under Robolectric against the running back-end stand-in, the user
 * allowing what it asks, and prints the screen it reaches and what that shows. A new user by
 * default; with -Dstart.signedIn=true one signed up and logged in through the login screen first.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        requireBackend();
        // Boolean.getBoolean reads the system property, so any value other than "true" starts
        // signed out.
        if (Boolean.getBoolean("start.signedIn")) {
            String phone = newPhone();
            signUp(phone, "secret1", "试用户");
            logIn(phone, "secret1");
        }
        Activity splash = launch(true);
        // Either a started activity or a toast counts as the launcher screen having moved on,
        // within 30 seconds.
        await("the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null
                || ShadowToast.getLatestToast() != null, 30);
        Activity screen = show(splash);
        if (screen instanceof GuideActivity) { // the first run's guide: the user skips it
            click(screen, R.id.tv_guide_skip);
            show(screen);
        }
    }

    /** Opens the screen that from has started (from itself when none) and prints what it shows. */
    private static Activity show(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so when nothing new was started the same
        // screen is printed again.
        Activity screen = next == null ? from : Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Idles the looper for a fixed three seconds rather than until some condition holds, then
        // prints whatever is on screen.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle(); // the screen loads its data
        }
        StringBuilder out = new StringBuilder("\n==== Screen: " + screen.getClass().getSimpleName() + "\n");
        if (ShadowToast.getLatestToast() != null) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        shows(screen.getWindow().getDecorView(), out);
        System.out.println(out.append("===="));
        return screen;
    }

    private static void shows(View view, StringBuilder out) {
        // isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead, so blank inputs still show what they are
            // for.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append(view.getClass().getSimpleName()).append(": ").append(shown).append('\n');
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shows(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
