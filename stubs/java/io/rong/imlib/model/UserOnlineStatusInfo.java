// Stands in for the IM SDK's io.rong.imlib.model.UserOnlineStatusInfo, written from the app's callers
// (UserDetailActivity reads it; nothing in the app asks for it, so the stand-in never makes one).
package io.rong.imlib.model;

import io.rong.imlib.RongIMClient;

public class UserOnlineStatusInfo {
    private RongIMClient.PlatformType platform;
    private int customerStatus;
    private int serviceStatus;

    public RongIMClient.PlatformType getPlatform() {
        return platform;
    }

    public int getCustomerStatus() {
        return customerStatus;
    }

    public int getServiceStatus() {
        return serviceStatus;
    }
}
