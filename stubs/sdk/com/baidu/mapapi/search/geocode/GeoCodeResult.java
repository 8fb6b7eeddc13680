// Stand-in for the Baidu map SDK (a map service that can't be had here): result of a forward geocode (never asked for).
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
