// Stand-in for MobAPM's core.Transaction (com.mob.mobapm): one monitored HTTP exchange, holding
// what TransactionUtil records from its response.
package com.mob.mobapm.core;

public class Transaction {

    private int statusCode;
    private long bytesReceived;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public void setBytesReceived(long bytesReceived) {
        this.bytesReceived = bytesReceived;
    }
}
