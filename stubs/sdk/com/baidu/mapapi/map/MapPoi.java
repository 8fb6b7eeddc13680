// Stand-in for the Baidu map SDK (a map renderer that can't be had here): a clicked point of interest.
package com.baidu.mapapi.map;

public class MapPoi {
}
