/*
 * Reads the device's model, maker and OS release straight from Build, gets the telephony service
 * through the application context, and looks up the installed app's version name.
 */
package com.ts.hongmenyan.user.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ts.hongmenyan.user.App;

/**
 * What the device and the installed app are.
 */
public class DeviceUtil {

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.DEVICE;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static TelephonyManager getTelephonyManager() {
        // Uses App.getContext() rather than a caller's context, so it works from code that holds
        // no Activity.
        return (TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found by its own name gives an empty string, never null and
            // never an exception.
            return "";
        }
    }
}
