/*
 * Shows shops near the user as markers on a Baidu map and lets the user filter them by mode and
 * industry, or shake to load the next page. Each spinner change and each shake goes through
 * updateShake, which posts the request built from the shared shopParam and, on success, redraws
 * one marker per shop. The location client keeps feeding the my-location layer; only the first fix
 * (and the first after a relocate) recenters the map and writes the coordinates into UserData and
 * shopParam. Tapping a marker opens an info window, either at once for a shop or after a second
 * request for its products. onDestroy sets mMapView to null, and the location and HTTP success
 * callbacks check that to drop late results.
 */
package com.dg11185.nearshop.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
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
import com.dg11185.nearshop.data.ShopData.Shop;
import com.dg11185.nearshop.data.ShopParam;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.db.bean.Industry;
import com.dg11185.nearshop.db.dao.IndustryDao;
import com.dg11185.nearshop.home.ShakeActivity;
import com.dg11185.nearshop.mode.ShakeMode;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.bean.Group;
import com.dg11185.nearshop.net.support.GainProductHttpIn;
import com.dg11185.nearshop.net.support.GainProductHttpOut;
import com.dg11185.nearshop.net.support.GainShopListHttpIn;
import com.dg11185.nearshop.net.support.GainShopListHttpOut;
import com.dg11185.nearshop.shop.GroupDetailActivity;
import com.dg11185.nearshop.shop.ShopDetailActivity;
import com.dg11185.nearshop.utils.SystemUtil;
import com.dg11185.nearshop.utils.Tools;

import java.util.List;

import org.json.JSONObject;

