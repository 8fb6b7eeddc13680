// Stand-in for the Baidu map SDK (a map renderer that can't be had here): a change of zoom (null: a move only).
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    private final Float zoom;

    MapStatusUpdate(Float zoom) {
        this.zoom = zoom;
    }

    MapStatus apply(MapStatus status, float minZoom, float maxZoom) {
        return zoom == null ? status : new MapStatus(Math.max(minZoom, Math.min(maxZoom, zoom)));
    }
}
