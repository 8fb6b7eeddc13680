// Stand-in for the Baidu map SDK (a map service that can't be had here): the routes found (none: null, as the SDK's).
package com.baidu.mapapi.search.route;

import java.util.Collections;
import java.util.List;

public class WalkingRouteResult {
    private final List<WalkingRouteLine> routeLines;

    WalkingRouteResult(WalkingRouteLine line) {
        routeLines = line == null ? null : Collections.singletonList(line);
    }

    public List<WalkingRouteLine> getRouteLines() {
        return routeLines;
    }
}
