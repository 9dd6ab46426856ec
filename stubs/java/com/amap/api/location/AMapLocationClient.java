// Stand-in for AMap location's AMapLocationClient (com.amap.api.location): the served SDK finds its
// fix from the device's radios and AMap's servers, which can't be had here (under Robolectric it
// answers error 13 after about 47 s). This plain stand-in reports the location that the system
// properties amap.latitude, amap.longitude, amap.city and amap.province name (by default the
// seeded store's, in Beijing), to the listener on the main thread: once, or every interval until
// stopped.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            AMapLocation location = new AMapLocation("lbs");
            location.setLatitude(Double.parseDouble(System.getProperty("amap.latitude", "39.9087")));
            location.setLongitude(Double.parseDouble(System.getProperty("amap.longitude", "116.3975")));
            if (option.needAddress) {
                location.city = System.getProperty("amap.city", "北京市");
                location.province = System.getProperty("amap.province", "北京市");
            }
            if (!option.onceLocation) {
                main.postDelayed(this, option.interval);
            }
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        main.removeCallbacks(report);
        main.post(report);
    }

    public void stopLocation() {
        main.removeCallbacks(report);
    }
}
