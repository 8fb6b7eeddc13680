// Stand-in for the Baidu map SDK (a map service that can't be had here): the routes found.
package com.baidu.mapapi.search.route;

import java.util.Collections;
import java.util.List;

public class WalkingRouteResult {
    private final List<WalkingRouteLine> routeLines;

    WalkingRouteResult(WalkingRouteLine line) {
        routeLines = Collections.singletonList(line);
    }

    public List<WalkingRouteLine> getRouteLines() {
        return routeLines;
    }
}
