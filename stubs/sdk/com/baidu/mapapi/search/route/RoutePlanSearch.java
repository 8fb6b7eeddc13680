// Stand-in for the Baidu map SDK (a map service that can't be had here): a walking search answers one route line,
// one straight step from start to end, on the main looper.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

public class RoutePlanSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public void walkingSearch(WalkingRoutePlanOption option) {
        final WalkingRouteResult result = new WalkingRouteResult(new WalkingRouteLine(option.from.location, option.to.location));
        handler.post(() -> listener.onGetWalkingRouteResult(result));
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
