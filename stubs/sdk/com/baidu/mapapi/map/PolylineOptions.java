// Stand-in for the Baidu map SDK (a map renderer that can't be had here).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {
    public PolylineOptions points(List<LatLng> points) {
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Polyline();
    }
}
