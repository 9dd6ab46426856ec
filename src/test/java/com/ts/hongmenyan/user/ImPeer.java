package com.ts.hongmenyan.user;

import static org.junit.Assert.assertNotNull;

import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The other user's device in IM tests: a plain HTTP client of the back end (Parse REST, the IM
 * relay's /im calls), beside the app's own IM client.
 */
public final class ImPeer {
    private static final OkHttpClient HTTP = new OkHttpClient.Builder().readTimeout(20, TimeUnit.SECONDS).build();
    public final String userId;
    private final String session;
    private final String token;
    private final String connectionId;
    private final List<JSONObject> inbox = new ArrayList<>();

    private ImPeer(String userId, String session, String token, String connectionId) {
        this.userId = userId;
        this.session = session;
        this.token = token;
        this.connectionId = connectionId;
    }

    /** Signs the user in as the app does and connects to the relay. */
    public static ImPeer connect(String phone, String password) throws Exception {
        JSONObject login = post(AppConfig.parseServerUrl + "login", null, new JSONObject()
                .put("username", phone).put("password", CommonUtil.encryptPassword(password)));
        String session = login.getString("sessionToken");
        String token = post(AppConfig.imTokenUrl, session, new JSONObject()).getString("token");
        JSONObject connected = post(AppConfig.serverUrl + "/im/connect", null, new JSONObject().put("token", token));
        return new ImPeer(connected.getString("userId"), session, token, connected.getString("connectionId"));
    }

    /** Calls a cloud function as this user; returns its result. */
    public Object call(String function, JSONObject params) throws Exception {
        return post(AppConfig.parseServerUrl + "functions/" + function, session, params).opt("result");
    }

    /** Sends a message through the relay, e.g. send("PRIVATE", userId, "RC:TxtMsg", {content}). */
    public void send(String type, String targetId, String objectName, JSONObject content) throws Exception {
        post(AppConfig.serverUrl + "/im/send", null, new JSONObject().put("token", token).put("conversationType", type)
                .put("targetId", targetId).put("objectName", objectName).put("content", content));
    }

    /** Waits (idling the app's main looper) for a message of this kind; returns it as delivered. */
    public JSONObject receive(final String objectName) {
        final JSONObject[] found = new JSONObject[1];
        TestSupport.await("a " + objectName + " for " + userId, () -> {
            Response response = HTTP.newCall(new Request.Builder().url(AppConfig.serverUrl + "/im/poll?wait=1&token="
                    + token + "&connectionId=" + connectionId).build()).execute();
            JSONArray messages = new JSONObject(response.body().string()).getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                inbox.add(messages.getJSONObject(i));
            }
            for (JSONObject message : inbox) {
                if (objectName.equals(message.getString("objectName"))) {
                    inbox.remove(message);
                    found[0] = message;
                    return true;
                }
            }
            return false;
        }, 20);
        return found[0];
    }

    /** Makes this user and the other friends on the back end (request and acceptance). */
    public void befriend(String otherUserId) throws Exception {
        call("friendship_invite", new JSONObject().put("fromUserId", userId).put("toUserId", otherUserId).put("message", "hi"));
        call("friendship_agree", new JSONObject().put("fromUserId", otherUserId).put("toUserId", userId));
    }

    private static JSONObject post(String url, String session, JSONObject body) throws Exception {
        Request.Builder request = new Request.Builder().url(url).header("X-Parse-Application-Id", AppConfig.parseAppId)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString()));
        if (session != null) {
            request.header("X-Parse-Session-Token", session);
        }
        try (Response response = HTTP.newCall(request.build()).execute()) {
            String text = response.body().string();
            assertNotNull(url + " answered " + response.code() + ": " + text, response.isSuccessful() ? text : null);
            return new JSONObject(text);
        }
    }
}
