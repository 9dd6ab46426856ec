// Stand-in for OkGo 3.x's callback.Callback (com.lzy.okgo): converts the HTTP answer and receives
// the outcome on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/**
 * Only conversion, success and error are here; OkGo's own Callback also has onStart, onFinish,
 * onCacheSuccess and the upload and download progress hooks.
 */
public interface Callback<T> {

    /** Runs on OkHttp's thread. */
    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);
}
