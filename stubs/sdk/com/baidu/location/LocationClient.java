// Stand-in for the Baidu location SDK (a location device that can't be had here): reports the position of the
// system properties nearshop.lat / nearshop.lng (default 广州) on the main looper, once per start() / requestLocation().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        requestLocation();
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    public void requestLocation() {
        final BDLocation location = new BDLocation(Double.parseDouble(System.getProperty("nearshop.lat", "23.1291")),
                Double.parseDouble(System.getProperty("nearshop.lng", "113.2644")));
        handler.post(() -> {
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
        });
    }
}
