// Stand-in for the Baidu map SDK (a map renderer that can't be had here): a marker, with the extra info the app gave it.
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Marker extends Overlay {
    private final Bundle extraInfo;

    Marker(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
