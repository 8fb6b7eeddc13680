// Stand-in for the Baidu map SDK (a map renderer that can't be had here): the compass is not drawn.
package com.baidu.mapapi.map;

import android.graphics.Point;

public class UiSettings {
    public void setCompassPosition(Point point) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
