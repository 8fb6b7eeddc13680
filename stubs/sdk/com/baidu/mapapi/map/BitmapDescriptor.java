// Stand-in for the Baidu map SDK (a map renderer that can't be had here): a marker icon (not drawn).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    public void recycle() {
    }
}
