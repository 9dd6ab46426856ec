// Stand-in for AMap location's AMapLocation (com.amap.api.location): a fix with its error code
// (0 is success: the stand-in client reports only fixes) and the city and province of its address.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    String city;
    String province;

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return 0;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }
}
