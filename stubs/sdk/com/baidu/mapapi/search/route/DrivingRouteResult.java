// Stand-in for the Baidu map SDK (a map service that can't be had here): driving routes (never asked for).
package com.baidu.mapapi.search.route;

public class DrivingRouteResult {
}
