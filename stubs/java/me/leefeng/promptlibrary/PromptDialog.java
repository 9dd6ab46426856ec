// Stand-in for PromptLibrary's PromptDialog (me.leefeng.promptlibrary), which is not served: each
// prompt is a plain android.app.Dialog over the activity. Loading stays until dismiss(); success and
// error close themselves after the default Builder's loadingDuration; the alert sheet lists its
// buttons (the first one, the cancel button, at the bottom), closes on a tap and reports it.
package me.leefeng.promptlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PromptDialog {
    private final Activity activity;
    private final Builder defaultBuilder = new Builder();
    private final Builder alertBuilder = new Builder().textColor(Color.GRAY).textSize(12);
    private Dialog dialog;

    public PromptDialog(Activity activity) {
        this.activity = activity;
    }

    public Builder getDefaultBuilder() {
        return defaultBuilder;
    }

    public Builder getAlertDefaultBuilder() {
        return alertBuilder;
    }

    public void showLoading(String text) {
        LinearLayout box = box(Color.argb(200, 0, 0, 0));
        box.addView(new ProgressBar(activity));
        box.addView(label(text, defaultBuilder.textColor, defaultBuilder.textSize));
        show(box, defaultBuilder.touchAble, Gravity.CENTER);
    }

    public void showSuccess(String text) {
        // This stub shows success and error as a check-mark or cross character in front of the
        // text on a green or red box; PromptLibrary draws an icon image above the text instead.
        showResult("\u2713 " + text, Color.rgb(46, 125, 50));
    }

    public void showError(String text) {
        showResult("\u2717 " + text, Color.rgb(198, 40, 40));
    }

    public void showAlertSheet(String title, boolean cancelable, PromptButton... buttons) {
        LinearLayout box = box(Color.WHITE);
        if (title != null && title.length() > 0) {
            box.addView(label(title, alertBuilder.textColor, alertBuilder.textSize));
        }
        for (int i = 1; i <= buttons.length; i++) {
            // The first button is the cancel button and comes last.
            final PromptButton button = buttons[i % buttons.length];
            TextView view = label(button.getText(), button.textColor, 16);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (button.listener != null) {
                        button.listener.onClick(button);
                    }
                }
            });
            box.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        }
        show(box, cancelable, Gravity.BOTTOM);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private void showResult(String text, int color) {
        LinearLayout box = box(color);
        box.addView(label(text, defaultBuilder.textColor, defaultBuilder.textSize));
        show(box, defaultBuilder.touchAble, Gravity.CENTER);
        final Dialog shown = dialog;
        box.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog == shown) {
                    dismiss();
                }
            }
        }, defaultBuilder.loadingDuration);
    }

    private LinearLayout box(int color) {
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(dp(16), dp(12), dp(16), dp(12));
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(dp(defaultBuilder.round));
        box.setBackgroundDrawable(background);
        return box;
    }

    private TextView label(String text, int color, float size) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(size);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, dp(6), 0, dp(6));
        return view;
    }

    private void show(View content, boolean cancelOutside, int gravity) {
        dismiss();
        if (activity.isFinishing()) {
            return;
        }
        // As a separate Dialog window, each prompt takes the Back key itself and closes on it,
        // because a Dialog is cancelable by default, and this holds even for a loading prompt. In
        // PromptLibrary the prompt sits inside the activity's own view and leaves Back to the
        // activity.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(cancelOutside);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(gravity);
        if (gravity == Gravity.BOTTOM) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private int dp(float dp) {
        return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
