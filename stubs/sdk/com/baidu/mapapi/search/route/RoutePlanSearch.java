// Stand-in for the Baidu map SDK (a map service that can't be had here): a walking search answers one route line,
// one straight step from start to end, on the main looper; only a test's own call to setNextNotFound makes the next
// search find no route (no route lines, as the SDK answers without network or for an unreachable end).
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

public class RoutePlanSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private static volatile boolean nextNotFound;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    /** For tests only: the next walking search finds no route. */
    public static void setNextNotFound() {
        nextNotFound = true;
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public void walkingSearch(WalkingRoutePlanOption option) {
        final WalkingRouteResult result = new WalkingRouteResult(nextNotFound ? null : new WalkingRouteLine(option.from.location, option.to.location));
        nextNotFound = false;
        handler.post(() -> listener.onGetWalkingRouteResult(result));
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
