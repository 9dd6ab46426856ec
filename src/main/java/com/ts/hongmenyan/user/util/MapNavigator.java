/*
 * Opens a map app or a web page to show or route to a given place. navigate checks which of the
 * two packages in mapPackageNames are installed. With both, it shows a sheet so the user can
 * choose; with one, it opens that app through its URI scheme; with none, it opens the web
 * navigation page from openAmapWeb. The static helper field holds the instance that navigate built
 * with the place data, the chooser's map buttons call that instance's onClick, and the static
 * dialog is what onClick later dismisses. navigate must therefore run before showMapChooser,
 * because the buttons take helper as their listener.
 */
package com.ts.hongmenyan.user.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;

import java.util.List;

public class MapNavigator implements me.leefeng.promptlibrary.PromptButtonListener {
    /**
     * The last instance built by navigate; each call replaces it, so the chooser buttons handle
     * only the most recent place.
     */
    private static MapNavigator helper;
    private String longitude, latitude, title, content;
    private Activity activity;
    /**
     * Static, so dismissDialog on any instance closes the chooser shown most recently.
     */
    private static me.leefeng.promptlibrary.PromptDialog dialog;
    /**
     * Index 0 is the app opened by openAmapRoute and also set as its intent package; index 1 is
     * the app checked before openBaiduMap.
     */
    private static String[] mapPackageNames = {"com.autonavi.minimap", "com.baidu.BaiduMap"};

    public MapNavigator() {
    }

    public MapNavigator(Activity activity, String longitude, String latitude, String title, String content){
        this.activity = activity;
        this.longitude = longitude;
        this.latitude = latitude;
        this.title = title;
        this.content = content;
    }

    /**
     * Scans every installed package for an exact name match; a null list from getInstalledPackages
     * counts as not installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pManager = context.getPackageManager();
        List<PackageInfo> packageInfo = pManager.getInstalledPackages(0);
        if (packageInfo != null) {
            for (int i = 0; i < packageInfo.size(); i++) {
                String pn = packageInfo.get(i).packageName;
                if (pn.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void navigate(Activity activity, String longitude, String latitude, String title, String content, String packageName){
        helper = new MapNavigator(activity, longitude, latitude, title, content);
        // Example: only the first package is installed, so this test is true, the both-installed
        // test is false, and openAmapRoute runs. The packageName argument is used only in the web
        // fallback; the app paths pass this app's own package name as the source.
        if (isAppInstalled(activity.getBaseContext(), mapPackageNames[0]) || isAppInstalled(activity.getBaseContext(), mapPackageNames[1])) {
            if (isAppInstalled(activity.getBaseContext(), mapPackageNames[0]) && isAppInstalled(activity.getBaseContext(), mapPackageNames[1])){
                showMapChooser(activity);
            } else if (isAppInstalled(activity.getBaseContext(), mapPackageNames[0]) && !isAppInstalled(activity.getBaseContext(), mapPackageNames[1])){
                openAmapRoute(activity, "com.ts.hongmenyan.user", longitude, latitude, title);
            } else {
                // Reached only when the second package alone is installed; latitude is passed
                // before longitude to match the parameter order of openBaiduMap.
                openBaiduMap(activity, latitude, longitude, title, content);
            }
        } else {
            openAmapWeb(activity, longitude, latitude, packageName, title, content);
        }
    }

    public static void openBaiduMap(Context context, String latitude, String longitude, String title, String content) {
        try {
            // The location value puts latitude first, then longitude, with gcj02 as the coordinate
            // type; title and content are inserted as given.
            String uri = "baidumap://map/marker?location=" + latitude + "," + longitude + "&title=" + title + "&coord_type=gcj02" + "&content=" + content + "&traffic=on&src=com.ts.hongmenyan.user";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            context.startActivity(intent);

        } catch (Exception e) {
        }

    }

    public static void openAmapRoute(Context context, String packageName, String longitude, String latitude, String title) {
        try {
            String uri = "amapuri://route/plan/?sourceApplication=" + packageName + "&dlat=" + latitude + "&dlon=" + longitude + "&dname=" + title + "&dev=0&t=0";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // Restricts the intent to the first package in mapPackageNames, so no other app
            // receives the amapuri link.
            intent.setPackage("com.autonavi.minimap");
            context.startActivity(intent);

        } catch (Exception e) {
        }

    }

    public static void openAmapWeb(Context context, String longitude, String latitude, String packageName, String title, String content) {
        try {
            // This URL puts longitude before latitude, the reverse of the Baidu URIs, and adds the
            // title as the third item of to=.
            String uri = "https://uri.amap.com/navigation?to=" + longitude + "," + latitude + "," + title + "&src=" + packageName;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            context.startActivity(intent);

        } catch (Exception e) {
        }

    }

    public static void openBaiduWeb(Context context, String longitude, String latitude, String packageName, String title, String content) {
        try {
            // Web fallback for the second map choice; like openBaiduMap, it puts latitude first in
            // location.
            String uri = "http://api.map.baidu.com/marker?location=" + latitude + "," + longitude + "&title=" + title + "&content=" + content + "&output=html&coord_type=gcj02&src=" + packageName;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            context.startActivity(intent);

        } catch (Exception e) {
        }

    }

    /**
     * onClick switches on the button labels set here, so a label must be changed in both places
     * together.
     */
    public static void showMapChooser(Activity activity) {
            dialog = new me.leefeng.promptlibrary.PromptDialog(activity);
            // Cancel gets a null listener, so pressing it runs none of this class's code.
            me.leefeng.promptlibrary.PromptButton cancel = new me.leefeng.promptlibrary.PromptButton("取消", null);
            cancel.setTextColor(Color.parseColor("#0076ff"));
            me.leefeng.promptlibrary.PromptButton amap = new me.leefeng.promptlibrary.PromptButton("高德地图", helper);
            amap.setTextColor(Color.parseColor("#0076ff"));
            me.leefeng.promptlibrary.PromptButton bmap = new me.leefeng.promptlibrary.PromptButton("百度地图", helper);
            bmap.setTextColor(Color.parseColor("#0076ff"));
            dialog.getAlertDefaultBuilder().textSize(12f).textColor(Color.GRAY);
            dialog.showAlertSheet("请选择打开方式", true, cancel, amap, bmap);
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(me.leefeng.promptlibrary.PromptButton item) {
            // A switch on a String compares with equals, so only text that matches a map button
            // label exactly does anything; any other text falls to default.
            switch (item.getText()) {
                case "高德地图":
                    dismissDialog();
                    // The install check runs again at click time; if the first app is missing by
                    // then, the web page opens instead.
                    if (isAppInstalled(activity.getBaseContext(), mapPackageNames[0])){
                        openAmapRoute(activity, "com.ts.hongmenyan.user", longitude, latitude, title);
                    } else {
                        openAmapWeb(activity, longitude, latitude, "com.ts.hongmenyan.user", title, content);
                    }
                    break;
                case "百度地图":
                    dismissDialog();
                    if (isAppInstalled(activity.getBaseContext(), mapPackageNames[1])){
                        openBaiduMap(activity, latitude,longitude, title, content);
                    } else {
                        openBaiduWeb(activity, longitude, latitude, "com.ts.hongmenyan.user", title, content);
                    }
                    break;
                default:
                    break;
            }
    }
}
