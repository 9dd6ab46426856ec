// Stand-in for OkGo 3.x's model.Response (com.lzy.okgo): the converted result of a request.
package com.lzy.okgo.model;

public class Response<T> {

    private final T body;

    public Response(T body) {
        this.body = body;
    }

    /** The converted body; null on an error. */
    public T body() {
        return body;
    }
}
