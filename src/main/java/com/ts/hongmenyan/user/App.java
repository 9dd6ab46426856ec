/*
 * Runs once per process before any screen. It keeps the application context, then initialises
 * Parse with the AppConfig id, key and server, then JPush, the Rong IM kit and the IM event
 * handler, in that order. Its static fields are shared by all screens and last as long as the
 * process.
 */
package com.ts.hongmenyan.user;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.parse.Parse;
import com.ts.hongmenyan.user.im.event.ImEventHandler;
import com.ts.hongmenyan.user.util.AppConfig;

import cn.jpush.android.api.JPushInterface;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: sets up Parse from AppConfig, push and the IM SDK, and holds what screens
 * share: the handlers that receive IM events by screen name, and the open IM screens.
 */
public class App extends Application {

    /**
     * Maps a screen name to the Handler that gets its IM events. Being static, an entry stays
     * until it is removed, even after its screen is gone.
     */
    public static Map<String, Handler> handlers = new HashMap<>();
    /**
     * Open IM screens in the order they were added; nothing in this class removes them.
     */
    public static List<Activity> activities = new ArrayList<>();
    private static Context context;
    private static DisplayImageOptions imageOptions;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(AppConfig.parseAppId)
                .clientKey(AppConfig.parseClientKey)
                .server(AppConfig.parseServerUrl)
                .build());
        JPushInterface.init(this);
        RongIM.init(this);
        ImEventHandler.init(this);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Built on the first call, then the same options object is returned every time; the field is
     * null until then.
     */
    public static DisplayImageOptions getImageOptions() {
        if (imageOptions == null) {
            // As GlideImageLoader: the launcher icon while loading and when a picture fails.
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_launcher)
                    .showImageOnFail(R.drawable.ic_launcher)
                    .build();
        }
        return imageOptions;
    }
}