public class MapShakeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Zoom that showWindow brings the map to after it centers on a tapped marker, when the map was
     * zoomed further out.
     */
    public static final int DEFAULT_FOCUS_ZOOM_LEVEL = 16;

    /**
     * Zoom used for the first camera move in setUpMap.
     */
    public static final int DEFAULT_SCAN_ZOOM_LEVEL = 14;

    /**
     * Lower and upper bounds passed to setMaxAndMinZoomLevel; the zoom buttons are disabled when
     * the map reaches either one.
     */
    public static final float MIN_ZOOM_LEVEL = 5;

    public static final float MAX_ZOOM_LEVEL = 20;

    /**
     * Keyed by the industry code that updateMapLayout gets by dividing a shop's industryId by
     * 1000, for example 101005 / 1000 = 101.
     */
    public SparseArray<BitmapDescriptor> bitmapMap; // 不同行业对应不同标记图片的map

    private MapView mMapView;

    private Spinner sp_mode; // 模式选择 spinner控件

    private Spinner sp_industry; // 行业 spinner控件

    private ImageView view_zoom_in; // 放大地图 控件

    private ImageView view_zoom_out; // 缩小地图 控件

    private ImageView view_relocate; // 重新定位 控件

    private ImageView iv_shake; // 摇一摇button

    private ProgressBar pb_progress; // 加载进度条

    private BaiduMap mMap; // 百度地图

    private BaseAdapter mAdapter; // 列表adapter

    private List<Industry> industryList; // 小行业列表

    private ShopParam shopParam; // 请求商家数据的参数

    private ShakeMode shakeMode; // 执行摇一摇的配置项

    public MyLocationListener myListener = new MyLocationListener();

    /**
     * True until a location fix is handled; doRelocation sets it back so the next fix recenters
     * the map again.
     */
    boolean isFirstLoc = true; // 是否是第一次定位

    /**
     * Set by showWindow when the map is zoomed out below DEFAULT_FOCUS_ZOOM_LEVEL; the next
     * finished map move clears it and zooms in to that level.
     */
    boolean isDuty = false; // 是否由于自动对焦而引起的zoom level改变

    LocationClient mLocClient;

    private BitmapDescriptor mCurrentMarker;

    /**
     * Product list of the shop whose marker was tapped last, filled by initProductData and read by
     * mAdapter; null shows the empty view.
     */
    private List<Group> groupList;

    /**
     * Empty-state view of the most recently inflated product window, attached to its list when the
     * product request returns.
     */
    private View emptyView;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The mode position is stored one higher: position 0 gives shopMode 1, which updateShake
        // sends as merLabel. Paging restarts, so the request below asks for page 1.
        if (parent == sp_mode) {
            shopParam.shopMode = position + 1;
            shopParam.curPage = 0;
            if (position == 0) {
                findViewById(R.id.map_list_switch).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.map_list_switch).setVisibility(View.VISIBLE);
            }
            // If the industry spinner was on another item, this selection change can lead to one
            // more call into this method for the industry spinner.
            sp_industry.setSelection(0);
        } else if (parent == sp_industry) {
            // industryList is the same list the industry spinner's adapter shows, so positions
            // match.
            shopParam.industryId = industryList.get(position).id;
            shopParam.curPage = 0;
        }
        // Every selection, including the first one set in init, triggers a fresh request.
        updateShake();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The cast needs the home_shake drawable set in onCreate to be a frame animation; it only
        // runs while the window has focus.
        AnimationDrawable animationDrawable = (AnimationDrawable) iv_shake.getDrawable();
        if (hasFocus) {
            animationDrawable.start();
        } else {
            animationDrawable.stop();
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener {

        /**
         * Runs for each fix the client delivers, about every 500 ms while it is started.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }
            // The direction is always the fixed value 100, so the location arrow does not follow
            // the device heading.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 设置方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mMap.setMyLocationData(locData);

            // Only the first fix after start or relocation moves the camera and updates stored
            // coordinates, so later fixes do not pull the map away from where the user has panned.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());

                UserData.getInstance().lng = location.getLongitude();
                UserData.getInstance().lat = location.getLatitude();
                UserData.getInstance().syncLocationData();

                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mMap.animateMapStatus(u);

                // Later requests in updateShake search around these coordinates.
                shopParam.lng = location.getLongitude();
                shopParam.lat = location.getLatitude();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location);

        // Spinner position to select at start, 1 if the caller passed none.
        int defaultMode = getIntent().getIntExtra("mode", 1);

        mMapView = (MapView) findViewById(R.id.baidu_map_view);
        sp_mode = (Spinner) findViewById(R.id.map_title_mode);
        sp_industry = (Spinner) findViewById(R.id.map_title_industry);
        view_zoom_in = (ImageView) findViewById(R.id.map_zoom_in);
        view_zoom_out = (ImageView) findViewById(R.id.map_zoom_out);
        view_relocate = (ImageView) findViewById(R.id.map_relocation);
        pb_progress = (ProgressBar) findViewById(R.id.progress_bar);
        iv_shake = (ImageView) findViewById(R.id.map_title_shake);
        iv_shake.setImageResource(R.drawable.home_shake);

        // init must run before setUpMap, which reads shopParam for the starting camera target;
        // initBitmap must run after setUpMap because it registers listeners on mMap.
        init(defaultMode); // 初始化控件事件

        initShakeMode(); // 初始化摇一摇

        setUpMap(); // 初始化地图和定位

        initBitmap(); // 初始化地图覆盖物图片
    }

    private void init(int defaultMode) {
        findViewById(R.id.map_title_return).setOnClickListener(this);
        findViewById(R.id.map_title_shake).setOnClickListener(this);
        findViewById(R.id.map_list_switch).setOnClickListener(this);
        view_zoom_in.setOnClickListener(this);
        view_zoom_out.setOnClickListener(this);
        view_relocate.setOnClickListener(this);

        // Children of industry id 0, shown in the industry spinner and used to map a position to
        // an industryId.
        industryList = IndustryDao.getInstance().getChildren(0);

        shopParam = new ShopParam(true);
        // The largest int is sent as the radius, so the server search is not limited by distance;
        // results are ordered by the "radius" column.
        shopParam.radius = Integer.MAX_VALUE;
        shopParam.orderIndex = 4;
        shopParam.orderType = 0;
        shopParam.orderColumn = "radius";

        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // groupList is null before any product request and after a failed one; the count
                // is then 0 and the list shows its empty view.
                return groupList == null ? 0 : groupList.size();
            }

            @Override
            public Group getItem(int position) {
                return groupList.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The group id becomes the id passed to the product list's click listener, which
                // sends it on as the productId extra.
                return groupList.get(position).id;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Group group = getItem(position);
                Holder holder;

                // Recycled rows keep their Holder in the tag, so the two TextViews are only looked
                // up when a row is first inflated.
                if (convertView == null) {
                    convertView = LayoutInflater.from(MapShakeActivity.this).inflate(R.layout.item_group_info, parent, false);
                    holder = new Holder();
                    holder.tv_name = (TextView) convertView.findViewById(R.id.product_name);
                    holder.tv_price = (TextView) convertView.findViewById(R.id.product_price);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                holder.tv_name.setText(group.name);
                holder.tv_price.setText("￥ " + String.valueOf(group.price));
                return convertView;
            }

            class Holder {
                TextView tv_name;

                TextView tv_price;
            }
        };

        String[] shopMode = getResources().getStringArray(R.array.shop_mode);
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this, R.layout.item_map_display, android.R.id.text1, shopMode);
        modeAdapter.setDropDownViewResource(R.layout.item_map);
        sp_mode.setAdapter(modeAdapter);
        sp_mode.setOnItemSelectedListener(this);
        ArrayAdapter<Industry> industryAdapter = new ArrayAdapter<Industry>(this, R.layout.item_map_display, android.R.id.text1, industryList);
        industryAdapter.setDropDownViewResource(R.layout.item_map);
        sp_industry.setAdapter(industryAdapter);
        sp_industry.setOnItemSelectedListener(this);

        // Setting the mode selection here fires onItemSelected, which starts the first shop
        // request.
        sp_mode.setSelection(defaultMode);
    }

    /**
     * 初始化地图上标签实物的图片等
     */
    private void initBitmap() {
        bitmapMap = new SparseArray<BitmapDescriptor>();
        // Keys 100 to 106 are the industry codes that updateMapLayout derives from each shop's
        // industryId.
        bitmapMap.put(100, BitmapDescriptorFactory.fromResource(R.drawable.map_category_food));
        bitmapMap.put(101, BitmapDescriptorFactory.fromResource(R.drawable.map_category_play));
        bitmapMap.put(102, BitmapDescriptorFactory.fromResource(R.drawable.map_category_hair));
        bitmapMap.put(103, BitmapDescriptorFactory.fromResource(R.drawable.map_category_shop));
        bitmapMap.put(104, BitmapDescriptorFactory.fromResource(R.drawable.map_category_travel));
        bitmapMap.put(105, BitmapDescriptorFactory.fromResource(R.drawable.map_category_service));
        bitmapMap.put(106, BitmapDescriptorFactory.fromResource(R.drawable.map_category_other));
        mMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The index stored by updateMapLayout; it is read back from ShopData.SHAKE_ITEMS,
                // which relies on that list holding the displayed shops in the same order.
                final int position = marker.getExtraInfo().getInt("position");
                final Shop shop = ShopData.SHAKE_ITEMS.get(position);
                LayoutInflater inflater = LayoutInflater.from(MainApp.getContext());
                // Mode position 1 shows the shop window with detail and route buttons; any other
                // mode shows the shop's products.
                if (sp_mode.getSelectedItemPosition() == 1) {
                    View rootView = inflater.inflate(R.layout.window_shop_map, null, false);
                    rootView.findViewById(R.id.map_shop_detail).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MapShakeActivity.this, ShopDetailActivity.class);
                            intent.putExtra("SHOP_ID", shop.id);
                            MapShakeActivity.this.startActivity(intent);
                        }
                    });
                    rootView.findViewById(R.id.map_shop_route).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MapShakeActivity.this, RoutePlanActivity.class);
                            // The route screen gets the marker's index rather than the shop, so it
                            // depends on the same list order.
                            intent.putExtra("position", position);
                            MapShakeActivity.this.startActivity(intent);
                        }
                    });
                    ((TextView) rootView.findViewById(R.id.map_shop_name)).setText(shop.name);
                    ((TextView) rootView.findViewById(R.id.map_shop_address)).setText(shop.address);
                    showWindow(rootView, shop);
                } else {
                    View rootView = inflater.inflate(R.layout.window_goup_map, null, false);
                    ((TextView) rootView.findViewById(R.id.map_group_name)).setText(shop.name);
                    ListView listView = (ListView) rootView.findViewById(R.id.map_group_list);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(MapShakeActivity.this, GroupDetailActivity.class);
                            // id comes from mAdapter.getItemId, which is the group id.
                            intent.putExtra("productId", String.valueOf(id));
                            MapShakeActivity.this.startActivity(intent);
                        }
                    });
                    emptyView = rootView.findViewById(R.id.group_empty);
                    // In the product mode the window is shown only once the product request
                    // answers, in initProductData.
                    initProductData(rootView, shop, listView, shop.id);
                }
                // Returning false leaves the map's own handling of the marker tap in place.
                return false;
            }

        });

        mMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Any tap on the map outside a marker closes the open info window.
                mMap.hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
    }

    /**
     * 显示详细地址信息的弹窗
     */
    private void showWindow(View rootView, Shop shop) {
        LatLng ll = new LatLng(shop.lat, shop.lng);
        // The window sits at the shop's position, raised by the window_info_top dimension so it
        // stays above the marker icon.
        InfoWindow window = new InfoWindow(rootView, ll, (int) getResources().getDimension(R.dimen.window_info_top));
        mMap.showInfoWindow(window);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mMap.animateMapStatus(u);
        // The zoom is read as the pan starts. For example, at zoom 14 this sets isDuty, and when
        // the pan finishes the status listener zooms to 16; at 16 or more the zoom is left alone.
        if (mMap.getMapStatus().zoom < MapShakeActivity.DEFAULT_FOCUS_ZOOM_LEVEL) {
            isDuty = true;
        }
    }

    private void initProductData(final View rootView, final Shop shop, final ListView listView, int shopId) {
        GainProductHttpIn in = new GainProductHttpIn();
        // Asks for the products of the tapped shop with state 1.
        in.addData("merchantId", shopId, true);
        in.addData("state", 1, true);
        in.setActionListener(new HttpIn.ActionListener<GainProductHttpOut>() {
            @Override
            public void onSuccess(GainProductHttpOut result) {
                // The activity may have been destroyed while the request was in flight.
                if (mMapView == null) { // 地图已销毁
                    return;
                }
                groupList = result.getGroupList();
                // Both outcomes attach the list and open the window; a failure clears groupList so
                // the window shows the empty view and a toast with the error.
                listView.setEmptyView(emptyView);
                listView.setAdapter(mAdapter);
                showWindow(rootView, shop);
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                if (mMapView == null) {
                    return;
                }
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
     * 初始化摇一摇
     */
    private void initShakeMode() {
        // Created only once; each shake then runs updateShake and loads the next page of shops.
        if (shakeMode == null) {
            shakeMode = new ShakeMode();
            shakeMode.setOnShakeListener(new ShakeMode.OnShakeListener() {
                @Override
                public void onShake() {
                    updateShake();
                }
            });
        }
    }

    private void setUpMap() {
        mMap = mMapView.getMap();
        hideZoomControl(); // 隐藏缩放控件
        mMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                UiSettings mUiSettings = mMap.getUiSettings();
                // The compass is moved to 48 dp by 88 dp once the map has loaded.
                Point point = new Point(SystemUtil.dpToPx(MapShakeActivity.this, 48), SystemUtil.dpToPx(MapShakeActivity.this, 88));
                mUiSettings.setCompassPosition(point);
                mUiSettings.setCompassEnabled(true);
            }
        });

        // 设置地图放大缩小级别
        mMap.setMaxAndMinZoomLevel(MIN_ZOOM_LEVEL, MAX_ZOOM_LEVEL);
        // 设置地图默认缩放级别
        MapStatus mMapStatus = new MapStatus.Builder().target(new LatLng(shopParam.lat, shopParam.lng)).zoom(DEFAULT_SCAN_ZOOM_LEVEL).build();
        MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mMap.animateMapStatus(update);
        mMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Each button is only toggled when its state has to change. For example, finishing
                // at zoom 20 disables zoom-in, and any later zoom other than 20 enables it again.
                if (mapStatus.zoom == mMap.getMaxZoomLevel() && view_zoom_in.isEnabled()) {
                    view_zoom_in.setEnabled(false);
                } else if (mapStatus.zoom != mMap.getMaxZoomLevel() && !view_zoom_in.isEnabled()) {
                    view_zoom_in.setEnabled(true);
                }

                if (mapStatus.zoom == mMap.getMinZoomLevel() && view_zoom_out.isEnabled()) {
                    view_zoom_out.setEnabled(false);
                } else if (mapStatus.zoom != mMap.getMinZoomLevel() && !view_zoom_out.isEnabled()) {
                    view_zoom_out.setEnabled(true);
                }

                // The flag is cleared before zooming, so the end of this zoom animation reaches
                // here again without zooming a second time.
                if (isDuty) {
                    isDuty = false;
                    MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(DEFAULT_FOCUS_ZOOM_LEVEL);
                    mMap.animateMapStatus(update);
                }
            }
        });

        // 开启定位图层
        mMap.setMyLocationEnabled(true);
        MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // mCurrentMarker is never assigned here, so the configuration is built with a null marker.
        mMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));

        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll"); // 设置返回定位结果是百度经纬度
        // Asks for a fix every 500 ms; each result goes to myListener.
        option.setScanSpan(500); // 设置发起定位请求的间隔时间为500ms
        mLocClient.setLocOption(option);
        mLocClient.start(); // mLocClient.requestLocation()发起定位，定位结果由接口BDLocationListener返回
    }

    /**
     * 隐藏缩放控件
     */
    private void hideZoomControl() {
        // Hides only the first ZoomControls child of the map view; the custom zoom buttons take
        // its place.
        int childCount = mMapView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                child.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_title_return:
                // 返回
                finish();
                break;
            case R.id.map_title_shake:
                // Tapping the shake icon is handed to shakeMode, the same object that detects
                // physical shakes.
                shakeMode.onShake();
                break;
            case R.id.map_list_switch:
                // 跳转至ShakeActivity
                Intent intent = new Intent(this, ShakeActivity.class);
                startActivity(intent);
                break;
            case R.id.map_zoom_in:
                // 地图放大
                doZoomIn();
                break;
            case R.id.map_zoom_out:
                // 地图缩小
                doZoomOut();
                break;
            case R.id.map_relocation:
                // 地图重新定位
                doRelocation();
                break;
        }

    }

    /**
     * 放大地图
     */
    private void doZoomIn() {
        // Zooms one level in from the current, possibly fractional, zoom; the status listener
        // disables this button once the maximum is reached.
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(mMap.getMapStatus().zoom + 1);
        mMap.animateMapStatus(update);
    }

    /**
     * 缩小地图
     */
    private void doZoomOut() {
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(mMap.getMapStatus().zoom - 1);
        mMap.animateMapStatus(update);
    }

    private void doRelocation() {
        // 重新定位
        isFirstLoc = true;
        if (mLocClient != null) {
            mLocClient.requestLocation();
        } else {
            // Builds and starts a client with the same options as setUpMap when none exists.
            mLocClient = new LocationClient(this);
            mLocClient.registerLocationListener(myListener);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("bd09ll"); // 设置返回定位结果是百度经纬度
            option.setScanSpan(500); // 设置发起定位请求的间隔时间为500ms
            mLocClient.setLocOption(option);
            mLocClient.start(); // mLocClient.requestLocation()发起定位，定位结果由接口BDLocationListener返回
        }
    }

    @Override
    protected void onPause() {
        // Shake detection and location updates are stopped while the screen is not in the
        // foreground and started again in onResume.
        mMapView.onPause();
        shakeMode.stop();
        mLocClient.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        shakeMode.start();
        mLocClient.start();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mLocClient.stop();
        // The marker icons are released here; updateMapLayout must not run after this.
        for (int i = 0; i < bitmapMap.size(); i++) {
            BitmapDescriptor bd = bitmapMap.valueAt(i);
            if (bd != null) {
                bd.recycle(); // 回收图片
            }
        }
        mMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // The null view tells the location listener and the HTTP success callbacks that the screen
        // is gone.
        mMapView = null;
        super.onDestroy();
    }

    /**
     * 从后台加载摇一摇第几页数据
     */
    private void updateShake() {
        // The page number goes up before the request, so each shake asks for the next page, and a
        // reset to 0 makes the next request ask for page 1.
        shopParam.curPage++;
        pb_progress.setVisibility(View.VISIBLE);
        GainShopListHttpIn in = new GainShopListHttpIn();
        if (shopParam.userId != null) {
            in.addData("userId", shopParam.userId, true);
        }
        in.addData("areaNum", shopParam.city.area, true);
        // Industry id 0 is left out of the request, so the server is not filtered by industry.
        if (shopParam.industryId != 0) {
            in.addData("industryId", shopParam.industryId, true);
        }
        // merLabel is only sent for mode 1, the first spinner position.
        if (shopParam.shopMode == 1) {
            in.addData("merLabel", shopParam.shopMode, true);
        }
        in.addData("merType", shopParam.shopType, true);
        in.addData("longitude", shopParam.lng, true);
        in.addData("latitude", shopParam.lat, true);
        in.addData("radius", shopParam.radius, true);
        in.addData("pageNumber", shopParam.curPage, true);
        in.addData("orderType", shopParam.orderType, true);
        in.addData("orderName", shopParam.orderColumn, true);
        in.setActionListener(new HttpIn.ActionListener<GainShopListHttpOut>() {
            @Override
            public void onSuccess(GainShopListHttpOut result) {
                if (mMapView == null) { // 地图已销毁
                    return;
                }
                // When a later page comes back empty, paging wraps around. For example, an empty
                // page 3 resets curPage to 0, and the recursive call asks for page 1 while the
                // progress bar stays visible. An empty page 1 just clears the map.
                if ((result.getShopList().size() == 0) && (shopParam.curPage > 1)) { // 当前页无数据时从第一页重新加载
                    shopParam.curPage = 0;
                    updateShake();
                } else {
                    // Markers are drawn from this list, and the same list is then stored in
                    // ShopData for the marker tap handler to look up by index.
                    updateMapLayout(result.getShopList());
                    pb_progress.setVisibility(View.GONE);
                    ShopData.resetShakeList(result.getShopList());
                }
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                pb_progress.setVisibility(View.GONE);
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    /**
     * 更新地图上的商家标记
     *
     * @param shopList 商家列表
     */
    private void updateMapLayout(List<Shop> shopList) {
        // Removes every overlay, including markers from the previous page, before adding the new
        // ones.
        mMap.clear();
        int index = 0;
        for (Shop shop : shopList) {
            LatLng position = new LatLng(shop.lat, shop.lng);
            Bundle bundle = new Bundle();
            bundle.putInt("position", index);
            // The icon is chosen by the industry code, industryId / 1000. zIndex starts at 5 and
            // grows by one per shop, so later shops in the list are drawn above earlier ones. The
            // anchor centers each icon on the shop's position.
            OverlayOptions oo = new MarkerOptions().position(position).icon(bitmapMap.get(shop.industryId / 1000)).draggable(false).anchor(0.5f, 0.5f).zIndex(index++ + 5).extraInfo(bundle);
            mMap.addOverlay(oo);
        }
    }

}
