// Stand-in for the Baidu map SDK (a map renderer that can't be had here): a line on the map (not drawn).
package com.baidu.mapapi.map;

public class Polyline extends Overlay {
}
