// Stand-in for OkGo 3.x's request.base.Request (com.lzy.okgo): a request builder whose execute
// runs the call on OkHttp 3 and hands the converted result to the callback on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public abstract class Request<T, R extends Request> {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    protected abstract okhttp3.Request generateRequest();

    /**
     * Runs the request in the background. A 2xx answer converted by the callback goes to
     * onSuccess; a bad URL, a failed call, another status or a failed conversion goes to onError
     * with no body.
     */
    public void execute(final Callback<T> callback) {
        okhttp3.Request request;
        try {
            request = generateRequest();
        } catch (RuntimeException e) {
            deliver(callback, null, false);
            return;
        }
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                T body = null;
                boolean success = false;
                try {
                    if (response.isSuccessful()) {
                        body = callback.convertResponse(response);
                        success = true;
                    }
                } catch (Throwable t) {
                    success = false;
                } finally {
                    response.close();
                }
                deliver(callback, body, success);
            }
        });
    }

    private void deliver(final Callback<T> callback, final T body, final boolean success) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(new Response<>(body));
                } else {
                    // The error Response here holds nothing but a null body, unlike OkGo's
                    // Response, which also carries the exception behind the error and the raw
                    // response for onError to inspect.
                    callback.onError(new Response<T>(null));
                }
            }
        });
    }
}
