// Stand-in for the Baidu map SDK (a map service that can't be had here): one walking route, a single straight step.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WalkingRouteLine {
    private final List<WalkingStep> steps;
    private final int distance;

    /**
     * The stub gives a straight great-circle line and distance, not a street route with several
     * steps as the SDK returns.
     */
    WalkingRouteLine(LatLng from, LatLng to) {
        steps = Collections.singletonList(new WalkingStep(Arrays.asList(from, to)));
        double la1 = Math.toRadians(from.latitude), la2 = Math.toRadians(to.latitude);
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
                + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(to.longitude - from.longitude) / 2), 2);
        distance = (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    public List<WalkingStep> getAllStep() {
        return steps;
    }

    // 米
    public int getDistance() {
        return distance;
    }

    public static class WalkingStep {
        private final List<LatLng> wayPoints;

        WalkingStep(List<LatLng> wayPoints) {
            this.wayPoints = wayPoints;
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }
    }
}
