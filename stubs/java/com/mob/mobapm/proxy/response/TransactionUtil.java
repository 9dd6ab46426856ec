// Stand-in for MobAPM's proxy.response.TransactionUtil (com.mob.mobapm): records an HTTP response
// on its transaction. The body is swapped for a BufferedResponseEntity, so it can be measured here
// and still be read by whoever handles the response next.
package com.mob.mobapm.proxy.response;

import com.mob.mobapm.core.Transaction;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class TransactionUtil {

    public static void recordResponse(Transaction transaction, HttpResponse response) {
        transaction.setStatusCode(response.getStatusLine().getStatusCode());
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return;
        }
        BufferedResponseEntity buffered = new BufferedResponseEntity(entity);
        response.setEntity(buffered);
        try {
            InputStream content = buffered.getContent();
            transaction.setBytesReceived(content == null ? 0 : content.available());
        } catch (IOException | IllegalStateException e) {
            transaction.setBytesReceived(0);
        }
    }
}
