// Stand-in for Parse LiveQuery Android's ParseLiveQueryClientImpl (com.parse): speaks parse-server's
// LiveQuery protocol (JSON over a WebSocket, OkHttp 3) on the Parse server's own address, e.g.
// http://127.0.0.1:1337/parse/ becomes ws://127.0.0.1:1337/parse/. It connects with the
// application id (and the current user's session token), subscribes each query by className and
// where, and posts the create/enter/update/leave/delete events to the subscription on the main
// thread; unsubscribe drops every subscription of a query. A lost connection is opened again, with
// every subscription, on the next subscribe.
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

class ParseLiveQueryClientImpl implements ParseLiveQueryClient {

    private static final String TAG = "ParseLiveQueryClient";
    private static final OkHttpClient client = new OkHttpClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, SubscriptionHandling<?>> subscriptions = new LinkedHashMap<>();
    private int requestId;
    private WebSocket webSocket;
    private boolean connected;

    @Override
    public synchronized <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query) {
        SubscriptionHandling<T> subscription = new SubscriptionHandling<>(query);
        int id = ++requestId;
        subscriptions.put(id, subscription);
        if (webSocket == null) {
            // OkHttp takes the http(s) address and upgrades the connection to a WebSocket.
            Request request = new Request.Builder().url(ParseRESTCommand.server).build();
            webSocket = client.newWebSocket(request, new Listener());
        } else if (connected) {
            sendSubscribe(webSocket, id, subscription);
        }
        return subscription;
    }

    @Override
    public synchronized <T extends ParseObject> void unsubscribe(ParseQuery<T> query) {
        Iterator<Map.Entry<Integer, SubscriptionHandling<?>>> entries = subscriptions.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Integer, SubscriptionHandling<?>> entry = entries.next();
            if (entry.getValue().getQuery() != query) {
                continue;
            }
            entries.remove();
            if (connected) {
                try {
                    JSONObject message = new JSONObject();
                    message.put("op", "unsubscribe");
                    message.put("requestId", entry.getKey());
                    webSocket.send(message.toString());
                } catch (JSONException e) {
                    PLog.e(TAG, "cannot unsubscribe", e);
                }
            }
        }
    }

    private void sendSubscribe(WebSocket socket, int id, SubscriptionHandling<?> subscription) {
        try {
            JSONObject state = subscription.getQuery().getBuilder().build().toJSON(PointerEncoder.get());
            JSONObject query = new JSONObject();
            query.put("className", state.getString("className"));
            query.put("where", state.getJSONObject("where"));
            JSONObject message = new JSONObject();
            message.put("op", "subscribe");
            message.put("requestId", id);
            message.put("query", query);
            socket.send(message.toString());
        } catch (JSONException e) {
            PLog.e(TAG, "cannot subscribe", e);
        }
    }

    private synchronized void onConnected(WebSocket socket) {
        if (socket != webSocket) {
            return;
        }
        connected = true;
        for (Map.Entry<Integer, SubscriptionHandling<?>> entry : subscriptions.entrySet()) {
            sendSubscribe(socket, entry.getKey(), entry.getValue());
        }
    }

    private synchronized void onLost(WebSocket socket) {
        if (socket == webSocket) {
            webSocket = null;
            connected = false;
        }
    }

    private void onEvent(JSONObject message, SubscriptionHandling.Event event) throws JSONException {
        final SubscriptionHandling<?> subscription;
        synchronized (this) {
            subscription = subscriptions.get(message.getInt("requestId"));
        }
        if (subscription == null) {
            return;
        }
        final ParseObject object = ParseObject.fromJSON(message.getJSONObject("object"),
                subscription.getQuery().getClassName(), ParseDecoder.get());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                subscription.didReceive(event, object);
            }
        });
    }

    private class Listener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket socket, Response response) {
            try {
                JSONObject message = new JSONObject();
                message.put("op", "connect");
                message.put("applicationId", ParsePlugins.get().applicationId());
                message.put("clientKey", ParsePlugins.get().clientKey());
                message.put("sessionToken", ParseUser.getCurrentSessionToken());
                socket.send(message.toString());
            } catch (JSONException e) {
                PLog.e(TAG, "cannot connect", e);
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            try {
                JSONObject message = new JSONObject(text);
                String op = message.getString("op");
                switch (op) {
                    case "connected":
                        onConnected(socket);
                        break;
                    case "create":
                    case "enter":
                    case "update":
                    case "leave":
                    case "delete":
                        onEvent(message, SubscriptionHandling.Event.valueOf(op.toUpperCase(Locale.US)));
                        break;
                    // An error message is only logged here; the Parse LiveQuery client also hands
                    // an error that names a requestId to the error callbacks of that subscription.
                    case "error":
                        PLog.e(TAG, text);
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                PLog.e(TAG, "bad message: " + text, e);
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
            onLost(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            PLog.e(TAG, "connection lost", t);
            onLost(socket);
        }
    }
}
