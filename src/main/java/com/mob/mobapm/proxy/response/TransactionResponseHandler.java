/*
 * Wraps a response handler so each response is first recorded on a transaction and then passed to
 * the wrapped handler, whose result is returned unchanged.
 */
package com.mob.mobapm.proxy.response;

import com.mob.mobapm.core.Transaction;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

/**
 * Decorating handler for {@link ResponseHandler} that records the response
 * on the transaction before delegating.
 */

@Deprecated
public final class TransactionResponseHandler<T> implements ResponseHandler<T> {

    private final ResponseHandler<T> handler;

    private final Transaction transaction;

    /**
     * Private, so instances come only from wrap.
     */
    private TransactionResponseHandler(ResponseHandler<T> handler, Transaction transaction) {
        this.handler = handler;
        this.transaction = transaction;
    }

    public static <T> ResponseHandler<? extends T> wrap(ResponseHandler<? extends T> httpHandler,
                                                                       Transaction transaction) {
        return new TransactionResponseHandler<>(httpHandler, transaction);
    }

    @Override
    public T handleResponse(HttpResponse response) throws ClientProtocolException,
            IOException {
        // Recording comes first, so the response is noted on the transaction even when the wrapped
        // handler throws.
        TransactionUtil.recordResponse(transaction, response);
        return handler.handleResponse(response);
    }

}
