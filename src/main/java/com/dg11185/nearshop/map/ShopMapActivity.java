/*
 * Shows the shops in ShopData.SHAKE_ITEMS as markers on a Baidu map, tracks the device location,
 * and opens an info window when a marker is tapped. onCreate wires the views first. setUpMap then
 * creates the map controller and location client, initBitmap registers the marker icons and tap
 * handlers, and updateMapLayout draws one marker per shop; each step uses fields the previous one
 * set. Each marker carries its list index in a Bundle, which the tap handler reads back to find
 * the shop. In plain mode the window offers detail and route actions; in group mode the shop's
 * products are fetched over HTTP into a shared list and adapter before the window appears.
 */
package com.dg11185.nearshop.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.android.nearshop.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.dg11185.nearshop.MainApp;
import com.dg11185.nearshop.data.ShopData;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.bean.Group;
import com.dg11185.nearshop.net.support.GainProductHttpIn;
import com.dg11185.nearshop.net.support.GainProductHttpOut;
import com.dg11185.nearshop.shop.GroupDetailActivity;
import com.dg11185.nearshop.utils.SystemUtil;
import com.dg11185.nearshop.utils.Tools;

import java.util.List;

import org.json.JSONObject;

public class ShopMapActivity extends Activity implements View.OnClickListener
{
    /**
     * Marker icons keyed by industry id divided by 1000; filled in initBitmap and recycled in
     * onDestroy.
     */
    public SparseArray<BitmapDescriptor> bitmapMap;
    // MapView 主要提供管理地图生命周期，方便 Activity 初始化调用
    private MapView mMapView;
    // 百度地图控制器
    private BaiduMap mMap;
    // 地图控制器界面布局
    private ImageView view_zoom_in, view_zoom_out, view_relocate;

    // 默认地图的缩放等级
    public static final int DEFAULT_SCAN_ZOOM_LEVEL = 14;
    /**
     * Zoom level the map is pulled up to after a tapped marker is centred while the map is zoomed
     * out further than this; see isDuty.
     */
    public static final int DEFAULT_FOCUS_ZOOM_LEVEL = 16;
    /**
     * Bounds passed to setMaxAndMinZoomLevel; the zoom buttons are disabled when the map reaches
     * them exactly.
     */
    public static final float MIN_ZOOM_LEVEL = 5.0f;
    public static final float MAX_ZOOM_LEVEL = 20.0f;

    // 数据源
    private LocationClient mLocClient;
    /**
     * Receives every location fix from mLocClient, both the periodic ones and those asked for by
     * doRelocation.
     */
    public MyLocationListener myListener = new MyLocationListener();
    /**
     * Starts false, so automatic fixes move the location dot but never the camera; only
     * doRelocation sets it.
     */
    boolean isFirstLoc = false; // 是否首次定位

    // 数据
    private List<ShopData.Shop> shopList;
    /**
     * Products of the last tapped shop in group mode, read by mAdapter; null until the first
     * request completes and again after a failed one.
     */
    private List<Group> groupList;
    /**
     * Progress bar from the activity layout, reused as the empty view of each group list.
     */
    private View emptyView;
    /**
     * One adapter is shared by all group windows, so it always shows whatever groupList currently
     * holds.
     */
    private BaseAdapter mAdapter;



