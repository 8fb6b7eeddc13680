// Stand-in for the Baidu map SDK (a map renderer that can't be had here): a change of centre and/or zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    private final LatLng target; // null: 不变
    private final Float zoom; // null: 不变

    MapStatusUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    MapStatus apply(MapStatus status, float minZoom, float maxZoom) {
        float z = zoom == null ? status.zoom : Math.max(minZoom, Math.min(maxZoom, zoom));
        return new MapStatus(target == null ? status.target : target, z);
    }
}
