// Stand-in for the Baidu map SDK (a map renderer that can't be had here): what BaiduMap.addOverlay makes an Overlay of.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
