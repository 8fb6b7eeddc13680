// Stand-in for the Baidu map SDK (a map renderer that can't be had here): keeps overlays, the info window and the zoom;
// status changes and "map loaded" reach the listeners on the main looper.
// Tests: getOverlays(), getInfoWindow(), performMarkerClick(Marker).
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MapView mapView;
    private final List<Overlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private MapStatus status = new MapStatus(12);
    private float maxZoom = 21;
    private float minZoom = 3;
    private InfoWindow infoWindow;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * The listener is dropped in this stub, so map and POI taps never reach it, unlike the SDK,
     * which calls it on taps.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        // Posts onMapLoaded right away on the main looper instead of waiting for the map to load
        // as the SDK does.
        handler.post(callback::onMapLoaded);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // 与 SDK 一样，max < min 时忽略
    public void setMaxAndMinZoomLevel(float max, float min) {
        if (max >= min) {
            maxZoom = max;
            minZoom = min;
        }
    }

    public float getMaxZoomLevel() {
        return maxZoom;
    }

    public float getMinZoomLevel() {
        return minZoom;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        final MapStatus s = status = update.apply(status, minZoom, maxZoom);
        // The new status applies at once and the three callbacks fire together with it, whereas
        // the SDK moves the map over time.
        handler.post(() -> {
            if (statusChangeListener != null) {
                statusChangeListener.onMapStatusChangeStart(s);
                statusChangeListener.onMapStatusChange(s);
                statusChangeListener.onMapStatusChangeFinish(s);
            }
        });
    }

    /**
     * Does nothing here, while the SDK shows a my-location layer when enabled.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        return overlay;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public void clear() {
        overlays.clear();
        hideInfoWindow();
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        mapView.addView(window.getView());
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow.getView());
            infoWindow = null;
        }
    }

    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }
}
