// Stand-in for AMap location's AMapLocationListener (com.amap.api.location): receives the fixes of
// an AMapLocationClient (see AMapLocationClient for why the fix is a setting here).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
