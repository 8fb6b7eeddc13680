// Stand-in for the Baidu map SDK (a map renderer that can't be had here): a marker icon, kept as the resource id it was made from.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void recycle() {
    }
}
