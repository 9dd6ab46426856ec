// Stand-in for JPush's JPushInterface (cn.jpush.android.api): push is a service that is not
// rebuilt. This plain stand-in contacts no server and delivers no push; it gives each
// installation a stable registration id and device id, kept in the app's preferences, and init
// announces the registration id to the app's receiver as the SDK does.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

    private static final String PREFS = "jpush_stand_in";

    public static void init(Context context) {
        Intent intent = new Intent("cn.jpush.android.intent.REGISTRATION");
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra("cn.jpush.android.REGISTRATION_ID", getRegistrationID(context));
        context.sendBroadcast(intent);
    }

    public static String getRegistrationID(Context context) {
        // Unlike the SDK, which gives an empty string until its server has registered the device,
        // this returns an id at once.
        return storedId(context, "registrationId");
    }

    public static String getUdid(Context context) {
        return storedId(context, "udid");
    }

    private static synchronized String storedId(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }
}
