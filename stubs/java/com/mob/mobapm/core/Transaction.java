// Stand-in for MobAPM's core.Transaction (com.mob.mobapm): one monitored HTTP exchange, holding
// what TransactionUtil records from its response.
package com.mob.mobapm.core;

public class Transaction {

    private int statusCode;
    private long bytesReceived;

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setBytesReceived(long bytesReceived) {
        this.bytesReceived = bytesReceived;
    }
}
