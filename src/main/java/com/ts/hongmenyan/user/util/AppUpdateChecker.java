/*
 * Works in three stages. The HTTP call and the parsing run on OkHttp's thread, and every outcome
 * moves to the main thread through CommonUtil.runOnMain before the listener or the dialog is
 * touched. A network error, a non-2xx status or an unreadable body gives onFailure. A false or
 * missing "update" gives onUpToDate. Otherwise the dialog offers the download. The dialog carries
 * its text and link in its arguments, so the system can recreate it, but its listener does not
 * survive that.
 */
package com.ts.hongmenyan.user.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the back end about the latest app version for this install's versionCode (JSON {update,
 * versionName, url, note}). When there is a newer one, a dialog offers the download; "later" goes
 * on as if up to date.
 */
public class AppUpdateChecker {

    public interface UpdateListener {
        void onUpToDate();

        void onFailure();
    }

    public static void checkForUpdate(final Activity activity, final FragmentManager fragmentManager, final UpdateListener listener) {
        // Sends the installed versionCode as a query parameter, so the back end decides whether it
        // is out of date. The value is 0 when the package lookup fails.
        CommonUtil.HTTP.newCall(new Request.Builder().url(AppConfig.apiUrl + "app/version?versionCode=" + installedVersion(activity)).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Stays null for a non-2xx status, and also when reading or parsing the body
                // throws; answer turns null into onFailure.
                JSONObject latest = null;
                try {
                    latest = response.isSuccessful() ? JSON.parseObject(response.body().string()) : null;
                } catch (IOException | RuntimeException e) {
                    CommonUtil.logError("AppUpdateChecker", e);
                } finally {
                    // Closed in finally, so the connection is released whether or not parsing
                    // worked.
                    response.close();
                }
                answer(latest);
            }

            private void answer(final JSONObject latest) {
                // OkHttp calls back on its own thread, but the listener and the dialog touch the
                // UI, so the answer is posted to the main thread.
                CommonUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (latest == null) {
                            listener.onFailure();
                        } else if (!latest.getBooleanValue("update")) {
                            listener.onUpToDate();
                        } else if (!activity.isFinishing()) {
                            UpdateDialog dialog = new UpdateDialog();
                            Bundle args = new Bundle();
                            args.putString("versionName", latest.getString("versionName"));
                            args.putString("note", latest.getString("note"));
                            args.putString("url", latest.getString("url"));
                            dialog.setArguments(args);
                            // Set as a field because a listener cannot go into a Bundle.
                            dialog.listener = listener;
                            dialog.show(fragmentManager, "update");
                        }
                    }
                });
            }
        });
    }

    /**
     * Falls back to 0 when the app's own package cannot be looked up.
     */
    @SuppressWarnings("deprecation")
    private static int installedVersion(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static class UpdateDialog extends DialogFragment {
        /**
         * Not saved with the fragment, so it is null after the system recreates the dialog; hence
         * the null check before onUpToDate.
         */
        UpdateListener listener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle args = getArguments();
            return new AlertDialog.Builder(getActivity())
                    .setTitle("发现新版本 " + args.getString("versionName"))
                    .setMessage(args.getString("note"))
                    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the link in whichever app handles it. The listener is not
                            // called here, so the caller does not go on as if up to date.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(args.getString("url"))));
                        }
                    })
                    .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onUpToDate();
                            }
                        }
                    })
                    .create();
        }
    }
}
