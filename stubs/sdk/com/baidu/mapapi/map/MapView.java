// Stand-in for the Baidu map SDK (a map renderer that can't be had here): a plain FrameLayout holding a BaiduMap that keeps
// what the app puts on it; an InfoWindow's view is added into it, as the SDK does.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * These do nothing here. The SDK's MapView pauses, resumes and frees its renderer in them.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
