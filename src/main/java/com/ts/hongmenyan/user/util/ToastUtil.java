/*
 * Every public call goes through show, which builds a short toast on the application context. When
 * a background is given, show swaps in a padded coloured TextView. It runs at once on the main
 * thread, or hands the work to CommonUtil.runOnMain from any other thread.
 */
package com.ts.hongmenyan.user.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.ts.hongmenyan.user.App;

/**
 * Toasts from any thread. Errors, successes and warnings are shown on red, green and orange.
 */
public class ToastUtil {

    public static void showToast(String text) {
        // A background of 0 means the platform's default toast view, not a transparent colour.
        show(App.getContext(), text, 0);
    }

    public static void showToast(Context context, String text) {
        show(context, text, 0);
    }

    public static void showSuccess(String text) {
        show(App.getContext(), text, 0xFF43A047);
    }

    public static void showError(String text) {
        show(App.getContext(), text, 0xFFE53935);
    }

    public static void showWarning(String text) {
        show(App.getContext(), text, 0xFFFB8C00);
    }

    private static void show(final Context context, final String text, final int background) {
        Runnable toast = new Runnable() {
            @Override
            public void run() {
                // The application context outlives the caller, so a toast posted late from a
                // background thread still has a valid context.
                Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
                if (background != 0) {
                    // The custom view replaces the default one entirely, so the text has to be set
                    // on it again.
                    TextView view = new TextView(context.getApplicationContext());
                    view.setText(text);
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(background);
                    // Padding is in pixels, not dp.
                    view.setPadding(32, 16, 32, 16);
                    toast.setView(view);
                }
                toast.show();
            }
        };
        // Already on the main thread, the toast shows at once and in call order; other threads
        // need the hand-off because a toast must be made and shown on a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            CommonUtil.runOnMain(toast);
        }
    }
}
