/*
 * Handles push-service broadcasts, which it tells apart by their action strings. Only the
 * notification-opened action leads to any work. It parses the JSON extra, and when its type is
 * "notices" it fetches that notice from Parse in the background and opens NoticeInfoActivity with
 * the notice's content, title and formatted creation time. The registration branch only reads the
 * id into a local, and the message-received and notification-received branches do nothing.
 */
package com.ts.hongmenyan.user.activity.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ts.hongmenyan.user.user.activity.NoticeInfoActivity;
import com.ts.hongmenyan.user.util.CommonUtil;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {
    /**
     * Fetched on the first broadcast this receiver instance gets, then kept for later ones.
     */
    private NotificationManager nm;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (null == nm) {
            nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle bundle = intent.getExtras();
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle
                    .getString("cn.jpush.android.REGISTRATION_ID");
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent
                .getAction())) {

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent
                .getAction())) {

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent
                .getAction())) {
            openNoticeActivity(context, bundle);
        }
    }

    private void openNoticeActivity(final Context context, Bundle bundle) {
        JSONObject json = JSON.parseObject(bundle.getString("cn.jpush.android.EXTRA"));
        // A missing type becomes the empty string, so the equals check below cannot throw and
        // simply opens nothing.
        String type = json.getString("type") == null ? "" : json.getString("type");
        if (type.equals("notices")) {
            String objectId = json.getString("objectId");
            ParseQuery query = ParseQuery.getQuery("notices");
            // getInBackground runs the query off the main thread and calls done later with either
            // the object or an exception. The receiver's context is captured for that later call.
            query.getInBackground(objectId, new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException throwable) {
                    showNotice(object, throwable);
                }

                public void showNotice(ParseObject parseObject,
                                       ParseException e) {
                    // The activity opens only when the fetch succeeded and returned an object. A
                    // failed or empty fetch is dropped without notice.
                    if (null == e && null != parseObject) {
                        Intent i = new Intent(context,
                                NoticeInfoActivity.class);
                        i.putExtra("content", parseObject.getString
                                ("content"));
                        i.putExtra("title", parseObject.getString("title"));
                        i.putExtra(
                                "time",
                                ""
                                        + CommonUtil.formatTime(parseObject
                                        .getCreatedAt().getTime()));
                        // Starting an activity from a non-activity context such as a receiver's
                        // requires FLAG_ACTIVITY_NEW_TASK on Android.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                }
            });
        }
    }
}
