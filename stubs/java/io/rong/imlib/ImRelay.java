// Part of the IM SDK stand-in (not an SDK class): the HTTP transport to the back-end stand-in's IM relay
// (stubs/server/relay.js, mounted at <RongIMClient.relayUrl>/im; protocol in stubs/server/README.md).
// JSON over HTTP, the token in each request; messages carry {objectName, content (the JSON of encode())}.
package io.rong.imlib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ImRelay {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final int POLL_WAIT_MS = 25000;

    /** An HTTP error answer of the relay: 401 token refused, 404 no such group or chat room, 409 signed in elsewhere. */
    static final class Refused extends IOException {
        final int status;

        Refused(int status, String body) {
            super("IM relay answered " + status + ": " + body);
            this.status = status;
        }
    }

    /** One message as the relay carries it; targetId is the conversation as the receiver sees it. */
    static final class Incoming {
        String conversationType, targetId, senderUserId, objectName, content;
        long sentTime;
    }

    private final OkHttpClient http = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(POLL_WAIT_MS + 20000, TimeUnit.MILLISECONDS).build();
    private volatile String token;
    private volatile String connectionId;
    private volatile Call polling;
    private volatile long serverDate;
    /** Server time minus device time, from the connect answer's Date header (to the second). */
    long deltaTime;

    /** Signs in with the token the back end issued; returns the user id. This replaces any other sign-in of the user. */
    String connect(String token) throws IOException {
        this.token = token;
        JSONObject answer = post("/im/connect", fields("token", token));
        if (serverDate != 0) deltaTime = serverDate - System.currentTimeMillis();
        connectionId = answer.optString("connectionId");
        return answer.optString("userId");
    }

    void cancelPoll() {
        Call call = polling;
        if (call != null) call.cancel();
    }

    /** Sends one message; the answer holds uid and sentTime. type: the ConversationType's constant name. */
    JSONObject send(String type, String targetId, String objectName, String content) throws IOException {
        return post("/im/send", fields("token", token, "conversationType", type, "targetId", targetId,
                "objectName", objectName, "content", object(content)));
    }

    /** Waits up to 25 s for messages to this user. */
    List<Incoming> poll() throws IOException {
        HttpUrl url = HttpUrl.parse(RongIMClient.relayUrl + "/im/poll").newBuilder().addQueryParameter("token", token)
                .addQueryParameter("connectionId", connectionId).addQueryParameter("wait", String.valueOf(POLL_WAIT_MS)).build();
        JSONArray array = call(url, null, true).optJSONArray("messages");
        List<Incoming> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject m = array.optJSONObject(i);
            Incoming in = new Incoming();
            in.conversationType = m.optString("conversationType");
            in.targetId = m.optString("targetId");
            in.senderUserId = m.optString("senderUserId");
            in.objectName = m.optString("objectName");
            Object content = m.opt("content");
            in.content = content instanceof String ? (String) content : String.valueOf(content);
            in.sentTime = m.optLong("sentTime");
            list.add(in);
        }
        return list;
    }

    /** With exist, an unknown room is refused (404) instead of opened. */
    void joinChatRoom(String roomId, boolean exist) throws IOException {
        post("/im/chatroom/join", fields("token", token, "roomId", roomId, "exist", exist));
    }

    /** The room's members {userId, joinTime} in joining order, and memberCount. */
    JSONObject chatRoomInfo(String roomId, int count) throws IOException {
        HttpUrl url = HttpUrl.parse(RongIMClient.relayUrl + "/im/chatroom/info").newBuilder().addQueryParameter("token", token)
                .addQueryParameter("roomId", roomId).addQueryParameter("count", String.valueOf(count)).build();
        return call(url, null, false);
    }

    private JSONObject post(String path, JSONObject body) throws IOException {
        return call(HttpUrl.parse(RongIMClient.relayUrl + path), body, false);
    }

    private JSONObject call(HttpUrl url, JSONObject body, boolean poll) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        if (body != null) request.post(RequestBody.create(JSON, body.toString()));
        Call call = http.newCall(request.build());
        if (poll) polling = call;
        try (Response response = call.execute()) {
            String text = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) throw new Refused(response.code(), text);
            Date date = response.headers().getDate("Date");
            serverDate = date == null ? 0 : date.getTime();
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            throw new IOException("IM relay answered no JSON", e);
        }
    }

    private static Object object(String json) throws IOException {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IOException("message content is no JSON object", e);
        }
    }

    private static JSONObject fields(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) json.put((String) pairs[i], pairs[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }
}