    /**
     * Set by showWindow when the map is zoomed out past DEFAULT_FOCUS_ZOOM_LEVEL. The next
     * finished status change clears it and zooms to that level, so centring and zooming run one
     * after the other.
     */
    boolean isDuty = false;
    /**
     * True when the "mode" extra asks for the group product window instead of the shop window.
     */
    boolean isGroup = false;

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // The list switch and the title bar return button both close the map and go back.
            case R.id.map_list_switch : finish(); break;
            case R.id.map_zoom_in : doZoomIn(); break;
            case R.id.map_zoom_out : doZoomOut(); break;
            case R.id.map_relocation : doRelocation(); break;
            case R.id.titlebar_return : finish(); break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_map);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        isGroup = getIntent().getBooleanExtra("mode", false);
        // Same list object as ShopData.SHAKE_ITEMS, which the marker tap handler indexes directly.
        // It must hold at least one shop, because setUpMap centres on element 0.
        shopList = ShopData.SHAKE_ITEMS;

        TextView textView = (TextView) findViewById(R.id.titlebar_title);
        textView.setText(title);

        // 初始化所有控件
        mMapView = (MapView) findViewById(R.id.baidu_map_view);
        view_zoom_in = (ImageView) findViewById(R.id.map_zoom_in);
        view_zoom_out = (ImageView) findViewById(R.id.map_zoom_out);
        view_relocate = (ImageView) findViewById(R.id.map_relocation);
        emptyView = findViewById(R.id.progress_bar);

        // setUpMap creates mMap, which initBitmap and updateMapLayout then use, and
        // updateMapLayout needs the icons from initBitmap, so this order must stay.
        init();
        // 初始化地图
        setUpMap();
        initBitmap();
        updateMapLayout();
   }

    private void init()
    {
        findViewById(R.id.titlebar_return).setOnClickListener(this);
        findViewById(R.id.map_list_switch).setOnClickListener(this);
        view_zoom_in.setOnClickListener(this);
        view_zoom_out.setOnClickListener(this);
        view_relocate.setOnClickListener(this);

        mAdapter = new BaseAdapter()
        {
            @Override
            public int getCount()
            {
                // onFailure sets groupList to null before attaching the adapter, so this null
                // check keeps the list empty instead of throwing.
                return groupList == null ? 0 : groupList.size();
            }

            @Override
            public Group getItem(int pos)
            {
                return groupList.get(pos);
            }

            @Override
            public long getItemId(int pos)
            {
                // The Group id is returned as the item id; the list click handler passes it on as
                // the productId extra.
                return groupList.get(pos).id;
            }

            @Override
            public View getView(int pos, View cv, ViewGroup parent)
            {
                final Group group = getItem(pos);

                Holder holder;
                // Recycled rows keep their Holder in the view tag, so the text views are looked up
                // only once per inflated row.
                if (cv == null)
                {
                    cv = LayoutInflater.from(ShopMapActivity.this).inflate(R.layout.item_group_info, parent, false);
                    holder = new Holder();
                    holder.tv_name = (TextView) cv.findViewById(R.id.product_name);
                    holder.tv_price = (TextView) cv.findViewById(R.id.product_price);
                    cv.setTag(holder);
                }
                else
                    holder = (Holder) cv.getTag();

                holder.tv_name.setText(group.name);
                // The price is shown after a currency sign through String.valueOf, with no
                // rounding or formatting.
                holder.tv_price.setText("￥ " + String.valueOf(group.price));

                return cv;
            }

            class Holder
            {
                TextView tv_name;
                TextView tv_price;
            }
        };
    }

    // 生成行业对应标注
    private void initBitmap()
    {
        bitmapMap = new SparseArray<BitmapDescriptor>();
        // A shop only gets an icon when industryId / 1000 equals one of these keys; for example
        // industryId 101250 gives 101. For quotients outside 100 to 106, get returns null.
        bitmapMap.put(100, BitmapDescriptorFactory.fromResource(R.drawable.map_category_food));
        bitmapMap.put(101, BitmapDescriptorFactory.fromResource(R.drawable.map_category_play));
        bitmapMap.put(102, BitmapDescriptorFactory.fromResource(R.drawable.map_category_hair));
        bitmapMap.put(103, BitmapDescriptorFactory.fromResource(R.drawable.map_category_shop));
        bitmapMap.put(104, BitmapDescriptorFactory.fromResource(R.drawable.map_category_travel));
        bitmapMap.put(105, BitmapDescriptorFactory.fromResource(R.drawable.map_category_service));
        bitmapMap.put(106, BitmapDescriptorFactory.fromResource(R.drawable.map_category_other));
        mMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener()
        {
            @Override
            public boolean onMarkerClick(Marker marker)
            {
                // The index was stored by updateMapLayout and is used against SHAKE_ITEMS, which
                // onCreate also assigned to shopList.
                final int position = marker.getExtraInfo().getInt("position");
                final ShopData.Shop shop = ShopData.SHAKE_ITEMS.get(position);

                // 获取LayoutInflater对象
                LayoutInflater inflater = LayoutInflater.from(MainApp.getContext());

                if (!isGroup)
                {
                    // Plain mode builds and shows the window at once. Its detail button only
                    // closes the map, while the route button opens RoutePlanActivity with the
                    // marker's index.
                    View rootView = inflater.inflate(R.layout.window_shop_map, null, false);
                    rootView.findViewById(R.id.map_shop_detail).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            finish();
                        }
                    });
                    rootView.findViewById(R.id.map_shop_route).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            Intent intent = new Intent(ShopMapActivity.this, RoutePlanActivity.class);
                            intent.putExtra("position", position);
                            startActivity(intent);
                        }
                    });
                    ((TextView) rootView.findViewById(R.id.map_shop_name)).setText(shop.name);
                    ((TextView) rootView.findViewById(R.id.map_shop_address)).setText(shop.address);

                    showWindow(rootView, shop);
                }
                else
                {
                    // Group mode does not show the window here; initProductData shows it once the
                    // product request succeeds or fails.
                    View rootView = inflater.inflate(R.layout.window_goup_map, null, false);
                    ((TextView) rootView.findViewById(R.id.map_group_name)).setText(shop.name);

                    final ListView listView = (ListView) rootView.findViewById(R.id.map_group_list);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id)
                        {
                            Intent intent = new Intent(ShopMapActivity.this, GroupDetailActivity.class);
                            // id is the value from getItemId, that is the Group id, sent as a
                            // string.
                            intent.putExtra("productId", String.valueOf(id));
                            startActivity(intent);
                        }
                    });

                    initProductData(rootView, shop, listView, shop.id);
                }

                return false;
            }
        });

        mMap.setOnMapClickListener(new BaiduMap.OnMapClickListener()
        {
            /**
             * 地图单击事件回调函数
             * @param point 点击的地理坐标
             */
            public void onMapClick(LatLng point)
            {
                // Tapping empty map closes any open info window.
                mMap.hideInfoWindow();
            }

            /**
             * 地图内 Poi 单击事件回调函数
             * @param poi 点击的 poi 信息
             */
            public boolean onMapPoiClick(MapPoi poi)
            {
                return false;
            }
        });
    }

    private void showWindow(View rootView, ShopData.Shop shop)
    {
        LatLng ll = new LatLng(shop.lat, shop.lng);
        // The dimension is cast to int, dropping any fraction of a pixel, and used as the window's
        // vertical offset from the marker.
        int offset = (int) getResources().getDimension(R.dimen.window_info_top);
        InfoWindow window = new InfoWindow(rootView, ll, offset);
        mMap.showInfoWindow(window);

        // 移动地图中心点，使目标marker显示在地图中心位置
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mMap.animateMapStatus(u);

        // Zoom is read before the centring animation has run. For example, at zoom 14 the flag is
        // set and onMapStatusChangeFinish later zooms to 16, while at zoom 17 the current zoom is
        // kept.
        if (mMap.getMapStatus().zoom < DEFAULT_FOCUS_ZOOM_LEVEL)
            isDuty = true;
    }

    /**
     * Posts a request for the merchant's products. On success and on failure alike, it attaches
     * the shared adapter and shows the window; on failure it also shows the error text as a toast.
     */
    private void initProductData(final View rootView, final ShopData.Shop shop, final ListView listView, int shopId)
    {
        GainProductHttpIn in = new GainProductHttpIn();
        in.addData("merchantId", shopId, true);
        in.setActionListener(new HttpIn.ActionListener<GainProductHttpOut>()
        {
            @Override
            public void onSuccess(GainProductHttpOut result)
            {
                // onDestroy sets mMapView to null, so a response that arrives after the activity
                // is gone is dropped.
                if (mMapView == null) // 地图已销毁
                    return;

                // Replaces the list read by mAdapter, which every group window shares.
                groupList = result.getGroupList();

                listView.setEmptyView(emptyView);
                listView.setAdapter(mAdapter);

                showWindow(rootView, shop);
            }

            @Override
            public void onFailure(String errInfo, JSONObject result)
            {
                if (mMapView == null)
                    return;

                groupList = null;

                listView.setEmptyView(emptyView);
                listView.setAdapter(mAdapter);

                showWindow(rootView, shop);

                Tools.showToast(errInfo);
            }
        });

        HttpClient.post(in);
    }

    /**
     * 地图初始化相关属性
     */
    private void setUpMap()
    {
        // mMap must be set here, before initBitmap and updateMapLayout run.
        mMap = mMapView.getMap();
        hideZoomControl();
        mMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback()
        {
            @Override
            public void onMapLoaded()
            {
                UiSettings mUiSettings = mMap.getUiSettings();
                // Places the compass 48 dp across and 88 dp down, converted to pixels for this
                // screen, once the map has finished loading.
                Point point = new Point(SystemUtil.dpToPx(ShopMapActivity.this, 48), SystemUtil.dpToPx(ShopMapActivity.this, 88));
                mUiSettings.setCompassPosition(point);
                mUiSettings.setCompassEnabled(true);
            }
        });
        // Clamps zoom to 5 through 20; the zoom button checks in onMapStatusChangeFinish compare
        // against these same limits.
        mMap.setMaxAndMinZoomLevel(MIN_ZOOM_LEVEL, MAX_ZOOM_LEVEL);

        // 初始地图状态
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(new LatLng(shopList.get(0).lat, shopList.get(0).lng))
                .zoom(DEFAULT_SCAN_ZOOM_LEVEL)
                .build();
        // Starts centred on the first shop at zoom 14; shopList.get(0) throws if the list is
        // empty.
        MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mMap.animateMapStatus(update);

        mMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener()
        {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus)
            {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus)
            {
                // Uses exact float comparison: the zoom-in button is disabled only when the
                // finished zoom equals the maximum, for example 20.0, and is enabled again at any
                // other level.
                if (mapStatus.zoom == mMap.getMaxZoomLevel() && view_zoom_in.isEnabled())
                    view_zoom_in.setEnabled(false);
                else if (mapStatus.zoom != mMap.getMaxZoomLevel() && ! view_zoom_in.isEnabled())
                    view_zoom_in.setEnabled(true);

                if (mapStatus.zoom == mMap.getMinZoomLevel() && view_zoom_out.isEnabled())
                    view_zoom_out.setEnabled(false);
                else if (mapStatus.zoom != mMap.getMinZoomLevel() && ! view_zoom_out.isEnabled())
                    view_zoom_out.setEnabled(true);

                // Second half of the focus sequence started by showWindow. The flag is cleared
                // first so the zoom animation's own finish event does not start another zoom.
                if (isDuty)
                {
                    isDuty = false;
                    MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(DEFAULT_FOCUS_ZOOM_LEVEL);
                    mMap.animateMapStatus(update);
                }
            }

            public void onMapStatusChange(MapStatus mapStatus)
            {

            }
        });
        mMap.setMyLocationEnabled(true);

        // 定位图层配置
        BitmapDescriptor mCurrentMarker = null;
        MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // Normal mode with direction shown, and a null icon passed for the location marker.
        mMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));

        mLocClient = new LocationClient(this);
        // 注册监听函数
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // Requests bd09ll latitude and longitude, which are passed straight to the map layer and
        // to UserData.
        option.setCoorType("bd09ll");// 设置坐标类型
        option.setScanSpan(500);
        mLocClient.setLocOption(option);
        // Fixes begin as soon as the map is set up; isFirstLoc is false then, so they move the
        // location dot but not the camera.
        mLocClient.start();
    }

    // 隐藏缩放控件
    private void hideZoomControl()
    {
        //从地图控件中获取子控件的个数
        int childCount = mMapView.getChildCount();
        View zoom = null;
        // 从子控件中找到ZoomControls控件
        for (int i = 0; i < childCount; i++)
        {
            View child = mMapView.getChildAt(i);
            // Only the first ZoomControls among the direct children is hidden; if none is found,
            // nothing changes.
            if (child instanceof ZoomControls)
            {
                zoom = child;
                break;
            }
        }

        // 把缩放按钮隐藏
        if (zoom != null)
            zoom.setVisibility(View.GONE);
    }

    // 放大地图
    private void doZoomIn()
    {
        // Adds one level to the current zoom; for example, 14.0 becomes 15.0.
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(mMap.getMapStatus().zoom + 1);
        mMap.animateMapStatus(update);
    }

    // 缩小地图
    private void doZoomOut()
    {
        // Subtracts one level from the current zoom; for example, 14.0 becomes 13.0.
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(mMap.getMapStatus().zoom - 1);
        mMap.animateMapStatus(update);
    }

    // 手动重新定位
    private void doRelocation()
    {
        // Set before the request so the next fix, whichever source it comes from, recentres the
        // map once.
        isFirstLoc = true;
        // setUpMap always creates the client, so the else branch rebuilds it with the same options
        // only if it is ever missing.
        if (mLocClient != null)
            mLocClient.requestLocation();
        else
        {
            mLocClient = new LocationClient(this);
            // 注册监听函数
            mLocClient.registerLocationListener(myListener);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            option.setCoorType("bd09ll");// 设置坐标类型
            option.setScanSpan(500);
            mLocClient.setLocOption(option);
            mLocClient.start();
        }
    }

    @Override
    protected void onPause()
    {
        // The map view follows the activity lifecycle through these forwarded calls.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        // Location updates stop before the map is torn down; fixes that still arrive are ignored
        // because the listener checks mMapView.
        mLocClient.stop();

        // 回收bitmap资源
        BitmapDescriptor bd;
        // Recycles each icon registered in initBitmap, skipping null entries.
        for (int i = 0; i < bitmapMap.size(); i++)
        {
            bd = bitmapMap.valueAt(i);
            if (bd != null)
                bd.recycle();
        }

        mMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // Nulling the view is the signal the HTTP and location callbacks check, so late results
        // are ignored.
        mMapView = null;
        super.onDestroy();
    }

    private void updateMapLayout()
    {
        // All overlays are cleared first, so calling this again redraws the markers instead of
        // adding duplicates.
        mMap.clear();    // 清除所有图层

        LatLng location;
        OverlayOptions oo;
        int position = 0;
        Bundle bundle;

        for (ShopData.Shop shop : shopList)
        {
            location = new LatLng(shop.lat, shop.lng);
            bundle = new Bundle();
            // The index lets the tap handler find this shop again.
            bundle.putInt("position", position);

            MarkerOptions markerOptions = new MarkerOptions()
                    .position(location)
                    .icon(bitmapMap.get(shop.industryId / 1000))    // 直接由图片加载
                    .draggable(false)
                    .anchor(0.5f, 0.5f);
            // Later shops get a higher z-index, starting at 5, so overlapping markers stack in
            // list order; for example, the third shop has index 2 and z-index 7.
            oo = markerOptions.zIndex(position + 5).extraInfo(bundle);
            mMap.addOverlay(oo);
            position++;
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener
    {
        @Override
        public void onReceiveLocation(BDLocation location)
        {
            // Ignores null fixes and any fix that arrives after onDestroy.
            if (location == null || mMapView == null)
                return;

            // Accuracy comes from the fix radius; direction is a fixed 100.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100)
                            .latitude(location.getLatitude())
                            .longitude(location.getLongitude())
                            .build();
            mMap.setMyLocationData(locData);

            // 更新当前位置经纬度
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            // 同步设备定位数据
            UserData.getInstance().lng = location.getLongitude();
            UserData.getInstance().lat = location.getLatitude();
            // Copies the coordinates to the UserData singleton and syncs them on every fix.
            UserData.getInstance().syncLocationData();

            // 是否首次定位
            if (isFirstLoc)
            {
                // Cleared at once, so each relocation moves the camera only once.
                isFirstLoc = false;
                // 移动地图中心点，使目标marker显示在地图中心位置
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mMap.animateMapStatus(u);
            }
        }
    }
}
