// Stand-in for OkGo 3.x's OkGo (com.lzy.okgo): the entry point that builds HTTP requests. The
// requests run on OkHttp 3 and report back on the main thread.
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

public class OkGo {

    /** A GET request: params go in the query string. */
    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    /** A POST request: params go in a form-encoded body. */
    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }
}
