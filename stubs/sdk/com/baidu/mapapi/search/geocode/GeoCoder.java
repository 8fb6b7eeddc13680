// Stand-in for the Baidu map SDK (a map service that can't be had here): a reverse geocode answers the city of the system
// property nearshop.city (default 广州市), the city of the location stand-in's position, on the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(System.getProperty("nearshop.city", "广州市"));
        handler.post(() -> listener.onGetReverseGeoCodeResult(result));
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
