/*
 * Plans and draws a walking route from the user's stored location to a shop taken from
 * ShopData.SHAKE_ITEMS, chosen by the "position" intent extra. onCreate centres the Baidu map on
 * the shop and starts an asynchronous walking search. onGetWalkingRouteResult draws the first
 * route as a polyline and shows its length, or shows a not-found message. MapView lifecycle calls
 * are forwarded from the activity, and the search object is destroyed together with it.
 */
package com.dg11185.nearshop.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.nearshop.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.dg11185.nearshop.data.ShopData;
import com.dg11185.nearshop.data.UserData;

import java.util.ArrayList;
import java.util.List;

/**
 * 从当前位置步行到商家的路线
 */
public class RoutePlanActivity extends Activity implements View.OnClickListener, OnGetRoutePlanResultListener {

    private MapView mMapView;

    private BaiduMap mMap;

    private RoutePlanSearch mSearch; // 路线规划

    private TextView tv_distance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_plan);

        // A missing extra falls back to index 0.
        ShopData.Shop shop = ShopData.SHAKE_ITEMS.get(getIntent().getIntExtra("position", 0));
        ((TextView) findViewById(R.id.titlebar_title)).setText(shop.name);
        findViewById(R.id.titlebar_return).setOnClickListener(this);
        tv_distance = (TextView) findViewById(R.id.route_distance);
        mMapView = (MapView) findViewById(R.id.baidu_map_view);
        mMap = mMapView.getMap();

        // Uses the stored user coordinates as they are, with no fallback.
        LatLng start = new LatLng(UserData.getInstance().lat, UserData.getInstance().lng);
        LatLng end = new LatLng(shop.lat, shop.lng);
        // The map moves to the destination before any route arrives.
        mMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(end));

        mSearch = RoutePlanSearch.newInstance();
        // The listener is registered before the search starts, so the result comes back to this
        // activity.
        mSearch.setOnGetRoutePlanResultListener(this);
        mSearch.walkingSearch(new WalkingRoutePlanOption().from(PlanNode.withLocation(start)).to(PlanNode.withLocation(end)));
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        // Both a null and an empty route list are treated as no route.
        if (result.getRouteLines() == null || result.getRouteLines().isEmpty()) { // 无网络或到不了时没有路线
            tv_distance.setText("未找到步行路线");
            return;
        }
        // Only the first route line is drawn and measured.
        WalkingRouteLine line = result.getRouteLines().get(0);
        List<LatLng> points = new ArrayList<LatLng>();
        // The way points of all steps are joined in order to form one continuous polyline.
        for (WalkingRouteLine.WalkingStep step : line.getAllStep()) {
            points.addAll(step.getWayPoints());
        }
        mMap.addOverlay(new PolylineOptions().points(points));
        tv_distance.setText("步行约 " + line.getDistance() + " 米");
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the route search and then the map view as the activity is destroyed.
        mSearch.destroy();
        mMapView.onDestroy();
        super.onDestroy();
    }
}
